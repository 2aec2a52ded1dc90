/*
 * Offers ways to share the collected conference data behind a sections adapter, or reports that
 * there is nothing to share. With collected data and sharing options allowed, the result carries a
 * two-entry option adapter: share as image through ActionShareConferenceDataAsImage, and share as
 * print through ActionValidadeActivityShareData. With options not allowed, the image action is
 * queued directly as the next action. Both image paths receive the same view and adapter.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.model.SimpleOptionModel;

import java.util.ArrayList;
import java.util.List;

public class ActionManageSharingConferenceData extends LinkedAction {

    private View viewToBeSharedAsImage;
    private SectionsAndConferenceAdapter sectionsAndConferenceAdapter;
    private boolean allowsShowShareData;

    public ActionManageSharingConferenceData(Activity activity, View viewToBeSharedAsImage, SectionsAndConferenceAdapter sectionsAndConferenceAdapter, boolean allowsShowShareData) {
        super(activity, false);
        this.viewToBeSharedAsImage = viewToBeSharedAsImage;
        this.sectionsAndConferenceAdapter = sectionsAndConferenceAdapter;
        this.allowsShowShareData = allowsShowShareData;
    }

    @Override
    public void doAction() {
        // The adapter alone decides whether collected data exists; without it, only the no-data
        // message is set, whatever allowsShowShareData is.
        if (sectionsAndConferenceAdapter.hasCollectedData()) {
            if (allowsShowShareData) {
                showSharingOptions();
            } else {
                getResult().setNextAction(new ActionShareConferenceDataAsImage(getActivity(), viewToBeSharedAsImage, sectionsAndConferenceAdapter));
            }
        } else {
            getResult().setMessage(getActivity().getString(R.string.noCollectedDataNoSharing));
        }
    }

    private void showSharingOptions() {
        List<SimpleOptionModel> menuOptions = new ArrayList<SimpleOptionModel>();

        SimpleOptionModel printAsImageModel = new SimpleOptionModel();
        printAsImageModel.setResourceImageId(R.drawable.icon_share_gray);
        printAsImageModel.setDescription(getActivity().getString(R.string.shareAsImage));
        printAsImageModel.setDetails(getActivity().getString(R.string.shareAsImageDetails));
        // Each option's action is flagged to run on the current thread once picked.
        printAsImageModel.setExecuteActionOnCurrentThread(true);
        printAsImageModel.setAction(new ActionShareConferenceDataAsImage(getActivity(), viewToBeSharedAsImage, sectionsAndConferenceAdapter));

        SimpleOptionModel printAsPrintModel = new SimpleOptionModel();
        printAsPrintModel.setResourceImageId(R.drawable.icon_bluetooth);
        printAsPrintModel.setDescription(getActivity().getString(R.string.shareAsPrint));
        printAsPrintModel.setDetails(getActivity().getString(R.string.shareAsPrintDetails));
        printAsPrintModel.setExecuteActionOnCurrentThread(true);
        printAsPrintModel.setAction(new ActionValidadeActivityShareData(getActivity()));

        // The order of adding fixes the menu order, with image first and print second.
        menuOptions.add(printAsImageModel);
        menuOptions.add(printAsPrintModel);

        SimpleOptionAdapter adapter = new SimpleOptionAdapter(getActivity(), menuOptions);
        getResult().setSimpleOptionAdapter(adapter, getActivity().getString(R.string.share), true);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
