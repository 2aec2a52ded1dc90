/*
 * Runs a list of actions against a shared input context and collects one result per action.
 * process sorts the actions by execution order. For each action it builds a reduced copy of the
 * input holding only the parts that action's connector asks for, and stamps the action id,
 * connector id and action parameter onto that copy's event. It then gets an adapter from a
 * subclass factory chosen by connector type and runs it either inline or on a new thread. Failures
 * inside the per-action steps become error results, and the loop goes on to the next action.
 */
package br.com.alrorel.umov.eca.action;

import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.ConnectorType;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.ActionManagerException;
import br.com.alrorel.umov.eca.exception.InputContextFilterException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * This abstract class provides a mechanism to process Actions using the
 * InputContext.
 * 
 * Subclasses implement the methods that create ConnectorAdapter instances.
 */
public abstract class ActionManager {

    /**
     * Shared original input; each action gets a filtered copy built from it rather than this
     * object.
     */
    private final InputContext context;
    /**
     * Same list object the caller passed in; process sorts it in place, so the caller sees the new
     * order.
     */
    private final List<Action> actions;

    public ActionManager(InputContext context, List<Action> actions) {
        this.context = context;
        this.actions = actions;
    }

    /**
     * Processes the list of actions, sorted by execution order.
     * 
     * For each Action, the InputContext is filtered according to the Action's connector
     * settings, and a ConnectorAdapter is built from the Action's connector.
     * 
     * Afterwards, this method calls the execute method, which will call the run method on the
     * ConnectorAdapter. Filtering failures yield a result with code 404, other failures a result
     * with code 400.
     */
    public Hashtable process() {

        // Results are keyed by Action, with the action count used only as the initial capacity.
        Hashtable resultList = new Hashtable(actions.size());
        Result result = new Result();

        // Sorting happens outside the try, so an exception while comparing escapes from process
        // itself instead of becoming an error result.
        List<Action> actionsToBeExecuted = sortActionsByOrder(actions);

        for (int i = 0; i < actionsToBeExecuted.size(); i++) {

            Action action = actionsToBeExecuted.get(i);

            try {

                // Filtering comes first, so a missing required part raises
                // InputContextFilterException and records the action as 404 before any adapter is
                // built.
                InputContext filteredInput = this.filterInputContextBasedOnAction(this.context,
                        action);
                setActionParameter(filteredInput, action);
                // Ids go on the filtered copy's event, which is the clone made during filtering; a
                // null id or connector throws NullPointerException here and ends up as a 400
                // result.
                filteredInput.getEvent().setActionId(action.getId().longValue());
                filteredInput.getEvent().setConnectorId(action.getConnector().getId().longValue());

                ConnectorAdapter connectorAdapter = buildConnectorAdapter(action);
                // For asynchronous actions this is an empty Result, not the adapter's outcome.
                result = execute(connectorAdapter, filteredInput, action);
            } catch (InputContextFilterException e) {
                result = buildResultError(e, 404);
            } catch (Exception e) {
                result = buildResultError(e, 400);
            }

            resultList.put(action, result);
        }

        return resultList;
    }

    /**
     * Executes the processing of each Action.
     * 
     * If asynchronous, it runs the Action on a new thread and returns an empty Result.
     * 
     * @param connectorAdapter adapter that runs the action
     * @param inputContext filtered input for the action
     * @param action action being executed
     * @return the adapter's result, or an empty Result when asynchronous
     */
    protected Result execute(ConnectorAdapter connectorAdapter, InputContext inputContext,
            Action action) {

        Result result = new Result();
        // The Boolean flag is unboxed here, so a null value throws and process records the action
        // as 400.
        if (isAsyncronous(action)) {
            // Returns at once; process never sees exceptions raised inside the thread, and the
            // adapter's result is not read here.
            this.runAsyncronous(connectorAdapter, inputContext);
        } else {
            ActionCommand command = new ActionCommand(connectorAdapter, inputContext);
            runAction(command);
            // Read only after runAction returns, so it reflects the completed inline run.
            result = connectorAdapter.getResult();
        }
        return result;
    }

    protected void runAsyncronous(final ConnectorAdapter connectorAdapter,
            final InputContext inputContext) {
        // One new thread per asynchronous action, never joined, so later actions in process may
        // start while it is still running.
        new Thread(new Runnable() {
            public void run() {
                ActionCommand command = new ActionCommand(connectorAdapter, inputContext);
                runAction(command);
            }
        }).start();
    }

    /**
     * Both inline and threaded runs pass through here; subclasses can override it to wrap or
     * replace execution.
     */
    protected void runAction(ActionCommand command) {
        command.execute();
    }

    protected ConnectorAdapter buildConnectorAdapter(Action action) throws Exception {

        // getConnectorType is called twice, once for this check and once for the switch.
        if (getConnectorType(action) == null) {
            throw new ActionManagerException("Connector type cannot be null");
        }

        // The Character is turned into text, parsed to an int and looked up in ConnectorType; the
        // found constant's value picks the branch (0 internal, 1 remote, 2 local). A non-digit
        // such as 'A' makes parseInt throw NumberFormatException, which process reports as 400.
        switch (ConnectorType.getByValue(Integer.parseInt(getConnectorType(action).toString()))
                .getValue()) {
            case 0:
                return getInternalConnector(action.getConnector());
            case 1:
                return getRemoteConnector(action.getConnector());
            case 2:
                return getLocalConnector(action.getConnector());
            default:
                // A bare Exception carries a null message, so the error result built in process
                // has null message fields.
                throw new Exception();
        }
    }

    protected InputContext filterInputContextBasedOnAction(InputContext inputContext, Action action)
            throws InputContextFilterException {

        // The copy starts empty; the event is always copied, and every other part only when the
        // connector's flag asks for it.
        InputContext inputContextToConnector = new InputContext();
        inputContextToConnector.setEvent(inputContext.getEvent().clone());
        // These checks run in this order and stop at the first missing required part, so later
        // parts are not checked for that action.
        whoInfo(inputContext, inputContextToConnector, action);
        whereInfo(inputContext, inputContextToConnector, action);
        whenInfo(inputContext, inputContextToConnector, action);
        whatInfo(inputContext, inputContextToConnector, action);
        mobileAppearanceInfo(inputContext, inputContextToConnector, action);
        // Hash token values are copied without any missing-data check, unlike the parts above.
        setHashTokensParsingValues(inputContext, inputContextToConnector, action);

        return inputContextToConnector;
    }

    protected void setActionParameter(InputContext input, Action action) {
        // Reads the parameter through the overridable getActionMemo hook and writes it onto the
        // event of the context passed in.
        input.getEvent().setActionParameter(getActionMemo(action));
    }

    protected void setHashTokensParsingValues(InputContext input,
            InputContext inputContextToConnector, Action action) {
        Boolean hashTokenParsingEnable = action.getConnector().isHashTokenParsingEnable();
        // A null flag counts as disabled, so the copy then holds no hash token values.
        if (hashTokenParsingEnable != null && hashTokenParsingEnable.booleanValue() == true) {
            inputContextToConnector.setHashTokensValues(input.getHashTokensValues());
        }
    }

    /**
     * Same rule as the four per-part filters below: only an explicit TRUE flag requires the part
     * and copies it, while null or FALSE leaves it out without checking the source.
     */
    protected void whoInfo(InputContext inputContext, InputContext inputContextToConnector,
            Action action) throws InputContextFilterException {
        Boolean userAgentEntryParam = useAgentIntoActionContext(action);
        if (userAgentEntryParam != null && userAgentEntryParam.booleanValue() == true) {
            if (inputContext.getAgent() == null) {
                throw new InputContextFilterException("Missing agent data");
            }
            inputContextToConnector.setAgent(inputContext.getAgent());
        }
    }

    protected void whereInfo(InputContext inputContext, InputContext inputContextToConnector,
            Action action) throws InputContextFilterException {
        Boolean serviceLocalEntryParam = useServiceLocalIntoActionContext(action);
        if (serviceLocalEntryParam != null && serviceLocalEntryParam.booleanValue() == true) {
            if (inputContext.getServiceLocal() == null) {
                throw new InputContextFilterException("Missing service local data");
            }
            inputContextToConnector.setServiceLocal(inputContext.getServiceLocal());
        }
    }

    protected void whenInfo(InputContext inputContext, InputContext inputContextToConnector,
            Action action) throws InputContextFilterException {
        Boolean scheduleEntryParam = useScheduleIntoActionContext(action);
        if (scheduleEntryParam != null && scheduleEntryParam.booleanValue() == true) {
            if (inputContext.getSchedule() == null) {
                throw new InputContextFilterException("Missing schedule data");
            }
            inputContextToConnector.setSchedule(inputContext.getSchedule());
        }
    }

    protected void whatInfo(InputContext inputContext, InputContext inputContextToConnector,
            Action action) throws InputContextFilterException {
        Boolean historicalEntryParam = useHistoricalIntoActionContext(action);
        if (historicalEntryParam != null && historicalEntryParam.booleanValue() == true) {
            if (inputContext.getHistoricals() == null) {
                throw new InputContextFilterException("Missing historical data");
            }
            inputContextToConnector.setHistoricals(inputContext.getHistoricals());
        }
    }

    protected void mobileAppearanceInfo(InputContext inputContext,
            InputContext inputContextToConnector, Action action) throws InputContextFilterException {
        Boolean mobileAppearanceEntryParam = useMobileAppearanceActionContext(action);
        if (mobileAppearanceEntryParam != null && mobileAppearanceEntryParam.booleanValue() == true) {
            if (inputContext.getMobileAppearance() == null) {
                throw new InputContextFilterException("Missing mobileAppearance data");
            }
            inputContextToConnector.setMobileAppearance(inputContext.getMobileAppearance());
        }
    }

    /**
     * Collections.sort is stable and sorts the given list in place, so actions with equal orders
     * keep their list order; orders 3, 1, 2 come out as 1, 2, 3. A null execution order throws
     * NullPointerException.
     */
    protected List<Action> sortActionsByOrder(List<Action> actions) {
        Collections.sort(actions, new Comparator() {
            public int compare(Object o1, Object o2) {
                Action a1 = (Action) o1;
                Action a2 = (Action) o2;
                return compareByExecutionOrder(a1, a2);
            }

            public int compareByExecutionOrder(Action a1, Action a2) {
                // Comparing with < and > instead of subtracting gives the right sign for any int
                // values, such as Integer.MIN_VALUE against 1, where subtraction would overflow.
                if (a1.getExecutionOrder().intValue() < a2.getExecutionOrder().intValue())
                    return -1;
                else if (a1.getExecutionOrder().intValue() > a2.getExecutionOrder().intValue())
                    return 1;
                return 0;
            }
        });
        return actions;
    }

    /**
     * This and the accessors below are overridable hooks that each read one setting from the
     * action or its connector and return it unchanged; the filtering callers treat a null Boolean
     * as false.
     */
    protected Boolean useAgentIntoActionContext(Action action) {
        return action.getConnector().getEntryParameterWho();
    }

    protected Boolean useServiceLocalIntoActionContext(Action action) {
        return action.getConnector().getEntryParameterWhere();
    }

    protected Boolean useScheduleIntoActionContext(Action action) {
        return action.getConnector().getEntryParameterWhen();
    }

    protected Boolean useHistoricalIntoActionContext(Action action) {
        return action.getConnector().getEntryParameterWhat();
    }

    protected Boolean useMobileAppearanceActionContext(Action action) {
        return action.getConnector().getEntryParameterMobileAppearance();
    }

    protected String getActionMemo(Action action) {
        return action.getActionParameter();
    }

    protected Boolean isAsyncronous(Action action) {
        return action.getAsynchronous();
    }

    protected Character getConnectorType(Action action) {
        return action.getConnector().getType();
    }

    /**
     * Returns a Connector Adapter to run the actions that are internal.
     * 
     * @param connector
     * @return ConnectorAdapter
     */
    public abstract ConnectorAdapter getInternalConnector(Connector connector);

    /**
     * Returns a Connector Adapter to run the actions locally.
     * 
     * @param connector
     * @return ConnectorAdapter
     */
    public abstract ConnectorAdapter getLocalConnector(Connector connector);

    /**
     * Returns a Connector Adapter to run the actions remotely.
     * 
     * @param connector
     * @return ConnectorAdapter
     */
    public abstract ConnectorAdapter getRemoteConnector(Connector connector);

    /**
     * Both message fields take the exception's message, which is null for exceptions thrown
     * without one.
     */
    private Result buildResultError(Exception ex, int code) {
        Result result = new Result();
        result.setCode(new Integer(code));
        result.setMessage(ex.getMessage());
        result.setExceptionMessage(ex.getMessage());
        return result;
    }
}
