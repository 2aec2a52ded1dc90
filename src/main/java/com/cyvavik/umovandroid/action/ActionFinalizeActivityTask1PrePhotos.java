/*
 * Runs the first stage of finalizing the current activity task: it checks device and sync
 * preconditions, then either hands control to the activity's finisher section or runs a chain of
 * checks before moving on. The checks cover required helper apps, a pending incomplete item and
 * several section and field rules. Each check either shows a message or sets the next action on
 * the result, and stops the chain on failure. Once all pass, goAhead opens the photo flow or the
 * confirmation stage. The task, activity historical, sections and fields all come from the shared
 * TaskExecutionManager singleton. A confirm dialog for alert-only mandatory sections resumes the
 * chain through onConfirmMessageYes.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionFinalizeActivityTask1PrePhotos extends ActionBehavior {

    private SectionService sectionService;
    /**
     * Passed unchanged to ActionFinalizeActivityTask2PreConfirmation when goAhead builds the next
     * stage.
     */
    private boolean backToActivityFields;
    
    private ValueExpressionService valueExpressionService;
    private SystemParametersService systemParametersService;
    /**
     * Defaults to false; when set through its setter, run skips the search for a finisher section
     * and goes straight to the checks.
     */
    private boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	private FieldHistoricalService fieldHistoricalService;
	
	/**
	 * When true, goAhead skips the photo flow even if the activity task takes photos, and the flag
	 * is also forwarded to the confirmation stage.
	 */
	private boolean byPassActivityValidationUncollected = false;
    /**
     * Only forwarded to the confirmation stage as its general bypass flag; this class does not
     * read it otherwise.
     */
    private boolean byPassActivityValidationCollected = false;

    /**
     * Same as the two-argument constructor with backToActivityFields set to false.
     */
    public ActionFinalizeActivityTask1PrePhotos(Activity context) {
        this(context, false);
    }

    public ActionFinalizeActivityTask1PrePhotos(Activity context, boolean backToActivityFields) {
        super(context, true);
        // The constraints are registered before any service is built, so they are attached to the
        // action from construction on.
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.backToActivityFields = backToActivityFields;
        fieldHistoricalService = new FieldHistoricalService(getActivity());
        sectionService = new SectionService(getActivity());
        valueExpressionService = new ValueExpressionService(getActivity());
        systemParametersService = new SystemParametersService(getActivity());
    }

    
    
    /**
     * Returns false and shows a message when the execution state records an incomplete item id
     * above zero, which blocks finalization until that section or item is finished.
     */
    private boolean verifyPendingIncompletedItem() {
  	  ExecutionStateService executeStateService = new ExecutionStateService(getActivity());
  	  ExecutionState es = executeStateService.getExecutionState();
  	  
  	  if(es.getIncompleteItemId() > 0){
  		 Item item = null;
  		 // When the incomplete id equals the system default item id, no item is looked up, item
  		 // stays null and the message names only the section. get(0) assumes the retrieve finds
  		 // the record.
  		 if(es.getIncompleteItemId() != new SystemParametersService(getActivity()).getSystemParameters().getDefaultItemId()){
  			Item i = new Item();
       	    i.setId(es.getIncompleteItemId());
       	    ItemService s = new ItemService(getActivity());
  			item = s.retrieve(i).getQueryResult().get(0);
  		 }
  		 
  		 Section se =  new Section();
  		 se.setId(es.getIncompleteItemSectionId());
  		 Section section = sectionService.retrieve(se).getQueryResult().get(0);
  		 
  		 // Two message shapes: section only for the default item, otherwise item and section
  		 // descriptions, each wrapped in quotes between the localized parts.
  		 if (item ==  null){
  			showMessage(getActivity().getResources().getString(R.string.incompletedSectionValidationPart1)+" \"" + section.getDescription() + "\" "+getActivity().getResources().getString(R.string.incompletedSectionValidationPart2));
  		 }else{
  			showMessage(getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart1)+" \"" + item.getDescription() + "\" "+getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart2)+" \"" + section.getDescription() + "\" "+getActivity().getResources().getString(R.string.incompletedSectionAndItemValidationPart3));
  		 }
  		 return false;
  	  }
  	  
  	  return true;
    }



	@Override
    public void run() {
		// If automatic time settings are required, the next action is already set to the settings
		// message, so run just stops.
		if (this.verifyIfAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()){
			return;
		}
		
    	// A required first-day sync puts its text in the result message, and no further step runs.
    	if (systemParametersService.mustSyncOnFirstDayOperation(null)){
            getResult().setMessage(getActivity().getString(R.string.mandatorySyncMessage));
            return;
        }
    	
        if (dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
            this.goAheadFinalizeActivityTask();
        } else {
            // A finisher section runs as the next action instead of the checks, so
            // goAheadFinalizeActivityTask is not reached in this call.
            Section section = searchByActivityFinisherSection();
            if (section == null) {
                this.goAheadFinalizeActivityTask();
            } else {
                getResult().setNextAction(new ActionExecuteSection(getActivity(),section));
            }
        }
    }

	private boolean verifyIfAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings() {
		PhoneParametersService service = new PhoneParametersService(getActivity());
    	
    	if (service.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()){
    		getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
    		return true;
    	}
		return false;
	}

    /**
     * Checks run in this order and stop at the first failure: SMS app, label printer app, pending
     * incomplete item, then section validations.
     */
    private void goAheadFinalizeActivityTask() {
    	if (!verifyIfSendSmsAppHasInstalled())
    		return;
    	if (!verifyIfLabelPrinterAppIsInstalled())
    		return;
    	if (!this.verifyPendingIncompletedItem())
        	return;
		if (!validateSections())
			return;
		
        this.goAhead();
    }

    /**
     * Returns the first current section flagged as activity finisher, or null when the list is
     * null or none is flagged.
     */
    private Section searchByActivityFinisherSection() {
        List<Section> sections = TaskExecutionManager.getInstance().getCurrentSections();
        if (sections != null) {
            for (Section section : sections) {
                if (section.isActivityFinisher()) {
                    return section;
                }
            }
        }
        return null;
    }
    
    private boolean verifyIfSendSmsAppHasInstalled(){
    	ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
    	// The intent is used only to ask whether an app handling this action is installed.
    	Intent intent = new Intent("me.zenromex.sms.SMS");
    	
    	// Only an activity task with the SMS structural function needs the app; without it the
    	// check passes.
    	if( activityTask.isSendSmsStructuralFunction()){
        	if (UMovUtils.isLibraryExists(intent, getActivity())){
        		return true;
        	}else{
        		showMessage(getActivity().getResources().getString(R.string.messageSendSMSStructuralFunctionWithoutSendSMSServiceApk));
        		return false;
        	}
    	}else{
    		return true;
    	}
    }
    
    private boolean verifyIfLabelPrinterAppIsInstalled(){
    	ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
    	Intent intent = new Intent(ActionDownloadUMovLabelPrinter.Companion.getUMOV_LABEL_PRINTER());
    	
    	// Missing the printer app does not show a message; it sets a download action as the next
    	// step and stops finalization.
    	if(activityTask.isPrintDPLStructuralFunction()){
        	if (UMovUtils.isLibraryExists(intent, getActivity())){
        		return true;
        	}else{
        		getResult().setNextAction(new ActionDownloadUMovLabelPrinter(getActivity()));
        		return false;
        	}		
    	}else{
    		return true;
    	}
    }
    
    /**
     * Requires at least one field historical for the current activity historical. Otherwise an
     * error naming the activity task is shown and its Runnable then opens the task list.
     */
    protected void goAhead() {
    	ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
    	
    	if (this.fieldHistoricalService.verifyIfHasSomeFieldHistoricalForCurrentActivityHistorical(activityHistorical, false, TaskExecutionManager.getInstance()) ){
	        ActivityTask activityTask = 
	        		TaskExecutionManager.getInstance().getCurrentActivityTask();
	
	        // Photo-taking tasks go to the photo flow unless the uncollected bypass is set. All
	        // other cases go to the confirmation stage with both bypass flags copied over.
	        if(activityTask.isTakePhotos() && !this.byPassActivityValidationUncollected) {
	        	executeProxyAction(new ActionPhotoFlow(getActivity()));
	        }else{
	        	ActionFinalizeActivityTask2PreConfirmation action = new ActionFinalizeActivityTask2PreConfirmation(getActivity(), backToActivityFields);
	        	action.setByPassActivityValidation(byPassActivityValidationCollected);
                action.setByPassActivityValidationUncollected(this.byPassActivityValidationUncollected);
	        	executeProxyAction(action);
	        }
    	}else {
    		showMessage(
					getActivity().getResources().getString(R.string.activityhistorical_transaction_error_message, activityHistorical.getActivityTaskDescription() ),
	    	                new Runnable() {

                			@Override
                			public void run() {
                				executeProxyAction(new ActionShowTasks(getActivity()));
                			}
                
            			}, false);
    	}
    }

    /**
     * The && chain stops at the first false, so only one failure message is shown.
     * validateMandatorySections can return false while only waiting for a confirm answer.
     */
    private boolean validateSections() {
        return validateSectionsWithAllItemsFilled() 
        		&& this.validateSomeSectionIsCompleted() 
				&& this.validatePreviousSections()
                && this.validateMandatorySections()
                && this.validateMandatoryFields();
    }

    /**
     * Stops at the first section whose id is in the current activity historical's completed list.
     * An empty section list leaves the flag false and shows the message.
     */
    private boolean validateSomeSectionIsCompleted() {
    	//Verifica se existe ao menos uma seção concluída
    	boolean hasSectionCompleted = false;
    	List<Section> sections = getSectionsByActivityTask();

    	for ( Section section : sections ){
    		hasSectionCompleted = TaskExecutionManager.getInstance()
    				   .getCurrentActivityHistorical()
    				   .containsCompletedSectionId(section.getId());
    		
    		if (hasSectionCompleted){
    			break;
    		}
    	}
    	
    	if(! hasSectionCompleted ){
    		showMessage(LanguageService.getValue(getActivity(), "messages.noSectionCompleted") );
    		return false;
    	}
    	
    	return true;
    }

    /**
     * Item completion mode 2 fails when the section has current historicals and is incomplete.
     * Mode 0 checks mandatory items only when the section has field historicals. Other modes pass.
     */
    private boolean validateSectionsWithAllItemsFilled() {
    	List<Section> sections = getSectionsByActivityTask();
    	Task task = TaskExecutionManager.getInstance().getCurrentTask();
    	
        for (Section section : sections) {
        	if (section.getItemCompletionMode() == 2 && 
        		 sectionService.isSectionWithCurrentHistoricalsAndIncompleted(section, TaskExecutionManager.getInstance())){
        		showMessage(
                    LanguageService.getValue(getActivity(), "messages.sectionMustHaveAllItensCompleted", section));
               return false;
            }else if (section.getItemCompletionMode() == 0){
            	
            	FieldHistoricalDAO dao = new FieldHistoricalDAO(getActivity());
            	// Starts true, so a failed retrieve (isOk false) still leads to the mandatory item
            	// check; only an ok, empty result skips it.
            	boolean contemHistorico=true;
            	
            	DataResult<FieldHistorical> dr =dao.retrieveBySection(section.getId());
            	
            	if(dr.isOk()){
	            	if ((dr.getQueryResult().isEmpty())){
	            		contemHistorico=false;
	            	}
            	}
            	
            	if(contemHistorico){
            		if(!this.sectionService.hasAllMandatoryItemsWithFieldsFilled(section, task, TaskExecutionManager.getInstance())){
	            		showMessage(
	                    		LanguageService.getValue(getActivity(), "messages.sectionMustHaveAllMandatoryItensCompleted", section));
	                	return false;
            		}
            	}
            	
            }
        }
        
        return true;
    }

	/**
	 * For each completed section with a nonzero previousSectionId, looks for that predecessor in
	 * the same list and fails if it is not completed. A predecessor missing from the list raises
	 * no error.
	 */
	private boolean validatePreviousSections() {
		List<Section> sections = getSectionsByActivityTask();
    	boolean sectionIsCompleted;
    	
    	for (Section section : sections){
    		sectionIsCompleted = TaskExecutionManager.getInstance()
													 .getCurrentActivityHistorical()
													 .containsCompletedSectionId(section.getId());	    	
	    	if (section.getPreviousSectionId() != 0 && sectionIsCompleted){
	    		for (Section previousSection: sections){
	    			if (previousSection.getId() == section.getPreviousSectionId() &&
	    					!(TaskExecutionManager.getInstance()
	    							   	   	  .getCurrentActivityHistorical()
	    							   	   	  .containsCompletedSectionId(previousSection.getId())) ) {
	    				showMessage(LanguageService.getValue(getActivity(), "messages.predecessorSection1" )
	    						+"\n"+section.getDescription() + "\n" +
	    						   "" + LanguageService.getValue(getActivity(), "messages.predecessorSection2" )
	    						+"\n"+previousSection.getDescription());
	    				return false;
	    			}
	    		}
	    	}
    	}
    	
		return true;
	}    
    
    /**
     * Considers only sections with mandatory 1 or 2 that have no field filled for the current
     * activity historical. Value 1 blocks, value 2 asks for confirmation. When any value-1 section
     * is missing, the alert is not shown.
     */
    public boolean validateMandatorySections() {

        List<Section> sections = getSectionsByActivityTask();

        List<Section> mandatorySectionsAsStrings = new ArrayList<Section>();
        List<Section> mandatoryWithAlertSectionsAsStrings = new ArrayList<Section>();

        long activityHistoricalId = TaskExecutionManager.getInstance().getCurrentActivityHistorical()
                .getId();
        for (Section section : sections) {
            if (section.getMandatory() != 1 && section.getMandatory() != 2 ) {
                continue;
            }
            
            if(!fieldHistoricalService.someFieldWasFilledByActivityHistoricalAndSection(section.getId(),
                    activityHistoricalId)){
            	 if (section.getMandatory() == 1){
                  	mandatorySectionsAsStrings.add(section);
                 }else{
                  	mandatoryWithAlertSectionsAsStrings.add(section);
                 }
            	 
            }
        }

        if (mandatorySectionsAsStrings.size() > 0) {
            StringBuilder builder = new StringBuilder();

            // One section uses the singular strings. Several are joined as a list, e.g. A, B, C
            // gives "A", "B" and "C": after i=0 ", " is appended, after i=1 the localized "and",
            // and at i=2 the loop breaks.
            if (mandatorySectionsAsStrings.size() == 1) {
                Resources resource = getActivity().getResources();
                builder.append(resource.getString(R.string.mandatorySectionPart1));

                builder.append(" \""+mandatorySectionsAsStrings.get(0).getDescription()+"\" ");

                builder.append(this.getMandatorySectionPart2());
            } else {
                builder.append(getActivity().getResources().getString(R.string.mandatorySectionsPart1));
                builder.append(' ');
                for (int i = 0; i < mandatorySectionsAsStrings.size(); i++) {
                    builder.append("\""+mandatorySectionsAsStrings.get(i).getDescription()+"\"");
                    if (i == mandatorySectionsAsStrings.size() - 1 ) {
                        break;
                    } else if (i == mandatorySectionsAsStrings.size() - 2) {
                        builder.append(" "+getActivity().getResources().getString(R.string.and)+" ");
                    } else {
                        builder.append(", ");
                    }
                }
                // The space and the plural second part are added once, after the last quoted name.
                builder.append(' ');
                builder.append(this.getMandatorySectionsPart2());
            }

            showMessage(builder.toString());
            return false;
        }
        
        // Lists each alert-only section description on its own line between the intro and the
        // go-ahead question.
        if (mandatoryWithAlertSectionsAsStrings.size() > 0) {
            StringBuilder builder = new StringBuilder();
            
            builder.append(LanguageService.getValue(getActivity(),"message.incompleteSectionsMandatoryNoWithAlert"));
            builder.append('\n');

            for(Section sec :mandatoryWithAlertSectionsAsStrings ){
            	builder.append(sec.getDescription());
            	builder.append('\n');
            }
            
            builder.append(LanguageService.getValue(getActivity(),"message.goAhead"));

            // Returns false so the chain stops here; a yes answer continues in
            // onConfirmMessageYes.
            showConfirmMessage(builder.toString());
            return false;
        }
        
        return true;
    }

	/**
	 * Uses the query result of the retrieve for the current activity task as is, without checking
	 * for errors.
	 */
	private List<Section> getSectionsByActivityTask() {
		ActivityTask task = TaskExecutionManager.getInstance()
                .getCurrentActivityTask();
        List<Section> sections = sectionService.retrieveSectionsFromActivity(task).getQueryResult();
		return sections;
	}

    /**
     * A section is checked only when value expressions exist for the current activity task or for
     * that section, and only when it has visible mandatory fields. The check is per item, or
     * section-wide when the section uses the default item.
     */
    private boolean validateMandatoryFields() {
        List<Section> sections = getSectionsByActivityTask();
        long activityHistoricalId = TaskExecutionManager.getInstance().getCurrentActivityHistorical()
                .getId();
        // This id is the current activity task's id, not the task's, and it is what the value
        // expression lookup receives.
        long taskId = TaskExecutionManager.getInstance().getCurrentActivityTask().getId();
        ItemService itemService = new ItemService(this.getActivity());
        
        for (Section section : sections) {
        	String fieldIds = this.getIdsFromMandatoryFieldsWhenVisible(section.getId());
        	if (valueExpressionService.thereIsValueExpressionsForActivityTask(taskId) || valueExpressionService.thereIsValueExpressionsForSection(section)){
	        	if (TextUtils.isEmpty(fieldIds)){
	            	continue;
	            }else{
	        		if (!sectionService.sectionUsesDefaultItem(section)){
	        			List<String> listKeyItemId = itemService.getItemsIdsByItemsWithFieldHistoricals(section, TaskExecutionManager.getInstance());
	        		    if (this.validateIfExistsMandatoryFieldsWithoutHistoricalWhenHasItems(activityHistoricalId, section, listKeyItemId, fieldIds)){
	        		    	return false;
	        		    }
	        		}else{
	        			if (this.validateExistsMandatoryFieldsWithoutHistorical(activityHistoricalId, section,fieldIds)){
	        				return false;
	        			}
	        		}
	        	}
        	}
        }
        return true;
    }

	/**
	 * Returns true when a listed field has no historical for this section and activity historical,
	 * after showing the message, so true means failure.
	 */
	protected  boolean validateExistsMandatoryFieldsWithoutHistorical(long activityHistoricalId, Section section, String fieldIds) {
        if (fieldHistoricalService.existsMandatoryFieldWithoutHistorical(section.getId(),
				activityHistoricalId, fieldIds)) {
            showMessage(this.getMessageWhenExistsMandatoryFieldsWithoutHistorical());
           return true;
        }
        return false;
    }

	/**
	 * A null or empty item key list passes without a check.
	 */
	protected boolean validateIfExistsMandatoryFieldsWithoutHistoricalWhenHasItems(long activityHistoricalId,
			Section section, List<String> listKeyItemId, String fieldIds) {
		if (listKeyItemId != null && !listKeyItemId.isEmpty()){	
			if (this.isExistsMandatoryFieldsWithoutHistorical(section, activityHistoricalId, listKeyItemId, fieldIds)) {
		        showMessage(this.getMessageWhenExistsMandatoryFieldsWithoutHistorical());
		        return true;
			}
		}
		return false;
	}
	
	/**
	 * Each key is reduced to its item id by FieldHistoricalService and parsed with Long.valueOf.
	 * The loop stops at the first item with a mandatory field lacking a historical.
	 */
	private boolean isExistsMandatoryFieldsWithoutHistorical(Section section, long activityHistoricalId, List<String> listKeyItemId, String fieldIds) {
		for (String keyItemId : listKeyItemId){
			String itemId = 
    				FieldHistoricalService.getItemIdForKeyItemIdAndGroupingDuplicateItemId(keyItemId);
    			if (fieldHistoricalService.existsMandatoryFieldsWithoutHistoricalWhenHasItems(section.getId(),
    					activityHistoricalId, Long.valueOf(itemId), fieldIds)) {
    				return true;
    			}
		}
		 return false;
	}

	/**
	 * Falls back to an empty message when a NullPointerException is thrown while reading the
	 * resource.
	 */
	private String getMessageWhenExistsMandatoryFieldsWithoutHistorical() {
		try {
            return getActivity().getResources().getString(R.string.existsMandatoryFieldsNotFilled);
        } catch (NullPointerException e) {
            return "";
        }
	}

    
    /**
     * Builds ids of non-nullable fields in the section, replacing the last ", " with a space, e.g.
     * ids 5 and 7 give "5, 7 ". With no match the replace at -2 throws and "" is returned.
     */
    private String getIdsFromMandatoryFields(long sectionId) {
        List<Field> activityFields = TaskExecutionManager.getInstance().getCurrentActivityFields();        
        StringBuilder fieldIds = new StringBuilder(); 
        for (Field field :activityFields) {
            if (!field.isAcceptNull() && field.getSectionId()==sectionId){
                fieldIds.append(field.getId() + ", ");
            }
        }
        try{
        	fieldIds.replace(fieldIds.length() - 2, fieldIds.length(), " ");
        }catch (Exception e) {
        	return "";
		}
        return fieldIds.toString();
    }
    
    /**
     * Same as getIdsFromMandatoryFields but keeps only visible fields and tolerates a null or
     * empty field list. The result is the empty string when nothing matches.
     */
    private String getIdsFromMandatoryFieldsWhenVisible(long sectionId) {
    	List<Field> activityFields = TaskExecutionManager.getInstance().getCurrentActivityFields();        
        StringBuilder listFieldIds = new StringBuilder(); 
        if (activityFields != null && activityFields.isEmpty()==false){
	        for (Field field :activityFields) {
	            if (!field.isAcceptNull() && field.getSectionId()==sectionId){
	            	if (field.isVisible()){
	            		listFieldIds.append(field.getId());
	                	listFieldIds.append(", ");
	            	}
	            }
	        }
        }
        try{
        	listFieldIds.replace(listFieldIds.length() - 2, listFieldIds.length(), " ");
        }catch (Exception e) {
        	return "";
		}
        
        return listFieldIds.toString();
    }

    /**
     * Protected so a subclass can change the plural ending of the mandatory sections message.
     */
    protected String getMandatorySectionsPart2() {
        return getActivity().getResources().getString(R.string.mandatorySectionsPart2Finalize);
    }

    /**
     * Protected so a subclass can change the singular ending of the mandatory section message.
     */
    protected String getMandatorySectionPart2() {
        return getActivity().getResources().getString(R.string.mandatorySectionPart2Finalize);
    }

    public void setByPassActivityValidationCollected(boolean byPassActivityValidationCollected) {
        this.byPassActivityValidationCollected = byPassActivityValidationCollected;
    }
    
    public void setByPassActivityValidationUncollected(boolean byPassActivityValidationUncollected) {
        this.byPassActivityValidationUncollected = byPassActivityValidationUncollected;
    }

    @Override
    public void onConfirmMessageYes() {
    	// A confirmed alert runs the mandatory field check and then goAhead, and does not run the
    	// earlier checks again.
    	if (!validateMandatoryFields())
    		return;
    	goAhead();
    }

	/**
	 * Lets the caller skip the finisher section so run always goes through the checks.
	 */
	public void setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(
			boolean dontExecuteActivityFinisherSectionOnFinalizeActivityTask) {
		this.dontExecuteActivityFinisherSectionOnFinalizeActivityTask = dontExecuteActivityFinisherSectionOnFinalizeActivityTask;
	}
}
