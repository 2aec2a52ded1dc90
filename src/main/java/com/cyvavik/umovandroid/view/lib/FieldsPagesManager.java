/*
 * Keeps a single shared instance that tracks page state for the fields screen: which pages are
 * skipped, the last visible page, whether a value changed, and whether a manual page feed
 * occurred. On back navigation, checkBehaviorOnBackFromFieldsScreen reads that state and turns it
 * into a BackFromFieldsScreenBehavior. releaseInstance drops the instance, so the next getInstance
 * call starts with empty state.
 */
package com.cyvavik.umovandroid.view.lib;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ValueChangedType;

import java.util.HashSet;
import java.util.Set;

public class FieldsPagesManager implements ValueChangedByUserOrExpressionValue {

	private boolean manualPageFeedOccurred;

	private static FieldsPagesManager instance;
	/**
	 * Filled by the two listener callbacks below. The flags are only ever set to true here, and
	 * are reset only by replacing this object or the instance.
	 */
	private ValueChangedType valueChanged = new ValueChangedType();
	private Set<Integer> skippedPages = new HashSet<>();

	private int lastVisiblePage;

	/**
	 * Creates the instance lazily on the first call, and again after releaseInstance.
	 */
	public static FieldsPagesManager getInstance() {
		if (instance == null) {
			instance = new FieldsPagesManager();
		}
		return instance;
	}

	@Override
	public void onValueChangedByUser() {
		valueChanged.setValueChangedByUser(true);
	}

	@Override
	public void onValueChangedByExpressionValue() {
		valueChanged.setValueChangedByExpressionValue(true);
	}

	public ValueChangedType getValueChanged() {
		return valueChanged;
	}

	public void setValueChanged(ValueChangedType valueChanged) {
		this.valueChanged = valueChanged;
	}

	public Set<Integer> getSkippedPages() {
		return skippedPages;
	}

	public void setSkippedPages(Set<Integer> skippedPages) {
		this.skippedPages = skippedPages;
	}

	public void addSkippedPage(int page) {
		skippedPages.add(page);
	}

	public void removeSkippedPage(int page) {
		skippedPages.remove(page);
	}

	public int getLastVisiblePage() {
		return lastVisiblePage;
	}

	public void setLastVisiblePage(int lastVisiblePage) {
		this.lastVisiblePage = lastVisiblePage;
	}


	/**
	 * A manual page feed takes priority and forces delete, confirm and the delete message.
	 * Otherwise delete depends on the task's item execution mode, and confirmation depends on a
	 * user edit.
	 */
	public BackFromFieldsScreenBehavior checkBehaviorOnBackFromFieldsScreen(TaskExecutionManager currentTaskExecutionManager) {

		BackFromFieldsScreenBehavior behavior = new BackFromFieldsScreenBehavior();

		if (isManualPageFeedOccurred()) {
			behavior.setMustDeleteData(true);
			behavior.setMustAskConfirmation(true);
			behavior.setDeleteMessageType(true);
		} else {
			// Only user edits count; a change made by an expression value alone does not trigger
			// confirmation.
			boolean valueChanged = getValueChanged().isValueChangedByUser();
			// Any mode other than 0 or 1 matches no case, so mustDeleteData keeps its default
			// false, the same as mode 1.
			switch (currentTaskExecutionManager.getItemExecutionMode()) {
				case 0:
					behavior.setMustDeleteData(true);
					break;
				case 1:
					behavior.setMustDeleteData(false);
					break;
			}
			behavior.setMustAskConfirmation(valueChanged);
			behavior.setDeleteMessageType(false);
		}

		return behavior;
	}

	public static void releaseInstance() {
		instance = null;
	}

	public boolean isManualPageFeedOccurred() {
		return manualPageFeedOccurred;
	}

	public void setManualPageFeedOccurred(boolean manualPageFeedOccurred) {
		this.manualPageFeedOccurred = manualPageFeedOccurred;
	}
}
