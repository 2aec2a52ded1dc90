/*
 * Text box variant built on its own layout, adding a clear button, a reload-value button, a
 * reader-confirm button and, for some numeric fields, increment and decrement buttons. Its
 * constructors can build a Field from loose settings and keep the Context that is later used for
 * colours, feature toggles and the barcode reader. createView calls the single-argument base
 * createView, so it repeats the parent's setup itself: it finds the EditText, wires the buttons,
 * runs editTextSettings and restores the cached answer. A second TextWatcher keeps button
 * visibility in step with the text.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.input.InputMethodFactory;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class TTTextBoxNew extends TTTextBox {

	protected ImageButton readerConfirmButton;
	private Context context;

	public TTTextBoxNew(String fieldName, boolean allowsNullValue, int fieldSize, String virtualKeyboardPattern, boolean admitsLineBreak, Context context, TaskExecutionManager taskExecutionManager) {
		this(new Field(true, fieldName, allowsNullValue, fieldSize, virtualKeyboardPattern, admitsLineBreak), context, taskExecutionManager);
	}

	public TTTextBoxNew(String fieldName, boolean allowsNullValue, int fieldSize, String virtualKeyboardPattern, Context context, TaskExecutionManager taskExecutionManager) {
		// Same as the constructor above, with line breaks allowed.
		this(new Field(true, fieldName, allowsNullValue, fieldSize, virtualKeyboardPattern, true), context, taskExecutionManager);
	}

	public TTTextBoxNew(Field newField, Context context, TaskExecutionManager taskExecutionManager) {
		this(newField, R.layout.tttextbox_new, taskExecutionManager);
		// The context is only stored by this constructor, after delegation.
		this.context = context;
	}

	protected TTTextBoxNew(Field newField, int viewId, TaskExecutionManager taskExecutionManager) {
		super(newField, viewId, taskExecutionManager);
	}


	@Override
	public View createView(final Activity activity, boolean setNoInput) {
		View editView = super.createView(activity);

		// This layout uses a different EditText id from the parent's.
		this.editText = (EditText) editView.findViewById(R.id.ttTextBoxEditTextNew);

		reloadValueButton = (ImageView) editView.findViewById(R.id.reloadValue);
		reloadValueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the runnable stored through setReloadValueRunnable.
				getReloadValueRunnable().run();
			}
		});
		clearButton = (ImageButton) editView.findViewById(R.id.ttTextBoxNewClearButton);
		readerConfirmButton = (ImageButton) editView.findViewById(R.id.uMovReaderConfirmValue);

		// Registered before editTextSettings, so this button watcher runs before the component's
		// own watcher.
		manageClearButtonAndReaderConfirmValue();

		// setNoInput is passed unchanged here, unlike in the parent's createView.
		editTextSettings(activity, setNoInput);
		// Pushes the cached answer into the new widget, with the length check that setAnswer
		// applies.
		setLoadedAnswer();

		setFocus(editText, setNoInput && !isReadingDeviceInputMethod());

		if (mustShowIncrementAndDecrementButtons()) {
			showIncrementAndDecrementButtons(editView);
		}

		// Sets the starting state, because the watcher only reacts to later changes; INVISIBLE
		// keeps the button's space in the layout.
		clearButton.setVisibility(TextUtils.isEmpty(editText.getText().toString()) ? View.INVISIBLE : View.VISIBLE);

		if (!field.isEditable()) {
			clearButton.setVisibility(View.GONE);
		}

		editText.setTextColor(ContextCompat.getColor(context, R.color.gray_5));

		final Activity currentActivity = ViewController.getCurrentActivity();

		// Applies the masks once more, after the mask task queued by editTextSettings.
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manageFieldMask(currentActivity, getSectionField());
			}
		});

		return editView;
	}

	private boolean mustShowIncrementAndDecrementButtons() {
		// Requires a numeric, editable field whose input method code is 3.
		return isNumericField() && (getSectionField().getInputMethod() == 3) && getSectionField().isEditable();
	}

	private void showIncrementAndDecrementButtons(View editView) {
		LinearLayout incrementAndDecrementButtons = (LinearLayout) editView.findViewById(R.id.incrementAndDecrementButtonsContainer);
		incrementAndDecrementButtons.setVisibility(View.VISIBLE);

		ImageView incrementButton = (ImageView) incrementAndDecrementButtons.findViewById(R.id.incrementButton);
		incrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueFromIncrementOrDecrementsButton(true);
			}
		});

		ImageView decrementButton = (ImageView) incrementAndDecrementButtons.findViewById(R.id.decrementButton);
		decrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueFromIncrementOrDecrementsButton(false);
			}
		});
	}

	/**
	 * For example, an empty answer counts as "0" and becomes "1" on increment; fields with
	 * decimals step through a Double. A result longer than the field allows leaves the text
	 * unchanged, and any parse error is silently ignored.
	 */
	private void changeValueFromIncrementOrDecrementsButton(boolean mustIncrement) {
		try {
			String currentAnswer = getAnswer();
			if (TextUtils.isEmpty(currentAnswer)) {
				currentAnswer = "0";
			}

			String newAnswer;
			if (mustIncrement) {
				if (getField().hasDecimalSize()) {
					newAnswer = String.valueOf(Double.valueOf(currentAnswer) + 1d);
				} else {
					newAnswer = String.valueOf(Long.parseLong(currentAnswer) + 1);
				}
			} else {
				if (getField().hasDecimalSize()) {
					newAnswer = String.valueOf(Double.valueOf(currentAnswer) - 1d);
				} else {
					newAnswer = String.valueOf(Long.parseLong(currentAnswer) - 1);
				}
			}

			if (!exceededSize(newAnswer)) {
				editText.setText(new NumberFormatter(newAnswer).toString(getSectionField().getDecimalSize(), true, getSectionField().isRoundingNumericField()));
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void compoundDrawablesWithIntrinsicBounds() {
		editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Non-editable fields get neither the visibility watcher nor the clear action.
	 */
	private void manageClearButtonAndReaderConfirmValue() {
		if (!getSectionField().isEditable()) {
			return;
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int lengthbefore, int lengthafter) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// The reload button shows only when the flag is set and there is text.
				if (TTTextBoxNew.this.isMustShowReloadValue() && !TextUtils.isEmpty(text.toString())) {
					reloadValueButton.setVisibility(View.VISIBLE);
				} else {
					reloadValueButton.setVisibility(View.GONE);
				}

				clearButton.setVisibility(TextUtils.isEmpty(text.toString()) ? View.INVISIBLE : View.VISIBLE);

				if (isReaderField()) {
					readerConfirmButton.setVisibility(TextUtils.isEmpty(text.toString()) ? View.GONE : View.VISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Reader fields clear only the widget text; others go through setAnswer, which
					// also clears the cached answer. Both paths then send both change notices.
					if (isReaderField()) {
						editText.setText("");
					} else {
						setAnswer("");
					}
					notifyValueChangedByUser();
					notifyValueChanged(true);
				} catch (FieldManipulationException e) {

				}
			}
		});
	}

	@Override
    public void setFocus(final View myFocusView, boolean setNoInput) {

		// Does nothing without a view or when setNoInput is false.
		if (myFocusView == null || !setNoInput) {
			return;
		}

		// Checks if component field do not contains barcode reader feature
		if (!field.fieldWithSomeBarcodeScannerInputMethodButNoManualInput()) {
			super.setFocus(myFocusView, setNoInput);
		} else {
			// Fields filled only by a barcode reader open the input method button instead of
			// taking focus.
			if (inputMethodButton != null) {
				inputMethodButton.performClick();
			}
		}

	}

	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
		// Returns null when the barcode-reader feature toggle is off; otherwise the runnable
		// starts a read, which needs the stored context to be an Activity.
		FeatureToggleService featureToggleService = new FeatureToggleService(context);

		if (!featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
			return null;
		}

		return new Runnable() {
			@Override
			public void run() {
				new InputMethodFactory().get((Activity) context, field).read();
			}
		};
	}
}
