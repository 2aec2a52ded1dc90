/*
 * Text view that reports to one optional listener each time it may have been shown or hidden:
 * window focus changes, detachment, visibility changes of itself or an ancestor, and window
 * visibility changes. Each event is forwarded as a boolean with no deduplication, so the listener
 * can receive the same value several times in a row.
 */
package com.cyvavik.umovandroid.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class TextViewWithActivationCallback extends AppCompatTextView {

	private TextViewActivationListener activationListener;

	public TextViewWithActivationCallback(Context context) {
		super(context);
	}

	public TextViewWithActivationCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithActivationCallback(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		callActivationChangedCallback(hasWindowFocus);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		callActivationChangedCallback(false);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// changedView may be an ancestor; only its new visibility is checked, not this view's
		// effective visibility.
		callActivationChangedCallback(visibility == View.VISIBLE);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		callActivationChangedCallback(visibility == View.VISIBLE);
	}

	public TextViewActivationListener getActivationListener() {
		return activationListener;
	}

	public void setActivationListener(
			TextViewActivationListener activationListener) {
		this.activationListener = activationListener;
	}

	/**
	 * Does nothing while no listener is set.
	 */
	private void callActivationChangedCallback(boolean isVisible) {
		if (activationListener != null) {
			activationListener.textViewActivationChanged(this, isVisible);
		}
	}

	public interface TextViewActivationListener {
		public abstract void textViewActivationChanged(AppCompatTextView pTextView,
				boolean pIsVisible);
	}
}
