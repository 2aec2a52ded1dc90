/*
 * Text-entry field component that keeps its answer as a string in answerValue and copies it into
 * an EditText through updateEditText once the view exists. createView finds the EditText, and
 * editTextSettings then sets the input type, the length filter, the masks and the keyboard
 * behaviour, and registers this object as the widget's TextWatcher. Each edit passes through
 * onTextChanged and afterTextChanged, which drive the active MaskListener and the case masks and
 * report the change. getAnswer reads the widget back, strips currency formatting and normalizes
 * numbers. setAnswer marks the next text change as programmatic so the user-change notification is
 * skipped, and three flags round-trip through a Parcel in a fixed order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.util.MaskListener;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.mask.MaskLowercase;
import com.cyvavik.umovandroid.util.mask.MaskTypes;
import com.cyvavik.umovandroid.util.mask.MaskUppercase;
import com.cyvavik.umovandroid.util.mask.MaskUtil;
import com.cyvavik.umovandroid.util.mask.MaskUtilAbstract;
import com.cyvavik.umovandroid.view.lib.ViewController;

/**
 * 	TTTextBox component
 *  @see TTComponent
 */
public class TTTextBox extends TTComponent implements TextWatcher {

	// Android elements
	protected EditText editText;

	// Current text answer of the field
	private String answerValue = "";

	/**
	 * Cleared only while setExpressionValueForEachFieldType writes an expression result, so
	 * afterTextChanged skips notifyValueChanged for that write; a finally block sets it back even
	 * when setAnswer throws.
	 */
	private boolean notifyOnChange = true;

	/**
	 * Holds a boolean value that indicates if this answer was setted
	 * programmatically
	 */
	private boolean programmaticAnswer;

	/**
	 * Maintains control of the running mask
	 */
	private MaskListener maskListener;

	/**
	 * Assigned lazily inside the touch listener, the first time a device-input-method field is
	 * touched.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Built from the application context, so it does not depend on any one Activity; only used
	 * here to close the keyboard.
	 */
	private UMovUtils utils;

	/**
	 * Stays null unless the field asks for uppercase and is alphanumeric; while set,
	 * afterTextChanged rewrites every edit through it.
	 */
	private MaskUppercase uppercaseMask;

	/**
	 * Same rule as uppercaseMask, for lowercase.
	 */
	private MaskLowercase lowercaseMask;

	protected ImageView reloadValueButton;

	/**
	 * Read by a subclass to decide whether the reload button may show; it is kept across
	 * parceling.
	 */
	private boolean mustShowReloadValue;
	private Runnable reloadValueRunnable;
	protected ImageButton clearButton;

	public TTTextBox(Field field, int viewId, TaskExecutionManager taskExecutionManager) {
		super(field, viewId, taskExecutionManager);
		utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());
	}

	/**
	 * Creates the graphic elements associated with this kind of field
	 */
	@Override
	public View createView(final Activity activity, final boolean setNoInput) {
		// The EditText is looked up inside the view returned by the base class.
		View editView = super.createView(activity);
		editText = (EditText) editView.findViewById(R.id.ttTextBoxEditText);

		// When the field reads from the device input method the flag becomes false, which makes
		// manageInputMode take its branch that keeps the soft keyboard hidden.
		editTextSettings(activity, setNoInput && !isReadingDeviceInputMethod());
		// Pushes any answer stored before the view existed into the new widget.
		updateEditText();
		setFocus(editText, setNoInput && !isReadingDeviceInputMethod());
		return editView;
	}

	public void setMustShowReloadValue(boolean mustShowReloadValue) {
		this.mustShowReloadValue = mustShowReloadValue;
	}

	public boolean isMustShowReloadValue() {
		return mustShowReloadValue;
	}

	public Runnable getReloadValueRunnable() {
		return reloadValueRunnable;
	}

	public void setReloadValueRunnable(Runnable reloadValueRunnable) {
		this.reloadValueRunnable = reloadValueRunnable;
	}

	/**
	 * Does nothing for other input methods; the focus-and-hide step only runs when a caller passes
	 * setNoInput as true for such a field.
	 */
	private void configureEditTextWhenReadingDeviceInputMethod(final Activity activity, boolean setNoInput) {
		if (isReadingDeviceInputMethod()) {
			if (setNoInput) {
				if (editText.requestFocus()) {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}

			// Both paths return true, so every touch is consumed and the EditText's own touch
			// handling never runs; focus is taken and the keyboard is closed by hand.
			editText.setOnTouchListener(new EditText.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (editText.requestFocus()) {

						inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						utils.closeKeyboard(editText, inputMethodManager);
						return true;
					}
					return true;
				}
			});
		}
	}

	protected boolean isReadingDeviceInputMethod() {
		return (5 == field.getInputMethod());
	}


	@Override
	public void setNextFocusTo(int componentViewId) {
		// Moving focus down from this field goes to the given view id.
		editText.setNextFocusDownId(componentViewId);
	}

	/**
	 * Updates the system edit text
	 */
	synchronized protected void updateEditText() {

		// Before the view exists the value only lives in answerValue, and createView pushes it
		// later.
		if (!super.isViewCreated())
			return;

		editText.setText(answerValue);
		// Tells getAnswer to read the widget text from now on instead of the cached answerValue.
		componentUpdated = true;
	}

	/**
	 * Defines the fields system edit text
	 */
	protected void editTextSettings(final Activity activity, final boolean setNoInputRunable) {
		// If is reading device input method!
		configureEditTextWhenReadingDeviceInputMethod(activity, setNoInputRunable);

		// Defines the input type according to field type
		if (isAlphaNumericField()) {
			// Types "A" and "RA" count as alphanumeric, and "N" and "RN" as numeric; any other
			// type keeps the widget's default input type.
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		} else if (isNumericField()) {
			editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			// Accepts a sign always, and a decimal point only when the field has decimal places.
			editText.setKeyListener(new DigitsKeyListener(true, field.getDecimalSize() > 0));
		}

		// Defines the field max lenght according to field size
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getTextBoxMaxLenght()) });

		// Define o listener para quando o foco passar para este componente
		// entrar em modo de edição
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Masks and input mode are applied again on every focus change, gaining or losing,
				// and each run builds a fresh MaskListener for fields that use one.
				manageFieldMask(activity, getSectionField());
				// Both parameters receive the same flag, so runableRan always equals
				// setNoInputRunable on this path.
				manageInputMode(activity, setNoInputRunable, setNoInputRunable);
			}
		});

		// Disable focus if the field must not be edited
		if (!field.isEditable()) {
			disableEditText();
		}

		// Disable the field when its value comes only from a barcode reader
		if (field.fieldWithSomeBarcodeScannerInputMethodButNoManualInput()) {
			// A field filled only by a barcode reader is disabled the same way as a non-editable
			// one.
			disableEditText();
		}

		// If is newline field then set single line
		if (field.isLineBreak()) {
			editText.setSingleLine(true);
		}

		// Add listeners to self
		editText.addTextChangedListener(this);

		// Applies the field masks and the input mode on the UI thread
		ViewController.getCurrentActivity().runOnUiThread(new Runnable() {
			// Posted to the current activity's UI thread, so it runs after the listeners above are
			// in place.
			@Override
			public void run() {
				manageFieldMask(activity, getSectionField());
				manageInputMode(activity, setNoInputRunable, setNoInputRunable);
			}
		});
	}

	/**
	 * Makes the field non-focusable, italic and disabled so it cannot be typed into.
	 */
	private void disableEditText() {
		editText.setFocusable(false);
		editText.setTypeface(editText.getTypeface(), Typeface.ITALIC);
		editText.setEnabled(false);
	}

	/**
	 * Order matters: each later mask that matches replaces both maskListener and the key listener,
	 * so a field flagged for phone and currency ends up with the currency listener and digit-only
	 * keys.
	 */
	protected void manageFieldMask(final Activity activity, final Field field) {
		applyMaskPassword();
		applyMaskCPF(field);
		applyMaskCNPJ(field);
		applyMaskPhone(field);
		applyMaskCurrency(field);
		applyMaskUppercase(field);
		applyMaskLowercase(field);
	}

	/**
	 * Device-input fields without the flag get the soft keyboard hidden and stop here; otherwise
	 * the keyboard is toggled only when both flags are true and the field is editable.
	 */
	private void manageInputMode(final Activity activity, final boolean setNoInputRunable, final boolean runableRan) {
		// If is reading device input method!
		if (isReadingDeviceInputMethod() && !setNoInputRunable) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			return;
		}

		// If runable and setNoInputRunable that the field must to be edited
		if (runableRan && setNoInputRunable && field.isEditable()) {
			// Show virtual keyboard
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state rather than forcing it open.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	private void applyMaskPassword() {
		if (field.isApplyPasswordMask()) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void applyMaskCPF(Field field) {
		if (field.isApplyCPFMask() && isAlphaNumericField()) {
			setDigitsAllowedOfEditText("0123456789.-/");
			// The formatting listener is only attached when the field has room for at least 14
			// characters; smaller fields just get the restricted keys.
			if (field.getFieldSize() >= 14) {
				maskListener = new MaskListener(MaskListener.cpfMask, editText, false);
			}
		}
	}

	private void applyMaskCNPJ(Field field) {
		if (field.isApplyCNPJMask() && isAlphaNumericField()) {
			setDigitsAllowedOfEditText("0123456789.-/");
			// Same as the CPF case, with a minimum of 18 characters.
			if (field.getFieldSize() >= 18) {
				maskListener = new MaskListener(MaskListener.cnpjMask, editText, false);
			}
		}
	}


	private void applyMaskPhone(Field field) {
		if (field.isApplyPhoneMask() && isAlphaNumericField()) {
			setDigitsAllowedOfEditText("0123456789-() ");
			// Always starts with the short phone pattern; appyMaskAccordingTextLenght swaps in a
			// longer or shorter pattern as the text length changes.
			maskListener = new MaskListener(MaskListener.phoneMaskShort, editText, false);
		}
	}


	private void applyMaskCurrency(Field field) {
		if (field.isApplyMaskCurrency()) {
			// Only digits can be typed; separators and the currency symbol are left to the
			// currency MaskListener.
			setDigitsAllowedOfEditText("0123456789");
			maskListener = new MaskListener(editText, true, field);
		}
	}

	private void applyMaskUppercase(Field field) {
		if (field.isApplyUppercaseMask() && isAlphaNumericField()) {
			uppercaseMask = (MaskUppercase) MaskUtil.instance.maskContent(MaskTypes.UPPERCASE);
		}
	}

	private void applyMaskLowercase(Field field) {
		if (field.isApplyLowercaseMask() && isAlphaNumericField()) {
			lowercaseMask = (MaskLowercase) MaskUtil.instance.maskContent(MaskTypes.LOWERCASE);
		}
	}

	/**
	 * Gets max number of characters accepted
	 */
	protected int getTextBoxMaxLenght() {
		// For example, a currency field of size 7 with mask code 5 and 2 decimals allows 7 + 1 + 2
		// + 2 = 12 characters, and a plain numeric field of size 5 with 2 decimals allows 5 + 1 +
		// 2 = 8; alphanumeric fields use the field size as it is.
		int fieldSize = field.getFieldSize();

		if (isNumericField()) {
			if (field.isApplyMaskCurrency()) {
				fieldSize = field.getFieldSize() + getAddLenghtAccordingToMaskCurrencyType() + getAddLenghtAccordingToSize(field.getFieldSize()) + field.getDecimalSize();

				// A currency field of size 3 gets one extra character on top of the sum above.
				if (field.getFieldSize() == 3) {
					fieldSize++;
				}
			} else if (field.getDecimalSize() > 0) {
				fieldSize = field.getFieldSize() + 1 + field.getDecimalSize(); // tamanho + espaço decimalSize + tamanho decimal
			}
		}

		return fieldSize;
	}

	protected int getAddLenghtAccordingToSize(int fieldSize) {
		// Sizes above 3 give the whole number of groups of three, for example 10 gives (10 - 1) /
		// 3 = 3; any size of 3 or less, zero included, gives 1.
		return ((fieldSize > 3) ? (fieldSize - (fieldSize % 3)) / 3 : 1);
	}

	protected int getAddLenghtAccordingToMaskCurrencyType() {
		// Code 5, which cleanAnswerCurrencySymbol pairs with R$, adds 1; code 6, paired with US$,
		// adds 2; any other code takes 1 away from the length.
		if (5 == field.getApplyMask()) {
			return 1;
		} else if (6 == field.getApplyMask()) {
			return 2;
		}
		return -1;
	}

	/**
	 * Gets the entered text according to field type
	 */
	@Override
	public String getAnswer() {

		// Acquires the current text of the field
		if (editText != null && componentUpdated)
			answerValue = editText.getText().toString();

		// Removes mask if it is any
		if (editText != null && isNumericField() && field.isApplyMaskCurrency()) {
			// Currency text has its symbol and thousands separators removed before any number
			// parsing.
			answerValue = cleanAnswerAccordingToLocale(answerValue);
		}

		// Numbers are rewritten through NumberFormatter when they have decimals or when leading
		// zeros need not be kept.
		if (isNumericField() && (field.getDecimalSize() > 0 || !field.isKeepsLeadingZeros())) {
			answerValue = new NumberFormatter(answerValue).toString(field.getDecimalSize(), false);
		}

		return validateAnswer(answerValue);
	}

	/*
	 * Checks if the field size is exceeded
	 */
	protected boolean exceededSize(String answer) {
		return (answer.length() > getTextBoxMaxLenght());
	}

	/**
	 * For example "R$2.500,00" loses its symbol, and because the comma comes after the dot every
	 * dot is dropped, giving "2500,00"; "US$2,500.00" has the comma first, so commas are dropped,
	 * giving "2500.00". With one kind of separator, dots are removed unless the field uses the US
	 * mask and the text contains a dot.
	 */
	protected String cleanAnswerAccordingToLocale(String answer) {

		String semCifrao = cleanAnswerCurrencySymbol(answer);
		String semPontuacao = "";

		if (semCifrao.contains(",") && semCifrao.contains(".")) {
			if (semCifrao.indexOf(",") < semCifrao.indexOf(".")) { //caso seja US currency ex: 2,500.00
				semPontuacao = semCifrao.replace(",", "");
			} else {//caso seja R$ currency  ex: 2.500,00
				semPontuacao = semCifrao.replace(".", "");
			}
		} else {
			if (field.isApplyMaskUSCurrency() && semCifrao.contains(".")) {
				semPontuacao = semCifrao.replace(",", "");
			} else {
				semPontuacao = semCifrao.replace(".", "");
			}
		}

		return semPontuacao;
	}

	protected String cleanAnswerCurrencySymbol(String answer) {
		String semCifrao = answer;
		// Only mask codes 5 and 6 strip a symbol; for any other code, or a null field, the text is
		// returned unchanged.
		if (field != null && 5 == field.getApplyMask()) {
			semCifrao = answer.replace("R$", "");
		} else if (field != null && 6 == field.getApplyMask()) {
			semCifrao = answer.replace("US$", "");
		}
		return semCifrao;
	}

	@Override
	public void setAnswer(String answer) throws FieldManipulationException {
		// Set before the widget changes so the onTextChanged this triggers skips
		// notifyValueChangedByUser and then clears the flag.
		programmaticAnswer = true;
		answer = AnswerUtils.instance.replaceCarriageReturnWhenHas(answer);

		// Text that is too long is not truncated: the answer and the widget are both cleared, and
		// then error 3 is thrown.
		if (exceededSize(answer)) {
			answerValue = "";
			updateEditText();
			throw new FieldManipulationException(3);
		} else {
			answerValue = answer;
			updateEditText();
		}
	}

	/**
	 * Reapplies the loaded answer to the component
	 */
	public void setLoadedAnswer() {
		// Runs the cached value back through setAnswer so it is length-checked and shown; an empty
		// value is skipped, and errors are printed and swallowed, so an oversized value ends up
		// cleared.
		try {
			if (!TextUtils.isEmpty(answerValue)) {
				setAnswer(answerValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAnswerWithoutSectionField(String value) {
		try {
			// Errors from setAnswer, including the size error, are printed and not passed on.
			setAnswer(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFormattedResult(String answer) {
		// Numeric fields that keep leading zeros come back untouched; other numbers are formatted
		// with the field's decimals and rounding flag, and text goes through the field's mask.
		if (isNumericField()) {
			if (field.isKeepsLeadingZeros()) {
				return answer;
			} else {
				return new NumberFormatter(answer).toString(field.getDecimalSize(), true, field.isRoundingNumericField());
			}
		} else {
			return MaskListener.applyMask(this.getField(), answer);
		}
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {
		// Records the raw expression value as JSON before it is formatted and applied.
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		notifyOnChange = false;
		try {
			setAnswer(getFormattedResult(expressionValue.toString()));
		} finally {
			notifyOnChange = true;
		}
	}

	/**
	 * Event associated with the mask if it exists update */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthbefore, int lengthafter) {
		if (maskListener != null && !maskListener.isMaskCurrency()) {
			// An 11-character phone text forces the longer phone pattern instead of the usual mask
			// step.
			if (text.toString().length() == 11 && field.isApplyPhoneMask()) {
				appyMaskAccordingTextLenght(text.toString(), true);
			} else {
				maskListener.onTextChangedMask(text, start, lengthbefore, lengthafter);
			}
		} else if (maskListener != null && maskListener.isMaskCurrency()) {
			maskListener.onTextChangedMaskCurrency(text.toString(), field);
		}

		// The user-change notice only fires for typed edits while a non-currency mask is active;
		// with no mask, only afterTextChanged reports the change.
		if (!programmaticAnswer && maskListener != null && !maskListener.isMaskCurrency())
			notifyValueChangedByUser();

		programmaticAnswer = false;

	}

	/**
	 * The watcher is removed while the text is replaced so the rewrite does not re-enter
	 * afterTextChanged; the cursor is then put at the end.
	 */
	private void setTextWithUppercaseOrLowercaseMask(String answerValue, MaskUtilAbstract maskUtil) {
		editText.removeTextChangedListener(this);
		String answerWithUpper = maskUtil.mask(answerValue);
		editText.setText(answerWithUpper);
		editText.setSelection(answerWithUpper.length());
		editText.addTextChangedListener(this);
	}

	/**
	 * Event associated with the edit mask if it exists update */
	@Override
	public void afterTextChanged(Editable text) {
		// Switches the phone pattern when the text reaches 14 or 15 characters.
		appyMaskAccordingTextLenght(text.toString(), false);
		if (maskListener != null && maskListener.isMaskCurrency()) {
			// The currency listener rewrites the text, so this watcher is detached to avoid
			// handling its own rewrite.
			editText.removeTextChangedListener(this);
			maskListener.onTextChangedMaskCurrency(text.toString(), field);
			editText.addTextChangedListener(this);
		}
		if (lowercaseMask != null) {
			setTextWithUppercaseOrLowercaseMask(text.toString(), lowercaseMask);
		}
		// When both case masks are set, uppercase is applied second.
		if (uppercaseMask != null) {
			setTextWithUppercaseOrLowercaseMask(text.toString(), uppercaseMask);
		}
		if (notifyOnChange)
			notifyValueChanged(true);
	}

	private void appyMaskAccordingTextLenght(String text, boolean forceChange) {
		// "(##) #####-####" is 15 characters and "(##) ####-####" is 14, so a formatted text's
		// length picks the matching pattern; a new listener is applied at once with zero offsets
		// while this watcher is detached.
		if ((field.isApplyPhoneMask() && !TextUtils.isEmpty(text) && text.length() == 15) || (field.isApplyPhoneMask() && forceChange)) {
			editText.removeTextChangedListener(this);
			maskListener = new MaskListener("(##) #####-####", editText, false);
			maskListener.onTextChangedMask(text, 0, 0, 0);
			editText.addTextChangedListener(this);
		} else if (field.isApplyPhoneMask() && !TextUtils.isEmpty(text) && text.length() == 14) {
			editText.removeTextChangedListener(this);
			maskListener = new MaskListener("(##) ####-####", editText, false);
			maskListener.onTextChangedMask(text, 0, 0, 0);
			editText.addTextChangedListener(this);

		}
	}

	protected boolean isNumericField() {
		return super.getSectionField().getFieldType().equals("N") || super.getSectionField().getFieldType().equals("RN");
	}

	protected boolean isAlphaNumericField() {
		return super.getSectionField().getFieldType().equals("A") || super.getSectionField().getFieldType().equals("RA");
	}

	/**
	 * Only the "RA" and "RN" types count as reader fields.
	 */
	protected boolean isReaderField() {
		return super.getSectionField().getFieldType().equals("RA") || super.getSectionField().getFieldType().equals("RN");
	}

	public void setDigitsAllowedOfEditText(String digits) {
		// Replaces the key listener entirely, including the numeric one set in editTextSettings.
		editText.setKeyListener(DigitsKeyListener.getInstance(digits));
	}

	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel parcel) {
		// Written first so the matching component type can be chosen when the parcel is read back.
		parcel.writeInt(ComponentBaseType.TEXTBOX_BASE_COMPONENT.getType());
	}

	public TTTextBox(Parcel parcel) {
		super(parcel);
		// Reads the three flags as 1 or 0, in the same order doBackupComponentProperties writes
		// them.
		notifyOnChange = (parcel.readInt() == 1);
		programmaticAnswer = (parcel.readInt() == 1);
		mustShowReloadValue = (parcel.readInt() == 1);
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) {
		dest.writeInt((notifyOnChange ? 1 : 0));
		dest.writeInt((programmaticAnswer ? 1 : 0));
		dest.writeInt((mustShowReloadValue ? 1 : 0));
	}

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
		// The restored component must be a TTTextBox, or this cast throws.
		TTTextBox textBox = (TTTextBox) restauredComponent;
		notifyOnChange = textBox.notifyOnChange;
		programmaticAnswer = textBox.programmaticAnswer;
		mustShowReloadValue = textBox.mustShowReloadValue;
	}

	@Override
	public void refreshContent() {

	}

	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override
	public boolean hasValidContent() {
		return true;
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
	public void onEditingEnded() {

	}

}
