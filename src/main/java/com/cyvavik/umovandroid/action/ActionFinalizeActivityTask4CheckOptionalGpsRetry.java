/*
 * Continues activity finalization once the GPS state is known. When the activity's GPS capture is
 * incomplete, it asks the user to retry, records a not-captured entry, or discards the
 * coordinates. With GPS settled, finishActivityExecution checks in fixed order for a payment
 * section, a profile structural function and a scheduling-creation function, falling back to
 * ActionExecuteEcaBeforeFinalizeActivity. gpsMandatory is written in run and read in
 * onConfirmMessageNo, so run must happen before the confirmation callbacks. The payment and
 * scheduling paths receive this object and set no next action here; the services are created
 * lazily and can be replaced through setters.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.service.structuralfunction.scheduling.SchedulingModel;
import com.cyvavik.umovandroid.service.structuralfunction.scheduling.SchedulingService;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.util.List;

public class ActionFinalizeActivityTask4CheckOptionalGpsRetry extends ActionBehavior {

    /**
     * Injected through the second constructor; the default one builds it from the activity.
     */
    private GeoPositionHistoricalService geoPositionHistoricalService;
    private SchedulingService schedulingService;
    private FieldService fieldService;
    private FieldHistoricalService fieldHistoricalService;
    private SectionService sectionService;

    /**
     * Cached from the current activity task in run.
     */
    private boolean gpsMandatory;

    public ActionFinalizeActivityTask4CheckOptionalGpsRetry(Activity activity) {
        // Uses a GeoPositionHistoricalService built from the same activity.
        this(activity, new GeoPositionHistoricalService(activity));
    }

    public ActionFinalizeActivityTask4CheckOptionalGpsRetry(Activity activity, GeoPositionHistoricalService geoPositionHistoricalService) {
        super(activity, true);
        this.addConstraint(new TaskAndActivityAvailabilityConstraint());
        this.addConstraint(new DowntimeConstraint(getActivity()));

        this.geoPositionHistoricalService = geoPositionHistoricalService;

        this.sectionService = new SectionService(activity);
        // These fields are still null at this point, so each getter creates its service; setters
        // can replace them later.
        this.fieldService = this.getFieldService();
        this.fieldHistoricalService = this.getFieldHistoricalService();
        this.schedulingService = this.getSchedulingService();
    }

    @Override
    public void run() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        boolean isGpsCompleteForActivity = this.geoPositionHistoricalService.isGpsCompleteForActivity(taskExecutionManager.getCurrentActivityHistorical());
        boolean showGpsAskConfirmationMessageToTryToCaptureItAgain = taskExecutionManager.getCurrentActivityTask().getShowGpsNotCapturedConfirmationMessage();
        // Saved in a field so that onConfirmMessageNo can tell a mandatory retry from an optional
        // one.
        this.gpsMandatory = taskExecutionManager.getCurrentActivityTask().isGpsMandatory();

        //gps completo! segue o baile
        if (isGpsCompleteForActivity) {
            this.finishActivityExecution();
        } else if (this.gpsMandatory) {
            // Mandatory GPS: the buttons use the try and cancel labels. Yes retries capture; no
            // never finishes the activity.
            this.showConfirmMessage(LanguageService.getValue(getActivity(), "geoCoordinate.mandatoryTryAgain"), LanguageService.getValue(getActivity(), "general.try"), LanguageService.getValue(getActivity(), "general.cancel"));
        } else {
            //pergunta se deve tentar capturar o gps novamente, caso configurado
            if (showGpsAskConfirmationMessageToTryToCaptureItAgain) {
                // Optional GPS with the ask-again setting uses the default button labels.
                this.showConfirmMessage(LanguageService.getValue(getActivity(), "geoCoordinate.tryAgain"));
            } else {
                // Optional GPS without asking records that GPS was not captured and finishes at
                // once.
                this.geoPositionHistoricalService.createHistoricalForNotCapturedGps(taskExecutionManager.getCurrentActivityHistorical(), taskExecutionManager.getCurrentTask());

                this.finishActivityExecution();
            }
        }
    }

    @Override
    public void onConfirmMessageNo() {
        //se for obrigatório a captura do GPS, mantém o usuário na tela das seções caso a atividade seja acelerada.
        if (this.gpsMandatory) {
            ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

            if (currentActivityTask.isAccelerated() && (getActivity() instanceof ActivityFieldsNew || getActivity() instanceof ActivityFieldsMD)) {
                ActionShowSections actionShowSections = new ActionShowSections(getActivity());

                this.getResult().setNextAction(actionShowSections);
            }
        } else {
            // On an optional refusal, the activity's stored coordinates are cancelled and deleted
            // before finishing.
            this.geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(TaskExecutionManager.getInstance().getCurrentActivityHistorical());

            this.finishActivityExecution();
        }
    }

    @Override
    public void onConfirmMessageYes() {
        // The retry runs as a proxy action built for the same activity.
        this.executeProxyAction(new ActionRetryGPSCaptureYes(getActivity()));
    }

    private void finishActivityExecution() {
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        List<Section> sectionList = TaskExecutionManager.getInstance().getCurrentSections();

        // The order sets priority: sections with both a payment section and a scheduling function
        // take only the payment path, and a profile task runs its profile update only when there
        // is no payment section.
        if (this.sectionService.thereIsPaymentSection(sectionList)) {
            this.executePaymentSection(sectionList);
        } else if (activityTask.isProfileStructuralFunction()) {
            this.executeProfileSection();
        } else if (this.sectionService.hasCreateTaskForSchedulingStructuralFunction(sectionList)) {
            this.executeCreateScheduling(sectionList);
        } else {
            this.keepOnDefaultActionFlow();
        }
    }

    private void executeProfileSection() {
        ProfileService profileService = new ProfileService(this.getActivity(), TaskExecutionManager.getInstance().getCurrentSections());
        // On failure, the status message is shown and no next action is set, so finalization stops
        // here.
        GeneralStatusAndMessage updateStatus = profileService.updateAgentProfile(new AgentService(this.getActivity()).getCurrentAgent());

        if (updateStatus.isOk()) {
            this.getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(this.getActivity()));
        } else {
            this.getResult().setMessage(updateStatus.getMessage());
        }
    }

    private void executePaymentSection(List<Section> sectionList) {
        PaymentService paymentService = new PaymentService(this.getActivity(), sectionList);

        //identifica o tipo de execução do estrutural de upayment
        if (paymentService.mustShowUPayment()) {
            paymentService.executePayment(this);
        } else {
            this.keepOnDefaultActionFlow();
        }
    }

    protected void executeCreateScheduling(List<Section> sections) {
        ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

        // Each of the four scheduling fields is looked up by structural function; a missing field
        // contributes an empty string. Example: with only a start-date field holding a value, the
        // model gets only the initial date and the origin task.
        Field fieldForStartDateOfCreateScheduling = this.getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.START_DATE_SCHEDULING_STRUCTURAL_FUNCTION);
        Field fieldForStartHourOfCreateScheduling = this.getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.START_HOUR_SCHEDULING_STRUCTURAL_FUNCTION);
        Field fieldForFinalDateOfCreateScheduling = this.getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.FINAL_DATE_SCHEDULING_STRUCTURAL_FUNCTION);
        Field fieldForFinalHourOfCreateScheduling = this.getFieldService().retrieveFieldWithStructuralFunction(sections, FieldStructuralFunctionsType.FINAL_HOUR_SCHEDULING_STRUCTURAL_FUNCTION);
        Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();

        String startDate = fieldForStartDateOfCreateScheduling != null ? this.getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, fieldForStartDateOfCreateScheduling) : "";
        String startHour = fieldForStartHourOfCreateScheduling != null ? this.getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, fieldForStartHourOfCreateScheduling) : "";
        String finalDate = fieldForFinalDateOfCreateScheduling != null ? this.getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, fieldForFinalDateOfCreateScheduling) : "";
        String finalHour = fieldForFinalHourOfCreateScheduling != null ? this.getFieldHistoricalByFieldOfCreateScheduling(activityHistorical, fieldForFinalHourOfCreateScheduling) : "";

        // A null current task gives origin id 0.
        SchedulingModel schedulingModel = this.buildSchedulingModel(startDate, startHour, finalDate, finalHour, currentTask != null ? currentTask.getId() : 0);
        // A null model means there was no start date, so the normal flow continues instead.
        if (schedulingModel != null) {
            // The default service from getSchedulingService holds this action as its second
            // constructor argument.
            this.getSchedulingService().executeScheduling(schedulingModel);
        } else {
            this.keepOnDefaultActionFlow();
        }

    }

    /**
     * Reads the value stored for this field in the current activity historical, looked up by both
     * ids.
     */
    private String getFieldHistoricalByFieldOfCreateScheduling(ActivityHistorical activityHistorical, Field field) {
        long activityHistoricalId = activityHistorical.getId();
        return this.getFieldHistoricalService().getFieldHistoricalByActivityHistoricalIdAndFieldId(activityHistoricalId, field.getId());
    }

    /**
     * The start date is required; the other parts are optional and set only when non-empty, so
     * model defaults stay otherwise. Origin ids at or below zero become 0: for example, -3 gives 0
     * and 42 stays 42.
     */
    private SchedulingModel buildSchedulingModel(String iniDate, String iniTime, String endDate, String endTime, long createEventOriginTaskId) {
        SchedulingModel schedulingModel = new SchedulingModel();
        if (TextUtils.isEmpty(iniDate)) {
            return null;
        }

        schedulingModel.setInitialDate(iniDate);
        schedulingModel.setOriginTaskId(createEventOriginTaskId <= 0 ? 0 : createEventOriginTaskId);

        if (!TextUtils.isEmpty(iniTime)) {
            schedulingModel.setInitialHour(iniTime);
        }

        if (!TextUtils.isEmpty(endDate)) {
            schedulingModel.setFinalDate(endDate);
        }

        if (!TextUtils.isEmpty(endTime)) {
            schedulingModel.setFinalHour(endTime);
        }

        return schedulingModel;
    }

    private void keepOnDefaultActionFlow() {
        // Default next step: run ECA before finalizing the activity.
        this.getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(this.getActivity()));
    }

    public FieldService getFieldService() {
        // Creates and caches the service on first use; the constructor calls this, so a setter can
        // only replace an existing instance.
        if (fieldService == null) {
            fieldService = new FieldService(getActivity());
        }
        return fieldService;
    }

    public void setFieldService(FieldService fieldService) {
        this.fieldService = fieldService;
    }

    public FieldHistoricalService getFieldHistoricalService() {
        if (fieldHistoricalService == null) {
            fieldHistoricalService = new FieldHistoricalService(this.getActivity());
        }
        return fieldHistoricalService;
    }

    public void setFieldHistoricalService(FieldHistoricalService fieldHistoricalService) {
        this.fieldHistoricalService = fieldHistoricalService;
    }

    public SchedulingService getSchedulingService() {
        if (schedulingService == null) {
            // Created on first use with this action passed as the second argument.
            this.schedulingService = new SchedulingService(this.getActivity(), this);
        }
        return schedulingService;
    }

    public void setSchedulingService(SchedulingService schedulingService) {
        // Replaces the service, including the one created at construction.
        this.schedulingService = schedulingService;
    }

}
