/*
 * Applies a keyboard layout type to one of the search views through MobileParametersService. When
 * an EditText is given, it also updates that field's input type to match. The input type is set in
 * a runnable posted to the EditText, using the TASKS or ITEMS search input type from the same
 * service instance that just stored the layout.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.widget.EditText;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.type.KeyboardLayoutType;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;

public class ActionKeyboardLayout extends ActionBehavior {

    private static final long serialVersionUID = -83289676987747294L;

    private KeyboardViewToConfigure keyboardViewToConfigure;

    private KeyboardLayoutType keyboardLayoutType;

    private EditText editText;

    public ActionKeyboardLayout(Activity activity, KeyboardViewToConfigure keyboardViewToConfigure,KeyboardLayoutType keyboardLayoutType) {
        // Without an EditText, only the stored layout is configured and no field is touched.
        this(activity, keyboardViewToConfigure, keyboardLayoutType, null);
    }

    public ActionKeyboardLayout(Activity activity, KeyboardViewToConfigure keyboardViewToConfigure, KeyboardLayoutType keyboardLayoutType, EditText editText) {
        super(activity, false);

        this.keyboardViewToConfigure = keyboardViewToConfigure;
        this.keyboardLayoutType = keyboardLayoutType;
        this.editText = editText;
    }

    @Override
    public void run() {
        final MobileParametersService mobileParametersService = new MobileParametersService(getActivity());
        mobileParametersService.configureKeyboardLayout(this.keyboardViewToConfigure, this.keyboardLayoutType);
        if(editText != null){
            // Posting to the view's queue keeps setInputType on the UI thread and runs it after
            // configureKeyboardLayout has returned.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    if(KeyboardViewToConfigure.TASKS.equals(keyboardViewToConfigure)) {
                        editText.setInputType(mobileParametersService.getTasksSearchInputType());
                    } else if(KeyboardViewToConfigure.ITEMS.equals(keyboardViewToConfigure)) {
                        editText.setInputType(mobileParametersService.getItemsSearchInputType());
                    }
                }
            });
        }
    }
}
