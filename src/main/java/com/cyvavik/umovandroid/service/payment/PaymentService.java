/*
 * Builds a payment request from values stored in the structural-function fields of the given
 * sections, sends it to a payment API to get a token, stores the returned order identifier and
 * opens a web view that carries the token. executePayment drives this flow. It gets an
 * authorization code from the current agent's token, then calls getPaymentToken, which resolves
 * the URLs and builds the JSON through seralizePaymentToJson and getPaymentSplit, then
 * saveOrderIdentifier, then openDoPaymentWebview. Field values are read through
 * getFieldHistorical, which returns the first stored record of the field matching a structural
 * function. Failures reach the user through showMessage, whose routing depends on the linkedAction
 * field that executePayment sets.
 */
package com.cyvavik.umovandroid.service.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.payment.Payment;
import com.cyvavik.umovandroid.model.payment.PaymentError;
import com.cyvavik.umovandroid.model.payment.PaymentTokenResult;
import com.cyvavik.umovandroid.model.payment.PaymentValue;
import com.cyvavik.umovandroid.model.payment.SimpleModelFromFieldHistorical;
import com.cyvavik.umovandroid.model.payment.Split;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityDoPaymentWebview;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zenromex.auth.client.model.LoginResponse;

public class PaymentService {

    private Context context;
    /**
     * Sections searched by every structural-function field lookup in this class; the result of
     * each lookup depends entirely on this list.
     */
    private List<Section> sections;

    private FieldService                        fieldService;
    private FieldHistoricalService              fieldHistoricalService;
    private SystemParametersService             systemParametersService;
    private SectionService                      sectionService;
    private AgentService                        agentService;
    private SystemParameters                    systemParameters;
    private UMovUtils                           umovUtils;
    private CustomFieldService                  customFieldService;
    private CustomFieldValueService             customFieldValueService;
    private CustomEntityEntryService            customEntityEntryService;
    private SettingsPropertiesService           settingsPropertiesService;
    private AuthService                         authService;

    /**
     * Null until executePayment runs. Once it is set, showMessage attaches messages to this
     * action's result instead of showing a toast.
     */
    private LinkedAction linkedAction;

    /**
     * Creates each collaborator from the same context. System parameters are read only once here,
     * and that copy supplies the connection timeout and the base URLs. savePaymentField and
     * removeInvalidPaymentRequestId read the parameters again.
     */
    public PaymentService(Context context, List<Section> sections){
        this.context	= context;
        this.sections 	= sections;

        fieldService                = new FieldService(this.context);
        fieldHistoricalService      = new FieldHistoricalService(this.context);
        systemParametersService     = new SystemParametersService(this.context);
        sectionService              = new SectionService(this.context);
        agentService                = new AgentService(this.context);
        systemParameters            = new SystemParametersService(this.context).getSystemParameters();
        umovUtils                   = new UMovUtils(this.context);
        customFieldService          = new CustomFieldService(this.context);
        customFieldValueService     = new CustomFieldValueService(this.context);
        customEntityEntryService    = new CustomEntityEntryService(this.context);
        settingsPropertiesService   = new SettingsPropertiesService(context);
        authService                 = new AuthService(this.context);
    }

    /**
     * Steps run in a fixed order: authorization code, token request, order identifier storage, web
     * view. Each failure shows a message and ends the flow, so no later step runs after an earlier
     * one fails.
     */
    public void executePayment(LinkedAction linkedAction){
        this.linkedAction = linkedAction;

        // A null or empty code stops here, before any request is built or sent.
        String authorizationCodeForPaymentModule = getAuthorizationCodeForPaymentModule();
        if (TextUtils.isEmpty(authorizationCodeForPaymentModule)) {
            showMessage(context.getResources().getString(R.string.getAuthorizationCodeForPaymentModuleError));
            return;
        }

        // The result is null, a PaymentTokenResult or a PaymentError, and the branches below
        // handle those three cases.
        Object resultToken = getPaymentToken(authorizationCodeForPaymentModule);

        if (resultToken == null) {
            showMessage(context.getResources().getString(R.string.getUPaymentTokenError));
        } else if (resultToken instanceof PaymentTokenResult) {
            PaymentTokenResult paymentTokenResult = (PaymentTokenResult) resultToken;
            if (paymentTokenResult.isSuccess()) {
                // The web view opens only after the order identifier has been stored.
                // saveOrderIdentifier shows its own message when it returns false.
                if (saveOrderIdentifier(paymentTokenResult)) {
                    openDoPaymentWebview(paymentTokenResult);
                }
            } else {
                showMessage(paymentTokenResult.getMessage());
            }
        } else if (resultToken instanceof PaymentError) {
            PaymentError paymentError = (PaymentError) resultToken;
            // Joins both parts with a dash. For example, error "invalid" with message "bad value"
            // is shown as "invalid - bad value".
            showMessage(paymentError.getError() + " - " + paymentError.getMessage());
        }
    }

    /**
     * Exchanges the current agent's token for a payment-module code and returns null when the
     * login response does not report success.
     */
    private String getAuthorizationCodeForPaymentModule(){
        String token = agentService.getCurrentAgent().getToken();

        LoginResponse loginResponse = authService.getAuthorizationCodeForPaymentModule(token);

        if (loginResponse.isSuccess()) {
            return loginResponse.getAuthorizationCode();
        }
        return null;
    }

    /**
     * Without a linked action, the toast is posted to the main looper, so it appears on the main
     * thread whichever thread calls this method. With a linked action, the message is set on the
     * action's result. Dismissing it sends the user back through SectionService. That path casts
     * the context to Activity, so the context must be an Activity there.
     */
    private void showMessage(final String message){
        if (linkedAction == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            linkedAction.getResult().setMessage(new ActionMessage(
                    null,
                    message,
                    ActionMessageType.SIMPLE,
                    new ActionMessage.ActionMessageCallback() {
                        @Override
                        public void onMessageDismissed(boolean isOK) {
                            new SectionService(context).gotSectionsAndConferenceOnStructuralFunctionErrorOrBack((Activity)context);
                        }
                    }
            ));
        }
    }

    /**
     * Returns null when either URL cannot be resolved, when the payload is empty, or when the
     * request fails with anything other than a client error. The web URL is checked here even
     * though only openDoPaymentWebview uses it, so a missing web URL stops the request before it
     * is sent.
     */
    public Object getPaymentToken(String authorizationCodeForPaymentModule) {
        String paymentApiUrl = getPaymentFullUrl(FieldStructuralFunctionsType.PAYMENT_API_URI_STRUCTURAL_FUNCTION);
        String paymentWebUrl = getPaymentFullUrl(FieldStructuralFunctionsType.PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);

        if (TextUtils.isEmpty(paymentApiUrl) || TextUtils.isEmpty(paymentWebUrl)) {
            return null;
        }

        String paymentJson = seralizePaymentToJson();

        if (TextUtils.isEmpty(paymentJson)) {
            return null;
        }

        // The timeout comes from the system parameters cached in the constructor. The
        // authorization code is sent as the header value exactly as it was received.
        HttpConnector httpConnector = new HttpConnector(context, systemParameters.getTimeTimeOutConnection());
        httpConnector.addRequestProperty("Content-Type", "application/json");
        httpConnector.addRequestProperty("Authorization", authorizationCodeForPaymentModule);
        HttpConnectorResult httpConnectorResult = httpConnector.connectWithoutEncodingDataToISO(paymentApiUrl, paymentJson);

        Gson gson = new Gson();
        if (httpConnectorResult.isSuccess()) {
            PaymentTokenResult paymentTokenResult = gson.fromJson(httpConnectorResult.getReceivedDataAsString(), PaymentTokenResult.class);
            return paymentTokenResult;
        } else if (httpConnectorResult.isClientErrorCategory()){
            try {
                PaymentError paymentError = gson.fromJson(httpConnectorResult.getReceivedDataAsString(), PaymentError.class);
                return paymentError;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when the field has no value. A value that starts with "/" is treated as a path
     * and prefixed with the matching base URL from the system parameters. For example, "/token"
     * becomes getPaymentApiUrl() + "/token" for the API type. Any other value is returned
     * unchanged, and so is any other type, because the switch has no matching case for it.
     */
    private String getPaymentFullUrl(FieldStructuralFunctionsType fieldStructuralFunctionsType) {
        String url = getFieldValue(fieldStructuralFunctionsType);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (isUri(url)) {
            switch (fieldStructuralFunctionsType) {
                case PAYMENT_API_URI_STRUCTURAL_FUNCTION:
                    url = systemParameters.getPaymentApiUrl() + url;
                    break;
                case PAYMENT_WEB_URI_STRUCTURAL_FUNCTION:
                    url = systemParameters.getPaymentWebUrl() + url;
                    break;
            }
        }

        return url;
    }

    private boolean isUri(String url) {
        return url.startsWith("/");
    }

    /**
     * Returns true only when the identifier was saved. An empty identifier and any exception
     * during the lookup or the save both show a message and return false. This includes a lookup
     * that finds no field, because the null is dereferenced inside the try.
     */
    public boolean saveOrderIdentifier(PaymentTokenResult paymentTokenResult) {
        String orderIdentifier = paymentTokenResult.getPaymentRequestId();
        if (TextUtils.isEmpty(orderIdentifier)) {
            showMessage(context.getResources().getString(R.string.notGeneratedOrderIdentifierError));
        } else {
            try {
                Field orderIdentifierField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION);
                savePaymentField(orderIdentifier, orderIdentifierField.getId());
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                showMessage(context.getResources().getString(R.string.storeOrderIdentifierError));
            }
        }
        return false;
    }

    public void openDoPaymentWebview(PaymentTokenResult paymentTokenResult) {
        String paymentWebUrl = getPaymentFullUrl(FieldStructuralFunctionsType.PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);

        String doPaymentUrl = paymentWebUrl + "?paymentToken=" + paymentTokenResult.getPaymentToken();

        Intent intent = new Intent(context, ActivityDoPaymentWebview.class);
        intent.putExtra("EXTRA_DO_PAYMENT_URL", doPaymentUrl);
        intent.putExtra("EXTRA_URL_SCHEMA", getSchema());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Returns an empty string when there are no splits, no callback URL or no payment value, and
     * getPaymentToken treats that as failure. The order identifier is not checked, so an empty
     * value is sent as it is. The payload combines the identifier, the callback, a value block
     * with the current date, the amount in cents and the current task description, and the split
     * list.
     */
    public String seralizePaymentToJson(){
        List<Split> paymentSplits = getPaymentSplit();

        if (paymentSplits == null || paymentSplits.isEmpty()) {
            return "";
        }

        String orderIdentifier = getFieldValue(FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION);
        String callbackUrl = getCallbackUrl();

        if (TextUtils.isEmpty(callbackUrl)) {
            return "";
        }

        PaymentValue paymentValue = new PaymentValue();
        String paymentValueStr = getFieldValue(FieldStructuralFunctionsType.PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION);

        if (TextUtils.isEmpty(paymentValueStr)) {
            return "";
        }

        //O campo 'valor do pagamento' que e utilizado no U Payment deve ser enviado sem virgula
        //Por exemplo: 0,01 - dever ir '1'
        //Por exemplo: 1,00 - deve ir '100'
        paymentValueStr = String.valueOf(umovUtils.convertToCents(paymentValueStr));

        DateFormatter dateFormatter = new DateFormatter();
        Date currentDate = new Date();
        // Formats the current time with DateFormatter's database format; the two flags are passed
        // to it unchanged.
        String currentDateStr = dateFormatter.convertDateToStringDBFormat(currentDate, true, false);
        String description = TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription();
        paymentValue.setDate(currentDateStr);
        paymentValue.setValue(paymentValueStr);
        paymentValue.setDescription(description);

        Payment payment = new Payment();
        payment.setPaymentRequestId(orderIdentifier);
        payment.setCallbackUrl(callbackUrl);
        payment.setPayment(paymentValue);
        payment.setSplit(paymentSplits);

        Gson gson = new Gson();
        return gson.toJson(payment);
    }

    private String getCallbackUrl() {
        String callbackUrl = getFieldValue(FieldStructuralFunctionsType.PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION);

        if (TextUtils.isEmpty(callbackUrl)) {
            return "";
        }

        return getSchema() + removeUmovSchema(callbackUrl);
    }

    private String removeUmovSchema(String callbackUrl) {
        if (callbackUrl.startsWith("umov://")) {
            int index = callbackUrl.lastIndexOf('/');
            callbackUrl = callbackUrl.substring(index + 1, callbackUrl.length());
        }
        return callbackUrl;
    }

    /**
     * Lowercases the compilation setting and adds "://". The same scheme is used for the callback
     * URL and for the web view extra, so the two always match.
     */
    private String getSchema() {
        String compilation = settingsPropertiesService.getSettingsProperties().getCompilation();
        return compilation.toLowerCase() + "://";
    }

    /**
     * Checks only that each required field exists in the sections, not that it holds a value. The
     * transaction-id field is required here even though no other method of this class reads it.
     */
    public boolean verifyMandatoryPaymentSectionFields() {

        /* Verifica se os campos obrigatorios para pagamento foram inseridos */

        /*
                Campos obrigatorios:          |  Formas de dar entrada:
        1 - Diretorio do Payment API          |  structural function
        2 - Diretorio do Payment Web          |  structural function
        3 - Callback do Payment               |  structural function
        4 - Recebedores do pagamento          |  structural function
        5 - Valor do pagamento                |  structural function
        6 - Codigo externo de pagamento       |  structural function
        7 - Identificador de pagamento        |  structural function
         */

        Field paymentApiUriField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_API_URI_STRUCTURAL_FUNCTION);
        if (paymentApiUriField == null) {
            return false;
        }

        Field paymentWebUriField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_WEB_URI_STRUCTURAL_FUNCTION);
        if (paymentWebUriField == null) {
            return false;
        }

        Field paymentCallbackUrlField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION);
        if (paymentCallbackUrlField == null) {
            return false;
        }

        Field paymentSplitField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_SPLIT_STRUCTURAL_FUNCTION);
        // Either the split field or the single-recipient field is enough; the check fails only
        // when both are missing.
        if (paymentSplitField == null && fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION) == null) {//Apenas um dos dois
            return false;
        }

        Field paymentValueField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION);
        if (paymentValueField == null) {
            return false;
        }

        Field paymentTransactionField = fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION);
        if (paymentTransactionField == null) {
            return false;
        }

        return fieldService.retrieveStructuralFunctionField(sections, FieldStructuralFunctionsType.PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION) != null;
    }

    /**
     * A stored single-recipient value takes priority over splits. Otherwise the split field's JSON
     * is parsed, and its custom entity id picks the custom-entity path or the connector path.
     * Returns null when neither field has a stored record.
     */
    public List<Split> getPaymentSplit() {
        FieldHistorical singleReceiverFieldHistorical = getFieldHistorical(FieldStructuralFunctionsType.PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION);

        if (singleReceiverFieldHistorical == null) {//Splits
            FieldHistorical splitFieldHistorical = getFieldHistorical(FieldStructuralFunctionsType.PAYMENT_SPLIT_STRUCTURAL_FUNCTION);

            if (splitFieldHistorical == null) {
                return null;
            }

            if (splitFromCustomField(splitFieldHistorical)) { //Split de entidades customizadas
                List<SimpleModelFromFieldHistorical> simpleModelFromFieldHistoricals = getSimpleModelsFromFieldHistorical(splitFieldHistorical);

                return doSplitFromCustomField(simpleModelFromFieldHistoricals);
            } else {//Split do Connector
                List<SimpleModelFromFieldHistorical> simpleModelFromFieldHistoricals = getSimpleModelsFromFieldHistorical(splitFieldHistorical);

                return doSplitFromConnector(simpleModelFromFieldHistoricals);
            }
        } else { //Single receiver
            return getSingleRecipient(singleReceiverFieldHistorical);
        }
    }

    /**
     * The single recipient is the main recipient and gets 100 percent with an empty fixed value,
     * so the whole amount goes to that recipient.
     */
    private List<Split> getSingleRecipient(FieldHistorical singleReceiverFieldHistorical) {
        List<Split> splits = new ArrayList<>(1);

        Split split = new Split();
        split.setMainRecipient(true);
        split.setRecipient(singleReceiverFieldHistorical.getValue());
        split.setPercentualValue("100");
        split.setFixedValue("");

        splits.add(split);

        return splits;
    }

    /**
     * Parses the record's JSON value as a list, using a TypeToken so Gson keeps the element type
     * of the generic list.
     */
    private List<SimpleModelFromFieldHistorical> getSimpleModelsFromFieldHistorical(FieldHistorical splitFieldHistorical) {
        Type splitListType = new TypeToken<List<SimpleModelFromFieldHistorical>>(){}.getType();

        Gson gson = new Gson();
        return gson.fromJson(splitFieldHistorical.getJsonValue(), splitListType);
    }

    /**
     * Each entry's id becomes the recipient, and its value, converted to cents, becomes a fixed
     * amount with an empty percentage. Only the first entry is marked main. For example, entries A
     * "10,00" and B "5,50" give A fixed 1000 as main and B fixed 550.
     */
    private List<Split> doSplitFromConnector(List<SimpleModelFromFieldHistorical> simpleModelFromFieldHistoricals) {

        List<Split> splits = new ArrayList<>(simpleModelFromFieldHistoricals.size());
        for (int i = 0; i < simpleModelFromFieldHistoricals.size(); i++) {
            SimpleModelFromFieldHistorical simpleModelFromFieldHistorical = simpleModelFromFieldHistoricals.get(i);

            Split split = new Split();
            split.setRecipient(simpleModelFromFieldHistorical.getId());
            split.setFixedValue(String.valueOf(umovUtils.convertToCents(simpleModelFromFieldHistorical.getValue())));
            split.setPercentualValue("");
            split.setMainRecipient(i == 0);

            splits.add(split);
        }

        return splits;
    }

    /**
     * Reads the split type and the split value from two structural custom fields on the custom
     * entity. If either field is not defined, an empty list is returned, which
     * seralizePaymentToJson treats as having no splits.
     */
    private List<Split> doSplitFromCustomField(List<SimpleModelFromFieldHistorical> simpleModelFromFieldHistoricals) {
        List<Split> splits = new ArrayList<>(simpleModelFromFieldHistoricals.size());

        CustomField splitType = customFieldService.retrieveStructuralCustomField(CustomFieldEntityType.CUSTOM_ENTITY, CustomFieldStructuralFunctionType.SPLIT_TYPE);
        CustomField splitValue = customFieldService.retrieveStructuralCustomField(CustomFieldEntityType.CUSTOM_ENTITY, CustomFieldStructuralFunctionType.SPLIT_VALUE);

        if (splitType == null || splitValue == null) {
            return splits;
        }

        for (int i = 0; i < simpleModelFromFieldHistoricals.size(); i++) {

            SimpleModelFromFieldHistorical simpleModelFromFieldHistorical = simpleModelFromFieldHistoricals.get(i);

            // objectId is parsed with Long.valueOf, which throws NumberFormatException for a
            // non-numeric id. The same id keys the entry lookup and both value lookups.
            CustomEntityEntry customEntityEntry = customEntityEntryService.retrieveById(Long.valueOf(simpleModelFromFieldHistorical.getObjectId()));
            DataResult<CustomFieldValue> splitTypeDataResult = customFieldValueService.retrieveByRecordIdAndCustomFieldId(Long.valueOf(simpleModelFromFieldHistorical.getObjectId()), splitType.getCentralId());
            DataResult<CustomFieldValue> splitValueDataResult = customFieldValueService.retrieveByRecordIdAndCustomFieldId(Long.valueOf(simpleModelFromFieldHistorical.getObjectId()), splitValue.getCentralId());

            // A single entry with no record or no stored type or value makes the whole result
            // null, not just skips that entry.
            if (customEntityEntry == null || ! splitTypeDataResult.isOkAndNotEmpty() || ! splitValueDataResult.isOkAndNotEmpty()) {
                return null;
            }

            // Only the first row of each value query is used.
            String splitTypeValue = splitTypeDataResult.getQueryResult().get(0).getExternalValue();
            String splitValueValue = splitValueDataResult.getQueryResult().get(0).getExternalValue();

            Split split = new Split();
            // The recipient sent is the entry's alternative id, not its object id.
            split.setRecipient(customEntityEntry.getAlternativeId());

            // "fixedValue" is converted to cents and "percentageValue" is sent as stored. Any
            // other type makes the whole result null.
            switch (splitTypeValue) {
                case "fixedValue":
                    split.setFixedValue(String.valueOf(umovUtils.convertToCents(splitValueValue)));
                    split.setPercentualValue("");
                    break;
                case "percentageValue":
                    split.setPercentualValue(splitValueValue);
                    split.setFixedValue("");
                    break;
                default:
                    return null;
            }

            // Only the first entry in the parsed list is marked main.
            split.setMainRecipient(i == 0);

            splits.add(split);
        }

        return splits;
    }

    /**
     * A positive custom entity id selects the custom-entity split path; zero or a negative id
     * selects the connector path.
     */
    private boolean splitFromCustomField(FieldHistorical splitFieldHistorical) {
        return splitFieldHistorical.getCustomEntityId() > 0;
    }

    /**
     * Returns an empty string, not null, when the field is missing or has no stored record, so
     * callers can use TextUtils.isEmpty and switch safely in those cases.
     */
    public String getFieldValue(FieldStructuralFunctionsType fieldStructuralFunctionsType) {
        FieldHistorical fieldHistorical = getFieldHistorical(fieldStructuralFunctionsType);

        if (fieldHistorical == null) {
            return "";
        }

        return fieldHistorical.getValue();
    }

    /**
     * Looks up the field by structural function in the sections, then queries its records by
     * section id and field id. Returns the first record, or null when the field is missing or the
     * query returns no rows.
     */
    private FieldHistorical getFieldHistorical(FieldStructuralFunctionsType fieldStructuralFunctionsType) {
        Field field = fieldService.retrieveStructuralFunctionField(sections, fieldStructuralFunctionsType);
        if (field == null) {
            return null;
        }

        DataResult<FieldHistorical> fieldHistoricalsDR = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndFieldId(field.getSectionId(),field.getId());
        List<FieldHistorical> fieldHistoricals = fieldHistoricalsDR.getQueryResult();

        if (fieldHistoricals.isEmpty()) {
            return null;
        }

        return fieldHistoricals.get(0);
    }

    /**
     * Stores a value as if it were the answer to the field. It builds the field's component, sets
     * the answer, and saves it for the current activity against the default item of freshly read
     * system parameters. The field's section is loaded so the record is saved under it.
     */
    public void savePaymentField(String value, long structuralFunctionFieldId) throws FieldManipulationException {
        ComponentsFactory componentsFactory = new ComponentsFactory();
        Item item = new Item();
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        item.setId(systemParameters.getDefaultItemId());

        Field field = fieldService.retrieveById(structuralFunctionFieldId);
        Section section = sectionService.retrieveById(field.getSectionId());

        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        TTComponent ttComponent = componentsFactory.makeComponent(field, context, taskExecutionManager);
        ttComponent.setAnswer(value);

        fieldHistoricalService.saveFieldHistoricalToCurrentActivity(ttComponent, item, section, taskExecutionManager);
    }

    /**
     * Deletes the record of the order-identifier field for the default item, the field's section
     * and the current activity's historical entry. Records for other activities are left
     * untouched.
     */
    public void removeInvalidPaymentRequestId(long orderIdentifierFieldId) {
        long defaultItemId = systemParametersService.getSystemParameters().getDefaultItemId();
        Item item = new Item();
        item.setId(defaultItemId);

        Field field = fieldService.retrieveById(orderIdentifierFieldId);
        Section section = sectionService.retrieveById(field.getSectionId());
        long sectionId = section.getId();

        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
        long activityHistoricalId = taskExecutionManager.getCurrentActivityHistorical().getId();

        fieldHistoricalService.deleteByFieldItemSectionAndActivityHistorical(orderIdentifierFieldId, item, sectionId, activityHistoricalId);
    }

    /**
     * Only a stored "0" hides the payment option. "1", an empty string from a missing field, and
     * any other value all return true.
     */
    public boolean mustShowUPayment() {
        String paymentMethodField = getFieldValue(FieldStructuralFunctionsType.PAYMENT_PAYMENT_METHODS);

        switch (paymentMethodField) {
            case "0":
                return false;
            case "1":
                return true;
        }

        return true;
    }
}
