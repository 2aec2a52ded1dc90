/*
 * Syncs with status code 17 in the foreground and then either opens the guide list or reports that
 * there are no guides. The constructor registers a DowntimeConstraint on the linked action.
 * doAction hands a listener to ForegroundSyncController. When the sync ends, that listener runs
 * inside runAndCheckResult and reads GuideExtractor's guides only if data was extracted.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.sync.extraction.GuideExtractor;
import com.cyvavik.umovandroid.view.ActivityGuidesNew;

public class ActionSyncGuide extends LinkedAction {
	
	public ActionSyncGuide(final Activity activity, final boolean consecutive) {
		super(activity, consecutive);
		
		// The downtime check is attached at construction time, before doAction can run.
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {

		ForegroundSyncController controller = new ForegroundSyncController(
                         getActivity(),
                         getProcessingDialog(),
                         17,
                         new SyncListener() {

                                 @Override
                                 public void onSyncBegin() {
                                 }

                                 @Override
                                 public void onSyncEnd(final boolean dataExtracted,
                                                 SyncResult syncResult, boolean lastSyncWithDowntime) {

                                		 runAndCheckResult(new Runnable() {
                                			  
													@Override
													public void run() {
														
														// When no data was extracted, neither a message nor
														// an intent is set, so the result stays as
														// runAndCheckResult leaves it.
														if (dataExtracted) {
													
														// An empty guide list yields the localized message
														// under key message.noItineraries instead of opening
														// the guide screen.
														if (GuideExtractor.getGuides().isEmpty()) {
															getResult().setMessage(LanguageService.getValue(getActivity(), "message.noItineraries"));
														} 
														else {
				                                           
															Intent intent = new Intent(getActivity(), ActivityGuidesNew.class);
															// The intent is only stored on the result; it is not
															// started here.
															getResult().setIntent(intent);
														}
													}
													
												}
                                		 });
                                 }

								@Override
								public String getDataOnlineQuery() {
									return null;
								}
								
								@Override
								public ActionBehavior getActionBehavior() 
								{
									return null;
								}

                         });

		controller.sync();
	}

	/**
	 * Nothing to undo or save, because the action keeps no state that needs restoring.
	 */
	@Override
	public void undoAction() {	
	}

	@Override
	public void saveStateForRestore() {
	}

}
