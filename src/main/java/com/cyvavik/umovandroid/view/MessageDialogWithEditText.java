package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Dialog for showing messages to the user. Used to inform or to ask) The dialog can have one button (OK) or two
 * buttons(Yes/No)
 * 
 */
public class MessageDialogWithEditText extends Dialog {
	/**
	 * Mode that asks for a password before confirming.
	 */
	public static final int BLUE_GREEN_MODE = 1;
	
	/**
	 * Confirm Cancel mode
	 */
	public static final int CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE = 2;

	/**
	 * Only the 'OK' button is shown on the dialog.
	 */
	public static final byte BUTTONS_MODE_OK = 2;

	/**
	 * Yes and No buttons are shown on the dialog.
	 */
	public static final byte BUTTONS_MODE_YES_NO = 1;
	private EditText codeConfirmCancelUserValue;

	private byte buttonsMode;
	private String businessMessage;
	private Runnable positiveCallback;
	private boolean dontExecuteBackButton;
	private Runnable negativeCallback;
	private String detailsMessage;
	private int mode;
	private CustomThemeService customThemeService;
	private String cancelCode;

	/**
	 * Constructor chained. Search constructor for documentation about the parameters.
	 * 
	 */
	private MessageDialogWithEditText(Activity activity, String title, String businessMessage, byte buttonsMode, Runnable positiveCallback, String yesButtonText,
			String noButtonText, int mode, String detailsMessage) {
		super(activity);

		this.dontExecuteBackButton = false;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		customThemeService = new CustomThemeService(activity);

		this.buttonsMode = buttonsMode;
		this.positiveCallback = positiveCallback;
		this.mode = mode;

		CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
		new CustomThemeParser(activity);

		View view = LayoutInflater.from(activity).inflate(R.layout.activity_cancel_security_message, null);

		view.setBackgroundColor(activity.getResources().getColor(R.color.white_1));

		TextView titleTextView = (TextView) view.findViewById(R.id.dialogTitle);
		TextView businessMessageTextView = (TextView) view.findViewById(R.id.dialogMessage);
		TextView detailsMessageTextView = (TextView) view.findViewById(R.id.dialogDetails);
		TextView detailsMessageButton = (TextView) view.findViewById(R.id.dialogButtonDetails);

		LinearLayout twoButtonsLayout = (LinearLayout) view.findViewById(R.id.dialogTwoButtonsContainer);
		LinearLayout oneButtonLayout = (LinearLayout) view.findViewById(R.id.dialogOneButtonContainer);
		LinearLayout detailsLayout = (LinearLayout) view.findViewById(R.id.dialogLayoutDetailsMessage);

		Button oneButton = (Button) oneButtonLayout.findViewById(R.id.dialogButtonOk);
		Button noButton = (Button) twoButtonsLayout.findViewById(R.id.dialogButton1);
		Button yesButton = (Button) twoButtonsLayout.findViewById(R.id.dialogButton2);
		oneButton.setTextColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
		noButton.setTextColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
		yesButton.setTextColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());

		titleTextView.setTextColor(customTheme.getComponentsPrimaryColor());

		// Get business and details message. Use the details message if it exists,
		// otherwise make the button disappear from the interface.
		if (TextUtils.isEmpty(title)) {
			titleTextView.setText(LanguageService.getValue(activity, "general.message"));
		} else {
			titleTextView.setText(title);
		}

		if (!StringUtils.isEmpty(detailsMessage)) {
			this.businessMessage = businessMessage;
			this.detailsMessage = detailsMessage;
		}

		businessMessageTextView.setText(this.businessMessage == null ? businessMessage : this.businessMessage);
		Linkify.addLinks(businessMessageTextView, Linkify.WEB_URLS);
		businessMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

		switch (this.mode) {
		case BLUE_GREEN_MODE:
			businessMessageTextView.setVisibility(View.GONE);
			view.findViewById(R.id.codeConfirmCancelContainer).setVisibility(View.VISIBLE);
			TextView textView = (TextView) view.findViewById(R.id.codeConfirmCancelLabel);
			textView.setText(businessMessage);
			view.findViewById(R.id.codeConfirmCancelGeneratedCode).setVisibility(View.GONE);

			
			codeConfirmCancelUserValue = (EditText) view.findViewById(R.id.codeConfirmCancelUserValue);
			
			codeConfirmCancelUserValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			codeConfirmCancelUserValue.requestFocus();
			break;
		case CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE:
			this.cancelCode = RandomStringUtils.randomAlphabetic(5);
			
			view.findViewById(R.id.codeConfirmCancelContainer).setVisibility(View.VISIBLE);
			TextView textViewLabel = (TextView) view.findViewById(R.id.codeConfirmCancelLabel);
			textViewLabel.setText(LanguageService.getValue(activity, "general.confirmCancelCodeMessage"));
			TextView generatedCode = (TextView) view.findViewById(R.id.codeConfirmCancelGeneratedCode);
			generatedCode.setText(cancelCode.toUpperCase());
			
			codeConfirmCancelUserValue = (EditText) view.findViewById(R.id.codeConfirmCancelUserValue);
			codeConfirmCancelUserValue.requestFocus();
			
			break;
		default:
			break;
		}

		switch (buttonsMode) {
		case BUTTONS_MODE_OK:
			// The ok button must be displayed.
			oneButtonLayout.setVisibility(View.VISIBLE);
			oneButton.setText(LanguageService.getValue(activity, "general.ok").toUpperCase());
			break;
		case BUTTONS_MODE_YES_NO:
			// The yes and no buttons must be displayed.
			twoButtonsLayout.setVisibility(View.VISIBLE);
			noButton.setText(noButtonText.toUpperCase());
			yesButton.setText(yesButtonText.toUpperCase());
			break;
		}

		// Hide the details button and layout by default.
		detailsMessageButton.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.GONE);

		// Details message exists.
		if (this.detailsMessage != null) {
			// The layout that has details.
			detailsMessageTextView.setText(this.detailsMessage);
			Linkify.addLinks(detailsMessageTextView, Linkify.WEB_URLS);
			detailsMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());

			manageDialogButtonDetailsMessage(detailsMessageButton, detailsLayout);
		}

		setContentView(view);
		setCanceledOnTouchOutside(false);

		initButtons(oneButton, noButton, yesButton);
	}

	/**
	 * MessageDialog constructor. Business message and button modes are set. When the buttons mode = BUTTONS_MODE_YES_NO,
	 * yesButtonText and noButtonText must have text.
	 * 
	 * @param Activity
	 *            activity.
	 * @param String
	 *            businessMessage is the dialog text.
	 * @param byte buttonsMode determines which buttons will be shown.
	 * @param int mode determines the mode that dialog will be set.
	 */
	public MessageDialogWithEditText(Activity activity, String businessMessage, byte buttonsMode, String yesButtonText, String noButtonText, int mode) {
		this(activity, null, businessMessage, buttonsMode, null, yesButtonText, noButtonText, mode, null);
	}

	/**
	 * Verifies if the details layout and button are shown or not.
	 * 
	 * @param detailsMessageButton
	 * @param detailsLayout
	 */
	private void manageDialogButtonDetailsMessage(TextView detailsMessageButton, LinearLayout detailsLayout) {
		// Show the button.
		detailsMessageButton.setVisibility(View.VISIBLE);

		// Modify the text according to the details visibility.
		detailsMessageButton.setText(detailsLayout.getVisibility() == View.VISIBLE ? getLessOptionsString() : getPlusOptionsString());

		detailsMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailsLayout.getVisibility() == View.GONE) {
					// Show the details layout and modify the button text.
					detailsMessageButton.setText(getLessOptionsString());
					detailsLayout.setVisibility(View.VISIBLE);
				} else {
					detailsMessageButton.setText(getPlusOptionsString());
					detailsLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/** Returns a string to display on the details button for the details message. */
	private String getPlusOptionsString() {
		StringBuffer plusOptionsDescription = new StringBuffer("+ ");

		plusOptionsDescription.append(LanguageService.getValue(getOwnerActivity(), "general.details"));

		return plusOptionsDescription.toString();
	}

	/** Returns a string to display on the details button for the details message. */
	private String getLessOptionsString() {
		StringBuffer lessOptionsDescription = new StringBuffer("- ");

		lessOptionsDescription.append(LanguageService.getValue(getOwnerActivity(), "general.details"));

		return lessOptionsDescription.toString();
	}

	/**
	 * Init the buttons and set listeners according to the buttons mode
	 */
	private void initButtons(Button oneButton, Button noButton, Button yesButton) {
		// 'ok/confirm' button
		oneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode != BLUE_GREEN_MODE) {
					dismiss();
					onClickOk();
				} else {
					dismiss();
					if (codeConfirmCancelUserValue.getText().toString().equalsIgnoreCase("CANCEL_PASSWORD_PLACEHOLDER")) {
						onClickOk();
					} else {
						Toast.makeText(getContext(), "Senha incorreta", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// No Button
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClickNo();
			}
		});

		// Yes Button (Confirm cancel: confirms if the code entered is equals as the cancel code generated
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode == CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE) {
					if(cancelCode.equalsIgnoreCase(codeConfirmCancelUserValue.getText().toString())) {
						yesClickFlow();
					} else {
						Toast.makeText(getContext(), LanguageService.getValue(getContext(), "general.wrongCode"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/** Execute the yes button flow */
	private void yesClickFlow() {
		dismiss(); 
		onClickYes();
	}	

	/**
	 * Handles Android and application's back button action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back button action is blocked.
		if (dontExecuteBackButton) {
			return false;
		}
		// Back button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Executes positive callback action.
	 */
	private void onClickYes() {
		if (positiveCallback != null) {
			positiveCallback.run();
		}
	}

	/**
	 * Executes negative callback action.
	 */
	private void onClickNo() {
		if (negativeCallback != null) {
			negativeCallback.run();
		}
	}

	/**
	 * Executes positive callback or simply closes the dialog (if no callback has been set).
	 * 
	 */
	private void onClickOk() {
		if (positiveCallback != null) {
			positiveCallback.run();
		}
	}

	/**
	 * Back action that has the same function as ok or onNo action, depending on the buttons mode.
	 */
	private void onClickBack() {
		if (buttonsMode == BUTTONS_MODE_OK) {
			onClickOk();
		} else if (buttonsMode == BUTTONS_MODE_YES_NO) {
			onClickNo();
		}
	}

	/**
	 * Used if you need to do something specific not only with the message dialog (the execution of the dialog causes
	 * something else to happen).
	 */
	public void setPositiveCallback(Runnable positiveCallback) {
		this.positiveCallback = positiveCallback;
	}

	/**
	 * Used to do something after the dialog is closed.
	 */
	public void setNegativeCallback(Runnable negativeCallback) {
		this.negativeCallback = negativeCallback;
	}

}
