/*
 * Holds the configuration of one activity task: display data, photo and GPS rules, execution and
 * communication codes, validation modes for ancestor activities, the structural-template type and
 * working-journey control. Most members are plain accessors. The logic lies in derived predicates
 * that read stored codes such as executionType, communicationType and workingJourneyControl. The
 * is...StructuralFunction checks compare activityTaskTemplateType with
 * ActivityTaskStructuralFunctionType constants. Photo tips are stored as one delimited string and
 * parsed on demand by getPhotoTipsByList, while the raw additionalSettings text and its
 * AdditionalSettingsActivityTask form are stored side by side with no link between them.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.component.additionalsettings.AdditionalSettingsActivityTask;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityTask extends BaseEntity implements Serializable, Cloneable {

	/**
	 * Declared explicitly so Java serialization does not derive a version from the class shape,
	 * which would change whenever a member is added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * description, photoTips and alternativeId start as "", so their getters return non-null
	 * values until a setter stores null.
	 */
	private String description = "";
	private int exhibitionOrder;
	private int confirmClosure;
	private boolean mandatory;
	private boolean exclusive;
	private int executionType;
	private int communicationType;
	private boolean loopExecution;
	/**
	 * Unlike the string fields above, urlIconDownload has no default and is null until set.
	 */
	private String urlIconDownload;
	
	private int photosMinCount;
	private int photosMaxCount;
	private String photoTips = "";
	private boolean takePhotos;
	/**
	 * A new task counts as activated, with an inactivation time of 0 and a previous activity id of
	 * 0, until setters change them.
	 */
	private boolean activated = true;
	private long inactivationTime = 0;
	private long previousActivityId = 0;	
	private String alternativeId = "";
	
	private boolean incompleted;
	private boolean accelerated;

	private boolean showGpsNotCapturedConfirmationMessage;
	
	private boolean gpsMandatory;
	private boolean captureGps;
	//id do tipo de atividade
	private long activityTypeId;
	
	//habilita funcionalidade de compartilhamento de dados no menu de checagem de dados
	private boolean showShareDataOfDataCheckingButton;
	
	//flag que indica se a tarefa pode ser suspensa pelo usuario
	private boolean canSuspendExecution;
	
	private boolean showCodeForCancellation;
	
	/**
	 * The two validation modes start with different defaults, VALIDATE_ALL_ANCESTOR_ACTIVITIES for
	 * the regular check and VALIDATE_ONE_ANCESTOR_ACTIVITY for the obstructive one.
	 */
	private AncestorActivitiesValidationMode ancestorActivityValidationType = AncestorActivitiesValidationMode.VALIDATE_ALL_ANCESTOR_ACTIVITIES;
	private AncestorActivitiesValidationMode obstructiveAncestorActivityValidationType = AncestorActivitiesValidationMode.VALIDATE_ONE_ANCESTOR_ACTIVITY;
	
	private boolean consultation;
	
	private boolean finalizedFromActivityFinisherSection;
	
	private boolean staticActivityTask;
		
	//id do drawableResource da atividade estatica no client android
	private int staticDrawableResource;

	//imagem default
	private String staticImageDefault;
	
	//Tipo de atividade estatica
	private int staticActivityTaskType;
	
	//flag que indentifica o tipo da atividade produtividade X estrutural
	private boolean activityTaskTemplate;
	
	//tipo de tarefa estrutural que a tarefa corresponde
	private String activityTaskTemplateType;
	
	private boolean recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	
	private String retroalimentation;
	
	private boolean showCancelMessageOnExit;
	
	private boolean showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	
	/**
	 * Raw settings text. Nothing in this class parses it into additionalSettingsActivityTask, so
	 * callers must keep the two fields in step themselves.
	 */
	private String additionalSettings;
	
	private AdditionalSettingsActivityTask additionalSettingsActivityTask;
	
	private String messageOfFinalizeTask;
	
	private boolean considerWorkingJourney;
	
	private boolean negativeExecution;
	
	//0 = valida se o usuario esta disponivel na jornada de trabalho, 2 = inicia jornada, 3 = finaliza jornada
	private int workingJourneyControl;
	
	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public int getExhibitionOrder() {
		return this.exhibitionOrder;
	}

	public void setConfirmClosure(int confirmClosure) {
		this.confirmClosure = confirmClosure;
	}

	public int getConfirmClosure() {
		return this.confirmClosure;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isExclusive() {
		return this.exclusive;
	}

	/**
	 * Stored as a raw code; only the value 0 has a named meaning in this class, through
	 * isExecutionTypeKeepOnTaskMode.
	 */
	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	public int getExecutionType() {
		return this.executionType;
	}
	
	/**
	 * Retorna se a atividade esta sendo feita no modo manter na tarefa (executionType 0).
	 */
	public boolean isExecutionTypeKeepOnTaskMode(){
		return getExecutionType() == 0;
	}

	/**
	 * Stored as a raw code; only the value 2 is interpreted here, by
	 * isCommunicationTypeEqualsDontSyncAfterFinish.
	 */
	public void setCommunicationType(int communicationType) {
		this.communicationType = communicationType;
	}

	public int getCommunicationType() {
		return this.communicationType;
	}

	public void setLoopExecution(boolean loopExecution) {
		this.loopExecution = loopExecution;
	}

	public boolean isLoopExecution() {
		return this.loopExecution;
	}

	/**
	 * The minimum and maximum photo counts are set independently, and nothing here checks that the
	 * minimum does not exceed the maximum.
	 */
	public void setPhotosMinCount(int photosMinCount) {
		this.photosMinCount = photosMinCount;
	}
	
	public int getPhotosMinCount() {
		return this.photosMinCount;
	}
	
	public void setPhotosMaxCount(int photosMaxCount) {
		this.photosMaxCount = photosMaxCount;
	}
	
	public int getPhotosMaxCount() {
		return this.photosMaxCount;
	}
	
	public void setPhotoTips(String photoTips) {
		this.photoTips = photoTips;
	}
	
	/**
	 * Null, empty and whitespace-only strings all count as no tips, because the text is trimmed
	 * before its length is checked.
	 */
	public boolean hasPhotoTips() {
		boolean result = true;
		
		if (this.photoTips == null || this.photoTips.trim().length() == 0) {
			result = false;		
		} 
		
		return result;
	}
	
	/**
	 * Parses tips written as "number@text;" entries: "1@Front;2@Side;" gives (1, "Front") and (2,
	 * "Side"). Each pass cuts out the text before the next ';' and splits it at the first '@', so
	 * any later '@' stays in the tip text. Text after the last ';' is never read, so
	 * "1@Front;2@Side" yields only the first tip.
	 */
	public List<PhotoTip> getPhotoTipsByList() {
		List<PhotoTip> photoTips = new ArrayList<PhotoTip>();
		
		if (hasPhotoTips()) {
			try {				
				String currentPhotoTip = this.photoTips;
				while (currentPhotoTip.indexOf(";") != -1) {
					String stringTip = currentPhotoTip.substring(0, currentPhotoTip.indexOf(";"));
					PhotoTip photoTip = new PhotoTip();
					// With no '@', indexOf returns -1 and substring(0, -1) throws
					// StringIndexOutOfBoundsException. An empty or non-numeric number throws
					// NumberFormatException.
					photoTip.setPhotoNumber(Integer.parseInt(stringTip.substring(0, stringTip.indexOf("@"))));
					photoTip.setTip(stringTip.substring(stringTip.indexOf("@") + 1, stringTip.length()));
					photoTips.add(photoTip);
					
					// Moving past the consumed ';' is what ends the loop; without this step the
					// same entry would be parsed forever.
					currentPhotoTip = currentPhotoTip.substring(currentPhotoTip.indexOf(";") + 1);
				}
				
			} catch (Exception e) {
				// Errors are printed and then ignored. The method still returns the tips parsed
				// before the bad entry, and never returns null.
				e.printStackTrace();
			}	
		}
		
		return photoTips;
	}
	
	public String getPhotoTips() {
		return this.photoTips;
	}
	
	public void setTakePhotos(boolean takePhotos) {
		this.takePhotos = takePhotos;
	}
	
	public boolean isTakePhotos() {
		return this.takePhotos;
	}
	
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public boolean isActivated() {
		return this.activated;
	}
	
	public void setInactivationTime(long inactivationTime) {
		this.inactivationTime = inactivationTime;
	}
	
	public long getInactivationTime() {
		return this.inactivationTime;
	}
	
	public void setIncompleted(boolean incompleted) {
		this.incompleted = incompleted;
	}
	
	public boolean isIncompleted() {
		return this.incompleted;
	}

	/**
	 * Returns the description as it is, so the result is "" by default and null after
	 * setDescription(null).
	 */
	@Override
	public String toString() {		
		return getDescription();
	}
	
	public void setPreviousActivityId(long previousActivityId) {
		this.previousActivityId = previousActivityId;
	}
	
	public long getPreviousActivityId() {
		return this.previousActivityId;
	}
	
	/**
	 * @param alternativeId the alternativeId to set
	 */
	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}
	
	/**
	 * @return the alternativeId
	 */
	public String getAlternativeId() {
		return alternativeId;
	}
	
	/**
	 * @param accelerated the accelerated to set
	 */
	public void setAccelerated(boolean accelerated) {
		this.accelerated = accelerated;
	}
	
	public boolean isAccelerated() {
		return this.accelerated;
	}

	/**
	 * @return the showGpsNotCapturedConfirmationMessage
	 */
	public boolean getShowGpsNotCapturedConfirmationMessage() {
		return showGpsNotCapturedConfirmationMessage;
	}

	/**
	 * @param showGpsNotCapturedConfirmationMessage the showGpsNotCapturedConfirmationMessage to set
	 */
	public void setShowGpsNotCapturedConfirmationMessage(
			boolean showGpsNotCapturedConfirmationMessage) {
		this.showGpsNotCapturedConfirmationMessage = showGpsNotCapturedConfirmationMessage;
	}
	
	/**
	 * @return the gpsMandatory
	 */
	public boolean isGpsMandatory() {
		return gpsMandatory;
	}

	/**
	 * @param gpsMandatory the gpsMandatory to set
	 */
	public void setGpsMandatory(boolean gpsMandatory) {
		this.gpsMandatory = gpsMandatory;
	}

	/**
	 * @return the captureGps
	 */
	public boolean isCaptureGps() {
		return captureGps;
	}

	/**
	 * @param captureGps the captureGps to set
	 */
	public void setCaptureGps(boolean captureGps) {
		this.captureGps = captureGps;
	}

	/**
	 * @param activityTypeId the activityTypeId to set
	 */
	public void setActivityTypeId(long activityTypeId) {
		this.activityTypeId = activityTypeId;
	}
	
	public long getActivityTypeId() {
		return this.activityTypeId;
	}

	/**
	 * @param showShareDataOfDataCheckingButton the showShareDataOfDataCheckingButton to set
	 */
	public void setShowShareDataOfDataCheckingButton(
			boolean showShareDataOfDataCheckingButton) {
		this.showShareDataOfDataCheckingButton = showShareDataOfDataCheckingButton;
	}

	/**
	 * @return the showShareDataOfDataCheckingButton
	 */
	public boolean isShowShareDataOfDataCheckingButton() {
		return showShareDataOfDataCheckingButton;
	}
	
	/**
	 * @return the canSuspendExecution
	 */
	public boolean canSuspendExecution() {
		return canSuspendExecution;
	}

	/**
	 * @param canSuspendExecution the canSuspendExecution to set
	 */
	public void setCanSuspendExecution(boolean canSuspendExecution) {
		this.canSuspendExecution = canSuspendExecution;
	}
	
	/**
	 * @return the showCodeForCancellation
	 */
	public boolean isShowCodeForCancellation() {
		return showCodeForCancellation;
	}

	/**
	 * @param showCodeForCancellation the showCodeForCancellation to set
	 */
	public void setShowCodeForCancellation(boolean showCodeForCancellation) {
		this.showCodeForCancellation = showCodeForCancellation;
	}

	public AncestorActivitiesValidationMode getAncestorActivityValidationType() {
		return ancestorActivityValidationType;
	}

	public void setAncestorActivityValidationType(
			AncestorActivitiesValidationMode ancestorActivityValidationType) {
		this.ancestorActivityValidationType = ancestorActivityValidationType;
	}

	public boolean isConsultation() {
		return consultation;
	}

	public void setConsultation(boolean consultation) {
		this.consultation = consultation;
	}

	public boolean isFinalizedFromActivityFinisherSection() {
		return finalizedFromActivityFinisherSection;
	}

	public void setFinalizedFromActivityFinisherSection(
			boolean finalizedFromActivityFinisherSection) {
		this.finalizedFromActivityFinisherSection = finalizedFromActivityFinisherSection;
	}

	/**
	 * The static flag is stored apart from staticActivityTaskType, staticDrawableResource and
	 * staticImageDefault, and none of them is checked against it here.
	 */
	public boolean isStaticActivityTask() {
		return staticActivityTask;
	}

	public void setStaticActivityTask(boolean staticActivityTask) {
		this.staticActivityTask = staticActivityTask;
	}

	public int getStaticDrawableResource() {
		return staticDrawableResource;
	}

	public void setStaticDrawableResource(int staticDrawableResource) {
		this.staticDrawableResource = staticDrawableResource;
	}
	
	public String getStaticImageDefault() {
		return staticImageDefault;
	}

	public void setStaticImageDefault(String staticImageDefault) {
		this.staticImageDefault = staticImageDefault;
	}

	public int getStaticActivityTaskType() {
		return staticActivityTaskType;
	}

	public void setStaticActivityTaskType(int staticActivityTaskType) {
		this.staticActivityTaskType = staticActivityTaskType;
	}

	public boolean isActivityTaskTemplate() {
		return activityTaskTemplate;
	}

	public void setActivityTaskTemplate(boolean activityTaskTemplate) {
		this.activityTaskTemplate = activityTaskTemplate;
	}

	public String getActivityTaskTemplateType() {
		return activityTaskTemplateType;
	}

	public void setActivityTaskTemplateType(String activityTaskTemplateType) {
		this.activityTaskTemplateType = activityTaskTemplateType;
	}

	/**
	 * Retorna se esta tarefa estrutural corresponde a tarefa de criacao de local
	 */
	public boolean isCreationLocationStructuralFunction(){
		// Each structural-function check compares the constant's type string with
		// activityTaskTemplateType. A null template type makes the check false, by the equals
		// contract. These checks read only activityTaskTemplateType, never the
		// activityTaskTemplate flag.
		return ActivityTaskStructuralFunctionType.CREATION_LOCAL
				.getType().equals(getActivityTaskTemplateType());
	}
	
	/**
	 * Se for uma tarefa de realizacao de CheckIn
	 */
	public boolean isCheckinStructuralFunction(){
		return ActivityTaskStructuralFunctionType.CHECKIN
				.getType().equals(getActivityTaskTemplateType());
	}
	
	/**
	 * Se for uma tarefa de realizacao de CheckOut
	 */
	public boolean isCheckoutStructuralFunction(){
		return ActivityTaskStructuralFunctionType.CHECKOUT
				.getType().equals(getActivityTaskTemplateType());
	}
	
	/**
	 * The journey checks here use the template type, while the separate workingJourneyControl code
	 * drives isWorkingJourneyStart and isWorkingJourneyEnd. This class does not keep the two
	 * consistent with each other.
	 */
	public boolean isStartJourneyStructuralFunction(){
		return ActivityTaskStructuralFunctionType.START_JOURNEY
				.getType().equals(getActivityTaskTemplateType());
	}
	
	public boolean isEndJourneyStructuralFunction(){
		return ActivityTaskStructuralFunctionType.FINISH_JOURNEY
				.getType().equals(getActivityTaskTemplateType());
	}
	
	public boolean isSendSmsStructuralFunction(){
		return ActivityTaskStructuralFunctionType.SEND_SMS
				.getType().equals(getActivityTaskTemplateType());
	}
	
	public boolean isPrintDPLStructuralFunction(){
		return ActivityTaskStructuralFunctionType.PRINT_DPL
				.getType().equals(getActivityTaskTemplateType());
	}
	
	public boolean isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit() {
		return recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	}

	public void setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit(
			boolean recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit) {
		this.recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit = recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	}

	public AncestorActivitiesValidationMode getObstructiveAncestorActivityValidationType() {
		return obstructiveAncestorActivityValidationType;
	}

	public void setObstructiveAncestorActivityValidationType(
			AncestorActivitiesValidationMode obstructiveAncestorActivityValidationType) {
		this.obstructiveAncestorActivityValidationType = obstructiveAncestorActivityValidationType;
	}

	public String getRetroalimentation() {
		return retroalimentation;
	}

	public void setRetroalimentation(String retroalimentation) {
		this.retroalimentation = retroalimentation;
	}

	/**Retorna true se for uma tarefa estatica do tipo perfil
	 */
	public boolean isProfileStructuralFunction() {
		return ActivityTaskStructuralFunctionType.PROFILE
				.getType().equals(getActivityTaskTemplateType());
	}

	public boolean isShowCancelMessageOnExit() {
		return showCancelMessageOnExit;
	}

	public void setShowCancelMessageOnExit(boolean showCancelMessageOnExit) {
		this.showCancelMessageOnExit = showCancelMessageOnExit;
	}

	public boolean isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection() {
		return showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	}

	public void setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(
			boolean showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection) {
		this.showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection = showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	}

	/**Retorna true se for uma tarefa estatica do tipo by-pass see otherActivityTask
	 */
	public boolean isByPassOtherMandatoryActivityTaskStructuralFunction() {
		return ActivityTaskStructuralFunctionType.BYPASS_OTHER_MANDATORY_ACTIVITY_TASK
				.getType().equals(getActivityTaskTemplateType());
	}

	// communicationType 2 = nao sincronizar apos finalizar
	public boolean isCommunicationTypeEqualsDontSyncAfterFinish() {
		// Returns false for every other code, including 0 and 1.
		return getCommunicationType() == 2;
	}
	
	public String getAdditionalSettings() {
		return additionalSettings;
	}

	/**
	 * Storing new text here leaves additionalSettingsActivityTask unchanged.
	 */
	public void setAdditionalSettings(String additionalSettings) {
		this.additionalSettings = additionalSettings;
	}
	
	public AdditionalSettingsActivityTask getAdditionalSettingsActivityTask() {
		return additionalSettingsActivityTask;
	}

	public void setAdditionalSettingsActivityTask(
			AdditionalSettingsActivityTask additionalSettingsActivityTask) {
		this.additionalSettingsActivityTask = additionalSettingsActivityTask;
	}
	
	/**
	 * When the super.clone chain ends in Object.clone, the copy is made field by field. The clone
	 * then shares its AdditionalSettingsActivityTask and enum references with the original, so
	 * changing that settings object through one task shows in the other.
	 */
	@Override
	public ActivityTask clone() throws CloneNotSupportedException {	
		return (ActivityTask) super.clone();
	}
	public String getMessageOfFinalizeTask() {
		return messageOfFinalizeTask;
	}

	public void setMessageOfFinalizeTask(String messageOfFinalizeTask) {
		this.messageOfFinalizeTask = messageOfFinalizeTask;
	}

	/**
	 * TextUtils.isEmpty is true only for null or "", so a message made only of spaces still counts
	 * as one to show, unlike hasPhotoTips, which trims first.
	 */
	public boolean showMessageOfFinalizeTask(){
		return !TextUtils.isEmpty(getMessageOfFinalizeTask());
	}

	public boolean isConsiderWorkingJourney() {
		return considerWorkingJourney;
	}

	public void setConsiderWorkingJourney(boolean considerWorkingJourney) {
		this.considerWorkingJourney = considerWorkingJourney;
	}

	public boolean isNegativeExecution() {
		return negativeExecution;
	}

	public void setNegativeExecution(boolean negativeExecution) {
		this.negativeExecution = negativeExecution;
	}

	public int getWorkingJourneyControl() {
		return workingJourneyControl;
	}

	public void setWorkingJourneyControl(int workingJourneyControl) {
		this.workingJourneyControl = workingJourneyControl;
	}

	/**
	 * Only the codes 2, 3 and 0 map to a predicate; any other value, such as 1, makes all three
	 * predicates return false.
	 */
	public boolean isWorkingJourneyStart(){
		return workingJourneyControl == 2;
	}

	public boolean isWorkingJourneyEnd(){
		return workingJourneyControl == 3;
	}

	public boolean isWorkingJourneyValidateAvailableUser(){
		return workingJourneyControl == 0;
	}
}
