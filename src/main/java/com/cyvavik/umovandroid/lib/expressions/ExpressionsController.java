/*
 * Loads value and validation expressions from their services and sorts them into maps keyed by the
 * id of the activity, section or field that owns them. It runs them at the points callers pick and
 * folds every outcome into an ExpressionsFlow. Value expressions write a computed result into a
 * field through ActivityFieldManipulator, and changed fields are drained from a shared set so
 * dependent value expressions cascade. Validation expressions give a boolean that becomes a flow
 * code, a message, or a show, hide or clear on a field. setCurrentEditableFieldsIds must run
 * before field expressions or notifyFieldValueChanged, since it builds the maps of which
 * expressions read which field.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.crash.reporting.CrashReporter;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.expressions.ActivityHistoricalManipulator;
import com.cyvavik.umovandroid.expressions.MediaPlayerImpl;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.expressions.parser.ExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValidationExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValueExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only getInstance is synchronized; every other method reads and replaces the maps and flags below
 * without locking.
 */
public class ExpressionsController {
	/**
	 * Used to build the services, parsers, manipulators, the media player and the localized
	 * messages.
	 */
	private Context context;					  

	/**
	 * Set by the first getInstance call; the constructor is public as well, so other instances can
	 * exist, each with its own maps.
	 */
	private static ExpressionsController instance;
	/**
	 * Every per-object map below is keyed by the expression's getObjectId and keeps expressions in
	 * load order; setValueExpressions and setValidationExpressions fill them by object type and
	 * moment.
	 */
	private Map<Long, List<ValueExpressionVO>> preActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValueExpressionVO>> postActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValueExpressionVO>> preSectionValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValueExpressionVO>> preFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValueExpressionVO>> preFieldValueAfterValidationExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValueExpressionVO>> postFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> preActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> postActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> preSectionValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> preFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> postFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> dependentFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	/**
	 * Key is a current field id; the list holds pre-field value expressions, owned by any current
	 * field, whose operands include the key, minus expressions whose own object is the key.
	 */
	private Map<Long, List<ValueExpressionVO>> valueExpressionsAffectingField = new HashMap<Long, List<ValueExpressionVO>>();
	/**
	 * Same as above for dependent validation expressions (moment 6), but an expression reading its
	 * own object is kept here.
	 */
	private Map<Long, List<ValidationExpressionVO>> validationExpressionsAffectingField = new HashMap<Long, List<ValidationExpressionVO>>();
	/**
	 * Same as valueExpressionsAffectingField, built from the moment 7 value expressions.
	 */
	private Map<Long, List<ValueExpressionVO>> valueAfterValidationExpressionsAffectingField = new HashMap<Long, List<ValueExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> showItemsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> listValuesFilterExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	private Map<Long, List<ValidationExpressionVO>> afterReadBarCodeExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
	/**
	 * Error flows from value expressions run in real time, keyed by field id; only errorId 3 puts
	 * an entry here, a later successful run of that field removes it, and
	 * clearExpressionsFlowShowMessageAndBlockByExpressionExecutedInRealTime empties it.
	 */
	private Map<Long, ExpressionsFlow> realTimeExpressionsFlows = new HashMap<Long, ExpressionsFlow>();
	/**
	 * Fields blanked by clearField; executeValueExpression will not write to them until
	 * reloadExpressionValue removes the id or setCurrentEditableFieldsIds starts a new empty set.
	 */
	private Set<Long> fieldsNotUpdatableByExpressions = new HashSet<Long>();
	/**
	 * Ids last passed to setCurrentEditableFieldsIds; the pre and post field runs iterate over
	 * this array in order.
	 */
	private long[] currentFieldsIds = new long[0];	
	/**
	 * Set true by notifyFieldValueChanged and false by every other entry point; while true, value
	 * expression errors and successes add to or remove from realTimeExpressionsFlows.
	 */
	private boolean realTimeExecution;
	private ActivityFieldManipulator activityFieldManipulator;
	private ActivityHistoricalManipulator activityHistoricalManipulator;

	/**
	 * Reads all stored expressions at once, so creating a controller queries both services.
	 */
	public ExpressionsController(Context context){
		this.context = context;
		this.loadExpressions();
	}

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized ExpressionsController getInstance(Context context) {
    	if (instance == null) {
    		instance = new ExpressionsController(context);
    	}
        return instance;
    }

    /**
     * Rebuilds the per-object maps from storage; the three AffectingField maps are not touched, so
     * they keep the previous expression objects until setCurrentEditableFieldsIds runs again.
     */
    public void loadExpressions(){
		this.loadValidationExpressions();
		this.loadValueExpressions();
	}

	private void loadValidationExpressions(){
		ValidationExpressionService service = new ValidationExpressionService(this.context);
		// The list is copied into an array because the setters take arrays; an empty result leaves
		// every map empty.
		List<ValidationExpressionVO> list = service.retrieveAll().getQueryResult();
		ValidationExpressionVO[] expressions = new ValidationExpressionVO[list.size()];
		list.toArray(expressions);
		this.setValidationExpressions(expressions);
	}

	private void loadValueExpressions(){
		ValueExpressionService service = new ValueExpressionService(this.context);
		List<ValueExpressionVO> list = service.retrieveAll().getQueryResult();
		ValueExpressionVO[] expressions = new ValueExpressionVO[list.size()];
		list.toArray(expressions);
		this.setValueExpressions(expressions);
	}
	

	//--------------------------------------------------------------------------------------
	//-------- BEGIN Set expressions by object type and moment  ----------------------------
	//--------------------------------------------------------------------------------------
	
	public void setValueExpressions(ValueExpressionVO[] expressions){
		// Fresh maps replace the old ones so expressions missing from the new array disappear.
		// Object type 1 is routed by moment 1 or 2, type 2 goes to the section map whatever its
		// moment, and type 3 by moment 1, 2 or 7; any other pair is dropped. Example: type 3,
		// moment 7, object 15 lands in preFieldValueAfterValidationExpressions under key 15.
		preActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        postActivityValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        preSectionValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        preFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
        postFieldValueExpressions = new HashMap<Long, List<ValueExpressionVO>>();
		preFieldValueAfterValidationExpressions = new HashMap<Long, List<ValueExpressionVO>>();
		for (int i=0; i<expressions.length; i=i+1){
			ValueExpressionVO expression = expressions[i];
			if (expression.getObjectType()==1){
				if (expression.getMoment()==1){
					addToMap(preActivityValueExpressions, expression);
				} else if (expression.getMoment()==2){
					addToMap(postActivityValueExpressions, expression);
				}
			} else if (expression.getObjectType()==2){
				// No moment check for type 2: every section value expression is treated as a
				// pre-section one.
				addToMap(preSectionValueExpressions, expression);
			} else if (expression.getObjectType()==3){
				if (expression.getMoment()==1){
					addToMap(preFieldValueExpressions, expression);
				} else if (expression.getMoment()==2){
					addToMap(postFieldValueExpressions, expression);
				} else if (expression.getMoment() == 7) {
				  addToMap(preFieldValueAfterValidationExpressions, expression);
				}
			}
		}
	}
	
	/**
	 * Object type 1 is routed by moment 1 or 2; type 2 goes to showItems for moment 3 and to the
	 * section map for any other moment; type 3 is routed by moment 1, 2, 4, 5 or 6. Other pairs
	 * are dropped. The moment 6 map is read only by setCurrentEditableFieldsIds, so those
	 * expressions run only through notifyFieldValueChanged.
	 */
	public void setValidationExpressions(ValidationExpressionVO[] expressions){
		preActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        postActivityValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
        preSectionValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		preFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		postFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		showItemsValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		listValuesFilterExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		afterReadBarCodeExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		dependentFieldValidationExpressions = new HashMap<Long, List<ValidationExpressionVO>>();
		for (int i=0; i<expressions.length; i=i+1){
			ValidationExpressionVO expression = expressions[i];
			if (expression.getObjectType()==1){
				if (expression.getMoment()==1){
					addToMap(preActivityValidationExpressions, expression);
				} else if (expression.getMoment()==2){
					addToMap(postActivityValidationExpressions, expression);
				}
			} else if (expression.getObjectType()==2){
				if (expression.getMoment()==3){
					addToMap(showItemsValidationExpressions, expression);
				} else {
					addToMap(preSectionValidationExpressions, expression);
				}
			} else if (expression.getObjectType()==3){
				if (expression.getMoment()==1){
					addToMap(preFieldValidationExpressions, expression);
				} else if (expression.getMoment()==2){
					addToMap(postFieldValidationExpressions, expression);
				} else if(expression.getMoment() == 4) {
					addToMap(listValuesFilterExpressions, expression);
				} else if(expression.getMoment() == 5) {
					addToMap(afterReadBarCodeExpressions, expression);
				} else if(expression.getMoment() == 6) {
					addToMap(dependentFieldValidationExpressions, expression);
				}

			}
		}
	}
	
	//--------------------------------------------------------------------------------------
	//-------- END Set expressions by object type and moment  ------------------------------
	//--------------------------------------------------------------------------------------
	

	//--------------------------------------------------------------------------------------
	//---------- BEGIN when edit a new field during activity execution ---------------------
	//--------------------------------------------------------------------------------------

	public long[] getCurrentFieldsIds() {
		// Guards against a null array stored by setCurrentEditableFieldsIds; the pre and post
		// field runs read the field directly and do not get this guard.
		if (currentFieldsIds == null){
			return new long[0];
		}
		return this.currentFieldsIds;
	}

	/**
	 * For each current field i it scans the expressions owned by every current field j and keeps
	 * those whose operands contain i. Example: ids [10, 20] and a pre-field value expression E
	 * owned by 20 with operands {10, 30}; for i=10, j=20 finds 10, and 10 differs from 20, so 10
	 * maps to [E]; i=20 matches nothing and gets no key; 30 is not current and never becomes a
	 * key.
	 */
	@SuppressLint("UseSparseArrays")
	public void setCurrentEditableFieldsIds(long[] currentEditableFieldsIds, TaskExecutionManager manager) {
		this.currentFieldsIds = currentEditableFieldsIds;
		// Clears the lock set and the three lookup maps so entries from the previous set of fields
		// do not carry over.
		fieldsNotUpdatableByExpressions = new HashSet<Long>();
		valueExpressionsAffectingField = new HashMap<Long, List<ValueExpressionVO>>();
		validationExpressionsAffectingField = new HashMap<Long, List<ValidationExpressionVO>>();
		valueAfterValidationExpressionsAffectingField = new HashMap<Long, List<ValueExpressionVO>>();
		List<ValueExpressionVO> valueExpressionsToAdd;
		List<ValidationExpressionVO> validationExpressionsToAdd;
		List<ValueExpressionVO> valueAfterValidationExpressionsToAdd;
		// One parser serves all operand lookups; operand ids are parsed again for every i, so the
		// cost grows with the square of the field count.
		ExpressionParser expressionParser = new ExpressionParser(context, manager);
		for (int i=0; i<currentEditableFieldsIds.length; i=i+1){
			valueExpressionsToAdd = new ArrayList<ValueExpressionVO>();
			validationExpressionsToAdd = new ArrayList<ValidationExpressionVO>();
			valueAfterValidationExpressionsToAdd = new ArrayList<ValueExpressionVO>();
			for (int j=0; j<currentEditableFieldsIds.length; j=j+1){
				List<ValueExpressionVO> valueExpressions = this.preFieldValueExpressions.get(currentEditableFieldsIds[j]);
				List<ValidationExpressionVO> validationExpressions = this.dependentFieldValidationExpressions.get(currentEditableFieldsIds[j]);
				List<ValueExpressionVO> valueAfterValidationExpressions =  this.preFieldValueAfterValidationExpressions.get(currentEditableFieldsIds[j]);
				if (valueExpressions != null){
					for (int k=0; k<valueExpressions.size(); k=k+1){
						ValueExpressionVO vo = valueExpressions.get(k);
						long[] fieldsIdsOnExpression = expressionParser.getFieldsIdsOnExpressionOperands(vo);
						for (int l=0; l<fieldsIdsOnExpression.length; l=l+1){
							// An expression is added once per matching operand, so one that names
							// field i in two operands appears twice and runs twice.
							if (fieldsIdsOnExpression[l]==currentEditableFieldsIds[i]){
								//Na expressão não é o próprio campo
								if (fieldsIdsOnExpression[l]!=vo.getObjectId()){
									valueExpressionsToAdd.add(vo);
								}
							}
						}
					}
				}
				if (validationExpressions != null){
					for (int k=0; k<validationExpressions.size(); k=k+1){
						ValidationExpressionVO vo = validationExpressions.get(k);
						long[] fieldsIdsOnExpression = expressionParser.getFieldsIdsOnExpressionOperands(vo);
						for (int l=0; l<fieldsIdsOnExpression.length; l=l+1){
							// Unlike the value branches, a validation reading its own object is
							// kept, so it re-runs when its own field changes.
							if (fieldsIdsOnExpression[l]==currentEditableFieldsIds[i]){
								validationExpressionsToAdd.add(vo);
							}
						}
					}
				}
				if (valueAfterValidationExpressions != null){
					for (int k=0; k<valueAfterValidationExpressions.size(); k=k+1){
						ValueExpressionVO vo = valueAfterValidationExpressions.get(k);
						long[] fieldsIdsOnExpression = expressionParser.getFieldsIdsOnExpressionOperands(vo);
						for (int l=0; l<fieldsIdsOnExpression.length; l=l+1){
							if (fieldsIdsOnExpression[l]==currentEditableFieldsIds[i]){
								//Na expressão não é o próprio campo
								if (fieldsIdsOnExpression[l]!=vo.getObjectId()){
									valueAfterValidationExpressionsToAdd.add(vo);
								}
							}
						}
					}
				}
			}
			// Only non-empty lists are stored, so a missing key means no expression depends on
			// that field.
			if (valueExpressionsToAdd.isEmpty()==false){
				this.valueExpressionsAffectingField.put(currentEditableFieldsIds[i], valueExpressionsToAdd);
			}
			if (validationExpressionsToAdd.isEmpty()==false){
				this.validationExpressionsAffectingField.put(currentEditableFieldsIds[i], validationExpressionsToAdd);
			}
			if (valueAfterValidationExpressionsToAdd.isEmpty()==false) {
				this.valueAfterValidationExpressionsAffectingField.put(currentEditableFieldsIds[i], valueAfterValidationExpressionsToAdd);				
			}
		}
	}
	
	

	//--------------------------------------------------------------------------------------
	//------------------ Start: When editing a field during activity execution  ------------
	//--------------------------------------------------------------------------------------

	public void notifyFieldValueChanged(long fieldId, TaskExecutionManager manager, boolean executeValueAfterValidationExpressions){
		// Runs, in order, the value expressions reading fieldId, then the dependent validations,
		// then the after-validation value expressions, then the list refresh. Both value passes
		// run only when the flag is true, while the validation pass and the refresh always run.
		// The realTimeExecution flag stays true after return until another entry point resets it.
		List<ValueExpressionVO> valueExpressionsToExecute;
		List<ValidationExpressionVO> validationExpressionsToExecute;
		realTimeExecution = true;
		valueExpressionsToExecute = this.valueExpressionsAffectingField.get(Long.valueOf(fieldId));
		if (executeValueAfterValidationExpressions){
			executeValueExpressions(valueExpressionsToExecute, manager);
		}
		validationExpressionsToExecute = this.validationExpressionsAffectingField.get(fieldId);
		// Target fields of the validations triggered by fieldId. Example: changing 10 triggers A
		// (targets 30, reads 10) and C (targets 10); the set becomes {30}, because a target equal
		// to fieldId is skipped.
		Set<Long> fieldsIdsOnValidationExpressions = new HashSet<Long>();
		//---- Get fields ids affected by validation expressions of the current field
		if (validationExpressionsToExecute!=null){
			for (ValidationExpressionVO validationExpression: validationExpressionsToExecute) {
				long fieldIdOnExpressionOperand = validationExpression.getObjectId();
				if (fieldIdOnExpressionOperand != fieldId) {
					fieldsIdsOnValidationExpressions.add(fieldIdOnExpressionOperand);
				}
			}
			//---- Get validation expressions affected by fields ids above
			List<ValidationExpressionVO> allValidationExpressions = new ArrayList<ValidationExpressionVO>();
			// Gathers every dependent validation, from any current field's list, whose target is
			// in the set, so a target's whole group is re-evaluated. Continuing the example, B
			// (targets 30, reads 20) is pulled in from field 20's list, giving [A, B]. If the set
			// is empty nothing runs.
			for (long currentEditableFieldId: this.getCurrentFieldsIds()){
				List<ValidationExpressionVO> currentEditableFieldValidationExpressions = this.validationExpressionsAffectingField.get(currentEditableFieldId);
				if (currentEditableFieldValidationExpressions!=null){
					for (ValidationExpressionVO validationExpression: currentEditableFieldValidationExpressions){
						if (fieldsIdsOnValidationExpressions.contains(validationExpression.getObjectId())){
							allValidationExpressions.add(validationExpression);
						}
					}
				}
			}
			// Grouping is needed because executeValidationExpressions takes the show and hide
			// settings from the first expression of its list; HashMap key order means targets run
			// in no fixed order.
			Map<Long, List<ValidationExpressionVO>> expressionsMap = separateExpressionsByObjectId(allValidationExpressions);
			for (Long objectId: expressionsMap.keySet()){
				executeValidationExpressions(expressionsMap.get(objectId), manager);
			}
		}
		valueExpressionsToExecute = this.valueAfterValidationExpressionsAffectingField.get(fieldId);
		if (executeValueAfterValidationExpressions){
			executeValueExpressions(valueExpressionsToExecute, manager);
		}
		// Runs last so refreshed lists see the values written by both value passes.
		refreshContentOfListsAfterChangeFieldValue(fieldId, manager);
	}
	
	/**
	 * Asks the service, component by component, whether its field's list is filtered by fieldId
	 * and refreshes only those; a null component list does nothing.
	 */
	private void refreshContentOfListsAfterChangeFieldValue(long fieldId, TaskExecutionManager manager){
		ValidationExpressionService validationExpressionService = new ValidationExpressionService(context);
		if (manager.getCurrentComponents()!=null){
			for (TTComponent ttComponent: manager.getCurrentComponents()){
				if (validationExpressionService.doesFieldFilterListContentByOtherField(ttComponent.getSectionField(), fieldId, manager)){
					ttComponent.refreshContent();
				}
			}
		}
	}
	
	/**
	 * Groups by object id keeping input order inside each group; duplicates in the input stay
	 * duplicated.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, List<ValidationExpressionVO>> separateExpressionsByObjectId(List<ValidationExpressionVO> expressions){
		Map<Long, List<ValidationExpressionVO>> returnedMap = new HashMap<Long, List<ValidationExpressionVO>>();
		for (ValidationExpressionVO validationExpressionVO: expressions){
			Long objectId = Long.valueOf(validationExpressionVO.getObjectId());
			if (returnedMap.containsKey(objectId)){
				returnedMap.get(objectId).add(validationExpressionVO);
			} else {
				List<ValidationExpressionVO> list = new ArrayList<ValidationExpressionVO>();
				list.add(validationExpressionVO);
				returnedMap.put(objectId, list);
			}
		}
		return returnedMap;
	}
	
	//--------------------------------------------------------------------------------------
	//------------------ End: When editing a field during activity execution ---------------
	//--------------------------------------------------------------------------------------
	
	
	
	
	private void addToMap(Map<Long, List<ValueExpressionVO>> map, ValueExpressionVO expression){
        // The put stores a newly created list; for an existing list it puts back the same
        // reference.
        List<ValueExpressionVO> list = map.get(Long.valueOf(expression.getObjectId()));
        if (list==null){
        	list = new ArrayList<ValueExpressionVO>();
        }
        list.add(expression);
        map.put(Long.valueOf(expression.getObjectId()), list);
	}

	/**
	 * Same logic as the value overload, for validation expressions.
	 */
	private void addToMap(Map<Long, List<ValidationExpressionVO>> map, ValidationExpressionVO expression){
		List<ValidationExpressionVO> list = map.get(Long.valueOf(expression.getObjectId()));
		if (list==null){
			list = new ArrayList<ValidationExpressionVO>();
		}
		list.add(expression);
		map.put(Long.valueOf(expression.getObjectId()), list);
	}

	//====================================================================================================
	//= Start - Pre and post expressions of activities, sections and fields
	//====================================================================================================
	
	public ExpressionsFlow executePreActivityExpressions(long activityId, TaskExecutionManager manager){
		// Each non-real-time entry point clears the flag, so errors it meets are returned but not
		// stored in realTimeExpressionsFlows.
		realTimeExecution = false;
		return executeValueAndValidationExpressions(preActivityValueExpressions.get(Long.valueOf(activityId)), preActivityValidationExpressions.get(Long.valueOf(activityId)), manager);
	}
	
	public ExpressionsFlow executePostActivityExpressions(long activityId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(postActivityValueExpressions.get(Long.valueOf(activityId)), postActivityValidationExpressions.get(Long.valueOf(activityId)), manager);
	}
	
	/**
	 * Only section value expressions run here; section validations have their own entry point.
	 */
	public ExpressionsFlow executePreSectionValueExpressions(long sectionId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(preSectionValueExpressions.get(Long.valueOf(sectionId)), null, manager);
	}
	
	public ExpressionsFlow executePreSectionValidationExpressions(long sectionId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(null, preSectionValidationExpressions.get(Long.valueOf(sectionId)), manager);
	}
	
	public ExpressionsFlow executeShowItemsValidationExpressions(long sectionId, TaskExecutionManager manager){
		realTimeExecution = false;
		// Skips executeValueAndValidationExpressions, so no alert sound is played here, and a flow
		// 4 from any expression is returned directly.
		return executeValidationExpressions(showItemsValidationExpressions.get(Long.valueOf(sectionId)), manager);
	}
	
	public ValidationExpressionVO getValidationExpressionsOnShowItems(long sectionId){
		// Only the first expression of the section's list is returned, even when several are
		// stored.
		if (showItemsValidationExpressions==null || showItemsValidationExpressions.containsKey(Long.valueOf(sectionId))==false){
			return null;
		}
		return this.showItemsValidationExpressions.get(sectionId).get(0);
	}
	
	/**
	 * Three passes over currentFieldsIds: value, validation, then value-after-validation; each
	 * later pass runs only while the merged flow is not 3. Example: if a validation on the second
	 * field merges to 3, the after-validation pass runs for no field at all.
	 */
	public ExpressionsFlow executePreFieldExpressions(TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow valueExpressionsFlow = executePreFieldValueExpressionsForFields(currentFieldsIds, manager);
		if (valueExpressionsFlow.getFlow()!=3){
			ExpressionsFlow validationExpressionsFlow = executePreFieldValidationExpressionsForFields(currentFieldsIds, manager);
			valueExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(valueExpressionsFlow, validationExpressionsFlow);
			if (valueExpressionsFlow.getFlow()!=3){
				ExpressionsFlow valueAfterValidationExpressionsFlow = executePreFieldValueAfterValidationExpressionsForFields(currentFieldsIds, manager);
				valueExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(valueExpressionsFlow,valueAfterValidationExpressionsFlow);
			}
		}
		return valueExpressionsFlow;
	}
	
	/**
	 * Two passes: post-field value expressions for every field, then post-field validations unless
	 * the merged flow is already 3.
	 */
	public ExpressionsFlow executePostFieldExpressions(TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow valueExpressionsFlow = executePostFieldValueExpressionsForFields(currentFieldsIds, manager);
		if (valueExpressionsFlow.getFlow()!=3){
			ExpressionsFlow validationExpressionsFlow = executePostFieldValidationExpressionsForFields(currentFieldsIds, manager);
			valueExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(valueExpressionsFlow, validationExpressionsFlow);
		}
		return valueExpressionsFlow;
	}
	
	/**
	 * Starts from a flow 1 with an empty message, so an empty array yields that flow; stops at the
	 * first field whose merge gives 3 and leaves later fields unrun.
	 */
	private ExpressionsFlow executePreFieldValueExpressionsForFields(long[] fieldsIds, TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		for (int i=0; i<fieldsIds.length; i=i+1){
			ExpressionsFlow currentFieldExpressionsFlow = executePreFieldValueExpressions(fieldsIds[i], manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentFieldExpressionsFlow);
			if (returnedExpressionsFlow.getFlow()==3){
				break;
			}
		}
		return returnedExpressionsFlow;		
	}

	/**
	 * Same loop as above over the moment 7 value expressions of each field.
	 */
	private ExpressionsFlow executePreFieldValueAfterValidationExpressionsForFields(long[] fieldsIds, TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		for (int i=0; i<fieldsIds.length; i=i+1){
			ExpressionsFlow currentFieldExpressionsFlow = executePreFieldValueAfterValidationExpressions(fieldsIds[i], manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentFieldExpressionsFlow);
			if (returnedExpressionsFlow.getFlow()==3){
				break;
			}
		}
		return returnedExpressionsFlow;		
	}
	
	/**
	 * Same loop as above over the pre-field validations of each field.
	 */
	private ExpressionsFlow executePreFieldValidationExpressionsForFields(long[] fieldsIds, TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		for (int i=0; i<fieldsIds.length; i=i+1){
			ExpressionsFlow currentFieldExpressionsFlow = executePreFieldValidationExpressions(fieldsIds[i], manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentFieldExpressionsFlow);
			if (returnedExpressionsFlow.getFlow()==3){
				break;
			}
		}
		return returnedExpressionsFlow;		
	}
	
	/**
	 * Same loop as above over the post-field value expressions.
	 */
	private ExpressionsFlow executePostFieldValueExpressionsForFields(long[] fieldsIds, TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		for (int i=0; i<fieldsIds.length; i=i+1){
			ExpressionsFlow currentFieldExpressionsFlow = executePostFieldValueExpressions(fieldsIds[i], manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentFieldExpressionsFlow);
			if (returnedExpressionsFlow.getFlow()==3){
				break;
			}
		}
		return returnedExpressionsFlow;		
	}
	
	/**
	 * Same loop as above over the post-field validations.
	 */
	private ExpressionsFlow executePostFieldValidationExpressionsForFields(long[] fieldsIds, TaskExecutionManager manager){
		realTimeExecution = false;
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		for (int i=0; i<fieldsIds.length; i=i+1){
			ExpressionsFlow currentFieldExpressionsFlow = executePostFieldValidationExpressions(fieldsIds[i], manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentFieldExpressionsFlow);
			if (returnedExpressionsFlow.getFlow()==3){
				break;
			}
		}
		return returnedExpressionsFlow;		
	}
	
	/**
	 * A field with no expressions gives a null list, which executeValueExpressions turns into flow
	 * 1.
	 */
	private ExpressionsFlow executePreFieldValueExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(preFieldValueExpressions.get(Long.valueOf(fieldId)), null, manager);
	}

	private ExpressionsFlow executePreFieldValueAfterValidationExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(preFieldValueAfterValidationExpressions.get(Long.valueOf(fieldId)), null, manager);
	}
	
	private ExpressionsFlow executePreFieldValidationExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(null, preFieldValidationExpressions.get(Long.valueOf(fieldId)), manager);
	}
	
	/**
	 * Runs only the filter expressions; a flow 5 from any of them is returned directly.
	 */
	public ExpressionsFlow executeListValuesFilter(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValidationExpressions(listValuesFilterExpressions.get(Long.valueOf(fieldId)), manager);
	}
	
	private ExpressionsFlow executePostFieldValueExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(postFieldValueExpressions.get(Long.valueOf(fieldId)), null, manager);
	}
	
	public ExpressionsFlow executePostFieldValidationExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(null, postFieldValidationExpressions.get(Long.valueOf(fieldId)), manager);
	}

	/**
	 * Barcode expressions go through the combined path with no value list, so an alert is played
	 * when their flow asks for one.
	 */
	public ExpressionsFlow executeAfterReadBarCodeValidationExpressions(long fieldId, TaskExecutionManager manager){
		realTimeExecution = false;
		return executeValueAndValidationExpressions(null, afterReadBarCodeExpressions.get(Long.valueOf(fieldId)), manager);
	}
	
	//====================================================================================================
	//= End
	//====================================================================================================


	//====================================================================================================
	//= Start - Value Expressions and Validation Expressions common methods
	//====================================================================================================

	public ExpressionsFlow executeValueAndValidationExpressions(List<ValueExpressionVO> valueExpressions, List<ValidationExpressionVO> validationExpressions, TaskExecutionManager manager){
		// Value expressions run first so validations see the values they wrote; a flow 3 from them
		// returns before any validation runs. A null list on either side gives a neutral flow.
		ExpressionsFlow valueExpressionsFlow;
		ExpressionsFlow validationExpressionsFlow;
		valueExpressionsFlow = executeValueExpressions(valueExpressions, manager);
		if (valueExpressionsFlow.getFlow()==3){
			return valueExpressionsFlow;
		}
		validationExpressionsFlow = executeValidationExpressions(validationExpressions, manager);
		// The alert depends only on the validation flow; value expression errors never play it
		// here.
		if(validationExpressionsFlow != null && validationExpressionsFlow.isPlayAlert()) {
			MediaPlayerImpl player = new MediaPlayerImpl(context);
			player.playAlertSound();
		}
		return ExpressionsFlow.mergeExpressionsFlow(valueExpressionsFlow, validationExpressionsFlow);
	}
	
	//====================================================================================================
	//= End
	//====================================================================================================
	
	
	//====================================================================================================
	//= Start - Value Expression methods
	//====================================================================================================

	public ExpressionsFlow executeValueExpressions(List<ValueExpressionVO> valueExpressions, TaskExecutionManager manager){
		// A fresh set per top-level call keeps one run's changed fields from leaking into another.
		Set<Long> fieldsChanged = new HashSet<Long>();
		return executeValueExpressions(valueExpressions, fieldsChanged, manager);
	}
	
	/**
	 * Runs the list in order, stops at the first merged 3, then cascades through the fields
	 * changed so far.
	 */
	@SuppressLint("UseSparseArrays")
	private ExpressionsFlow executeValueExpressions(List<ValueExpressionVO> valueExpressions, Set<Long> fieldsChanged, TaskExecutionManager manager){
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		if (valueExpressions!=null){
			for (int i=0; i<valueExpressions.size(); i=i+1){
				ExpressionsFlow currentExpressionsFlow = executeValueExpression(valueExpressions.get(i), fieldsChanged, manager);
				returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentExpressionsFlow);
				if (returnedExpressionsFlow.getFlow()==3){
					break;
				}
			}
			// Cascading happens only for a non-null list; fields written before a break are still
			// cascaded.
			executeValueExpressionsOfAffectedFields(fieldsChanged, manager);
		}
		return returnedExpressionsFlow;
	}
	
	private ExpressionsFlow executeValueExpressionsOfAffectedFields(Set<Long> fieldsChanged, TaskExecutionManager manager){
		// Work-list loop over a set shared with the recursive calls, so fields they write join the
		// same set and are drained by whichever loop is running. The lookup map holds only moment
		// 1 expressions, which skip the write when the value is unchanged. Example: 10 changes, E
		// on 20 writes 20, then 20's dependents run, and a loop back to 10 stops once 10
		// recomputes to its current value.
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, null);
		while (fieldsChanged.isEmpty()==false){
			Long fieldId = fieldsChanged.iterator().next();
			fieldsChanged.remove(fieldId);
			List<ValueExpressionVO> valueExpressionsAffected = valueExpressionsAffectingField.get(fieldId);
			ExpressionsFlow executionResult = executeValueExpressions(valueExpressionsAffected, fieldsChanged, manager);
			returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, executionResult);
		}
		return returnedExpressionsFlow;
	}
	
	protected ExpressionsFlow executeValidationExpressions(List<ValidationExpressionVO> validationExpressions, TaskExecutionManager manager){
		// Null or empty input gives flow 1. The first expression's settings decide whether the
		// group as a whole shows, hides or clears its field after the loop.
		ExpressionsFlow returnedExpressionsFlow = new ExpressionsFlow((byte) 1, "");
		if (validationExpressions!=null && validationExpressions.isEmpty()==false){
			boolean mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression = validationExpressions.get(0).mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression();
			boolean oneExecutionReturnsTrueToShowFieldOnValidationExpressionDependency = false;
			for (int i=0; i<validationExpressions.size(); i=i+1){
				ValidationExpressionVO validationExpression = validationExpressions.get(i);
				ExpressionsFlow currentExpressionsFlow = executeValidationExpression(validationExpression, manager);
				// hiding an item or a list entry stops the evaluation
				if (currentExpressionsFlow.getFlow()==4) {
					// Returned unmerged, so flows of earlier expressions are dropped and the
					// post-loop show or hide is skipped.
					return currentExpressionsFlow;
				}
				if (currentExpressionsFlow.getFlow() == 5) {
					return currentExpressionsFlow;
				}
				returnedExpressionsFlow = ExpressionsFlow.mergeExpressionsFlow(returnedExpressionsFlow, currentExpressionsFlow);
				if (returnedExpressionsFlow.getFlow()==3){
					// The clear-fields setting comes from the expression that produced the 3, not
					// from the first one.
					returnedExpressionsFlow.setClearFieldsOfLastShowedPage(validationExpression.isClearFieldsOfLastShowedPageWhenValidationIsFalse());
					break;
				}
				// Tracks configuration, not outcome: becomes true when any expression evaluated
				// before a break has whatDoIfReturnsFalse 0.
				if (mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression && oneExecutionReturnsTrueToShowFieldOnValidationExpressionDependency==false){
					if (validationExpression.getWhatDoIfReturnsFalse()==0){
						oneExecutionReturnsTrueToShowFieldOnValidationExpressionDependency = true;
					}
				}
			}
			// The post-loop action always uses the first expression of the group.
			if (mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression){
				ValidationExpressionVO validationExpression = validationExpressions.get(0);
				if (validationExpression.mustJustClearFieldIfReturnFalse()){
					// Reads the boolean result kept in the merged flow.
					if (returnedExpressionsFlow.getBooleanResult().isTrue()){
						this.reloadExpressionValue(validationExpression, manager);
					} else {
						this.clearField(validationExpression, manager);
					}
				} else {
					// This mutates the stored expression object, so the new value persists into
					// later runs. Traced through hideField: with 0, clearField blanks the field
					// before hiding it; with 2, clearField's check fails and the field is only
					// hidden.
					if (oneExecutionReturnsTrueToShowFieldOnValidationExpressionDependency){
						validationExpression.setWhatDoIfReturnsFalse(0);
					} else {
						validationExpression.setWhatDoIfReturnsFalse(2);
					}
					if (returnedExpressionsFlow.getBooleanResult().isTrue()){
						this.showField(validationExpression, manager);
					} else {
						this.hideField(validationExpression, manager);
					}
				}
			}
		}
		return returnedExpressionsFlow;
	}
	
	/**
	 * Any lookup failure becomes null, which callers receive as the component.
	 */
	private TTComponent getCurrentComponent(long fieldId, TaskExecutionManager manager){
		TTComponent ttField;
		try {
			ttField = getActivityFieldManipulator(manager).getComponent(fieldId);
		} catch (Exception e){
			ttField = null;
		}
		return ttField;
	}
		
	/**
	 * The target comes from getFieldId while the maps key expressions by getObjectId. It parses,
	 * writes unless locked or unchanged, and records the field in fieldsChanged for the cascade.
	 */
	public ExpressionsFlow executeValueExpression(ValueExpressionVO valueExpression, Set<Long> fieldsChanged, TaskExecutionManager manager){
		long fieldId = valueExpression.getFieldId();
		TTComponent ttComponent = this.getCurrentComponent(fieldId, manager);
		// A moment 7 expression on an invisible component returns a neutral flow without parsing.
		if (valueExpression.getMoment() == 7) {
			if(ttComponent.isVisible() == false) {
				return new ExpressionsFlow((byte) 1, "");
			}			
		}
		ValueExpressionParser parser = new ValueExpressionParser(context, manager);
		ArithmeticalResult result = parser.parseExpression(valueExpression, ttComponent);
		// A parse failure returns 3 with a localized prefix and leaves the field untouched.
		if (result.isValid()==false){
			String message = LanguageService.getValue(context, "expressions.messages.valueExpressionError") + "\n" +
				  			 result.getMessage();
			return new ExpressionsFlow((byte) 3, message);
		}
		try {
			boolean mustURefreshContent = false;
			if (this.fieldCanBeUpdatedByExpressions(fieldId)){
				// For moment 1 the new value is compared, ignoring case, with the current one;
				// equal values skip the write and stay out of fieldsChanged, which ends cascades.
				// Example: stored "ABC" and result "abc" write nothing.
				if (	valueExpression.getMoment() == 1 && 
						lastValueSettedByValueExpressionsIsDifferent(fieldId, result.getValue().toString(), manager) == false
				) {
					//se o momento é pre e o valor é o mesmo, nao faz nada
				} else {
					this.setValueToField(manager, fieldId, result.getValue());
					mustURefreshContent = true;
				}
			}
			// In real time a successful run drops any stored error for the field, even when the
			// lock kept it from writing.
			if (realTimeExecution){
				realTimeExpressionsFlows.remove(Long.valueOf(fieldId));				
			}
			// Only fields actually written enter the cascade.
			if (mustURefreshContent){
				fieldsChanged.add(Long.valueOf(fieldId));
			}
		} catch (FieldManipulationException e) {
			// Logged to the crash reporter, then turned into a flow 3.
			CrashReporter.logException(e);
			return this.onFieldManipulationError(fieldId, e, result, manager);
		}
		return new ExpressionsFlow((byte) 1, "");
	}
	
	/**
	 * Every write also refreshes lists filtered by this field, so lists update during cascades and
	 * not only when notifyFieldValueChanged finishes.
	 */
	private void setValueToField(TaskExecutionManager manager, long fieldId, ExpressionValue value) throws FieldManipulationException{
		getActivityFieldManipulator(manager).setValueToField(fieldId, value);
		this.refreshContentOfListsAfterChangeFieldValue(fieldId, manager);
	}
	
	/**
	 * Compares the string from getFieldValue(fieldId, true) with the new value, ignoring case;
	 * returns true when they differ.
	 */
	private boolean lastValueSettedByValueExpressionsIsDifferent(long fieldId, String value, TaskExecutionManager manager) throws FieldManipulationException{
		String lastValue = getActivityFieldManipulator(manager).getFieldValue(fieldId, true).toString();
		return lastValue.equalsIgnoreCase(value) == false;
	}
	
	/**
	 * Maps the exception's errorId to a localized message; only errorId 3 gets its own flow and a
	 * real-time entry.
	 */
	private ExpressionsFlow onFieldManipulationError(long fieldId, FieldManipulationException e, ArithmeticalResult result, TaskExecutionManager manager){
		e.printStackTrace();
		String message = "";
		if (e.getErrorId() == 2){
			message = LanguageService.getValue(context, "expressions.messages.valueExpressionFieldNotFoundErrorLabel");
		} else if (e.getErrorId()==1){
			message = LanguageService.getValue(context, "expressions.fieldOperand.ambiguityError");
		} else if (e.getErrorId()==3){
			String fieldLabel = "";
			try {
				fieldLabel = getActivityFieldManipulator(manager).getFieldDescription(fieldId);
			} catch (FieldManipulationException e1) {
			}
			message = LanguageService.getValue(context, "expressions.fieldOperand.fieldSizeExceeded", fieldLabel, result.getValue().toString());
			ExpressionsFlow expressionsFlow = new ExpressionsFlow((byte) 3, message);
			// Only in real time is the error stored, replacing any earlier one for the field.
			if (realTimeExecution){
				if (realTimeExpressionsFlows.containsKey(fieldId)){
					realTimeExpressionsFlows.remove(Long.valueOf(fieldId));
				}
				realTimeExpressionsFlows.put(fieldId, expressionsFlow);
			}
			return expressionsFlow;
		}
		// Reached for errorIds 1, 2 and any other id; an unknown id leaves message empty. Example:
		// id 99 on field 42 gives the prefix, a newline, a space and 42.
		message = LanguageService.getValue(context, "expressions.messages.valueExpressionError") + "\n" + message + " " + fieldId;
		return new ExpressionsFlow((byte) 3, message);
	}
	
	/**
	 * Empty map gives flow 1 with a null message; otherwise the first entry in HashMap order, so
	 * with several stored errors which one comes back is unspecified.
	 */
	public ExpressionsFlow getExpressionFlowExecutedInRealTime(){
		if (realTimeExpressionsFlows.isEmpty()){
			return new ExpressionsFlow((byte) 1, null);		
		}
		return realTimeExpressionsFlows.entrySet().iterator().next().getValue();
	}
	
	public void clearExpressionsFlowShowMessageAndBlockByExpressionExecutedInRealTime(){
		realTimeExpressionsFlows.clear();
	}
	
	//====================================================================================================
	//= End
	//====================================================================================================
	
	
	//====================================================================================================
	//= Start - Validation Expression methods
	//====================================================================================================

	private boolean mustExecuteValidationExpression(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		// When the expression is limited to visible fields, its target's visibility decides;
		// otherwise it always runs.
		if (validationExpression.isExecuteOnlyIfFieldIsVisible()){
			ActivityFieldManipulator manipulator = getActivityFieldManipulator(manager);
			return manipulator.isFieldVisibleForValidations(validationExpression.getObjectId());
		} else {
			return true;
		}
	}
	
	public ExpressionsFlow executeValidationExpression(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		if (mustExecuteValidationExpression(validationExpression, manager) == false){
			// Skipped expressions count as passing, with no alert.
			return new ExpressionsFlow((byte) 1, "", false);
		}
		ValidationExpressionParser parser = new ValidationExpressionParser(this.context, manager);
		BooleanResult result = parser.parseExpression(validationExpression);
		// denyResult is applied before the flow is built, so every branch below sees the adjusted
		// result.
		if (validationExpression.isPositiveSentence()){
			result.denyResult();
		}
		return createFlowForValidationExpressionResult(validationExpression, result, manager);
	}
	
	/**
	 * A valid result first resets the field's hidden state, then the first matching branch wins:
	 * visibility group (flow 1 carrying the result for the post-loop step), approval request, true
	 * (flow 1), then for false: hide item (4), hide list entry (5), clear, hide,
	 * whatDoIfReturnsFalse 1 (flow 2 with message), otherwise 3.
	 */
	private ExpressionsFlow createFlowForValidationExpressionResult(ValidationExpressionVO validationExpression, BooleanResult result, TaskExecutionManager manager){
		ExpressionsFlow flow;
		if (result.isValid()){
			resetFieldHiddenByExpressions(validationExpression, manager);
			if (validationExpression.mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression()){
				flow = new ExpressionsFlow((byte) 1, "", false);
				flow.setBooleanResult(result);
			} else if (validationExpression.mustRequestHistoricalApproval()){
				flow = setHistoricalForRequestApproval(manager, result);
			} else if (result.isTrue()) {
				flow = new ExpressionsFlow((byte) 1, "", false);
			} else if (validationExpression.mustHideItemIfReturnFalse()){
				flow = new ExpressionsFlow((byte) 4, "", false);
			} else if (validationExpression.mustHideListEntryIfReturnFalse()) {
				flow = new ExpressionsFlow((byte) 5, "", false);
			} else if (validationExpression.mustJustClearFieldIfReturnFalse()){
				flow = clearField(validationExpression, manager);
			} else if (validationExpression.mustHideFieldIfReturnFalse()){
				flow = hideField(validationExpression, manager);
			} else if (validationExpression.getWhatDoIfReturnsFalse()==1){
				flow = new ExpressionsFlow((byte) 2, result.getMessage(), validationExpression.isPlayAlertOnError());
			} else{
				flow = new ExpressionsFlow((byte) 3, result.getMessage(), validationExpression.isPlayAlertOnError());					
			}
		} else {
			// A filter expression that fails to parse hides the list entry instead of reporting an
			// error.
			if (validationExpression.mustHideListEntryIfReturnFalse()) {
				flow = new ExpressionsFlow((byte) 5, "", false);
			} else {
				String message = LanguageService.getValue(context, "expressions.messages.validationExpressionError") + "\n" +
						result.getMessage();
				flow = new ExpressionsFlow((byte) 3, message, validationExpression.isPlayAlertOnError());
			}
		}
		// Applies to every flow built in this method.
		flow.setShowMessageAsToast(validationExpression.isShowMessageAsToast());
		return flow;
	}
	
	private void resetFieldHiddenByExpressions(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		long fieldId = validationExpression.getObjectId();
		getActivityFieldManipulator(manager).resetFieldHiddenByExpressions(fieldId);
	}
	
	
	/**
	 * Records denial when the result is false; the flow is always 1, so an approval request never
	 * stops the run.
	 */
	private ExpressionsFlow setHistoricalForRequestApproval(TaskExecutionManager manager, BooleanResult result){
		ActivityHistorical activityHistorical = manager.getCurrentActivityHistorical();
		boolean approvalDenied = result.isTrue()==false;
		getActivityHistoricalManipulator(manager).updateHistoricalWhenRequestHistoricalApproval(activityHistorical, approvalDenied);
		ExpressionsFlow expressionsFlow = new ExpressionsFlow((byte) 1, "", false);
		return expressionsFlow;
	}
		
	/**
	 * Clears before hiding; the clear may call notifyFieldValueChanged. Any exception becomes a
	 * flow 3 carrying its text.
	 */
	private ExpressionsFlow hideField(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		try {
			long fieldId = validationExpression.getObjectId();
			clearField(validationExpression, manager);
			getActivityFieldManipulator(manager).hideField(fieldId);			
			return new ExpressionsFlow((byte) 1, "", validationExpression.isPlayAlertOnError());
		} catch (Exception e){
			e.printStackTrace();
			return new ExpressionsFlow((byte) 3, e.toString(),validationExpression.isPlayAlertOnError());
		}
	}

	/**
	 * Only whatDoIfReturnsFalse 0 or 5 with a non-blank value changes anything; otherwise flow 1
	 * is returned untouched.
	 */
	private ExpressionsFlow clearField(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		try {
			long fieldId = validationExpression.getObjectId();
			if (validationExpression.getWhatDoIfReturnsFalse()==0
			 || validationExpression.getWhatDoIfReturnsFalse()==5) {
				if ( isFieldWithValueNotBlank(fieldId, manager) ) {
					setValueToField(manager, fieldId, new ExpressionValue(""));
					// Locks the field so value expressions run by the following notify, or later,
					// cannot refill it.
					setFieldMustNotBeUpdatedByExpressions(fieldId);
					// Propagates the blank value to dependents and sets realTimeExecution true for
					// the rest of the current run.
					notifyFieldValueChanged(fieldId, manager, true);					
				}
			}
			return new ExpressionsFlow((byte) 1, "", validationExpression.isPlayAlertOnError());
		} catch (Exception e) {
			e.printStackTrace();
			return new ExpressionsFlow((byte) 3, e.toString(), validationExpression.isPlayAlertOnError());
		}
	}
	
	/**
	 * Shows the field, then unlocks it and may recompute its value.
	 */
	private void showField(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		long fieldId = validationExpression.getObjectId();
		getActivityFieldManipulator(manager).showField(fieldId);
		this.reloadExpressionValue(validationExpression, manager);
	}
	
	/**
	 * Unlocking first lets the value expressions run next write to the field again.
	 */
	private void reloadExpressionValue(ValidationExpressionVO validationExpression, TaskExecutionManager manager){
		long fieldId = validationExpression.getObjectId();
		this.removeFieldMustNotBeUpdatedByExpressions(fieldId);
		this.executeValueExpressionWhenValidationExpressionInRealTimeAndHideFieldEmptyValueAndFieldEmpty(validationExpression, fieldId, manager);			
	}
	
	/**
	 * Any exception counts as blank, so clearField leaves an unreadable field alone.
	 */
	private boolean isFieldWithValueNotBlank(long fieldId, TaskExecutionManager manager) {
		try {
			boolean value = getActivityFieldManipulator(manager).getFieldValue(fieldId, false).isBlankValue();
			return !value;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Runs only when the expression asks for it and the field is empty; then the field's pre and
	 * after-validation value expressions run through the public path with a fresh changed set, so
	 * they cascade. Manipulation errors are only logged.
	 */
	protected void executeValueExpressionWhenValidationExpressionInRealTimeAndHideFieldEmptyValueAndFieldEmpty(ValidationExpressionVO validationExpression, long fieldId, TaskExecutionManager manager){
		try {
			String value = getActivityFieldManipulator(manager).getFieldValue(fieldId, false).toString();
			if (validationExpression.mustHideFieldAndClearValueOnValidationExpressionInRealTime() && TextUtils.isEmpty(value)){
				List<ValueExpressionVO> expressions = new ArrayList<ValueExpressionVO>();
				List<ValueExpressionVO> preValueExpressions = preFieldValueExpressions.get(Long.valueOf(fieldId));
				List<ValueExpressionVO> afterValidationValueExpressions = preFieldValueAfterValidationExpressions.get(Long.valueOf(fieldId));
				if (preValueExpressions!=null){
					expressions.addAll(preValueExpressions);
				}
				if (afterValidationValueExpressions != null) {
					expressions.addAll(afterValidationValueExpressions);
				}
				this.executeValueExpressions(expressions, manager);
			}
		} catch (FieldManipulationException e) {
			CrashReporter.logException(e);
		}
	}
	
	
	//====================================================================================================
	//= End
	//====================================================================================================
	
	
	private void removeFieldMustNotBeUpdatedByExpressions(long fieldId){
		// The long is boxed to Long, so it matches the Long elements of the set.
		this.fieldsNotUpdatableByExpressions.remove(fieldId);
	}
	
	private void setFieldMustNotBeUpdatedByExpressions(long fieldId){
		this.fieldsNotUpdatableByExpressions.add(fieldId);
	}
	
	private boolean fieldCanBeUpdatedByExpressions(long fieldId){
		return this.fieldsNotUpdatableByExpressions.contains(fieldId) == false;
	}
	
	/**
	 * Returns the stored manipulator when one is set; otherwise a new one bound to this manager is
	 * built on each call.
	 */
	public ActivityFieldManipulator getActivityFieldManipulator(TaskExecutionManager manager) {
		if(activityFieldManipulator != null) {
			return this.activityFieldManipulator;
		}
		return new ActivityFieldManipulator(this.context, manager);
	}
	
	/**
	 * Same pattern as getActivityFieldManipulator, for the historical manipulator.
	 */
	public ActivityHistoricalManipulator getActivityHistoricalManipulator(TaskExecutionManager manager) {
		if(activityHistoricalManipulator != null) {
			return this.activityHistoricalManipulator;
		}
		return new ActivityHistoricalManipulator(this.context, manager);
	}
	
}
