/*
 * Builds UI answer components for form fields, either fresh from a Field or restored from a
 * Parcel. makeComponent chooses the class from the field's tip, trimmed type code, list type or
 * subtype, taking the first branch that matches. createRestoredComponent reads a leading integer
 * base-type code, maps it through ComponentBaseType and hands the rest of the parcel to the
 * matching constructor. A shared instance is created lazily by getInstance.
 */
package com.cyvavik.umovandroid.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.address.TTAddress;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMedia;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaCarousel;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaFactory;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaURLNew;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.listdatasource.CustomEntityListDataSource;
import com.cyvavik.umovandroid.listdatasource.EntityCustomFieldListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

public class ComponentsFactory {

	private static ComponentsFactory instance;
	
	/**
	 * Creates the instance on first call and returns that same object afterward.
	 */
	public static ComponentsFactory getInstance() {
		if (instance == null) {
			instance = new ComponentsFactory();
		}		
		return instance;
	}
	
	/**
	 * Returns null when no branch matches the field's type code. Type codes are trimmed and
	 * compared ignoring case, but list type and subtype are compared without trimming.
	 */
	public TTComponent makeComponent(Field field, Context context, TaskExecutionManager taskExecutionManager) {
		
		TTComponent component = null;
		
			// A tip of "url" takes priority over any field type and behaves like type "W": the web
			// opening mode is set to "W" and a URL multimedia component is built.
			if (field.getTip() != null && field.getTip().trim().equalsIgnoreCase("url")) {
				field.setWebOpeningMode("W");
				component = new TTMultiMediaURLNew(field, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("A") || field.getFieldType().trim().equalsIgnoreCase("N")) {
				component = new TTTextBoxNew(field, context, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("L") && field.getListType().equalsIgnoreCase("U")) {
				component = new TTUniqueListNew(field, context, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("L") && field.getListType().equalsIgnoreCase("M")) {			
				
				// For a multiple-choice list, a data source is built from the field's list data
				// and id. Only custom-entity and entity-custom-field sources can switch to the
				// grid view; every other source uses the plain multiple list.
				ListDataSourceFactory listDataSourceFactory = new ListDataSourceFactory(context, taskExecutionManager);
					
				ListDataSource listDataSource = listDataSourceFactory.createDataSource(field.getListData(), field.getId());
				
				if (listDataSource instanceof CustomEntityListDataSource || listDataSource instanceof EntityCustomFieldListDataSource) {
				
					if (listDataSource.mustShowListAsGrid()) {
						component = new TTMultipleListAsGridView(field, context, taskExecutionManager);
					} else {
						component = new TTMultipleList(field, context, taskExecutionManager);
					}
				} else {
					component = new TTMultipleList(field, context, taskExecutionManager);
				}
							
			} else if (field.getFieldType().trim().equalsIgnoreCase("B")) {
				component  = new TTLogic(field, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("D")) {
				component = new TTDateNew(field, context, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("T")) {
				component = new TTTimeNew(field, context, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("I")) {
				component = new TTImageNew(field, false, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("E")) {
				component = new TTLabelNew(field, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("W")) {
				field.setWebOpeningMode("W");
				component = new TTMultiMediaURLNew(field, taskExecutionManager);
								
			} else if (field.getFieldType().trim().equalsIgnoreCase("M") && field.getSubType().equalsIgnoreCase("C")) {
				component = new TTMultiMediaCarousel(field, taskExecutionManager);

			} else if (field.getFieldType().trim().equalsIgnoreCase("M")) {
				
				// Any other multimedia subtype is resolved by TTMultiMediaFactory.
				component = new TTMultiMediaFactory().get(field, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("RA") || field.getFieldType().trim().equalsIgnoreCase("RN")) {
				// Both "RA" and "RN" produce the same reader component.
				component = new UMovReader(field, taskExecutionManager);
								
			} else if (field.getFieldType().trim().equalsIgnoreCase("G")) {
				component = new TTGeocoordinateNew(field, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("Q")) {
				component = new TTQualification(field, context, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("LD")) {
				component = new TTLinearDistance(field, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("R")) {
				component = new TTAddress(field, taskExecutionManager);
			
			} else if (field.getFieldType().trim().equalsIgnoreCase("S")) {
				component = new TTSection(field, context, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("AR")) {
				component = new TTAudioRecorder(field, taskExecutionManager, false);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("C")) {
				component = new TTChronometer(field, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("DC")) {
				component = new TTDocument(field, false, taskExecutionManager);
				
			} else if (field.getFieldType().trim().equalsIgnoreCase("VD")) {
				component = new TTVideoRecorder(field, taskExecutionManager);
			}		
		
			return component;
	}
	
	/**
	 * The parcel must start with the base-type code, followed by whatever that component's Parcel
	 * constructor reads.
	 */
	public TTComponent createRestoredComponent(Parcel source) {
		TTComponent component = null;
		
		int type = source.readInt();
		ComponentBaseType baseType = ComponentBaseType.parseByType(type);
		// parseByType returns null for an unknown code, and switching on a null enum throws
		// NullPointerException.
		switch (baseType) {
			case AUDIO_RECORDER_BASE_COMPONENT:
				component = new TTAudioRecorder(source);
				break;
			case VIDEO_RECORDER_COMPONENT:
				component = new TTVideoRecorder(source);
				break;
			case ADDRESS_BASE_COMPONENT:
				component = new TTAddress(source);
				break;
			// Date, time, text box, label and image are restored through their base classes, not
			// the "New" classes that makeComponent builds.
			case DATE_BASE_COMPONENT:
				component = new TTDate(source);
				break;
			case LINEAR_DISTANCE_BASE_COMPONENT:
				component = new TTLinearDistance(source);
				break;
			case LOGIC_BASE_COMPONENT:
				component = new TTLogic(source);
				break;
			case LIST_BASE_COMPONENT:
				// A list is restored as an anonymous TTList whose answer getters return null and
				// whose setters do nothing.
				component = new TTList(source) {
					
					@Override
					public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
						
					}
					
					@Override
					public String getAnswerExternalValue() {
						return null;
					}
					
					@Override
					public String getAnswer() {
						return null;
					}

					@Override
					public boolean isMediaType() {
						return false;
					}

					@Override
					public void setAnswer(String answer) {
						
					}
				};
				break;
			case TIME_BASE_COMPONENT:
				component = new TTTime(source);
				break;
			case TEXTBOX_BASE_COMPONENT:
				component = new TTTextBox(source);
				break;
			case SECTION_BASE_COMPONENT:
				component = new TTSection(source);
				break;
			case QUALIFICATION_BASE_COMPONENT:
				component = new TTQualification(source);
				break;
			case GEOCOORDINATE_BASE_COMPONENT:
				component = new TTGeocoordinateNew(source);
				break;

			case LABEL_BASE_COMPONENT:
				component = new TTLabel(source);
				break;
			case CHRONOMETER_BASE_COMPONENT:
				component = new TTChronometer(source);
				break;
			case IMAGE_BASE_COMPONENT:
				component = new TTImage(source);
				break;
			case CAROUSEL_BASE_COMPONENT:
				component = new TTMultiMediaCarousel(source);
				break;
			case DOCUMENT_BASE_COMPONENT:
				component = new TTDocument(source);
				break;
			case MULTIMEDIA_BASE_COMPONENT:
				// Multimedia is restored as an anonymous TTMultiMedia with no click or long-press
				// action and no image.
				component = new TTMultiMedia(source) {
					
					@Override
					protected LinkedAction getOnLongPressAction() {
						return null;
					}
					
					@Override
					protected LinkedAction getOnClickAction() {
						return null;
					}
					
					@Override
					protected Bitmap getImage() {
						return null;
					}
				};
				break;
			}
		
		return component;
		
	}
	
}
