/*
 * Shows one page of a section's fields while a task runs. onCreateBusiness reads the page flags
 * from the launching intent and builds a view for each component that TaskExecutionManager holds
 * for the current section. It then wires the back, next, save or ok, and cancel actions to both
 * the bottom button and the options menu. Results from capture screens come back through
 * onActivityResult and are matched to a component whose field order index equals the request code.
 * Audio fields lock the screen to portrait and are stopped in onStop.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackToPreviousPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsNextPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsSave;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromNavigationDrawer;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.TaskListAdapterNew;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.UMovReader;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.listener.LineBreakFocusChangeListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.util.ArrayList;
import java.util.List;

public class ActivityFieldsNew extends TTActionBarActivity {

	/**
	 * The launcher must supply these three extras: onCreateBusiness casts them to Boolean and
	 * Integer and unboxes them, so an absent extra fails there.
	 */
	public static final String ID_EXTRA_HAS_PREVIOUS_PAGE = "com.cyvavik.umovandroid.view.HasPreviousPage";
	public static final String ID_EXTRA_HAS_NEXT_PAGE = "com.cyvavik.umovandroid.view.HasNextPage";
	public static final String ID_EXTRA_CURRENT_PAGE = "com.cyvavik.umovandroid.view.CurrentPage";
	/**
	 * These are positions passed to menu.getItem, not ids, so they follow the item order in
	 * menu_activity_fields_new.
	 */
	private static final int MENU_NEXT_PAGE = 1;
	private static final int MENU_CLEAR_HISTORY = 0;

	private boolean hasPreviousPage;
	private boolean hasNextPage;

	private int currentPage;

	private List<TTComponent> components;
	/**
	 * Holds the last shown component that is an editable line-break field of a type other than E,
	 * RA or RN. configureLastComponent sends its next focus to the next-page icon.
	 */
	private TTComponent lastLineBreakComponent;

	private ImageService imageService;

	private LinearLayout nextPageButton;
	private ImageView nextPageIcon;
	private TextView nextPageDescription;

	private ActionActivityFieldsSave actionActivityFieldsOk;
	private ActionActivityFieldsBackToPreviousPage actionActivityFieldsBack;
	private ActionActivityFieldsNextPage actionActivityFieldsNext;
	private ActionCancelItem actionCancelItem;

	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	private List<TTComponent> audioComponentsToBeStopped;

	private List<TTComponent> mediaComponents;

	/**
	 * This is static, so every instance shares it. It is passed to ImageService when an image
	 * field's result arrives.
	 */
	private static byte[] tempImageDrawnOnImageField;

	/**
	 * The view picked for initial focus. onWindowFocusChanged requests focus on it once and then
	 * clears it, so only the first window focus uses it.
	 */
	private View viewWithFocus;

	/**
	 * The menu shows only when the feature toggle allows it and the current section is not an
	 * activity finisher. This needs TaskExecutionManager to already have a current section when
	 * the activity is constructed.
	 */
	public ActivityFieldsNew() {
		super(new FeatureToggleService().getFeatureToggle().isShowMenuTaskInExecutionActivity() && !TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && viewWithFocus != null) {
			viewWithFocus.requestFocus();
			viewWithFocus = null;
		}
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {

		setContentView(R.layout.activity_fields_new);

		hasPreviousPage = (Boolean) getIntent().getSerializableExtra(ID_EXTRA_HAS_PREVIOUS_PAGE);
		hasNextPage = (Boolean) getIntent().getSerializableExtra(ID_EXTRA_HAS_NEXT_PAGE);
		currentPage = (Integer) getIntent().getSerializableExtra(ID_EXTRA_CURRENT_PAGE);

		imageService = new ImageService(this);

		manageHeader();

		LinearLayout linearLayout = findViewById(R.id.activity_fields_components);
		components = TaskExecutionManager.getInstance().getCurrentComponents();
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();


		audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(this);
		this.audioComponentsToBeStopped = new ArrayList<TTComponent>();
		mediaComponents = new ArrayList<TTComponent>();

		View componentView;

		boolean focusRequested = false;
		boolean hasAudioComponents = false;
		boolean requestFocus;

		// Every component gets a view, including hidden ones, which are set to GONE. Each view is
		// inserted before the layout's last child, so the components keep their order ahead of
		// whatever the layout ends with.
		for (TTComponent component : components) {

			if (component.mustShow()) {

				// Only shown components can become the last line-break component, because this
				// call sits inside the mustShow branch.
				lastLineBreakComponent = getLastBreakLineComponent(component);

				// When the section asks for focus on the first editable field, only the first
				// component that passes requestFocus gets true. Every later component gets false
				// because focusRequested stays set.
				if (currentSection.isFocusOnFirstEditableField()) {
					if (!focusRequested) {
						requestFocus = requestFocus(component);
						focusRequested = requestFocus;
					} else {
						requestFocus = false;
					}

					componentView = component.createView(this, requestFocus);
					if (requestFocus) {
						viewWithFocus = componentView;
					}
				} else {
					requestFocus = false;
					componentView = component.createView(this, requestFocus);
				}

			} else {
				requestFocus = false;
				componentView = component.createView(this, requestFocus);
				componentView.setVisibility(View.GONE);
			}

			linearLayout.addView(componentView, linearLayout.getChildCount() - 1);

			// The media components are later handed to the cancel and back actions. AR fields are
			// also kept apart so that onStop can stop their players.
			if (component.isMediaType()) {
				mediaComponents.add(component);

				if (component.getSectionField().getFieldType().equals("AR")) {
					audioComponentsToBeStopped.add(component);
					hasAudioComponents = true;
				}
			}
		}

		if (hasAudioComponents) {
			lockPortraitOrientationIfThereAreAudioComponents();
		}

		TaskExecutionManager.getInstance().getCurrentSection().setShowSomeFieldsPage(true);

		// This order is required. The two manage*Buttons calls create the actions that
		// manageNextPageComponent attaches as click listeners. configureLastComponent uses
		// nextPageIcon, which manageNextPageComponent looks up first.
		manageBackButtons();
		manageForwardButtons();
		manageNextPageComponent();
		configureLastComponent();

	}

	/**
	 * This updates the field as well as returning it. A component that is not a valid break line
	 * leaves the earlier value in place. For example, a shown line-break T field followed by a
	 * shown E field still returns the T field.
	 */
	private TTComponent getLastBreakLineComponent(TTComponent component) {
		if (isValidBreakLine(component)) {
			lastLineBreakComponent = component;
		}

		return lastLineBreakComponent;
	}

	/**
	 * True only for an editable field whose type is B, D, L, A, N or T.
	 */
	private boolean requestFocus(TTComponent ttComponent) {
		return ttComponent.getSectionField().isEditable() && isEditableFieldType(ttComponent.getSectionField().getFieldType());
	}

	private boolean isEditableFieldType(String fieldType) {
		return fieldType.equals("B")
			   || fieldType.equals("D")
			   || fieldType.equals("L")
			   || fieldType.equals("A")
			   || fieldType.equals("N")
			   || fieldType.equals("T");
	}

	private boolean isValidBreakLine(TTComponent ttComponent) {
		return !ttComponent.getSectionField().getFieldType().equals("E")
			   && !ttComponent.getSectionField().getFieldType().equals("RA")
			   && !ttComponent.getSectionField().getFieldType().equals("RN")
			   && ttComponent.getSectionField().isEditable()
			   && ttComponent.getSectionField().isLineBreak();
	}

	/**
	 * Does nothing when no shown component qualified as a line-break field.
	 */
	private void configureLastComponent() {
		if (lastLineBreakComponent != null) {
			lastLineBreakComponent.setNextFocusTo(nextPageIcon.getId());
			nextPageIcon.setOnFocusChangeListener(new LineBreakFocusChangeListener());
		}
	}

	private void manageHeader() {
		TextView description = findViewById(R.id.activity_fields_header_description);
		ImageView icon = findViewById(R.id.activity_fields_header_icon);

		HeaderService header = new HeaderService(this, description, icon);

		header.loadHeaderData(4);
	}

	/**
	 * A consultation section cancels in delete-data mode and other sections use
	 * ask-and-delete-if-needed mode. Back runs the previous-page action only when hasPreviousPage
	 * is set; otherwise it runs the cancel action.
	 */
	private void manageBackButtons() {

		if (isConsultationSection()) {
			actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
		} else {
			actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_ASK_AND_DELETE_IF_NEEDED, TaskExecutionManager.getInstance().getCurrentSection());
		}

		actionCancelItem.setMediaComponents(mediaComponents);
		actionActivityFieldsBack = new ActionActivityFieldsBackToPreviousPage(this, currentPage);
		actionActivityFieldsBack.setMediaComponents(mediaComponents);

		if (hasPreviousPage) {
			setBackAction(actionActivityFieldsBack);
		} else {
			setBackAction(actionCancelItem);
		}
	}

	/**
	 * The save action is created only outside consultation sections. In a consultation section
	 * actionActivityFieldsOk stays null, and the cancel action created here replaces the one from
	 * manageBackButtons and is used as the ok action.
	 */
	private void manageForwardButtons() {
		actionActivityFieldsNext = new ActionActivityFieldsNextPage(this, currentPage, true);

		if (isConsultationSection()) {
			actionCancelItem = new ActionCancelItem(this, TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, TaskExecutionManager
					.getInstance().getCurrentSection
							());
			actionCancelItem.setMediaComponents(mediaComponents);
		} else {
			actionActivityFieldsOk = new ActionActivityFieldsSave(this, currentPage);
		}
	}

	/**
	 * With a next page, the button shows the next icon and runs the next-page action. On the last
	 * page it shows a check icon and runs the save action, or the cancel action in a consultation
	 * section. The container, icon and text share one listener, so tapping any of them runs it.
	 */
	private void manageNextPageComponent() {

		nextPageButton = findViewById(R.id.component_button_ok_container);
		nextPageIcon = findViewById(R.id.component_button_ok_icon);
		nextPageDescription = findViewById(R.id.component_button_ok_description);
		// Tints the icon with the theme's primary component colour, whichever image is set on it
		// below.
		nextPageIcon.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);

		LinkedAction nextAction;

		if (hasNextPage) {
			nextPageIcon.setImageResource(R.drawable.icon_next_mask);
			nextPageDescription.setText(LanguageService.getValue(this, "activity.fields.next"));
			nextAction = actionActivityFieldsNext;
		} else {
			nextPageIcon.setImageResource(getCheckIconId());

			if (isConsultationSection()) {
				nextPageDescription.setText(LanguageService.getValue(this, "general.ok"));
				nextAction = actionCancelItem;
			} else {
				nextPageDescription.setText(LanguageService.getValue(this, "activity.fields.save"));
				nextAction = actionActivityFieldsOk;
			}
		}

		nextPageButton.setOnClickListener(nextAction);
		nextPageIcon.setOnClickListener(nextAction);
		nextPageDescription.setOnClickListener(nextAction);
	}

	/**
	 * Returns the icon group name used for the menu icon. It is the double check when the section
	 * service says the activity must be finalized after an item of this section is filled.
	 */
	private String getCheckIconName() {
		return new SectionService(this).mustFinalizeActivityAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance()) ? "icon_double_check" : "icon_check";
	}

	/**
	 * Makes the same choice as getCheckIconName, but returns the masked drawable resource used by
	 * the bottom button.
	 */
	private int getCheckIconId() {
		return new SectionService(this).mustFinalizeActivityAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance()) ? R.drawable.icon_double_check_mask : R.drawable.icon_check_mask;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String clearHistoryIconIdentifier = null;
		String iconIdentifier;
		String itemDescription;

		// The clear-history item is shown only from page 2 on. On page 1 the icon identifier stays
		// null and the item is hidden.
		if (currentPage > 1) {
			clearHistoryIconIdentifier = "icon_remove";
		}

		if (hasNextPage) {
			iconIdentifier = "icon_next";
			itemDescription = LanguageService.getValue(this, "activity.fields.next");
		} else {
			iconIdentifier = getCheckIconName();
			if (isConsultationSection()) {
				itemDescription = LanguageService.getValue(this, "general.ok");
			} else {
				itemDescription = LanguageService.getValue(this, "activity.fields.save");
			}
		}

		// The next item gets the same label and icon choice as the bottom button, with its title
		// in the theme's primary colour.
		menu.getItem(MENU_NEXT_PAGE).setTitle(customThemeService.getTextWithThemePrimaryColor(itemDescription));
		menu.getItem(MENU_NEXT_PAGE).setIcon(new ServiceProvider(ActivityFieldsNew.this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup(iconIdentifier));
		menu.getItem(MENU_CLEAR_HISTORY).setIcon(new ServiceProvider(ActivityFieldsNew.this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup(clearHistoryIconIdentifier));
		menu.getItem(MENU_CLEAR_HISTORY).setVisible(currentPage > 1);

		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_fields_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// When the drawer toggle consumes the item, for example the home icon, no menu action
		// runs.
		if (isShowNavigationDrawer()) {
			if (getActionBarDrawerToggle().onOptionsItemSelected(item)) {
				return true;
			}
		}

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.menu_activity_fields_clear_history:
			actionCancelItem.execute();
			break;

		case R.id.menu_activity_fields_new_next_page:
			if (hasNextPage) {
				actionActivityFieldsNext.execute();
			} else {
				if (isConsultationSection()) {
					// In a consultation section, the menu's ok marks the value as changed by the
					// user before running the cancel action. The bottom button runs the cancel
					// action without setting this flag.
					FieldsPagesManager.getInstance().getValueChanged().setValueChangedByUser(true);
					actionCancelItem.execute();
				} else {
					actionActivityFieldsOk.execute();
				}
			}
			break;
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results are handled. The first component whose order index equals
		// requestCode takes the result. Image fields go to ImageService together with the drawn
		// image bytes. Other fields go first to ActivityFieldsMD, and when that returns false the
		// result is treated as a barcode, QR or NFC capture.
		if (resultCode == RESULT_OK) {

			for (TTComponent ttComponent : components) {
				if (ttComponent.getSectionField().getOrderIndex() == requestCode) {
					if (ttComponent.getSectionField().getFieldType().equals("I")) {
						imageService.setImageAsFieldAnswer(this, (TTImage) ttComponent, intent, tempImageDrawnOnImageField, getContentResolver());
					} else if (!ActivityFieldsMD.setMediaOrAddressAsAnswer(this, ttComponent, intent)) {
						contentCaptureFlow(ttComponent, intent);
					}
					break;
				}
			}

		}

	}

	/**
	 * A UMovReader takes the value directly. Any other component gets the value as its answer, and
	 * then the after-read validation expressions run. Flow 3 puts the previous answer back and
	 * shows the message. Flow 2 keeps the new answer and only shows the message. A
	 * FieldManipulationException, such as a non-numeric NFC value for an N field, is printed and
	 * leaves the answer untouched.
	 */
	private void contentCaptureFlow(TTComponent ttCaptureContentComponent, Intent intent) {
		try {
			String fieldValue = getValueFromIntent(ttCaptureContentComponent, intent);

			if (ttCaptureContentComponent instanceof UMovReader) {
				((UMovReader) ttCaptureContentComponent).putValueFromExternalSource(fieldValue);
			} else {
				String previousFieldValue = ttCaptureContentComponent.getAnswer();
				ttCaptureContentComponent.setAnswer(fieldValue);

				ExpressionsFlow expressionsFlow = ExpressionsController.getInstance(this).executeAfterReadBarCodeValidationExpressions(ttCaptureContentComponent.getSectionField().getId(),
						TaskExecutionManager.getInstance());

				// flow 3 rejects the read value, flow 2 only shows the message
				if (expressionsFlow.getFlow() == 3) {
					ttCaptureContentComponent.setAnswer(previousFieldValue);
				}

				if (expressionsFlow.getFlow() == 3 || expressionsFlow.getFlow() == 2) {
					if (expressionsFlow.isShowMessageAsToast()) {
						showAsToastMessage(expressionsFlow.getMessage());
					} else {
						MaterialDesignShowMessageService.getInstance(this).showSimpleMessage("", expressionsFlow.getMessage(), null, false, null);
					}
				}

			}
		} catch (FieldManipulationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The toast is shown for the long duration. Its message text is enlarged to the app's
	 * font_size dimension when the toast has a view.
	 */
	private void showAsToastMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

		// Relies on the toast's view, when it has one, being a LinearLayout whose first child is the
		// message TextView. Text toasts of Android 11 and later have no view.
		if (toast.getView() != null) {
			TextView messageTextView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
			messageTextView.setTextSize(getResources().getDimension(R.dimen.font_size));
		}

		toast.show();
	}

	/**
	 * The NFC value comes from the application object, not from the intent. It is cleared only
	 * after validation passes. A non-numeric value for an N field throws before the clear, so the
	 * stored value remains.
	 */
	private String getValueFromIntent(TTComponent ttContentCaptureComponent, Intent intent) throws FieldManipulationException {
		String fieldValue;
		// input method 4 is NFC
		if (ttContentCaptureComponent.getSectionField().getInputMethod() != 4) {
			fieldValue = getBarcodeOrQRCodeResponse(ttContentCaptureComponent, intent);
		} else {
			validateCollectedValueForNumericType(ttContentCaptureComponent, getUMovApplication().getNFCCollectedValue());
			fieldValue = getUMovApplication().getNFCCollectedValue();
			getUMovApplication().setNFCCollectedValue(null);
		}
		return fieldValue;
	}

	private String getBarcodeOrQRCodeResponse(TTComponent ttContentCaptureComponent, Intent intent) {
		String fieldValue;
		// The QR Droid result extra is read only for a field that accepts QR codes alone while the
		// toggle is on. Every other case reads the SCAN_RESULT extra. In both cases unprintable
		// characters are removed, except enter, tab and return.
		if (ttContentCaptureComponent.getSectionField().inputMethodWithOnlyQRCode() && featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
			fieldValue = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent.getExtras().getString("la.droid.qr.result"));
		} else {
			fieldValue = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent.getStringExtra("SCAN_RESULT"));
		}

		return fieldValue;
	}

	/**
	 * Only N fields are checked. Double.valueOf accepts values such as "12.5" or "1e3", but "12a"
	 * throws NumberFormatException, which becomes FieldManipulationException(0).
	 */
	private void validateCollectedValueForNumericType(TTComponent ttContentCaptureComponent, String fieldValue) throws FieldManipulationException {
		if (ttContentCaptureComponent.getSectionField().getFieldType().equals("N")) {
			try {
				Double.valueOf(fieldValue);
			} catch (NumberFormatException e) {
				Log.e("uMov", "Value is not a number");
				throw new FieldManipulationException(0);
			}
		}
	}

	public static void setTempImageDrawnOnImageField(byte[] aTempImageDrawnOnImageField) {
		tempImageDrawnOnImageField = aTempImageDrawnOnImageField;
	}

	private boolean isConsultationSection() {
		return TaskExecutionManager.getInstance().getCurrentSection().isConsultationSection();
	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		// Closes the drawer before starting the selection of the tapped task from the adapter.
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				closeDrawer();
				new ActionSelectTaskFromNavigationDrawer(getActivity(), ((TaskListAdapterNew) parent.getAdapter()).getItem(position), false).execute();
			}
		};
	}

	@Override
	public BaseAdapter getAdapterForNavigationDrawer() {
		// The drawer lists the tasks that TaskService returns for the current activity type.
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		return new TaskListAdapterNew(getActivity(), null, new TaskService(getActivity()).getTasksToShowOnActivityTasks(currentActivityType), true, true, currentActivityType, true, false);
	}

	/**
	 * Stops the players of the AR fields collected in onCreateBusiness before the activity stops.
	 */
	@Override
	protected void onStop() {
		audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
		super.onStop();
	}

	/**
	 * This locks the orientation without any check of its own. onCreateBusiness calls it only
	 * after it finds an AR field.
	 */
	public void lockPortraitOrientationIfThereAreAudioComponents() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Finds the component whose field order index equals the permission request code and returns
	 * its runnable. It returns null when no component matches.
	 */
	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int componentRequestCode) {
		Runnable runnable = null;

		for (TTComponent componentInstance : components) {
			if (componentInstance.getSectionField().getOrderIndex() == componentRequestCode) {
				runnable = componentInstance.getComponentRunnableToExecuteAfterAllowAndroidPermission();
				break;
			}
		}

		return runnable;
	}
}
