/*
 * Drives the capture of one numbered photo within the current activity task, whose photo state
 * lives in the shared PhotoManager and TaskExecutionManager singletons. onCreateBusiness shows the
 * photo count against the task's minimum and maximum, the current photo tip, and an image-size
 * chooser stored in the system parameters. It also sets up buttons to capture a photo or drawing,
 * move to the next number, view the photos taken, check data or finalize, and manageButtons hides
 * those whose step is not yet possible. A camera result is read into bytes and confirmed with
 * ActionConfirmPhotoYes. The back key steps to an earlier photo number or returns to task
 * execution.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionConfirmPhotoYes;
import com.cyvavik.umovandroid.action.ActionExecuteTask;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask2PreConfirmation;
import com.cyvavik.umovandroid.action.ActionLoadPhotoHistorical;
import com.cyvavik.umovandroid.action.ActionNextPhoto;
import com.cyvavik.umovandroid.action.ActionOpenCamera;
import com.cyvavik.umovandroid.action.ActionOpenNewDraw;
import com.cyvavik.umovandroid.action.ActionPreviousPhoto;
import com.cyvavik.umovandroid.adapter.TTSpinnerAdapter;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ActivityPrePhotoNew extends TTActivity implements View.OnClickListener{
	
	private Button capturePhoto;
	private Button captureDraw;
	private Button nextPhoto;
	private Button photos;
	private Button checkDataButton;
	private Button finalizeActivityTask;
	private Spinner imageSize;
	/**
	 * Shared by the spinner setup and its listener, which read and write the same parameters
	 * object.
	 */
	private SystemParametersService systemParametersService = new SystemParametersService(this);
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pre_photo_new);
		
		TextView textView = (TextView) findViewById(R.id.header);
		// The header reads counter, min label, min, max label, max and a closing parenthesis, for
		// example "2 <min> 1 <max> 5)", with the label texts taken from LanguageService.
		textView.setText(PhotoManager.getInstance(ActivityPrePhotoNew.this).getPhotoCounter() + " " +  LanguageService.getValue(this, "picture.title.min") + 
				" " + TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMinCount() + " "+ LanguageService.getValue(this, "picture.title.max") + " " + TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMaxCount() +")");
		
		TextView photoTipTextView = (TextView) findViewById(R.id.textPhotoTip);
		
		// The tip is shown in brackets only when it is non-empty; otherwise the view keeps the
		// layout's text.
		if(!TextUtils.isEmpty(TaskExecutionManager.getInstance().getCurrentPhotoTip()))
			photoTipTextView.setText("[ "+ TaskExecutionManager.getInstance().getCurrentPhotoTip() +" ]");
		
		textView = (TextView) findViewById(R.id.imageSizeDescription);
		textView.setText(LanguageService.getValue(this, "picture.size"));
		this.imageSize = (Spinner) findViewById(R.id.spinnerImageSize);
		this.imageSize.setPrompt(LanguageService.getValue(this, "picture.size"));
		
		TTSpinnerAdapter imageSizeAdapter = new TTSpinnerAdapter(ActivityPrePhotoNew.this, android.R.layout.simple_spinner_item, getSizeImageDescription(),false,false);
		
		this.imageSize.setAdapter(imageSizeAdapter);
		// Stored sizes start at 1 and spinner positions start at 0. A stored size of 3 selects
		// position 2, the big option, and picking position 0 stores 1.
		this.imageSize.setSelection(systemParametersService.getSystemParameters().getImageSize()-1);
		this.imageSize.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				systemParametersService.getSystemParameters().setImageSize(position+1);
				// Writes the change through update straight away rather than when the screen is
				// left.
				systemParametersService.update(systemParametersService.getSystemParameters());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		this.capturePhoto = (Button) findViewById(R.id.capturePhoto);
		this.capturePhoto.setOnClickListener(this);
		this.capturePhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_capture_white, 0, 0, 0);
		// The capture and draw labels both carry the current photo number, for example "#3".
		this.capturePhoto.setText(LanguageService.getValue(this, "picture.action.capture") + " #"+ PhotoManager.getInstance(this).getPhotoNumber());
		
		this.captureDraw = (Button) findViewById(R.id.captureDraw);
		this.captureDraw.setOnClickListener(this);
		this.captureDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_draw_white, 0, 0, 0);
		this.captureDraw.setText(LanguageService.getValue(this, "picture.action.draw") + " #"+ PhotoManager.getInstance(this).getPhotoNumber());
		
		this.nextPhoto = (Button) findViewById(R.id.nextPhoto);
		this.nextPhoto.setOnClickListener(this);
		this.nextPhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_next_white, 0, 0, 0);
		this.nextPhoto.setText(LanguageService.getValue(this, "picture.action.nextCapture"));
		
		this.photos = (Button) findViewById(R.id.photos);
		this.photos.setOnClickListener(this);
		this.photos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_tasks_white, 0, 0, 0);
		this.photos.setText(LanguageService.getValue(this, "picture.action.pictures"));
		
		this.checkDataButton = (Button) findViewById(R.id.activityPrePhoto_checkDataButton);
		this.checkDataButton.setOnClickListener(this);
		this.checkDataButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_guide_white, 0, 0, 0);
		this.checkDataButton.setText(LanguageService.getValue(this, "general.showSummaryOfInformedData"));
		
		this.finalizeActivityTask = (Button) findViewById(R.id.finalizeActivityTask);
		this.finalizeActivityTask.setOnClickListener(this);
		this.finalizeActivityTask.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_finish_white, 0, 0, 0);
		this.finalizeActivityTask.setText(LanguageService.getValue(this, "general.finalizeActivity"));
		
		// Runs only after every button has been found, since it changes their visibility.
		manageButtons();	
	}
	
	private List<String> getSizeImageDescription() {
		List<String> sizeImageDescription = new ArrayList<String>();
		sizeImageDescription.add(LanguageService.getValue(this, "picture.small"));
		sizeImageDescription.add(LanguageService.getValue(this, "picture.medium"));
		sizeImageDescription.add(LanguageService.getValue(this, "picture.big"));
		sizeImageDescription.add(LanguageService.getValue(this, "picture.original"));
		return sizeImageDescription;
	}

	private void manageButtons() {
		// Next is hidden when shouldDisableNextButton holds, photos is shown only once some photo
		// exists, and finalize is hidden until the counter reaches the minimum.
		this.nextPhoto.setVisibility((this.shouldDisableNextButton())?View.GONE:View.VISIBLE);
		this.photos.setVisibility((PhotoManager.getInstance(this).hasPhotos())?View.VISIBLE:View.GONE);
		this.finalizeActivityTask.setVisibility((PhotoManager.getInstance(this).getPhotoCounter()<TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMinCount())?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Returns true when the current number is the maximum, or when every number above it up to the
	 * maximum is a key in the photo-number table. For example, with a maximum of 4 and current
	 * number 2, keys {3, 4} give true and hide next, while keys {3} leave 4 absent and give false.
	 * A current number above the maximum skips the loop and gives true.
	 */
	private boolean shouldDisableNextButton(){
		if(PhotoManager.getInstance(this).getPhotoNumber() == TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMaxCount())
			return true;
		
		int i = PhotoManager.getInstance(this).getPhotoNumber() + 1;
		int max = TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMaxCount();
		Hashtable<Integer, Integer> photosNumbers = PhotoManager.getInstance(this).getPhotosNumbers();
		
		for(; i <= max; i++)
			if(!photosNumbers.containsKey(i))
				return false;
		
		return true;
	}
	
	/**
	 * Decides where back goes. It returns true for the first photo and false when the table is
	 * empty; otherwise it returns false as soon as a lower number down to 1 is absent and true
	 * when all are present. For example, current 3 with keys {1, 2} gives true, while keys {1}
	 * gives false because 2 is absent.
	 */
	private boolean shouldDisablePreviousPhoto(){
		if(PhotoManager.getInstance(this).isFirstPhoto())
			return true;
		
		int min = PhotoManager.getInstance(this).getPhotoNumber() - 1;
		Hashtable<Integer, Integer> photosNumbers = PhotoManager.getInstance(this).getPhotosNumbers();
		
		if(photosNumbers.isEmpty())
			return false;
		
		for(; min >= 1; min--)
			if(!photosNumbers.containsKey(min))
				return false;
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled camera, is ignored and nothing is saved.
		if (resultCode == RESULT_OK) {
			ReadBytesResult readBytesResult = new MediaHistoricalService(this).onPhotoTaken(data, null, false, getContentResolver());

			// On a failed read, the service's message is shown with an empty title and nothing is
			// confirmed.
			if (readBytesResult.isSuccess())
				new ActionConfirmPhotoYes(this, true, readBytesResult.getData()).execute();					
			else
				MaterialDesignShowMessageService.getInstance(getActivity()).showSimpleMessage("", readBytesResult.getMessage(), null, false, null);		
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.capturePhoto:
				new ActionOpenCamera(this).execute();
				break;
			case R.id.captureDraw:
				new ActionOpenNewDraw(this,null,true,null).executeSafety();
				break;
			case R.id.nextPhoto:
				new ActionNextPhoto(this,true).executeSafety();
				break;
			case R.id.photos:
				new ActionLoadPhotoHistorical(this,true,true).executeSafety();
				break;
			case R.id.activityPrePhoto_checkDataButton:
				new ActionCheckData(this,ActivityCheckDataPreviousFlow.UNSPECIFIED,false).execute();
				break;
			case R.id.finalizeActivityTask:
				new ActionFinalizeActivityTask2PreConfirmation(this).execute();
				break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(this.shouldDisablePreviousPhoto()){
				// Taken when shouldDisablePreviousPhoto is true: back returns to task execution
				// instead of stepping to a previous photo.
				new ActionExecuteTask(this,0).executeSafety();
			}else
				new ActionPreviousPhoto(this,true).executeSafety();
		} else{
			// Every key other than back keeps the superclass behaviour and its return value.
			return super.onKeyDown(keyCode, event); 
		}
		
		return true;
	}
}
