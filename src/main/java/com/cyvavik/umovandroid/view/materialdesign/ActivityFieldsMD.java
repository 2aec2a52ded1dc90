/*
 * Shows one page of a section's fields for the current item, using the components held by
 * TaskExecutionManager. refresh runs on creation and on each new intent. It reads page and item
 * navigation flags from the intent extras, picks one of three layouts, then sets up the back
 * action, bottom bar, item header and field views in that order. When the page holds a single
 * multimedia URL field, a full-screen WebView or downloaded image replaces the field list. Capture
 * results come back through onActivityResult, matched to a component whose section field order
 * index equals the request code, and become that component's answer. Buttons hand off to action
 * classes, passing currentPage and the media components collected while the views were built.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackMD;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackToPreviousPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsChangeItem;
import com.cyvavik.umovandroid.action.ActionActivityFieldsConsultationDone;
import com.cyvavik.umovandroid.action.ActionActivityFieldsFinalizeActivity;
import com.cyvavik.umovandroid.action.ActionActivityFieldsNextPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsSave;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionCompressVideoAndSetItAsComponentAnswer;
import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTDocument;
import com.cyvavik.umovandroid.component.TTImageNew;
import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.component.UMovReader;
import com.cyvavik.umovandroid.component.address.TTAddress;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.component.editphoto.EditPhotoModel;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaImageNew;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DocumentService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.SearchUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses featureToggleService, customThemeService and systemParametersService without assigning
 * them, so the TTActionBarActivity base must provide them before onCreateBusiness runs.
 */
public class ActivityFieldsMD extends TTActionBarActivity {

    /**
     * Intent extra keys read in refresh. A missing boolean reads as false and a missing page reads
     * as 0, so a bare intent builds page 0 in the regular layout with the next and previous page
     * buttons hidden.
     */
    public static final String ID_EXTRA_MUST_OPEN_MULTIMEDIA_URL_FIELD_AS_STATIC_HTML = "com.cyvavik.umovandroid.view.ActivityFieldsMD.mustOpenMultimediaURLFieldAsStaticHtml";
    public static final String ID_EXTRA_HAS_ONLY_ONE_MULTIMEDIA_URL_FIELD_OPEN_IN_APP_ON_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasOnlyOneMultimediaURLFieldOpenInAppOnPage";
    public static final String ID_EXTRA_HAS_NEXT_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextPage";
    public static final String ID_EXTRA_HAS_PREVIOUS_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousPage";
    public static final String ID_EXTRA_HAS_NEXT_ITEM = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextItem";
    public static final String ID_EXTRA_HAS_PREVIOUS_ITEM = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousItem";
    public static final String ID_EXTRA_CURRENT_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.currentPage";
    public static final String ID_EXTRA_MUST_BACK_TO_SECTIONS_AND_CONFERENCE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.mustBackToSectionsAndConference";

    /**
     * Drawn image bytes set through setTempImageDrawnOnImageField and passed to ImageService when
     * an image result arrives. Being static, they are shared by every instance and outlive
     * recreation; onNewIntent clears them so a new page does not reuse a drawing.
     */
    private static byte[] tempImageDrawnOnImageField;

    private LinearLayout fieldsContainer;
    /**
     * Components of field type "AR", collected while building views and stopped in onStop and at
     * the start of the next refresh. refresh stops the old list before replacing it with an empty
     * one, so the previous page's players are stopped first.
     */
    private List<TTComponent> audioComponentsToBeStopped;
    /**
     * Page index from the intent, 0 when absent. It is passed unchanged to every save, navigation
     * and finalize action created here.
     */
    private int currentPage;
    /**
     * Selects the full-screen layouts and the single-component path in setUpFieldsComponents, and
     * makes setUpItemHeader do nothing.
     */
    private boolean hasOnlyOneMultimediaURLFieldOpenInAppOnPage;
    private boolean hasNextPage;
    private boolean hasPreviousPage;
    private boolean hasNextItem;
    private boolean hasPreviousItem;
    /**
     * Read from the current section in refresh. It shows the consultation done button on the last
     * page, hides the save button, and is forwarded to the back and change-item actions.
     */
    private boolean isConsultationSection;
    private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    /**
     * Kept as a field because setUpFieldsComponents hands it the media component list after the
     * views exist, which is after setUpBackAction built it.
     */
    private ActionActivityFieldsBackMD actionActivityFieldsBack;
    private boolean mustBackToSectionsAndConference;
    private ImageService imageService;
    private boolean isConsultationActivity;

    private ProgressBar downloadingUrlProgressBar;
    private TextView loadingUrlTextView;
    /**
     * When true, the field answer is loaded into the WebView as HTML text. When false, it is
     * loaded as a URL. FullScreenWebViewClient also reads it to decide how link taps are handled.
     */
    private boolean mustOpenMultimediaURLFieldAsStaticHtml;
    /**
     * Set to null by stopFullScreenWebView and looked up again only in refresh, so after onStop it
     * stays null until the next new intent.
     */
    private WebView webViewFullScreen;
    private ImageView multimediaImageViewFullScreen;
    private ProgressBar multimediaImageProgressBarFullScreen;
    private ImageView multimediaImageRetryFullScreen;

    private LinearLayout activityFieldsBottomBar;
    private TextView saveButton;
    private TextView consultationDoneButton;
    private ImageView trashCanButton;
    private TextView nextPageButton;
    private TextView previousPageButton;
    /**
     * Every component whose isMediaType is true, shown or hidden. The back, trash and
     * previous-page actions receive it.
     */
    private List<TTComponent> mediaComponents;

    public ActivityFieldsMD() {
        super(false);
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // The first build uses the launching intent; later intents arrive through onNewIntent and
        // rebuild the same instance.
        refresh(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the page now shown, since refresh only receives the intent
        // as a parameter.
        setIntent(intent);
        tempImageDrawnOnImageField = null;
        refresh(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground and assumes TaskExecutionManager has a current
        // section; otherwise getCurrentSection would have to return null and this would throw.
        TaskExecutionManager.getInstance().getCurrentSection().setShowSomeFieldsPage(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.menu_activity_fields_md, menu);
        // Returning true shows the inflated menu; onPrepareOptionsMenu then decides whether the
        // finalize item is visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Finalize is hidden for consultation activities and when the feature toggle is off.
        // Otherwise it is hidden while an item list or section list is in use, or while a next
        // page exists. So it shows only on the last page of a flow without those lists.
        if (isConsultationActivity) {
            MenuItem menuItem = menu.findItem(R.id.menu_activity_fields_md_finalize_activity);
            menuItem.setVisible(false);
        } else if (!featureToggleService.getFeatureToggle().isEnableFinalizeActivityTaskOnFieldsScreenMenuItem()) {
            MenuItem menuItem = menu.findItem(R.id.menu_activity_fields_md_finalize_activity);
            menuItem.setVisible(false);
        } else if (!isConsultationActivity) {
            MenuItem menuItem = menu.findItem(R.id.menu_activity_fields_md_finalize_activity);
            if (TaskExecutionManager.getInstance().isUsingItemList() || TaskExecutionManager.getInstance().isUsingSectionList() || hasNextPage) {
                menuItem.setVisible(false);
            } else {
                // Before the menu is shown, the visible item gets a localized title tinted with
                // the theme primary color and the check icon from the theme's button icon group.
                menuItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,
                        "general.finalizeActivity")));
                menuItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_activity_fields_md_finalize_activity) {
            // First-page and last-page flags come from the absence of previous and next pages. The
            // item is visible only when hasNextPage is false, so the last flag is true here; on
            // page 0 with no previous page, the call passes true, true.
            new ActionActivityFieldsFinalizeActivity(getActivity(), currentPage, !hasPreviousPage, !hasNextPage).execute();
        }

        // Every selected item is reported as handled, whatever its id.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK is ignored, so cancelling a capture leaves the answer as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            List<TTComponent> components = TaskExecutionManager.getInstance().getCurrentComponents();
            for (TTComponent component : components) {
                // The request code must equal the section field order index of the component that
                // started the capture. The first match is used and the loop breaks; a code
                // matching no component changes nothing.
                if (component.getSectionField().getOrderIndex() == requestCode) {
                    // Type "I" components are cast to TTImageNew. The static drawn-image bytes are
                    // passed along with the result intent, so a drawing set earlier reaches
                    // ImageService here.
                    if (component.getSectionField().getFieldType().equals("I")) {
                        imageService.setImageAsFieldAnswer(this, (TTImageNew) component, intent, tempImageDrawnOnImageField, getContentResolver());
                        // The photo editor opens on the new answer only when the field allows
                        // editing and its input method is not drawing.
                        if (component.getSectionField().isHasEditPhoto() && !component.getSectionField().isInputMethodWithDraw()) {
                            Intent intentForActivity = EditPhotoModel.Companion.getIntentForActivityEditPhotoView(this,
                                                                                                                component.getAnswer(), component);
                            startActivity(intentForActivity);
                        }
                    } else if (!setMediaOrAddressAsAnswer(this, component, intent)) {
                        contentCaptureFlow(component, intent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets a recorded video, a picked document or a confirmed address as the component's answer;
     * false for other field types. The classic fields screen uses it too.
     */
    public static boolean setMediaOrAddressAsAnswer(Activity activity, TTComponent component, Intent intent) {
        if (component.getSectionField().getFieldType().equals("VD")) {
            // The video component receives its answer through the compress action rather than
            // directly, using the activity's content resolver to read the recorded video.
            new ActionCompressVideoAndSetItAsComponentAnswer(activity, (TTVideoRecorder) component, intent, activity.getContentResolver()).execute();
        } else if (component.getSectionField().getFieldType().equals("DC")) {
            DocumentService documentService = new DocumentService(activity);
            // The picked document's URI comes from the intent data and is read through the
            // activity's content resolver.
            documentService.onPickUpDocument(activity.getContentResolver(), intent.getData(), (TTDocument) component);
        } else if (component.getSectionField().getFieldType().equals("R")) {
            ((TTAddress) component).setAddress((UMovAddress) intent
                    .getSerializableExtra("UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD"));
        } else {
            // False tells onActivityResult to treat the result as a barcode or NFC read instead.
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here means audio and full-screen web loading do not continue while the screen
        // is not visible.
        audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
        stopFullScreenWebView();
    }

    private void refresh(Intent intent) {
        // Both services are created again on each refresh, so they are bound to this activity
        // instance before any view is built.
        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getActivity());
        imageService = new ImageService(this);
        // The old web view is detached before setContentView replaces the layout, so its client
        // cannot update views from the previous page.
        stopFullScreenWebView();

        audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
        hasOnlyOneMultimediaURLFieldOpenInAppOnPage = intent.getBooleanExtra(ID_EXTRA_HAS_ONLY_ONE_MULTIMEDIA_URL_FIELD_OPEN_IN_APP_ON_PAGE, false);
        mustOpenMultimediaURLFieldAsStaticHtml = intent.getBooleanExtra(ID_EXTRA_MUST_OPEN_MULTIMEDIA_URL_FIELD_AS_STATIC_HTML, false);
        hasPreviousPage = intent.getBooleanExtra(ID_EXTRA_HAS_PREVIOUS_PAGE, false);
        hasNextPage = intent.getBooleanExtra(ID_EXTRA_HAS_NEXT_PAGE, false);
        hasPreviousItem = intent.getBooleanExtra(ID_EXTRA_HAS_PREVIOUS_ITEM, false);
        hasNextItem = intent.getBooleanExtra(ID_EXTRA_HAS_NEXT_ITEM, false);
        currentPage = intent.getIntExtra(ID_EXTRA_CURRENT_PAGE, 0);
        mustBackToSectionsAndConference = intent.getBooleanExtra(ID_EXTRA_MUST_BACK_TO_SECTIONS_AND_CONFERENCE, false);
        // Both lookups require a current section and activity task in TaskExecutionManager before
        // the layout is chosen.
        isConsultationSection = TaskExecutionManager.getInstance().getCurrentSection().isConsultationSection();
        isConsultationActivity = TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation();
        audioComponentsToBeStopped = new ArrayList<>();
        mediaComponents = new ArrayList<>();
        // Must run before the findViewById calls below, which search the layout it sets. A view
        // the chosen layout lacks comes back null, which is why the progress bar lookup is
        // checked.
        setUpContentView();

        webViewFullScreen = (WebView) findViewById(R.id.webViewFullScreen);
        loadingUrlTextView = (TextView) findViewById(R.id.loadingUrlTextView);
        downloadingUrlProgressBar = (ProgressBar) findViewById(R.id.downloadingUrlProgressBar);
        if (downloadingUrlProgressBar != null) {
            // SRC_IN keeps the spinner's shape and alpha but replaces its color with the theme's
            // components primary color.
            downloadingUrlProgressBar.getIndeterminateDrawable().setColorFilter(getCustomThemeService().getCustomTheme().getComponentsPrimaryColor(),
                    PorterDuff.Mode.SRC_IN);
        }
        multimediaImageViewFullScreen = (ImageView) findViewById(R.id.multimediaImageViewFullScreen);
        multimediaImageProgressBarFullScreen = (ProgressBar) findViewById(R.id.multimediaImageProgressBarFullScreen);
        multimediaImageRetryFullScreen = (ImageView) findViewById(R.id.multimediaImageRetryFullScreen);
        fieldsContainer = (LinearLayout) findViewById(R.id.fieldsContainer);
        activityFieldsBottomBar = (LinearLayout) findViewById(R.id.activityFieldsBottomBar);
        saveButton = (TextView) findViewById(R.id.activityFieldsMDSaveButton);
        consultationDoneButton = (TextView) findViewById(R.id.activityFieldsMDConsultationDoneButton);
        trashCanButton = (ImageView) findViewById(R.id.activityFieldsMDTrashCanButton);
        nextPageButton = (TextView) findViewById(R.id.activityFieldsMDNextPageButton);
        previousPageButton = (TextView) findViewById(R.id.activityFieldsMDPreviousPageButton);

        // Order matters: the back action must exist before setUpFieldsComponents gives it the
        // media components, and the header and fields read views located just above.
        setUpBackAction();
        setUpBottomBarButtons();
        setUpItemHeader();
        setUpFieldsComponents();
    }

    private void setUpContentView() {
        if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
            // Full-screen mode assumes the page has at least one component and uses only the
            // first.
            TTComponent singleComponent = TaskExecutionManager.getInstance().getCurrentComponents().get(0);
            // The WebView layout is used only when the toggle allows full-screen URLs and the
            // component is not a multimedia image. Every other full-screen case gets the image
            // layout.
            if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !singleComponent.isMultimediaImage()) {
                setContentView(R.layout.activity_fields_webview_full_screen);
            } else {
                setContentView(R.layout.activity_fields_image_full_screen);
            }
        } else {
            setContentView(R.layout.activity_fields_md);
        }
    }

    private boolean mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() {
        // Full-screen URL display needs both the intent flag and the feature toggle not disabling
        // it. With the toggle set, this returns false even when the flag is true.
        return hasOnlyOneMultimediaURLFieldOpenInAppOnPage
                && !featureToggleService.getFeatureToggle().isDisableMultimediaUrlSectionFieldAsFullScreenMode();
    }

    private void setUpBackAction() {
        actionActivityFieldsBack = new ActionActivityFieldsBackMD(getActivity(), !hasPreviousPage, isConsultationSection, isConsultationActivity,
                currentPage);
        actionActivityFieldsBack.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
        setActionBarBackButton(new HeaderService(this).getTitleForMaterialItemsAndFieldsScreen(), actionActivityFieldsBack);
    }

    private void setUpBottomBarButtons() {
        // The bar is hidden only for a full-screen URL page with no previous or next page. In that
        // case none of the button setup methods run.
        if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !hasPreviousPage && !hasNextPage) {
            activityFieldsBottomBar.setVisibility(View.GONE);
        } else {
            activityFieldsBottomBar.setVisibility(View.VISIBLE);
            setUpNextAndPreviousPageButtons();
            setUpSaveButton();
            setUpTrashCanButton();
        }
    }

    private void setUpNextAndPreviousPageButtons() {
        // An intermediate page shows Next and hides the consultation OK button. The last page
        // hides Next and shows OK only for consultation sections.
        if (hasNextPage) {
            consultationDoneButton.setVisibility(View.GONE);

            nextPageButton.setVisibility(View.VISIBLE);
            nextPageButton.setText(LanguageService.getValue(this, "activity.fields.next"));
        } else {
            consultationDoneButton.setVisibility(isConsultationSection ? View.VISIBLE : View.GONE);
            consultationDoneButton.setText(LanguageService.getValue(this, "general.ok"));

            nextPageButton.setVisibility(View.GONE);
        }
        // Previous depends only on hasPreviousPage, so it can show together with either Next or
        // OK.
        previousPageButton.setVisibility(hasPreviousPage ? View.VISIBLE : View.GONE);
    }

    private void setUpSaveButton() {
        // Save appears only on the last page of a non-consultation section. For example,
        // hasNextPage false and isConsultationSection false shows it; any next page hides it.
        boolean mustShowSaveButton = !hasNextPage && !isConsultationSection;
        if (mustShowSaveButton) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText(LanguageService.getValue(this, "activity.fields.save"));
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    private void setUpTrashCanButton() {
        // FieldService decides from the current task state whether edited fields can be cleared,
        // and the feature toggle can still hide the icon.
        if (new FieldService(this).mustShowButtonToClearEditedFields(TaskExecutionManager.getInstance())
                && !featureToggleService.getFeatureToggle().isHideTrashIconFromFieldsScreen()) {
            trashCanButton.setVisibility(View.VISIBLE);
        } else {
            trashCanButton.setVisibility(View.GONE);
        }
    }

    /**
     * UMovReader components take the raw value through putValueFromExternalSource and skip
     * expressions. Other components get the value as their answer, after which the after-read
     * validation expressions for that field run.
     */
    private void contentCaptureFlow(TTComponent component, Intent intent) {
        try {
            String contentResponse = getValueFromIntent(component, intent);

            if (component instanceof UMovReader) {
                UMovReader reader = (UMovReader) component;
                reader.putValueFromExternalSource(contentResponse);
            } else {
                // Saved so that a rejecting expression flow can restore the earlier answer.
                String previousValue = component.getAnswer();
                component.setAnswer(contentResponse);
                // Expressions run after setAnswer so they evaluate the value just read, not the
                // old one.
                ExpressionsFlow expressionsFlow = ExpressionsController.getInstance(getActivity()).executeAfterReadBarCodeValidationExpressions(
                        component.getSectionField().getId(), TaskExecutionManager.getInstance());

                // Flow 3 rejects the read value, flow 2 only shows the message
                if (expressionsFlow.getFlow() == 3) {
                    component.setAnswer(previousValue);
                }

                if (expressionsFlow.getFlow() == 3
                        || expressionsFlow.getFlow() == 2) {
                    if (expressionsFlow.isShowMessageAsToast()) {
                        showAsToastMessage(expressionsFlow.getMessage());
                    } else {
                        // Shown as a simple dialog with an empty title, used when the flow does
                        // not ask for a toast.
                        MaterialDesignShowMessageService.getInstance(getActivity()).showSimpleMessage("", expressionsFlow.getMessage(), null, false,
                                                                                                            null);
                    }
                }
            }
        } catch (FieldManipulationException e) {
            e.printStackTrace();
        }
    }

    private void showAsToastMessage(String message) {
        // A long toast. Where the toast still has a view, its first child's text size is set from
        // the font_size dimension before showing.
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        // Text toasts of Android 11 and later have no view.
        if (toast.getView() != null) {
            ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(getResources().getDimension(R.dimen.font_size));
        }
        toast.show();
    }

    private String getValueFromIntent(TTComponent component, Intent intent) throws FieldManipulationException {
        String contentResponse;

        // Input method 4 reads the value collected by NFC
        if (component.getSectionField().getInputMethod() == 4) {
            // getActivity is cast to ActivityFieldsMD to reach the application object holding the
            // NFC value.
            UMovApplication app = ((ActivityFieldsMD) getActivity()).getUMovApplication();
            // Validation runs before the value is read and cleared. When it throws, the method
            // exits before setNFCCollectedValue(null).
            validateCollectedValueForNumericType(component, app.getNFCCollectedValue());
            contentResponse = app.getNFCCollectedValue();
            // Cleared after a successful read so a later result cannot reuse the same NFC value.
            app.setNFCCollectedValue(null);
        } else {
            contentResponse = getBarcodeResponse(component, intent);
        }
        return contentResponse;
    }

    /**
     * Reader precedence is: the Scandit toggle first, then QRDroid for QR-only fields, then
     * Solvilio, and otherwise the generic SCAN_RESULT extra. Each extra key must match what the
     * chosen reader returns.
     */
    private String getBarcodeResponse(TTComponent component, Intent intent) {
        // Each branch reads a different string extra and strips unprintable characters while
        // keeping enter, tab and return. SearchUtils then receives the cleaned text with this
        // activity as context.
        String scanditResponse;
        if (featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
            scanditResponse = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent
                    .getStringExtra("scanditResult"));
        } else if (component.getSectionField().inputMethodWithOnlyQRCode()
                && featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
            scanditResponse = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent
                    .getStringExtra("la.droid.qr.result"));
        } else if (featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader()) {
            scanditResponse = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent
                    .getStringExtra("solvilioResult"));
        } else {
            scanditResponse = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(intent.getStringExtra("SCAN_RESULT"));
        }
        return SearchUtils.addZeroInAnswerWhenContainsZeroInStartBarcodeRead(this, scanditResponse);
    }

    /**
     * Static, so other screens can set the drawing before the image result is delivered here;
     * onNewIntent resets it to null.
     */
    public static void setTempImageDrawnOnImageField(byte[] tempImageDrawnOnImageField) {
        ActivityFieldsMD.tempImageDrawnOnImageField = tempImageDrawnOnImageField;
    }

    /**
     * Only type "N" is checked. For example, "12.5" passes. "12a" makes Double.valueOf throw
     * NumberFormatException, which is logged and rethrown as FieldManipulationException(0).
     * Double.valueOf also accepts forms such as "1e3" and "NaN".
     */
    private void validateCollectedValueForNumericType(TTComponent component, String collectedValue) throws FieldManipulationException {
        boolean isNumericType = component.getSectionField().getFieldType().equals("N");
        if (isNumericType) {
            try {
                Double.valueOf(collectedValue);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                Log.e("uMov", "Value is not a number");
                throw new FieldManipulationException(0);
            }
        }
    }

    /**
     * Cancels the current item in the current section. The back-to-sections flag and the media
     * components go with it, so the action can act on the page's media.
     */
    public void onTrashCanButton(View view) {
        ActionCancelItem actionAfterConfirm = new ActionCancelItem(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem(),
                2, TaskExecutionManager.getInstance().getCurrentSection());
        actionAfterConfirm.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
        actionAfterConfirm.setMediaComponents(mediaComponents);
        actionAfterConfirm.execute();
    }

    public void onSaveButton(View view) {
        // Saves the current page, forwarding the back-to-sections flag so the action can return to
        // the sections screen when asked.
        ActionActivityFieldsSave saveAction = new ActionActivityFieldsSave(getActivity(), currentPage, true);
        saveAction.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
        saveAction.execute();
    }

    public void onConsultationDoneButton(View view) {
        // Only the current item is passed; consultation pages have no save, so this marks the
        // consultation finished.
        new ActionActivityFieldsConsultationDone(this.getActivity(), TaskExecutionManager.getInstance().getCurrentItem()).execute();
    }

    public void onPreviousPageButton(View view) {
        // Receives the current page and the media components, as the back action does.
        ActionActivityFieldsBackToPreviousPage actionActivityFieldsBackToPreviousPage = new ActionActivityFieldsBackToPreviousPage(this.getActivity(),
                currentPage);
        actionActivityFieldsBackToPreviousPage.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
        actionActivityFieldsBackToPreviousPage.setMediaComponents(mediaComponents);
        actionActivityFieldsBackToPreviousPage.execute();
    }

    public void onNextPageButton(View view) {
        // The manual page feed flag is set on the shared FieldsPagesManager before the next-page
        // action runs, so that action can tell a button press happened.
        FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);
        ActionActivityFieldsNextPage saveAction = new ActionActivityFieldsNextPage(getActivity(), currentPage, true);
        saveAction.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
        saveAction.execute();
    }

    public ActionActivityFieldsChangeItem getActionGoToPreviousItem() {
        // Direction -1 moves to the previous item and 1 to the next. The last flag is
        // !hasNextPage. The returned action is set as a View.OnClickListener on the header arrows.
        return new ActionActivityFieldsChangeItem(this.getActivity(), currentPage, -1, isConsultationSection, !hasNextPage);
    }

    public ActionActivityFieldsChangeItem getActionGoToNextItem() {
        return new ActionActivityFieldsChangeItem(this.getActivity(), currentPage, 1, isConsultationSection, !hasNextPage);
    }

    /**
     * Called by setUpFieldsComponents when the page holds an audio component, keeping the screen
     * in portrait while it is shown.
     */
    public void lockPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockViewOrientation() {
        // UNSPECIFIED lets the system choose the orientation again, undoing a lock left by an
        // earlier page with audio.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int componentOrderIndex) {
        List<TTComponent> components = TaskExecutionManager.getInstance().getCurrentComponents();
        for (TTComponent component : components) {
            if (component.getSectionField().getOrderIndex() == componentOrderIndex) {
                return component.getComponentRunnableToExecuteAfterAllowAndroidPermission();
            }
        }

        return null;
    }

    private void setUpFieldsComponents() {
        if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
            // Same first-component assumption as setUpContentView. The two methods use the same
            // condition, so the view loaded here exists in the layout chosen there.
            TTComponent singleComponent = TaskExecutionManager.getInstance().getCurrentComponents().get(0);
            if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !singleComponent.isMultimediaImage()) {
                String textAndUrl = singleComponent.getAnswer();
                // Configures the full-screen view with FullScreenWebViewClient, which handles the
                // loading indicators and link taps.
                new UMovUtils(this).addSettingsOnWebView(webViewFullScreen, new FullScreenWebViewClient(), new WebChromeClient());
                if (mustOpenMultimediaURLFieldAsStaticHtml) {
                    // A null base URL loads the answer as inline HTML in UTF-8.
                    webViewFullScreen.loadDataWithBaseURL(null, textAndUrl, "text/html", "UTF-8", null);
                } else {
                    webViewFullScreen.loadUrl(textAndUrl);
                }
            } else if (singleComponent.isMultimediaImage()) {
                initViewFromMultimediaImageFullScreenMode(singleComponent);
            }
        } else {
            LinearLayout componentLayout = (LinearLayout) findViewById(R.id.activity_fields_components);
            // Clears views from any earlier page before the components are added in list order.
            componentLayout.removeAllViews();
            View requestFocusComponentView;
            boolean containsAudioComponent = false;
            boolean requestedFocus = false;
            Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
            for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
                View componentView;
                if (component.mustShow()) {
                    boolean requestFocus = false;
                    // Focus goes only to the first shown component that passes
                    // mustRequestFocusForComponent. For example, with a hidden "T", a shown
                    // non-editable field and a shown editable "N", only the "N" gets focus.
                    if (currentSection.isFocusOnFirstEditableField() && !requestedFocus) {
                        requestFocus = mustRequestFocusForComponent(component);
                        requestedFocus = requestFocus;
                    }

                    componentView = component.createView(this.getActivity(), requestFocus);
                } else {
                    // Hidden components still get a view, built without focus and set GONE, so
                    // every component has a view in the container.
                    componentView = component.createView(this.getActivity(), false);
                    componentView.setVisibility(View.GONE);
                }
                componentLayout.addView(componentView);
                // Media components are collected whether shown or hidden. Those of type "AR" also
                // go to the audio stop list and trigger the portrait lock.
                if (component.isMediaType()) {
                    mediaComponents.add(component);
                    if (component.getSectionField().getFieldType().equals("AR")) {
                        audioComponentsToBeStopped.add(component);
                        containsAudioComponent = true;
                    }
                }
            }
            actionActivityFieldsBack.setMediaComponents(mediaComponents);
            if (containsAudioComponent) {
                this.lockPortraitOrientation();
            } else {
                this.unlockViewOrientation();
            }

            // With focus on the first field turned off, a dummy focusable view takes focus instead
            // of the first field.
            if (!currentSection.isFocusOnFirstEditableField()) {
                View dummyFocusableSpace = fieldsContainer.findViewById(R.id.activity_fields_dummy_focusable_space);
                requestFocusComponentView = dummyFocusableSpace;
                requestFocusComponentView.requestFocus();
            }
        }
    }

    private void stopFullScreenWebView() {
        if (webViewFullScreen != null) {
            // Clients are removed before the field is cleared, so no callback runs later against a
            // null webViewFullScreen.
            webViewFullScreen.setWebViewClient(null);
            webViewFullScreen.setWebChromeClient(null);
            webViewFullScreen.stopLoading();
            webViewFullScreen = null;
        }
    }

    /**
     * Inner class that uses the activity's fields, so it shows the progress bar and text from the
     * full-screen layout.
     */
    private class FullScreenWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For static HTML, returning false lets the WebView load the link itself. Otherwise
            // the URL is loaded into the same view and reported as handled.
            if (mustOpenMultimediaURLFieldAsStaticHtml) {
                return false;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            // While loading, the page is hidden and a black loading message with a spinner is
            // shown in its place.
            webViewFullScreen.setVisibility(View.GONE);
            downloadingUrlProgressBar.setVisibility(View.VISIBLE);
            loadingUrlTextView.setVisibility(View.VISIBLE);
            loadingUrlTextView.setText(view.getResources().getString(R.string.loadingUrlTTMultimediaWeb));
            loadingUrlTextView.setTextColor(view.getResources().getColor(R.color.black_1));
            super.onPageStarted(view, url, facIcon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Loading views are hidden and the page is shown again, the same steps as
            // onReceivedError.
            downloadingUrlProgressBar.setVisibility(View.GONE);
            loadingUrlTextView.setVisibility(View.GONE);
            webViewFullScreen.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            downloadingUrlProgressBar.setVisibility(View.GONE);
            loadingUrlTextView.setVisibility(View.GONE);
            webViewFullScreen.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * The answer is both the download URL and the source of the media id. The listener and both
     * full-screen image views share these values through the final locals captured below.
     */
    private void initViewFromMultimediaImageFullScreenMode(TTComponent multimediaComponent) {
        final MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.getActivity());

        final String id = multimediaLinksService.extractMultimediaIdFromUrl(multimediaComponent.getAnswer());
        final String url = multimediaComponent.getAnswer();

        final ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        final TTComponent component = multimediaComponent;
        final ImageLoaderListener listener = new ImageLoaderListener() {

            @Override
            public void onLoadStarted() {
                multimediaImageViewFullScreen.setOnClickListener(null);
                multimediaImageProgressBarFullScreen.setVisibility(View.VISIBLE);
                multimediaImageRetryFullScreen.setVisibility(View.GONE);
                if (activityTask.isShowShareDataOfDataCheckingButton()) {
                    multimediaImageViewFullScreen.setOnLongClickListener(null);
                }
            }

            @Override
            public void onLoadSuccess() {
                multimediaImageViewFullScreen.setVisibility(View.VISIBLE);
                multimediaImageViewFullScreen.setOnClickListener(onClickInMultimediaImageFullScreen(component, multimediaLinksService, id, url,
                        activityTask, this));
                multimediaImageProgressBarFullScreen.setVisibility(View.GONE);
                multimediaImageRetryFullScreen.setVisibility(View.GONE);
                if (activityTask.isShowShareDataOfDataCheckingButton()) {
                    multimediaImageViewFullScreen.setOnLongClickListener(onLongClickInMultimediaImageFullScreen(multimediaLinksService, id, url,
                            activityTask, this));
                }
            }

            @Override
            public void onLoadError() {
                multimediaImageViewFullScreen.setOnClickListener(null);
                multimediaImageProgressBarFullScreen.setVisibility(View.GONE);
                multimediaImageRetryFullScreen.setVisibility(View.VISIBLE);
                if (activityTask.isShowShareDataOfDataCheckingButton()) {
                    multimediaImageViewFullScreen.setOnLongClickListener(null);
                }
            }
        };

        // The image and retry views share the same click and long-click factories, whose listeners
        // branch on which view they get.
        multimediaImageViewFullScreen.setOnClickListener(onClickInMultimediaImageFullScreen(component, multimediaLinksService, id, url, activityTask,
                listener));
        multimediaImageViewFullScreen.setOnLongClickListener(onLongClickInMultimediaImageFullScreen(multimediaLinksService, id, url, activityTask,
                listener));
        multimediaImageRetryFullScreen.setOnClickListener(onClickInMultimediaImageFullScreen(component, multimediaLinksService, id, url, activityTask,
                listener));
        multimediaImageRetryFullScreen.setOnLongClickListener(onLongClickInMultimediaImageFullScreen(multimediaLinksService, id, url, activityTask,
                listener));
        // Starts the first download; retries call the same method.
        doImageDownload(multimediaLinksService, url, listener, activityTask);
    }

    private View.OnLongClickListener onLongClickInMultimediaImageFullScreen(final MultimediaLinksService multimediaLinksService, final String id,
            final String url, final ActivityTask activityTask, final ImageLoaderListener listener) {
        // Long press on the image shares the file found by id; on the retry view it downloads
        // again. Returning true consumes the press, so no click follows.
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (view == multimediaImageViewFullScreen) {
                    ActionGetAndShareMultimediaImage actionGetAndShareMultimediaImage = new ActionGetAndShareMultimediaImage(getActivity(),
                                                                                                multimediaLinksService.getFile(id, true), id);
                    actionGetAndShareMultimediaImage.execute();
                } else if (view == multimediaImageRetryFullScreen) {
                    doImageDownload(multimediaLinksService, url, listener, activityTask);
                }
                return true;
            }
        };
    }

    private View.OnClickListener onClickInMultimediaImageFullScreen(final TTComponent component, final MultimediaLinksService multimediaLinksService,
            final String id, final String url, final ActivityTask activityTask, final ImageLoaderListener listener) {
        // Tap on the image opens the media with the field's subtype; tap on the retry view
        // downloads again.
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == multimediaImageViewFullScreen) {
                    new ActionShowMedia(ActivityFieldsMD.this.getActivity(), id, url, component.getSectionField().getSubType()).execute();
                } else if (view == multimediaImageRetryFullScreen) {
                    doImageDownload(multimediaLinksService, url, listener, activityTask);
                }
            }
        };
    }

    private void doImageDownload(MultimediaLinksService multimediaLinksService, final String url, final ImageLoaderListener listener,
            final ActivityTask activityTask) {
        multimediaLinksService.setImageByUrlOrDefaultImage(null, url, multimediaImageViewFullScreen, true, listener, 0, 0, 0,
                createPicassoCallback(multimediaImageProgressBarFullScreen, multimediaImageViewFullScreen, multimediaImageRetryFullScreen, null,
                                            activityTask));
    }

    /**
     * Setup runs when the callback is created, before the download: tapping is cleared, the
     * spinner is shown and tinted, and retry is hidden. With the null multimediaImage from
     * doImageDownload, onSuccess sets null listeners.
     */
    private Callback createPicassoCallback(final ProgressBar progressBarKey, final ImageView multimediaImageKey,
            final ImageView multimediaImageRetryKey, final TTMultiMediaImageNew multimediaImage, final ActivityTask activityTask) {

        multimediaImageKey.setOnClickListener(null);
        progressBarKey.setVisibility(View.VISIBLE);
        multimediaImageRetryKey.setVisibility(View.GONE);
        progressBarKey.getIndeterminateDrawable().setColorFilter(new CustomThemeService(getActivity()).getCustomTheme().getComponentsPrimaryColor(),
                PorterDuff.Mode.SRC_IN);
        // The long press on the full-screen image is cleared during loading only when the current
        // task shows the share button.
        if (TaskExecutionManager.getInstance().getCurrentActivityTask().isShowShareDataOfDataCheckingButton()) {
            multimediaImageViewFullScreen.setOnLongClickListener(null);
        }
        return new Callback() {

            // Called when the image loads successfully
            @Override
            public void onSuccess() {
                multimediaImageKey.setOnClickListener(multimediaImage);
                progressBarKey.setVisibility(View.GONE);
                multimediaImageRetryKey.setVisibility(View.GONE);
                if (activityTask.isShowShareDataOfDataCheckingButton()) {
                    multimediaImageKey.setOnLongClickListener(multimediaImage);
                }
            }

            // Called when the image fails to load
            @Override
            public void onError() {
                progressBarKey.setVisibility(View.GONE);
                multimediaImageRetryKey.setVisibility(View.VISIBLE);
                multimediaImageKey.setOnClickListener(null);
                if (activityTask.isShowShareDataOfDataCheckingButton()) {
                    multimediaImageKey.setOnLongClickListener(null);
                }
            }
        };
    }

    private void setUpItemHeader() {
        // Nothing is set up in full-screen mode, since those layouts have no item header.
        if (!hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
            Item item = TaskExecutionManager.getInstance().getCurrentItem();
            if (mustShowItemOnHeader(item)) {
                // The header views are found inside fieldsContainer, so the regular layout must
                // place the header in that container.
                View itemHeader = fieldsContainer;
                TextView itemDescription = (TextView) itemHeader.findViewById(R.id.fields_fragment_item_header_item_description);
                itemDescription.setText(item.getDescription());
                itemDescription.setTextColor(ColorStateList.valueOf(new CustomThemeService(getActivity()).getCustomTheme()
                        .getComponentsPrimaryColor()));
                initGroupAndSubgroupHeader(itemHeader);
                initItemHeaderIcon(itemHeader, item);
                TextView additionalItemInfo = (TextView) itemHeader.findViewById(R.id.additionalItemInfo);
                // TextUtils.isEmpty treats null as empty, so a missing or blank value hides the
                // line.
                if (TextUtils.isEmpty(item.getAdditionalInfo())) {
                    additionalItemInfo.setVisibility(View.GONE);
                } else {
                    additionalItemInfo.setVisibility(View.VISIBLE);
                    additionalItemInfo.setText(item.getAdditionalInfo());
                }
                ImageView priorItem = (ImageView) itemHeader.findViewById(R.id.fields_fragment_prior_item);
                ImageView nextItem = (ImageView) itemHeader.findViewById(R.id.fields_fragment_next_item);
                // Arrows are hidden when the section cannot switch items and when the section was
                // opened from a section field. Otherwise they are hidden only if there is no item
                // on either side.
                if (!TaskExecutionManager.getInstance().getCurrentSection().isCanAlternateItemsOnFieldsScreen()) {
                    hidePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem);
                } else {
                    if (TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType()) {
                        hidePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem);
                    } else if (!disablePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem)) {
                        initPriorItem(priorItem);
                        initNextItem(nextItem);
                    }
                }

            } else {
                fieldsContainer.findViewById(R.id.fields_fragment_item_header).setVisibility(View.GONE);
            }
        }
    }

    private boolean mustShowItemOnHeader(Item item) {
        // The header is shown for every item except the default item id from system parameters.
        return item.getId() != systemParametersService.getSystemParameters().getDefaultItemId()
                && !hasOnlyOneMultimediaURLFieldOpenInAppOnPage;
    }

    private void hidePriorAndNextItemIfHasOnlyOneItem(ImageView priorItem, ImageView nextItem) {
        // Hides both arrows without checking item counts.
        priorItem.setVisibility(View.GONE);
        nextItem.setVisibility(View.GONE);
    }

    private boolean disablePriorAndNextItemIfHasOnlyOneItem(ImageView priorItem, ImageView nextItem) {
        // Example: no previous item but a next item makes both visible and returns false.
        // initPriorItem then dims the prior arrow, while the next arrow gets full alpha and a
        // listener.
        if (!hasPreviousItem && !hasNextItem) {
            priorItem.setVisibility(View.GONE);
            nextItem.setVisibility(View.GONE);
            return true;
        } else {
            priorItem.setVisibility(View.VISIBLE);
            nextItem.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void initPriorItem(ImageView priorItem) {
        if (hasPreviousItem) {
            // Alpha 255 is fully opaque for an active arrow; 126 dims an arrow that has no
            // listener.
            priorItem.setImageAlpha(255);
            priorItem.setOnClickListener(getActionGoToPreviousItem());
        } else {
            priorItem.setImageAlpha(126);
            priorItem.setOnClickListener(null);
        }
    }

    private void initNextItem(ImageView nextItem) {
        if (hasNextItem) {
            nextItem.setImageAlpha(255);
            nextItem.setOnClickListener(getActionGoToNextItem());
        } else {
            nextItem.setImageAlpha(126);
            nextItem.setOnClickListener(null);
        }
    }

    private void initGroupAndSubgroupHeader(View v) {
        boolean isUsingMasterGroupList = TaskExecutionManager.getInstance().isUsingMasterGroupList();
        boolean isUsingGroupList = TaskExecutionManager.getInstance().isUsingGroupList();
        MasterGroup currentMasterGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
        ItemGroup currentGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();
        TextView groupAndSubgroupHeader = (TextView) v.findViewById(R.id.fields_fragment_item_header_group_and_subgroup);
        // The master group counts only while the master group list is in use, and the item group
        // only while the group list is in use. Otherwise null is passed in its place.
        String groupAndSubgroupHeaderText = getGroupAndSubgroupHaderText(isUsingMasterGroupList ? currentMasterGroup : null,
                                                                               isUsingGroupList ? currentGroup : null);

        // Null means neither group applies, so the header line is hidden.
        if (groupAndSubgroupHeaderText == null) {
            groupAndSubgroupHeader.setVisibility(View.GONE);
        } else {
            groupAndSubgroupHeader.setText(groupAndSubgroupHeaderText);
        }
    }

    private void initItemHeaderIcon(View itemHeader, Item item) {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.getActivity());
        String urlImageDefault = new SystemParametersService(this.getActivity()).getSystemParameters().getUrlItemImageDefault();
        ImageView itemIcon = (ImageView) itemHeader.findViewById(R.id.fields_fragment_item_header_item_icon);
        // Loads the item's icon, falling back to the default item image URL from system
        // parameters.
        multimediaLinksService.setImageByUrlOrDefaultImage(urlImageDefault, item.getUrlIconDownload(), itemIcon, false, 0, 0, 0);
    }

    private String getGroupAndSubgroupHaderText(MasterGroup masterGroup, ItemGroup itemGroup) {
        // Example: master "North" with group "Store" gives "North > Store". Only one present gives
        // its description; neither gives null.
        if (masterGroup == null && itemGroup == null) {
            return null;
        } else if (masterGroup == null && itemGroup != null) {
            return itemGroup.getDescription();
        } else if (masterGroup != null && itemGroup == null) {
            return masterGroup.getDescription();
        } else {
            return masterGroup.getDescription() + " > " + itemGroup.getDescription();
        }
    }

    /**
     * A null subtype is replaced by an empty string so isEditableFieldType can call
     * equalsIgnoreCase on it.
     */
    private boolean mustRequestFocusForComponent(TTComponent component) {
        // Only editable fields of the types accepted below take the initial focus
        return component.getSectionField().isEditable()
                && this.isEditableFieldType(component.getSectionField().getFieldType(),
                        component.getSectionField().getSubType() == null ? "" : component.getSectionField().getSubType());
    }

    /**
     * && binds tighter than ||, so "M" qualifies only with subtype "U" in any case, while the
     * other listed types qualify for any subtype. For example, ("M", "u") and ("T", "X") are true,
     * but ("M", "") is false.
     */
    private boolean isEditableFieldType(String fieldType, String subType) {
        return fieldType.equals("B") || fieldType.equals("D")
                || fieldType.equals("L") || fieldType.equals("A")
                || fieldType.equals("N") || fieldType.equals("T")
                || fieldType.equals("M")
                && subType.equalsIgnoreCase("U");
    }
}
