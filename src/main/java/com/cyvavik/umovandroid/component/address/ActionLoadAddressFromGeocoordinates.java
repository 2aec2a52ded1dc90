/*
 * Captures the device position through GettingGeocoordinate and reverse-geocodes it into a
 * UMovAddress, acting as its own capture callback. doAction starts the capture, onCaptureProgress
 * shows a processing dialog, and each outcome callback dismisses it. On success, the address's
 * city, state and country become the context in AppRuntime and in the suggestion adapter, and the
 * address can also fill the fields of the hosting activity.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.location.Location;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActionLoadAddressFromGeocoordinates extends LinkedAction implements GeocoordinateCaptureCallback {

    private GettingGeocoordinate gettingGeocoordinate;
    private ProcessingDialog processingDialog;
    private boolean fillAddressFields;
    private SuggestedAddressAdapter suggestedAddressAdapter;
    private MaterialDesignShowMessageService materialDesignShowMessageService;
    private AppRuntime appRuntime = new AppRuntime(getActivity());


    public ActionLoadAddressFromGeocoordinates(Activity activity, boolean fillAddressFields, SuggestedAddressAdapter suggestedAddressAdapter) {
        super(activity, true);
        this.fillAddressFields = fillAddressFields;
        gettingGeocoordinate = new GettingGeocoordinate(getActivity(), this);
        processingDialog = new ProcessingDialog(getActivity());
        materialDesignShowMessageService = MaterialDesignShowMessageService.getInstance(getActivity());
        this.suggestedAddressAdapter = suggestedAddressAdapter;
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void doAction() {
            // Only starts the capture; the results arrive later through the callbacks below,
            // because GettingGeocoordinate was given this object.
            gettingGeocoordinate.getGeocoordinate(true);
    }

    @Override
    public void undoAction() {

    }

    public void flowOnCaptureFail(String error) {

    }

    @Override
    public void onCaptureProgress() {
        processingDialog.setMode(ProcessingDialog.NO_MODE, getActivity().getResources().getString(R.string.onCaptureProgress));
        processingDialog.show();
    }

    @Override
    public void onCaptureSuccess(Location location) {

        GeocoderAsyncTaskByGeocoordinate geocoderAsyncTask;
        UMovAddress uMovAddress;

        try {

            geocoderAsyncTask = new GeocoderAsyncTaskByGeocoordinate(getActivity());
            // get() blocks the current thread until the background geocoding task returns its
            // address, so the steps after it see the finished result.
            uMovAddress = geocoderAsyncTask.execute(location.getLatitude(), location.getLongitude()).get();
            processingDialog.dismiss();
            storeAddressContextPreferences(uMovAddress);
            // Filling the fields requires the activity to be an ActivityAddressSectionField; any
            // other activity throws ClassCastException, which the catch turns into the capture
            // error message.
            if (fillAddressFields) {
                ((ActivityAddressSectionField) getActivity()).fillFieldsFromUMovAddress(uMovAddress, false);
            }

        } catch (Exception ex) {
            // Any failure dismisses the dialog and shows the generic capture error, including a
            // null address, which makes storeAddressContextPreferences throw.
            processingDialog.dismiss();
            materialDesignShowMessageService.showSimpleMessage(LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
        }

    }

    /**
     * Unlike the method in ActionConfirmAddress, this has no try and sets no success flag, so its
     * exceptions reach the catch in onCaptureSuccess.
     */
    private void storeAddressContextPreferences(UMovAddress uMovAddress) {
        appRuntime.setAddressSectionFieldCityContext(uMovAddress.getCity());
        appRuntime.setAddressSectionFieldStateContext(uMovAddress.getState());
        appRuntime.setAddressSectionFieldCountryContext(uMovAddress.getCountry());
        suggestedAddressAdapter.setCityContext(uMovAddress.getCity());
        suggestedAddressAdapter.setStateContext(uMovAddress.getState());
        suggestedAddressAdapter.setCountryContext(uMovAddress.getCountry());
    }

    @Override
    public void onCaptureError() {
        processingDialog.dismiss();
        materialDesignShowMessageService.showSimpleMessage(LanguageService.getValue(getActivity(), "general.message"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
    }

    @Override
    public void onCaptureUsingFakeGps() {
        // A fake GPS capture uses a different title key from onCaptureError but shows the same
        // body text.
        processingDialog.dismiss();
        materialDesignShowMessageService.showSimpleMessage(LanguageService.getValue(getActivity(), "gps.message.fakeGps"), getActivity().getResources().getString(R.string.onCaptureError), null, false, null);
    }
}
