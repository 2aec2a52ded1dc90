/*
 * Drives a search bar that looks up tasks (search type 0) or items (search type 1). The
 * constructor finds the bar's views and loads mobile parameters, feature toggles and services;
 * doConfiguration must then be called to style the field and wire its listeners and buttons.
 * Pressing search or Enter runs doSearch, which trims the text, closes the layout through the
 * hosting activity and starts a task or item search action against the fragment given by the
 * matching setter. A side button, chosen from section and parameter settings, starts a code reader
 * or an NFC wait, and executeAdditionalSearch triggers it from code; open and close show and hide
 * the layout and keyboard.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSearchItemsMD;
import com.cyvavik.umovandroid.action.ActionSearchTasksMD;
import com.cyvavik.umovandroid.action.ActionShowSearchItemsSettings;
import com.cyvavik.umovandroid.action.ActionShowSearchTaskAndLocationFields;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.QRDroidZapper;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ItemsAndTasksSearchManagerMD {

    private Activity activity;
    private View searchLayout;
    private EditText searchValueField;
	/**
	 * Both fragments stay null until setSectionFragment or setTaskFragment is called, and doSearch
	 * hands them to the search actions as they are, so the setter matching searchType should run
	 * before any search.
	 */
	private ItemsFragmentMD itemsFragment;
    private TaskFragmentMD taskFragment;
    /**
     * doSearch searches tasks only for 0 and items only for 1, while onClickSearchSettings treats
     * every value other than 1 as tasks.
     */
    private int searchType = 0;
    private InputMethodManager inputMethodManager;
    private MobileParameters mobileParameters;
    private ImageView clearSearchButton;
    private ImageView additionalSearchButton;
    private ImageView searchSettingsButton;
    private ItemService itemService;
    private CustomThemeService customThemeService;
    private Section section;
    private FeatureToggle featureToggle;

	/**
	 * The activity must be a TTActionBarActivity because doSearch casts it, and searchLayout must
	 * hold all four view ids or doConfiguration dereferences null. Parameters and toggles are read
	 * once here, so later changes to them are not seen by this instance.
	 */
	public ItemsAndTasksSearchManagerMD(Activity activity, View searchLayout, int searchType, Section section) {
        this.activity = activity;
        this.searchType = searchType;
        this.searchLayout = searchLayout;
        this.mobileParameters = new MobileParametersService(this.activity).getMobileParameters();
        this.searchValueField = (EditText) searchLayout.findViewById(R.id.searchValue);
        this.clearSearchButton = (ImageView) searchLayout.findViewById(R.id.clearSearchCriteria);
        this.additionalSearchButton =  (ImageView) searchLayout.findViewById(R.id.additionalSearch);
        this.searchSettingsButton =  (ImageView) searchLayout.findViewById(R.id.searchItemsSettings);
        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.itemService = new ItemService(this.activity);
        this.customThemeService = new CustomThemeService(this.activity);
        this.section = section;
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
	}

	/**
	 * Calling this more than once replaces the click, focus and editor listeners but adds a second
	 * TextWatcher, since addTextChangedListener accumulates watchers.
	 */
	public void doConfiguration() {
		setSearchValueAppearenceAndAction();
		setClearSearchCriteriaAppearenceAndAction();
		setAdditionalSearchAppearanceAndAction();
        setSearchSettingsButton();
	}

    private void setSearchSettingsButton() {
        this.searchSettingsButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_menu_settings"));
        this.searchSettingsButton.setVisibility(View.VISIBLE);
        this.searchSettingsButton.setOnClickListener(onClickSearchSettings());
    }

    /**
     * The branch is chosen at click time from searchType, so the same listener serves both search
     * kinds.
     */
    private View.OnClickListener onClickSearchSettings() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchType == 1) {
                    new ActionShowSearchItemsSettings(activity).execute();
                } else {
                    new ActionShowSearchTaskAndLocationFields(activity).execute();
                }
            }
        };
    }

    private void setSearchValueAppearenceAndAction() {
        searchValueField.setTextColor(ContextCompat.getColor(activity, R.color.gray_1));
        searchValueField.setHintTextColor(ContextCompat.getColor(activity, R.color.transparent_gray));
        searchValueField.setHint(activity.getResources().getString(R.string.search));
        searchValueField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_hint_gray, 0, 0, 0);

        // keyboard type 0 = text, 1 = numeric; any other keeps the layout's input type
        switch (mobileParameters.getKeyboardType()) {
            case 0:
                searchValueField.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                searchValueField.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default: break;
        }

        // open() requests focus on this field, which is what makes the keyboard appear; losing
        // focus does not hide it, close() does that.
        this.searchValueField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        this.searchValueField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may pass a null event, hence the null check before reading the key
                // code; returning true consumes the action so the keyboard does not also handle
                // it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == 66)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        this.searchValueField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the text only on changes, so its state before the first
                // edit comes from the layout.
                if (TextUtils.isEmpty(s.toString()))
                    clearSearchButton.setVisibility(View.GONE);
                else
                    clearSearchButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setClearSearchCriteriaAppearenceAndAction() {
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged above, which hides the clear button
                // again.
                searchValueField.setText("");
            }
        });
    }

    private void setAdditionalSearchAppearanceAndAction() {
        // Zero matches no case in the switch below, so the button then keeps its layout visibility
        // and gets no listener; a section value outside 0 to 5 also leaves it at zero.
        int additionalSearchType = 0;

        // the section's setting maps onto the additional search types used below
        if (this.searchType == 1)
            switch (section.getAdditionalItemsSearch()) {
                case 0: additionalSearchType = mobileParameters.getAdditionalSearchTypeByItems(); break;
                case 1:     additionalSearchType = 1; break;
                case 2:     additionalSearchType = 2; break;
                case 3:     additionalSearchType = 3; break;
                case 4:     additionalSearchType = 5; break;
                case 5:     additionalSearchType = 4; break;
            }
        else
            additionalSearchType = mobileParameters.getAdditionalSearchType();

		// Additional search type and read code type differ only for the combined reader: type 5
		// passes read code 4, while types 1 to 3 pass the same number.
		switch (additionalSearchType) {
		case 1:
            additionalSearchButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("barcode"));
            additionalSearchButton.setVisibility(View.VISIBLE);
            additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(1));
            break;
		case 2:
            additionalSearchButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_qrcode"));
            additionalSearchButton.setVisibility(View.VISIBLE);
            additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(2));
            break;
        case 3:
            additionalSearchButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_datamatrix"));
            additionalSearchButton.setVisibility(View.VISIBLE);
            additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(3));
            break;
        case 5:
            additionalSearchButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_reader_all"));
            additionalSearchButton.setVisibility(View.VISIBLE);
            additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(4));
            break;
        case 4:
            additionalSearchButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_nfc"));
            additionalSearchButton.setVisibility(View.VISIBLE);
            this.additionalSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 0 is used; the result comes back to the activity's
                    // onActivityResult, not to this class.
                    activity.startActivityForResult(new Intent(activity, WaitingNFCActivity.class), 0);
                }
            });
            break;
		}
	}

    /**
     * readCodeType is captured as final so the listener can use it at click time; it matches the
     * icon chosen by the caller, with 2 also being the only code that can fall through to the
     * QRDroid reader.
     */
    private View.OnClickListener onClickAdditionalSearchForReadCode(final int readCodeType) {
        View.OnClickListener onClickForCodeRead = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reader precedence: Scandit first, then Solvilio, then QRDroid (only for code 2),
                // else BarcodeScanner. With both the Scandit and Solvilio toggles on, Scandit wins.
                if (featureToggle.isEnableScanditAsBarcodeReader())
                    new ScanditScanner().read(activity,null, readCodeType);
                else if (featureToggle.isEnableSolvilioAsBarcodeReader())
                    new SolvilioScanner(activity).read(null, readCodeType);
                else if (readCodeType == 2 && featureToggle.isUseQRDroidAppToReadQRCode())
                    new QRDroidZapper(activity, null).readQRCode();
                else
                    new BarcodeScanner(activity).read(readCodeType);
            }
        };
        return onClickForCodeRead;
    }

	/**
	 * requestFocus triggers the focus listener set in setSearchValueAppearenceAndAction, which
	 * shows the soft keyboard.
	 */
	public void open() {
        this.searchLayout.setVisibility(View.VISIBLE);
        this.searchValueField.requestFocus();
	}

	/**
	 * The keyboard is hidden using the field's window token before the layout goes away; flag 0
	 * requests no special hide behaviour.
	 */
	public void close() {
        this.inputMethodManager.hideSoftInputFromWindow(searchValueField.getWindowToken(), 0);
        this.searchLayout.setVisibility(View.GONE);
	}

	/**
	 * Setting the text updates the clear button through the TextWatcher but does not start a
	 * search; doSearch must be called separately.
	 */
	public void setValue(String value) {
        this.searchValueField.setText(value);
	}

	public void setSectionFragment(ItemsFragmentMD itemsFragment) {
        this.itemsFragment = itemsFragment;
	}

    public void setTaskFragment(TaskFragmentMD taskFragment) {
        this.taskFragment = taskFragment;
    }

    /**
     * Text made only of spaces trims to empty, so doSearch returns early and the layout stays
     * open; for example "  abc " is searched as "abc".
     */
    public void doSearch() {
        String value = this.searchValueField.getText().toString().trim();

        if (TextUtils.isEmpty(value)) return;

        ((TTActionBarActivity) this.activity).closeMaterialDesignSearchLayout();

        // search type 0 = tasks, 1 = items
        switch (this.searchType) {
            case 0:
                // Tasks store the trimmed value through a static setter, while items store the
                // query's search keywords on the singleton, so the remembered item text comes from
                // createItemQueryForSearch and may differ from what was typed.
                TaskExecutionManager.setValueToFindOnTasksSearch(value);
                ActionSearchTasksMD action = new ActionSearchTasksMD(this.activity, this.taskFragment, value);
                action.execute();
                break;
            case 1:
                ItemQuery query = this.itemService.createItemQueryForSearch(value);
                TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(query.getSearchKeywords());
                new ActionSearchItemsMD(this.activity, this.itemsFragment, query).execute();
                break;
        }
    }

    /**
     * This runs whatever listener setAdditionalSearchAppearanceAndAction attached; when no
     * additional search type matched, no listener is set and nothing starts.
     */
    public void executeAdditionalSearch() {
        additionalSearchButton.performClick();
    }
}
