/*
 * Defines the abstract base for a form field widget bound to a Field. It inflates a layout
 * resource, fills the shared header (title, required marker, tip, share and input-method buttons)
 * and leaves storing the answer to subclasses through abstract get and set methods. Value changes
 * go out two ways: a listener is told whether the user or an expression caused them, and the
 * expressions controller is notified with the field id. mustShow decides visibility from the
 * field's flag, an optional hide-if-empty rule and a local flag. State is parcelled as a subclass
 * type tag, then the common fields, then subclass extras, and CREATOR hands the parcel to
 * ComponentsFactory to rebuild the component.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.input.DefaultInputMethod;
import com.cyvavik.umovandroid.component.input.InputMethodFactory;
import com.cyvavik.umovandroid.component.input.InputMethodInterface;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaImageNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaURLNew;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.view.lib.ValueChangedByUserOrExpressionValue;

import java.util.ArrayList;
import java.util.List;

public abstract class TTComponent implements Parcelable {
	
	/**
	 * Set only when both description and tip are blank, and then hidden.
	 */
	private View componentsHeader;
	protected Field field;
	private int layout;
		
	protected ValueChangedByUserOrExpressionValue valueChangedListener;
	
	private ExpressionsController expressionsController;
	
	protected TaskExecutionManager taskExecutionManager;
	
	/**
	 * Starts true; parcelled and copied on restore along with the other flags.
	 */
	protected boolean componentUpdated = true;
	
	/**
	 * Starts as an empty string; TTDate stores the JSON form of the last expression value here.
	 */
	private String lastValueSettedByValueExpressions = "";
	
	/**
	 * Used to determine if this component should be show on the layout.
	 * It should be set using setVisible(boolean)
	 */
	private boolean visible = true;
	
	protected Activity activity;
	
	protected CustomThemeService themeService;
	
	private long fieldHistoricalId;
	
	private boolean canBeHiddenIfWithoutContent;
	
	private boolean mustBlockExitFromFieldsScreen;
	
	protected ImageButton inputMethodButton;
	
	/**
	 * Root of the inflated view, set by either createView path; hideView and showView change its
	 * visibility.
	 */
	private View mainLayout;
	
	/**
	 * Guards hideView and showView so they do nothing before a view has been inflated.
	 */
	private boolean viewCreated;
	
	private boolean hiddenByExpressions;
	
	private boolean fieldFullScreenMode;
	
	
	/**
	 * Focus is only ever granted: a null component or a false flag leaves the view as it is and
	 * never clears an existing focus.
	 */
	public void setFocus(View component, boolean tfFocus) {
		if (component != null){
			if ( tfFocus ) {
				component.setFocusable(true);
				component.setFocusableInTouchMode(true);
				component.requestFocus();
			}
		}
	}	
	
	public void setValueChangedByUserOrExpressionValue(ValueChangedByUserOrExpressionValue valueChangedListener){
		this.valueChangedListener = valueChangedListener;
	}
	
	/**
	 * Builds the view without the label, tip and header. The layout root must be a LinearLayout
	 * and must contain components_header. This path does not set themeService.
	 */
	public View createViewWithoutLabelAndTip(Activity activity) {
		this.activity = activity;
		LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(layout, null);
		LinearLayout ll = (LinearLayout) view;
		View label = view.findViewById(R.id.label);
		View tip = view.findViewById(R.id.tip);
		ll.removeView(label);
		ll.removeView(tip);
		
		view.findViewById(R.id.components_header).setVisibility(View.GONE);
		mainLayout = view;
		// Setting the flag here lets hideView and showView also work on this reduced view.
		viewCreated = true;
		
		return view;
	}
	
	/**
	 * Relies on activity already being set, which both createView paths do first; inflating with a
	 * null root means the root's layout params are not resolved against a parent.
	 */
	protected View inflateLayout(int layout){
		LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflate.inflate(layout, null);
	}
	
	public View createView(Activity activity) {
		
		this.activity = activity;
		// themeService must exist before manageTip and manageShareContent run below, because both
		// read the theme's primary color.
		this.themeService = new CustomThemeService(activity);
		
		mainLayout = inflateLayout(layout);
			
		TextView label = (TextView) this.mainLayout.findViewById(R.id.ttcomponent_title);
		
		// The header is hidden only when description and tip are both blank after trimming, for
		// example "  " and "". Otherwise the title is filled in, if the layout has one.
		if(TextUtils.isEmpty(field.getDescription().trim()) && TextUtils.isEmpty(field.getTip().trim())){
			this.componentsHeader = this.mainLayout.findViewById(R.id.components_header);
			if (this.componentsHeader != null){
				this.componentsHeader.setVisibility(View.GONE);				
			}						
		}
		else 
      	if (label != null) {
      		label.setText(field.getDescription());
      		// The Roboto Medium font is loaded from assets on every call to createView.
      		Typeface robotoFont = Typeface.createFromAsset(this.activity.getAssets(), "font/Roboto-Medium.ttf");
			label.setTypeface(robotoFont);
			
			// Editable fields get a black title; read-only fields get the gray_5 color.
			if(field.isEditable()){
				label.setTextColor(Color.BLACK);
			}
      		else{
      			label.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_5));
      		}
		}
		
		// Each helper below accepts a null view, so a layout without that widget simply skips that
		// step.
		ImageView required = (ImageView) mainLayout.findViewById(R.id.mandatory);
		getRequiredFieldIdentification(required);
		
		ImageButton tip = (ImageButton) mainLayout.findViewById(R.id.tip);
		manageTip(tip, activity, field);
		
		ImageButton shareContent = (ImageButton) this.mainLayout.findViewById(R.id.shareContent);
		manageShareContent(shareContent);
		
		inputMethodButton = (ImageButton) mainLayout.findViewById(R.id.ttTextBoxInputMethodButtonNew);
		manageInputMethod(inputMethodButton, activity, field);
		
		viewCreated = true;
		
		return mainLayout;
	}
		
	protected boolean isViewCreated(){	
		return viewCreated;
	}
	
	/**
	 * Posts the change to the UI thread so it can be called from any thread; before a view exists
	 * it does nothing.
	 */
	public void hideView(){
		if (isViewCreated()){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mainLayout.setVisibility(View.GONE);
				}
				
			});
		}
	}
	
	public void showView(){
		if (isViewCreated()){
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mainLayout.setVisibility(View.VISIBLE);
				}
				
			});
		}
	}
	
	/**
	 * An optional field gets INVISIBLE rather than GONE, which keeps the marker's space in the
	 * row; a required one shows the marker on a light gray background.
	 */
	protected void getRequiredFieldIdentification(ImageView required) {
		if ( required != null ) {
			if ( field.isAcceptNull() ) {
			
				required.setVisibility(View.INVISIBLE); 
				
			}
			else {
				required.setVisibility(View.VISIBLE);
				required.setBackgroundColor(Color.LTGRAY);
			}
		
		}
	}
		
	/**
	 * The focus flag is ignored here; TTDate overrides this method to apply it.
	 */
	public View createView(Activity activity, boolean tfFocus) {
		
		return createView(activity);
	}
	
	/**
	 * Only stores its inputs; no view exists until createView is called with an Activity.
	 */
	public TTComponent(Field field, int layout, TaskExecutionManager taskExecutionManager) {
		this.field = field;
		this.layout = layout;
		this.taskExecutionManager = taskExecutionManager;
	}
	
	public void setSectionField(Field field) {
		this.field = field;
	}
	
	public Field getSectionField() {
		return this.field;
	}
	
	protected void compoundDrawablesWithIntrinsicBounds(){
		
	}
	
	public void setNextFocusTo(int nextFocusField) {
	    return;
	}	
	
	/**
	 * Checks the raw tip, not a trimmed one, so a whitespace-only tip still shows the button. A
	 * click is handled by a DefaultInputMethod built for this field.
	 */
	private void manageTip(ImageButton tip, Activity activity, Field field){
		if (tip != null) {
			if (TextUtils.isEmpty(field.getTip())) {
				tip.setVisibility(View.GONE);
			}
			else {
				tip.setBackgroundColor(themeService.getCustomTheme().getComponentsPrimaryColor());
				tip.setVisibility(View.VISIBLE);
				InputMethodInterface inputMethod = new DefaultInputMethod(activity, field);
				inputMethod.setOnClickListener(tip);
			}
		}
	}
	
	/**
	 * Shown only when a subclass overrides isShareContent to return true; the click handler comes
	 * from onClickShareContent.
	 */
	private void manageShareContent(ImageButton shareContent){
		if (shareContent != null) {
			if(isShareContent()){
				shareContent.setOnClickListener(onClickShareContent());
				shareContent.setBackgroundColor(themeService.getCustomTheme().getComponentsPrimaryColor());
				shareContent.setVisibility(View.VISIBLE);
			} else {
				shareContent.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The button appears only when the factory returns an input method other than
	 * DefaultInputMethod; that method then sets the button's image and click handler.
	 */
	private void manageInputMethod(ImageButton inputMethodButton, Activity activity, Field field){
		if (inputMethodButton != null) {
			InputMethodInterface inputMethod = new InputMethodFactory().get(activity, field);
			boolean isNotDefaultInputMethod = !(inputMethod instanceof DefaultInputMethod);
			
			if(isNotDefaultInputMethod){
				inputMethod.setImageResource(inputMethodButton);
				inputMethod.setOnClickListener(inputMethodButton);
				inputMethodButton.setVisibility(View.VISIBLE);
			}
			else{
				inputMethodButton.setVisibility(View.GONE);
			}
		}
	}
	
	public abstract void refreshContent();
	
	public void setExpressionsController(ExpressionsController expressionsController){
		this.expressionsController = expressionsController;
	}
	
	public ExpressionsController getExpressionsController (){
		return this.expressionsController;
	}
	
	/**
	 * Does nothing without a controller. setExpressionValue passes false, while user edits in
	 * TTDate pass true.
	 */
	public void notifyValueChanged(boolean editable) {
		if (expressionsController != null){
			expressionsController.notifyFieldValueChanged(field.getId(), taskExecutionManager, editable);
		}
	}
	
	public abstract String getAnswer();

	public abstract String getAnswerExternalValue();
	
	public abstract void setAnswer(String answer) throws FieldManipulationException;
	
	public boolean isShareContent() {
		return false;
	}
	
	public View.OnClickListener onClickShareContent() {
		return null;
	}
	
	public void setAnswer(String answer, String answerExternalValue, List<SimpleModel> listSimpleModel) throws FieldManipulationException {
		setAnswer(answer);
	}
	
	public List<SimpleModel> getAnswerListValue(){
		return new ArrayList<SimpleModel>();
	}
	
	public abstract void setExpressionValueForEachFieldType(ExpressionValue expressionValue)throws FieldManipulationException;

	/**
	 * The subclass stores the value first, so the listener and the controller, notified afterward
	 * in that order, see the new value.
	 */
	public void setExpressionValue(ExpressionValue expressionValue)throws FieldManipulationException {
		this.setExpressionValueForEachFieldType(expressionValue);
		notifyValueChangedByExpressionValue();
		notifyValueChanged(false);
	}
	
	public void notifyValueChangedByExpressionValue() {
		if ( valueChangedListener != null){
			valueChangedListener.onValueChangedByExpressionValue();
		}
	}

	public  void notifyValueChangedByUser() {		
		if ( valueChangedListener != null){
			valueChangedListener.onValueChangedByUser();
		}
	}
	
	public abstract boolean hasValidContent();
	
	public String getLastValueSettedByValueExpressions() {
		return lastValueSettedByValueExpressions;
	}

	public void setLastValueSettedByValueExpressions(
			String lastValueSettedByValueExpressions) {
		this.lastValueSettedByValueExpressions = lastValueSettedByValueExpressions;
	}

	/**
	 * Field invisibility overrides everything. Example: visible field, hide-if-empty set,
	 * canBeHiddenIfWithoutContent true and no valid content gives false; with
	 * canBeHiddenIfWithoutContent false, the local visible flag decides.
	 */
	public boolean mustShow() {
		
		if(!this.field.isVisible()){
			return false;
		}
		
		//verify if has HideIfWithoutContent flag
		if (this.field.mustHideIfWithoutContent() && canBeHiddenIfWithoutContent && !hasValidContent()) {
			return false;
		}
		return visible;
	}

	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public boolean isEditable() {
		return this.field.isEditable();
	}
	
	public void setEditable(boolean editable) {
		this.field.setEditable(editable);
	}
	
	public abstract void onEditingEnded();
	
	public void onEditingEndedCanceled() {		
	}
	
	public abstract boolean isMediaType();
	
	public int getLayoutId() {
		return this.layout;
	}
	
	public long getFieldHistoricalId() {
		return fieldHistoricalId;
	}

	public void setFieldHistoricalId(long fieldHistoricalId) {
		this.fieldHistoricalId = fieldHistoricalId;
	}
	public void setCanBeHiddenIfWithoutContent(boolean canBeHiddenIfWithoutContent){
		this.canBeHiddenIfWithoutContent = canBeHiddenIfWithoutContent;
	}
	
	public boolean isMustBlockExitFromFieldsScreen() {
		return mustBlockExitFromFieldsScreen;
	}

	public void setMustBlockExitFromFieldsScreen(boolean mustBlockExitFromFieldsScreen) {
		this.mustBlockExitFromFieldsScreen = mustBlockExitFromFieldsScreen;
	}

	public boolean isCanBeHiddenIfWithoutContent(){
		return canBeHiddenIfWithoutContent;
	}
	
	//Flag to enable if the component was edited while editing its field on UI
	public void setComponentUpdated(boolean componentUpdated){
		this.componentUpdated = componentUpdated;
	}
	
	public boolean isComponentUpdated(){
		return componentUpdated;
	}
	
	public long getCustomEntityId() {
		return 0;
	}
	
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(){
		return null;
	}
	
	/**
	 * When space is short it shows the littleSpaceInSdCard message and returns false; callers must
	 * stop on false.
	 */
	public boolean isAvailableSpaceInSDCard(){
		
		PhoneParametersService phoneParametersService = new PhoneParametersService(this.activity);
		
		if (phoneParametersService.isAvailableSpaceInSDCard()) {
			return true;
		} else {
			MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage(
					null,
					this.activity.getResources().getString(R.string.littleSpaceInSdCard),
					null,
					false,
					null);
			
			return false;
		}
	}

	public Field getField() {
		return this.field;
	}
	
	public String getFormattedListElementsWithAnswer(){
		return "";
	}
	
	public String validateAnswer(String pValue){
		// Maps null and "" to "", so answers are never null.
		return TextUtils.isEmpty(pValue) ? "" : pValue;
	}
	
	public String getFormattedResult(String result){
		return result;
	}
	
	public boolean isFieldFullScreen(){
		// True for image components and for URL components whose web opening mode is "W".
		return isMultimediaUrlModeWebview() || isMultimediaImage();
	}
	
	public boolean isMultimediaUrlModeWebview(){
		// The && short-circuit means the opening mode is only read for URL components; the
		// comparison ignores case.
		return isMultimediaURL() && getField().getWebOpeningMode().equalsIgnoreCase("W");
	}

	public boolean isMultimediaImage() {
		return this instanceof TTMultiMediaImageNew;
	}

	public boolean isMultimediaURL() {
		return this instanceof TTMultiMediaURLNew;
	}
    
	/**
	 * Clears the answer and the last expression value, then restores visibility from the field. If
	 * setAnswer throws, the next two steps are skipped and the exception is discarded.
	 */
	public void resetComponentStatus(){
		try {
			setAnswer("");
			setLastValueSettedByValueExpressions("");
			setVisible(getField().isVisible());
		}
		catch (Exception e) {}
	}

    public String getBlockExitFromFieldsScreenMessage(){
    	return "";
    }
    
    public boolean isHiddenByExpressions(){
    	return this.hiddenByExpressions;
    }
    
   public void setHiddenByExpressions(boolean hiddenByExpressions){
	   this.hiddenByExpressions = hiddenByExpressions;
   }
   
   public void setFieldFullScreenMode(boolean fieldFullScreenMode){
	   this.fieldFullScreenMode = fieldFullScreenMode; 
   }
   
   public boolean isFieldFullScreenMode(){
	   return this.fieldFullScreenMode;
   }
    
    @Override
	public int describeContents() {
		return 0;
	}	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The subclass type tag goes first. The Parcel constructor begins reading at the field id,
		// so the tag must be consumed before that constructor runs.
		writeComponentTypeToParcel(dest);
		
		// Only the field id is written, not the whole Field; booleans are encoded as 1 or 0.
		dest.writeLong(field.getId());
		dest.writeInt(componentUpdated ? 1 : 0);
		dest.writeString(lastValueSettedByValueExpressions);
		dest.writeLong(fieldHistoricalId);
		dest.writeInt(visible ? 1 : 0);
		dest.writeInt(canBeHiddenIfWithoutContent ? 1 : 0);
		dest.writeInt(mustBlockExitFromFieldsScreen ? 1 : 0);
		
		// Subclass extras come last and must be read back in the subclass Parcel constructor after
		// super(in), in the same order.
		doBackupComponentProperties(dest);
	}
	
	protected abstract void writeComponentTypeToParcel(Parcel dest);	
	
	/**
	 * Appends subclass-only state after the common fields written by writeToParcel.
	 */
	protected abstract void doBackupComponentProperties(Parcel dest);	
	
	/**
	 * Copies the parcelled state of a restored component into this one.
	 */
	public void copyPropertiesFromRestauredComponent(TTComponent comp) {
		this.componentUpdated = comp.componentUpdated;
		this.lastValueSettedByValueExpressions = comp.lastValueSettedByValueExpressions;
		this.fieldHistoricalId = comp.fieldHistoricalId;
		this.visible = comp.visible;
		this.canBeHiddenIfWithoutContent = comp.canBeHiddenIfWithoutContent;
		this.mustBlockExitFromFieldsScreen = comp.mustBlockExitFromFieldsScreen;
	}
	
	/**
	 * Restores a blank Field that carries only its id. The layout, activity, task manager and
	 * views stay unset until they are provided again.
	 */
	public TTComponent(Parcel in) {
		long fieldId = in.readLong();
		
		this.field = new Field();
		this.field.setId(fieldId);
		
		this.componentUpdated = in.readInt() == 1 ? true : false;
		this.lastValueSettedByValueExpressions = in.readString();
		this.fieldHistoricalId = in.readLong();
		this.visible = in.readInt() == 1 ? true : false;
		this.canBeHiddenIfWithoutContent = in.readInt() == 1 ? true : false;
		this.mustBlockExitFromFieldsScreen = in.readInt() == 1 ? true : false;
	}
	
	 /**
	  * newArray and createFromParcel delegate to helper methods; the actual rebuild is done by
	  * ComponentsFactory.
	  */
	 public static final Parcelable.Creator<TTComponent> CREATOR = new Parcelable.Creator<TTComponent>() {
			public TTComponent createFromParcel(Parcel in) {
				return restoreComponent(in);
			}
			
			public TTComponent[] newArray(int size) {
				return newComponentArray(size);
			}
			
			public TTComponent[] newComponentArray(int size) {
				return new TTComponent[size];
			}
			
			public TTComponent restoreComponent(Parcel in) {
				return ComponentsFactory.getInstance().createRestoredComponent(in);
			}
		};		
}
