/*
 * Hands the current data-check activity to the external printer app when that app is available,
 * and otherwise chains ActionDownloadUmovPrinter. Before it fires the share-data platform event
 * through EcaManager, it may lock the current activity historical against edits and replace the
 * back action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventOnShareDataOfDataCheckActivity;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActionShareDataAsPrint extends LinkedAction {

    /**
     * The printer is a separate app, reached through the intent action
     * "me.zenromex.umovprinterandroid.PRINTER".
     */
    public static final String UMOV_PRINTER_PACKAGE = "me.zenromex.umovprinterandroid";
    public static final String UMOV_PRINTER_APK = UMOV_PRINTER_PACKAGE + ".PRINTER";

    public ActionShareDataAsPrint(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {

        // The intent is used only to test, through UMovUtils.isLibraryExists, whether the printer
        // is present; this method never starts it.
        Intent intent = new Intent(UMOV_PRINTER_APK);

        boolean libraryExists = UMovUtils.isLibraryExists(intent, getActivity());
        if (libraryExists) {
            // Unless the toggle disables blocking, the current activity historical is locked and
            // the back action becomes ActionActivityCheckDataBack. Backing out then follows the
            // data-check flow.
            if (!new FeatureToggleService().getFeatureToggle().isDisableBlockActivityTaskExecutionEdit()) {
                new ActivityHistoricalService(getActivity()).blockExecutationFromActivityHistorical(TaskExecutionManager.getInstance().getCurrentActivityHistorical());
                ((TTActionBarActivity) getActivity()).setBackAction(new ActionActivityCheckDataBack(getActivity(),
                        ActivityCheckDataPreviousFlow.UNSPECIFIED, true));
            }
            // The event is raised whether or not the blocking step ran, with null as its argument.
            new EcaManager(getActivity()).run(new EcaPlatformEventOnShareDataOfDataCheckActivity(null), getActivity());

        } else {
            getResult().setNextAction(new ActionDownloadUmovPrinter(getActivity()));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
