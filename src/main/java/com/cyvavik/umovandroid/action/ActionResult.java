/*
 * Collects the outcome an action records through getResult(): whether to undo, a next action to
 * chain, a message or list to show, an intent to start (optionally for a result with a request
 * code), whether to finish the activity or clear the action stack, and a sync controller. Every
 * field starts at its Java default (false, 0 or null). Setters overwrite earlier values, so only
 * the last message and the last list set survive.
 */
package com.cyvavik.umovandroid.action;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.type.ActionMessageType;

import java.util.List;

public class ActionResult {

	private boolean undo;
	private LinkedAction nextAction;
	private ActionMessage message;
	private Intent intent;
	private boolean finishActivity;
	private boolean clearActionStack;
	private SyncController sync;
	private ActionList list;
	private boolean startActivityForResult;
	private int requestCode;

	public ActionResult() {
	}

	public boolean mustUndo() {
		return undo;
	}

	public void setUndo(boolean undo) {
		this.undo = undo;
	}

	public LinkedAction getNextAction() {
		return nextAction;
	}

	public void setNextAction(LinkedAction nextAction) {
		this.nextAction = nextAction;
	}

	public ActionMessage getMessage() {
		return message;
	}

	public void setMessage(ActionMessage message) {
		this.message = message;
	}

	/**
	 * The message gets a null title; ActionMessage picks its default display type.
	 */
	public void setMessage(String message) {
		this.message = new ActionMessage(null, message);
	}

	public void setMessage(String message, ActionMessage.ActionMessageCallback callback) {
		this.message = new ActionMessage(null, message, callback);
	}

	/**
	 * asToast true builds a TOAST message and false keeps SIMPLE; the title is null either way.
	 */
	public void setMessage(String message, ActionMessage.ActionMessageCallback callback, boolean asToast) {
		ActionMessageType type = ActionMessageType.SIMPLE;
		if (asToast) {
			type = ActionMessageType.TOAST;
		}

		this.message = new ActionMessage(null, message, type, callback);
	}

	public void setMessage(String title, String message) {
		this.message = new ActionMessage(title, message);
	}

	/**
	 * cancelable is applied after construction, so it replaces whatever ActionMessage set by
	 * default.
	 */
	public void setMessage(String title, String message, boolean cancelable) {
		this.message = new ActionMessage(title, message);
		this.message.setCancelable(cancelable);
	}

	/**
	 * The click listener is attached to the message text view on top of the title, text and
	 * cancelable flag.
	 */
	public void setMessage(String title, String message, boolean cancelable, View.OnClickListener messageTextViewClickListener) {
		this.message = new ActionMessage(title, message);
		this.message.setCancelable(cancelable);
		this.message.setMessageTextViewClickListener(messageTextViewClickListener);
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public boolean mustFinishActivity() {
		return finishActivity;
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	public boolean mustClearActionStack() {
		return clearActionStack;
	}

	public void setClearActionStack(boolean clearActionStack) {
		this.clearActionStack = clearActionStack;
	}

	public SyncController getSync() {
		return sync;
	}

	public void setSync(SyncController sync) {
		this.sync = sync;
	}

	/**
	 * Replaces any list or adapter set before; cancelable is applied after the list is built.
	 */
	public void setList(List<?> list, String title, boolean alphaIndexable, ActionList.ActionListCallback callback, boolean dismiss, boolean cancelable) {
		this.list = new ActionList(list, title, alphaIndexable, callback, dismiss);
		this.list.setCancelable(cancelable);
	}

	/**
	 * Writes the same list field as setList and setBaseAdapter, so whichever of the three runs
	 * last wins.
	 */
	public void setSimpleOptionAdapter(SimpleOptionAdapter adapter, String title, boolean alphaIndexable) {
		list = new ActionList(adapter, title, alphaIndexable);
	}

	public void setBaseAdapter(BaseAdapter adapter, String title, boolean alphaIndexable) {
		list = new ActionList(adapter, title, alphaIndexable);
	}

	public ActionList getList() {
		return list;
	}

	/**
	 * Read together with the intent and requestCode; requestCode stays 0 when never set.
	 */
	public boolean isStartActivityForResult() {
		return startActivityForResult;
	}

	public void setStartActivityForResult(boolean startActivityForResult) {
		this.startActivityForResult = startActivityForResult;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
