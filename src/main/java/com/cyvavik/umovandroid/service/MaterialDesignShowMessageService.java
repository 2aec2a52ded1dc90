/*
 * Shows alert dialogs, either a simple message with OK or a confirmation with two buttons, through
 * one shared instance. Calls made off the main thread are posted to a main-looper Handler and
 * return null, while main-thread calls build and show the dialog at once and return it. Every
 * dialog is built by createAlertDialogBuilder. showAlertDialog then colours its buttons, applies
 * the cancelable flag, shows it only while the context activity is alive, and links web URLs in
 * the message. The context for building a dialog is the one from the latest getInstance call.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;

public class MaterialDesignShowMessageService {
	
	/**
	 * Taken from the context of the first getInstance call and kept until releaseInstance.
	 */
	private CustomTheme customTheme;
	private Handler handler;
	private static MaterialDesignShowMessageService instance;
	/**
	 * Not set by the constructor. getInstance replaces it on every call, so a posted dialog uses
	 * whatever context is current when it runs.
	 */
	private Context context;

	private MaterialDesignShowMessageService(Context context) {
		customTheme = new CustomThemeService(context).getCustomTheme();
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Creates the instance on the first call and again after releaseInstance. Every call swaps in
	 * the given context.
	 */
	public static MaterialDesignShowMessageService getInstance(Context context) {
		if (instance == null) {
			instance = new MaterialDesignShowMessageService(context);
		}
		
		instance.context = context;
		
		return instance;
	}
	
	/**
	 * The next getInstance builds a fresh instance with a new theme and handler.
	 */
	public static void releaseInstance() {
		instance = null;
	}
	
	/**
	 * Returns null off the main thread, because the dialog is only created later on the main
	 * thread. A caller that needs the dialog must call from the main thread.
	 */
	public AlertDialog showSimpleMessage(final String title, final String message, final Runnable runnableOnDismiss, final boolean cancelable, final View.OnClickListener messageTextViewClickListener) {
		if (shouldPostExecute()) {
			final MaterialDesignShowMessageService self = this;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					self.showSimpleMessageNow(title, message, runnableOnDismiss, cancelable, messageTextViewClickListener);
				}
			});
		} else {
			return showSimpleMessageNow(title, message, runnableOnDismiss, cancelable, messageTextViewClickListener);
		}
		
		return null;
	}
	
	public AlertDialog showConfirmationMessage(final String title, final String message, final String positiveButton, final String negativeButton, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		if (shouldPostExecute()) {
			final MaterialDesignShowMessageService self = this;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					self.showConfirmationMessageNow(title, message, positiveButton, negativeButton, positiveRunnable, negativeRunnable);
				}
			});
		} else {
			return showConfirmationMessageNow(title, message, positiveButton, negativeButton, positiveRunnable, negativeRunnable);
		}
		
		return null;
	}
	
	private AlertDialog showSimpleMessageNow(String title, String message, Runnable runnableOnDismiss, boolean cancelable, View.OnClickListener messageTextViewClickListener) {
		AlertDialog alertDialog = null;
		
		AlertDialog.Builder builder = createAlertDialogBuilder(title, message);
		builder.setPositiveButton(LanguageService.getValue(context, "general.ok"), executeRunnableOnDismissDialog(runnableOnDismiss));		
		alertDialog = showAlertDialog(builder, cancelable, messageTextViewClickListener);
		
		return alertDialog;
	}
	
	private AlertDialog showConfirmationMessageNow(String title, String message, String positiveButton, String negativeButton, Runnable positiveRunnable, Runnable negativeRunnable) {
		AlertDialog alertDialog = null;
		
		AlertDialog.Builder builder = createAlertDialogBuilder(title, message);
		// Empty or null button labels fall back to the localized yes and no texts.
		builder.setPositiveButton(TextUtils.isEmpty(positiveButton) ? LanguageService.getValue(context, "general.yes") : positiveButton, executeRunnableOnDismissDialog(positiveRunnable));
		builder.setNegativeButton(TextUtils.isEmpty(negativeButton) ? LanguageService.getValue(context, "general.no") : negativeButton, executeRunnableOnDismissDialog(negativeRunnable));
		// Confirmation dialogs are never cancelable, so the user has to press a button.
		alertDialog = showAlertDialog(builder, false, null);
		
		return alertDialog;
	}
	
	private boolean shouldPostExecute() {
		return Looper.myLooper() != Looper.getMainLooper();
	}
	
	private AlertDialog.Builder createAlertDialogBuilder(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The builder's cancelable flag is overridden later by showAlertDialog with the caller's
		// value.
		builder.setTitle(TextUtils.isEmpty(title) ? LanguageService.getValue(context, "general.message") : title);
		builder.setCancelable(false);
		builder.setMessage(message);
		
		return builder;
	}
	
	private AlertDialog showAlertDialog(AlertDialog.Builder builder, boolean cancellable, View.OnClickListener messageTextViewClickListener) {
		AlertDialog alertDialog = builder.create();
		paintAlertDialogButtonsWithPrimaryColorTheme(alertDialog);		
		
		alertDialog.setCancelable(cancellable);
		
		// When the context is a finishing or destroyed activity, the dialog is created but not
		// shown and its message view is left as it is.
		if (isRunningActivity()) {
			alertDialog.show();
			
			// Both steps look up the message TextView of the shown dialog, so they run after show.
			setMessageTextViewClickListener(alertDialog, messageTextViewClickListener);
			createTextViewWithLinkify(alertDialog);
		}		
		
		return alertDialog;
	}
	
	private void setMessageTextViewClickListener(AlertDialog alertDialog, View.OnClickListener messageTextViewClickListener) {
		if (messageTextViewClickListener != null) {
			TextView messageTextView = (TextView) alertDialog.findViewById(android.R.id.message);
			messageTextView.setOnClickListener(messageTextViewClickListener);			
		}
	}
	
	/**
	 * Wraps the current text in a SpannableString with web URLs linked, and sets a movement method
	 * so the links respond to taps.
	 */
	private void createTextViewWithLinkify(AlertDialog alertDialog){
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString spannableString = new SpannableString(textView.getText());
		Linkify.addLinks(spannableString, Linkify.WEB_URLS);
		textView.setText(spannableString);
		textView.setLinkTextColor(context.getResources().getColor(R.color.blue_1));
	}
	
	/**
	 * Any context that is not an Activity, such as the application context, counts as running.
	 */
	private boolean isRunningActivity() {
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
		}
		
		return true;
	}
	
	/**
	 * Runs the given runnable on a button press if it is non-null. A null runnable just lets the
	 * button close the dialog.
	 */
	private DialogInterface.OnClickListener executeRunnableOnDismissDialog(final Runnable runnableOnDismissDialog) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (runnableOnDismissDialog != null) {					
					runnableOnDismissDialog.run();
				}
			}
		};
	}
	
	/**
	 * Colours are set in an OnShowListener because the buttons exist only once the dialog is
	 * shown. A missing button, such as the negative one in a simple message, is skipped.
	 */
	private void paintAlertDialogButtonsWithPrimaryColorTheme(AlertDialog alertDialog) {
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
			public void onShow(DialogInterface dialog) {
           
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                
                if (positiveButton != null) {
					positiveButton.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                }
               
                if (negativeButton != null) {
                	negativeButton.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                }
			}
		});
	}
		
}
