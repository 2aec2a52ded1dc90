/*
 * Extends the text box into a field that collects several values, typed or supplied from outside,
 * into a list shown as deletable rows. Each value passes through putValue, which validates it,
 * appends it to answerValues and adds a matching row to valuesContainer, then clears the input.
 * Rows are removed by position, so the list and the container's children must stay in the same
 * order. The answer is that list serialized with Gson; setAnswer only fills the list, and rows for
 * it appear when createView runs putAnswersOnUI.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FieldValidatorService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UMovReader extends TTTextBoxNew implements View.OnClickListener, View.OnKeyListener {

    /**
     * Entry i matches child i of valuesContainer; removeValueFromMemory relies on that index
     * pairing.
     */
    private ArrayList<String> answerValues = new ArrayList<String>();

    private LinearLayout valuesContainer;

    private LayoutInflater layoutInflater;

    private FieldValidatorService fieldValidatorService;

    private Context context;

    protected UMovReader(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.umov_reader, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean setAutoFocus) {
        View component = super.createView(activity, setAutoFocus);
        valuesContainer = (LinearLayout) component.findViewById(R.id.uMovReaderValuesContainer);
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fieldValidatorService = new FieldValidatorService(activity);
        this.context = activity;
        // The confirm button comes from the superclass layout; clicks reach onClick under
        // uMovReaderConfirmValue.
        readerConfirmButton.setOnClickListener(this);
        configureEditText();
        // Rebuilds rows from values loaded by setAnswer before the view existed; values set after
        // this call only reach the list.
        putAnswersOnUI();
        return component;
    }

    private void configureEditText() {
        editText.setSingleLine(true);
        editText.setOnKeyListener(this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both down and up, but the value is added only on down, so one key
        // press adds one value.
        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                putValue();
            }
            return true;
        }
        return false;
    }

    public void putValueFromExternalSource(String value) {
        // Empty or over-long input is never put in the box; it is discarded by clearing the editor
        // instead.
        if ((!TextUtils.isEmpty(value) && value.length() <= this.getTextBoxMaxLenght())) {
            editText.setText(value);
            putValue();
        } else {
            clearAndSetFocusOnEditText();
        }
    }

    private void putValue() {
        String valueToAdd = editText.getText().toString();
        // Blank input adds nothing but still falls through to clear the editor and refocus it.
        if (!TextUtils.isEmpty(valueToAdd)) {
            DataResult<Object> result = fieldValidatorService.validateReaderFieldOrTextFieldValue(this, valueToAdd, true);
            if (result.isOk()) {
                putValueOnMemory(valueToAdd);
                putValueOnUI(valueToAdd);
            } else {
                // A value that fails validation is not added, and the clear below discards the
                // typed text.
                showToastValidationMessage(result.getMessage());
            }
        }
        clearAndSetFocusOnEditText();
    }

    private void showToastValidationMessage(final String validateMessage) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, validateMessage, Toast.LENGTH_SHORT);
                // Relies on the toast's default view, when it has one, being a LinearLayout whose
                // first child is the text. Text toasts of Android 11 and later have no view.
                if (toast.getView() != null) {
                    TextView toastText = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    toastText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size));
                }
                toast.show();
            }
        });

    }

    private void putValueOnMemory(String valueToAdd) {
        this.answerValues.add(valueToAdd);
    }

    private void putValueOnUI(String valueToAdd) {
        // Each value gets its own inflated row whose delete icon reports back to this component's
        // onClick.
        View component = layoutInflater.inflate(R.layout.umov_reader_value, null);
        TextView value = (TextView) component.findViewById(R.id.uMovReaderValue);
        value.setText(valueToAdd);

        ImageView deleteValueButton = (ImageView) component.findViewById(R.id.uMovReaderDelete);
        deleteValueButton.setOnClickListener(this);

        valuesContainer.addView(component);
    }

    private void removeValueFromMemory(View component) {
        // Must run before removeValueFromUI, since the index is taken from the row's current
        // position in the container.
        answerValues.remove(valuesContainer.indexOfChild(component));
    }

    private void removeValueFromUI(View component) {
        valuesContainer.removeView(component);
    }

    private void clearAndSetFocusOnEditText() {
        // Posted to the main looper so putValueFromExternalSource can trigger it from a non-UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                editText.setText("");
                editText.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uMovReaderConfirmValue:
                putValue();
                break;
            case R.id.uMovReaderDelete:
                // Assumes the delete icon sits two levels below the row root inflated in
                // putValueOnUI.
                View component = (View) v.getParent().getParent();
                this.removeValueFromMemory(component);
                this.removeValueFromUI(component);
                // Notifies only for deletions; additions in putValue do not call this.
                this.notifyValueChangedByUser();
                break;
        }
    }

    // the read values are kept as a JSON array of strings
    @Override
    public String getAnswer() {
        String jsonArray = "";
        // An empty list yields an empty string, not "[]", so no values reads as no answer;
        // ["A","B"] is produced for values A and B.
        if (!answerValues.isEmpty()) {
            Gson gson = new Gson();
            jsonArray = gson.toJson(answerValues);
        }
        return validateAnswer(jsonArray);
    }

    @Override
    public void setAnswer(String json) {
        // An empty or null value leaves the current list unchanged rather than clearing it.
        if ((json != null && !TextUtils.isEmpty(json))) {
            doJsonDeserializationAndPutAnswersOnMemory(json);
        }
    }

    private void doJsonDeserializationAndPutAnswersOnMemory(String json) {
        Type collectionType = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        List<String> values = gson.fromJson(json, collectionType);
        // Appends rather than replaces: parsing ["x","y"] into a list holding "a" gives a, x, y.
        this.answerValues.addAll(values);
    }

    private void putAnswersOnUI() {
        for (String s : answerValues) {
            putValueOnUI(s);
        }
    }
}
