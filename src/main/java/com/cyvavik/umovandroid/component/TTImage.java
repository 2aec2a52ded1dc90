/*
 * Image field component that shows one of three button layouts, chosen by the field's input
 * method: 3 for draw, 4 for photo plus gallery, and any other value for photo only. A click
 * records which button was used in lastSelectedImageOption and hands control to
 * ActionTTImagePhotoOrDrawButton. The answer string stored later decides the button state through
 * updatePhotoButton. Only lastSelectedImageOption is written to a Parcel.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionTTImagePhotoOrDrawButton;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

public class TTImage extends TTComponent implements View.OnClickListener {
	
	protected ImageButton mainButton; // Botao imagem
	private ImageButton galleryButton; //Botao Imagem selecionada via galeria
	protected Activity activity ;
	/**
	 * Starts as an empty string; setAnswer may store null, and getAnswer passes the value through
	 * validateAnswer.
	 */
	protected String answer = "";
	/**
	 * Kept through Parcel save and restore, so the chosen option survives recreation of the
	 * component.
	 */
	protected int lastSelectedImageOption;
	protected boolean withoutLabelAndTip;
	/**
	 * Set from a non-empty expression value and cleared by an empty one; it is never used as the
	 * answer.
	 */
	private String textToDrawOverImage;
	
	public TTImage(Field sectionField, int layoutID, boolean withoutLabelAndTip, TaskExecutionManager taskExecutionManager) {
		super(sectionField,  layoutID, taskExecutionManager);
		this.withoutLabelAndTip = withoutLabelAndTip;
	}

	@Override
	public View createView(Activity contextActivity, boolean hasFocus) {
		activity =  contextActivity;
		View rootView = null;
		
		// Without label and tip, the base class builds a bare view, which then gets a 25 pixel
		// left padding further down.
		if (withoutLabelAndTip)
			rootView = super.createViewWithoutLabelAndTip(contextActivity);
		else
			rootView = super.createView(contextActivity);
		
		// Exactly one button set stays visible and the others are hidden. Only photo-and-gallery
		// mode gives the gallery button a listener and focus.
		if (this.isDraw()){
			mainButton = (ImageButton) rootView.findViewById(R.id.ttDrawButton);
			rootView.findViewById(R.id.ttImageButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.ttImageWithGalleryButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.ttGalleryButton).setVisibility(View.GONE);
		}
		else if (this.isPhotoAndGallery()){
			mainButton = (ImageButton) rootView.findViewById(R.id.ttImageWithGalleryButton);
			galleryButton = (ImageButton) rootView.findViewById(R.id.ttGalleryButton);
			rootView.findViewById(R.id.ttDrawButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.ttImageButton).setVisibility(View.GONE);
			galleryButton.setOnClickListener(this);
			setFocus(galleryButton, hasFocus);
		}
		else{
			mainButton = (ImageButton) rootView.findViewById(R.id.ttImageButton);
			rootView.findViewById(R.id.ttDrawButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.ttImageWithGalleryButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.ttGalleryButton).setVisibility(View.GONE);
		}
			
		mainButton.setOnClickListener(this);
		setFocus(mainButton, hasFocus);
		
		if (withoutLabelAndTip)
			rootView.setPadding(25, 0, 0, 0);
		
		updatePhotoButton();
		
		return rootView;
	}
	
	/**
	 * Reads field directly, while isDraw goes through getSectionField().
	 */
	private boolean isPhotoAndGallery() {
		// input method 4: photo and gallery
		return field.getInputMethod() == 4;
	}

	/** Atualiza botao conforme o estado atual dos dados; */
	protected void updatePhotoButton() {
		// Does nothing before createView assigns mainButton, so a setAnswer call made earlier does
		// not change the UI.
		if (mainButton != null ) {
			CustomThemeService themeService = new CustomThemeService(activity);
			// Icon names get a suffix when an answer exists. For example, draw mode with an answer
			// asks for "button_draw_filled", and photo mode for "button_image_field_captured".
			boolean hasImageToDisplay = !TextUtils.isEmpty(this.getAnswer());
			if (isDraw()){ // Draw
				String imageName = "button_draw";
				if (hasImageToDisplay) imageName += "_filled";	
				mainButton.setImageDrawable(this.getButtonIcon(themeService, imageName));
			}
			else {
				if (isPhotoAndGallery()){
					String imageName = "button_image_field";
					if (hasImageToDisplay) imageName += "_captured";
					mainButton.setImageDrawable(this.getButtonIcon(themeService, imageName));
					
					imageName = "button_attach_image";
					if (hasImageToDisplay) imageName += "_selected";
					galleryButton.setImageDrawable(this.getButtonIcon(themeService, imageName));
				}
				else{
					String imageName = "button_image_field";
					if (hasImageToDisplay) imageName += "_captured";
					mainButton.setImageDrawable(this.getButtonIcon(themeService, imageName));
				}
			}
		}
	}
	
	protected boolean isDraw(){
		// input method 3: draw
		return this.getSectionField().getInputMethod() == 3;
	}

	/**
	 * Seta qual fora a ultima opcao de imagem escolhida pelo usuario:
	 * 0 == Camera, 1 == Galeria e 2 == Desenho
	 * 
	 * */
	public void setLastSelectedImageOption(int option) {
		
		this.lastSelectedImageOption = option;
	}
	
	/**
	 * 
	 * Retorna qual fora a ultima opcao de imagem escolhida pelo usuario:
	 * 0 == Camera, 1 == Galeria e 2 == Desenho
	 * 
	 * */
	public int getLastSelectedImageOption() {
		return lastSelectedImageOption;
	}

	/** Recupera caminho atual da foto; */
	@Override
	public String getAnswer() {
		return validateAnswer(answer);
	}

	@Override
	public void setAnswer(String answer) {
		this.answer = answer;
		// Every call notifies with false and refreshes the button, including a call with null.
		this.notifyValueChanged(false);
		
		updatePhotoButton();
	}
	
	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue value) {
		// An empty value clears the answer through setAnswer, then forces it to "" rather than
		// null, and clears the overlay text. A non-empty value only sets the overlay text and
		// leaves the answer as it was.
		if(TextUtils.isEmpty(value.toString())){
			setAnswer(null);
			answer = "";
			textToDrawOverImage = "";
		}
		else
			textToDrawOverImage = value.toString();
	}

	@Override
	public void onClick(View buttonView) {
		//Ver qual opcao escolhida pelo usuario (Camera, Galeria ou Desenho)
		switch( buttonView.getId() ) {
			// Any ID not listed keeps the previous option, yet the action below still runs.
			case R.id.ttGalleryButton:
				lastSelectedImageOption = 1;
				break;
				
			case R.id.ttDrawButton:
				lastSelectedImageOption = 2;
				break;
				
			case R.id.ttImageButton:
			case R.id.ttImageWithGalleryButton:
				lastSelectedImageOption = 0;
				break;
		}
		new ActionTTImagePhotoOrDrawButton(activity, this, withoutLabelAndTip).executeSafety();
	}
	
	public String getTextToDrawOverImage(){
		return textToDrawOverImage;
	}
	// ---------------- Parcelable behavior --------------------------------//
	public TTImage(Parcel in) {
		super(in);
		
		// Reads the int that doBackupComponentProperties wrote after the base class data, so both
		// must keep the same order.
		lastSelectedImageOption = in.readInt();
	}
	
	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.IMAGE_BASE_COMPONENT.getType());
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) {
		dest.writeInt(lastSelectedImageOption);
	}
	
	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);  
		
		// Atributos especificos deste componente
		this.lastSelectedImageOption = ((TTImage) restauredComponent).lastSelectedImageOption; 
	}
	
	@Override
	public void onEditingEnded() {
		// do nothing
	}
	@Override
	public void refreshContent() {
		// do nothing
		
	}

	@Override
	public boolean hasValidContent() {

		// Always valid, whether or not an image was taken.
		return true;
	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	public boolean isMediaType() {
		// Marks this field as media, unlike the geocoordinate component.
		return true;
	}
	
	private BitmapDrawable getButtonIcon(CustomThemeService themeService, String imageName) {
		return null;
	}
}
