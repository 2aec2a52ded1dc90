/*
 * Asks the user to confirm a guide, shown by its localized prompt and description. On confirmation
 * it runs a foreground sync with the guide id as the route id. When the sync ends it continues to
 * the task list through a proxy action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

public class ActionActivityGuideSelect extends ActionBehavior {

	private Guide guide;
	/**
	 * Self reference, so the anonymous SyncListener can return the outer action; inside the
	 * listener, this means the listener.
	 */
	private ActionActivityGuideSelect actionActivityGuideSelect;
	
	public ActionActivityGuideSelect(Activity activity, boolean showProcessingDialog, Guide guide) {
		super(activity, showProcessingDialog);
		
		this.guide = guide;
		actionActivityGuideSelect = this;
	}

	@Override
	public void run() {
		// Message is the localized prompt, a space, then the guide description.
		showConfirmMessage(LanguageService.getValue(getActivity(), "confirmGuide.confirmGuide") + " " + guide.getDescription());
	}
	
	@Override
	public void onConfirmMessageYes() {
		SyncOptions syncOptions = new SyncOptions();
		syncOptions.setRouteId(guide.getId());
		
		ForegroundSyncController syncController = new ForegroundSyncController(getActivity(), getProcessingDialog(), 11, syncOptions, new SyncListener() {
			
			@Override
			public void onSyncEnd(boolean success, SyncResult syncResult, boolean fromBackground) {
				// The success flag is not checked here; ActionShowTasks is proxied whichever way
				// the sync ended.
				runAndCheckResult(new Runnable() {
					
					@Override
					public void run() {
						executeProxyAction(new ActionShowTasks(getActivity()));
					}
				});
			}
			
			@Override
			public void onSyncBegin() {
			}
			
			@Override
			public ActionBehavior getActionBehavior() {
				return actionActivityGuideSelect;
			}

			@Override
			public String getDataOnlineQuery() {
				// No online data query goes with this sync.
				return null;
			}
		});
		
		syncController.sync();
	}
}
