/*
 * Builds the InputContext handed to ECA connectors from the app's current state.
 * createInputContextWithoutEntryParameters fills only the event part.
 * populateInputContextEntriesByConnectorDependencies then adds agent, schedule, location, task
 * historicals, appearance and hash-token values, each only when the connector's matching flag is
 * set and the needed data is present. getActivityHistoricals chooses the historicals according to
 * the platform event, and each one is converted, with its field historicals, into the
 * connector-side ActivityHistorical type.
 */
package com.cyvavik.umovandroid.eca.context.input;

import android.content.Context;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.ActivityHistorical;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;

import com.cyvavik.umovandroid.eca.event.EcaPlatformEvent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.eca.EcaContext;
import com.cyvavik.umovandroid.model.eca.EcaEvent;
import com.cyvavik.umovandroid.model.eca.binder.ActivityHistoricalBinder;
import com.cyvavik.umovandroid.model.eca.binder.AgentBinder;
import com.cyvavik.umovandroid.model.eca.binder.LocationBinder;
import com.cyvavik.umovandroid.model.eca.binder.MobileAppearanceBinder;
import com.cyvavik.umovandroid.model.eca.binder.TaskBinder;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.eca.EcaService;

import java.util.ArrayList;
import java.util.List;

public class InputContextManager {

    private Context context;

    public InputContextManager(Context context) {
        this.context = context;
    }

    public InputContext createInputContextWithoutEntryParameters(EcaEvent ecaEvent, EcaContext ecaContext) {

        InputContext inputContext = new InputContext();

        Event event = new Event();
        event.setEventPlatformId(ecaEvent.getEventPlatformId());
        event.setName(ecaEvent.getDescription());
        // Index 1 of getLoginAndWorkspace is taken as the workspace, so the agent must be present
        // and the array must hold at least two elements.
        event.setWorkspace(ecaContext.getAgent().getLoginAndWorkspace()[1]);
        event.setClientId(ecaContext.getAgent().getCentralClientId());
        inputContext.setEvent(event);

        return inputContext;
    }

    public void populateInputContextEntriesByConnectorDependencies(Connector connector,
                                                                   InputContext inputContext,
                                                                   EcaContext ecaContext,
                                                                   EcaPlatformEvent ecaPlatformEvent) {

        // ecaPlatformEvent is not checked here because a null event is a valid input to
        // getActivityHistoricals.
        if (connector == null) {
            throw new IllegalArgumentException("connector cannot be null");
        }

        if (inputContext == null) {
            throw new IllegalArgumentException("inputContext cannot be null");
        }

        if (ecaContext == null) {
            throw new IllegalArgumentException("ecaContext cannot be null");
        }


        // The agent is bound whenever this flag is set; the entries below also require their
        // source data to be present.
        if (connector.getEntryParameterWho()) {
            AgentBinder agentBinder = new AgentBinder();
            inputContext.setAgent(agentBinder.createBinder(ecaContext.getAgent()));
        }

        if (connector.getEntryParameterWhen() && ecaContext.getTask() != null) {
            inputContext.setSchedule(TaskBinder.createBinder(ecaContext.getTask(), ecaContext.getAgent()));
        }

        if (connector.getEntryParameterWhere() && ecaContext.getLocation() != null) {
            inputContext.setServiceLocal(LocationBinder.createBinder(ecaContext.getLocation()));
        }

        // Both When and What depend on the task, so with no task neither schedule nor historicals
        // are set, whatever the flags say.
        if (connector.getEntryParameterWhat() && ecaContext.getTask() != null) {
            inputContext.setHistoricals(getBindedHistoricalsFromTask(ecaContext.getTask(), ecaPlatformEvent));
        }

        if (connector.getEntryParameterMobileAppearance() && ecaContext.getCustomTheme() != null
            && ecaContext.getSystemParameters() != null) {

            MobileAppearanceBinder mobileAppearanceBinder = new MobileAppearanceBinder();
            inputContext.setMobileAppearance(
                    mobileAppearanceBinder.createBinder(ecaContext.getCustomTheme(), ecaContext.getSystemParameters()));
        }

        // The hash-token map is built from the TaskExecutionManager singleton's current state, not
        // from ecaContext.
        if (connector.isHashTokenParsingEnable()) {
            EcaService ecaService = new EcaService(context);
            inputContext.setHashTokensValues(
                    ecaService.createMapForHashTokenParsing(TaskExecutionManager.getInstance()));
        }
    }

    /**
     * Retorna a lista de historicals vinculados a partir de uma task, considerando o platform event quando informado.
     */
    protected List<ActivityHistorical> getBindedHistoricalsFromTask(Task task, EcaPlatformEvent ecaPlatformEvent) {

        // One field-historical query runs per activity historical, ordered by exhibition order
        // section; an empty source list yields an empty list, never null.
        List<ActivityHistorical> bindedHistoricals = new ArrayList<ActivityHistorical>();
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);
        List<com.cyvavik.umovandroid.model.ActivityHistorical> modelActivityHistoricals =
                getActivityHistoricals(ecaPlatformEvent, task);

        for (com.cyvavik.umovandroid.model.ActivityHistorical modelActivityHistorical : modelActivityHistoricals) {
            bindedHistoricals.add(ActivityHistoricalBinder.createBinder(context, modelActivityHistorical,
                    fieldHistoricalService
                            .retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(modelActivityHistorical.getId())
                            .getQueryResult()));
        }

        return bindedHistoricals;
    }

    public List<com.cyvavik.umovandroid.model.ActivityHistorical> getActivityHistoricals(EcaPlatformEvent ecaPlatformEvent, Task task) {

        ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(context);
        ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService =
                new ActivityHistoricalReadyToBeSentService(context);

        List<com.cyvavik.umovandroid.model.ActivityHistorical> activityHistoricals;

        // The current activity historical is used when the event asks for it and one exists.
        // Otherwise an after-finalize event reads the ready-to-be-sent store, and every other
        // case, including a null event, reads all historicals of the task by id.
        if (ecaPlatformEvent != null) {
            // If the event asks for the current activity historical but none is set, this branch
            // is skipped and the after-finalize check decides.
            if (ecaPlatformEvent.isUseActivityTaskToExecute() && TaskExecutionManager.getInstance()
                    .getCurrentActivityHistorical() != null) {
                activityHistoricals = activityHistoricalService
                        .retrieve(TaskExecutionManager.getInstance().getCurrentActivityHistorical()).getQueryResult();
            } else if (ecaPlatformEvent.isPlatformeventAfterFinalizeTask()) {
                activityHistoricals = activityHistoricalReadyToBeSentService
                        .retrieveByTaskId(task.getId()).getQueryResult();
            } else {
                activityHistoricals = activityHistoricalService
                        .retrieveByTask(task.getId())
                        .getQueryResult();
            }
        } else {
            activityHistoricals = activityHistoricalService
                    .retrieveByTask(task.getId())
                    .getQueryResult();
        }

        return activityHistoricals;
    }

}
