/*
 * Keeps the EditText used as an action-bar search input together with an
 * ActionBarSearchExpandListener that runs searches and names the keyboard view to configure.
 * doSearch writes text into the field, reads it back, and passes it with the listener's advanced
 * options to the listener's doSearch. showPopupMenuKeyboardType offers alphanumeric and numeric
 * layouts, which are applied through ActionKeyboardLayout. Both paths use the listener without a
 * null check, so setActionBarSearchExpandListener must be called before either of them.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionKeyboardLayout;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.KeyboardLayoutType;

public class SearchBar {

	private Activity activity;

	private int actionBarSearchMenuItemId;

	private EditText inputField;

	private ActionBarSearchExpandListener actionBarSearchExpandListener;

	private String valueToSearchFromOnResult;

	public SearchBar(Activity activity) {
		super();
		if (activity == null) {
			throw new IllegalArgumentException("actionBarActivity cannot be null");
		}
		this.activity = activity;
	}

	public EditText getInputField() {
		return inputField;
	}

	/**
	 * Registers the new field for the activity's context menu; passing null just clears the field
	 * and registers nothing.
	 */
	public void setInputField(EditText inputField) {
		this.inputField = inputField;

		if (this.inputField != null) {
			this.getActivity().registerForContextMenu(this.inputField);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public ActionBarSearchExpandListener getActionBarSearchExpandListener() {
		return actionBarSearchExpandListener;
	}

	public void setActionBarSearchExpandListener(ActionBarSearchExpandListener actionBarSearchExpandListener, int actionBarSearchMenuItemId) {
		this.actionBarSearchExpandListener = actionBarSearchExpandListener;
		this.actionBarSearchMenuItemId = actionBarSearchMenuItemId;
	}

	public int getActionBarSearchMenuItemId() {
		return actionBarSearchMenuItemId;
	}

	public void setTextToSearch(String textToSearch) {
		if (this.getInputField() != null) {
			this.getInputField().setText(textToSearch);
		}
	}

	public String getTextToSearch() {
		return this.getInputField() == null ? "" : this.getInputField().getText().toString();
	}

	/**
	 * The field is made focusable first, because Android ignores a focus request on a view that is
	 * not focusable.
	 */
	public void requestFocus() {

		if (this.getInputField() != null) {
			this.getInputField().setFocusable(true);
			this.getInputField().setFocusableInTouchMode(true);
			this.getInputField().requestFocus();
		}
	}

	public void showPopupMenuKeyboardType(final Activity activity) {
		PopupMenu popupMenu = new PopupMenu(activity, getInputField());

		popupMenu.inflate(R.menu.menu_keyboard_type);

		// A field tagged "canChangeKeyboardLayout" (case ignored) has the inflated items replaced
		// by two localized entries with ids 0 and 1, which the click handler maps to layouts.
		if (canChangeKeyboardLayout(getInputField())) {
			popupMenu.getMenu().clear();
			popupMenu.getMenu().add(0, 0, 0, LanguageService.getValue(this.getActivity(), "keyboard.layout.alpha"));
			popupMenu.getMenu().add(0, 1, 1, LanguageService.getValue(this.getActivity(), "keyboard.layout.numeric"));			
		}

		createOnMenuItemClick(popupMenu);

		popupMenu.show();
	} 

	private void createOnMenuItemClick(PopupMenu popupMenu) {
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Returning false leaves the click unhandled when no field is set; any id other
				// than 0 or 1 does nothing but still reports the click as handled.
				if (getInputField() == null) {
					return false;
				}

				switch (item.getItemId()) {
				case 0:

					new ActionKeyboardLayout(getActivity(), getActionBarSearchExpandListener().getKeyboardViewToConfigure(), KeyboardLayoutType.ALPHANUMERIC, getInputField()).executeSafety();
					break;
				case 1:					
					new ActionKeyboardLayout(getActivity(), getActionBarSearchExpandListener().getKeyboardViewToConfigure(), KeyboardLayoutType.NUMERIC, getInputField()).executeSafety();
					break;
				}

				return true;
			}
		});
	}

	private boolean canChangeKeyboardLayout(View view) {
		return view != null && view.getTag() != null && view.getTag().toString().equalsIgnoreCase("canChangeKeyboardLayout");
	}

	/**
	 * The text is read back from the field, so with no field set the listener receives "" instead
	 * of textToSearch.
	 */
	public void doSearch(String textToSearch) {
		this.setTextToSearch(textToSearch);
		this.getActionBarSearchExpandListener().doSearch(this.getTextToSearch(), this.getActionBarSearchExpandListener().getAdvancedOptions());
	}

	/**
	 * A stored value of "A12" gives true, while null and "" both give false.
	 */
	public boolean mustExecuteSearchOnMenuItemActionExpand() {
		return !TextUtils.isEmpty(this.valueToSearchFromOnResult);
	}

	public String getValueToSearchFromOnResult() {
		return valueToSearchFromOnResult;
	}

	public void setValueToSearchFromOnResult(String valueToSearchFromOnResult) {
		this.valueToSearchFromOnResult = valueToSearchFromOnResult;
	}

}
