/*
 * Checks Android runtime permissions on Marshmallow and later; on older versions every check
 * returns true without asking. Each public check collects the denied permissions for one feature
 * group and hands them to verifyDeniedPermissionsAndRequestPermissions. That method returns
 * whether nothing was denied and, when asked, requests the missing permissions under a request
 * code. The activity later passes the system's answer to onPermissionsResult, which picks the next
 * step by code: entering the app for 1000, managing GPS tracking for 2000, or a runnable the
 * activity registered for any other code. The workspace and user from another app travel with this
 * object so they survive the permission round trip.
 */
package com.cyvavik.umovandroid.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyvavik.umovandroid.action.ActionShowDangerousPermissionsDeniedByUserMessage;
import com.cyvavik.umovandroid.action.ActionUMovEnter;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.util.ArrayList;
import java.util.List;

public class MarshmallowOrHigherVersionDangerousPermissionsService {
    private Activity activity;
    private String workspace;
    private String user;

    /**
     * With no data from another app, workspace and user stay null and are passed on as null.
     */
    public MarshmallowOrHigherVersionDangerousPermissionsService(Activity activity) {
        this(activity, null, null);
    }

    public MarshmallowOrHigherVersionDangerousPermissionsService(Activity activity, String workspace, String user) {
        this.activity = activity;
        this.workspace = workspace;
        this.user = user;
    }

    /**
     * Checks storage read and write. When requestPermissions is false the method only reports the
     * state, so the caller can choose when to ask. Code 1000 makes onPermissionsResult continue
     * into the app.
     */
    public boolean verifyPermissionsAfterStartApp(boolean requestPermissions) {
        if (UMovUtils.isMarshmallowOrHigherVersion()) {
            List<String> deniedPermissions = new ArrayList<String>();

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return verifyDeniedPermissionsAndRequestPermissions(1000, deniedPermissions, requestPermissions);
        }
        return true;
    }

    /**
     * Only checks what the configured tasks need: the camera for photo capture, the microphone for
     * audio capture, and both location levels when any of five GPS-related features is present.
     * Denied permissions are always requested, under code 2000.
     */
    public boolean verifyPermissionsOnShowTasks() {
        if (UMovUtils.isMarshmallowOrHigherVersion()) {
            SystemParametersService systemParametersService = new SystemParametersService(activity);

            boolean verifyToPhotoCapture = new ActivityTaskService(activity).hasActivitiesTaskWithPhotoCapture();
            boolean verifyToAudioCapture = new ActivityTaskService(activity).hasActivitiesTaskWithAudioCapture();
            boolean verifyToGpsCapture = new ActivityTaskService(activity).hasActivitiesTaskWithGpsCapture();
            boolean verifyToLinearDistance = new FieldService(activity).hasLinearDistanceSectionField();
            boolean verifyToGeocoordinate = new FieldService(activity).hasGeocoordinateSectionField();
            boolean verifyToGpsTracking = systemParametersService.getSystemParameters().environmentHasGpsTracking();
            boolean verifyToGpsSocketSettings = systemParametersService.mustShowWebRouter();

            List<String> deniedPermissions = new ArrayList<>();

            if (verifyToPhotoCapture && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }

            if (verifyToAudioCapture && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }

            // Fine and coarse location are checked one by one, so only the denied ones are
            // requested.
            if (verifyToGpsCapture || verifyToLinearDistance || verifyToGpsTracking || verifyToGeocoordinate || verifyToGpsSocketSettings) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            return verifyDeniedPermissionsAndRequestPermissions(2000, deniedPermissions, true);
        }

        return true;
    }

    /**
     * The caller chooses the request code. Any code other than 1000 or 2000 sends the answer to
     * the runnable the activity registered for it, and the GPS and audio checks below work the
     * same way.
     */
    public boolean verifyCameraPermissions(int requestCode) {
        if (UMovUtils.isMarshmallowOrHigherVersion()) {
            List<String> deniedPermissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }

            return verifyDeniedPermissionsAndRequestPermissions(requestCode, deniedPermissions, true);
        }

        return true;
    }

    public boolean verifyGpsPermissions(int requestCode) {
        if (UMovUtils.isMarshmallowOrHigherVersion()) {
            List<String> deniedPermissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            return verifyDeniedPermissionsAndRequestPermissions(requestCode, deniedPermissions, true);
        }

        return true;
    }

    /**
     * With requestPermissions false this only reports whether recording is already allowed.
     */
    public boolean verifyAudioRecorderPermissions(int requestCode, boolean requestPermissions) {
        if (UMovUtils.isMarshmallowOrHigherVersion()) {
            List<String> deniedPermissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }

            return verifyDeniedPermissionsAndRequestPermissions(requestCode, deniedPermissions, requestPermissions);
        }

        return true;
    }

    /**
     * Returns true only for an empty list. A non-empty list returns false even when a request is
     * sent, because the answer comes back later through onPermissionsResult.
     */
    private boolean verifyDeniedPermissionsAndRequestPermissions(int requestCode, List<String> deniedPermissions, boolean requestPermissions) {
        boolean hasAllPermissions = deniedPermissions.isEmpty();

        if (!hasAllPermissions) {
            // Copies the list into an array in the same order, because
            // ActivityCompat.requestPermissions takes a String array.
            String[] arrayOfPermissionsToBeRequested = new String[deniedPermissions.size()];
            for (int i = 0; i < deniedPermissions.size(); i++) {
                arrayOfPermissionsToBeRequested[i] = deniedPermissions.get(i);
            }

            if (requestPermissions) {
                // Workspace and user are stored on a TTActivity before the request so they are at
                // hand when the answer arrives. Other activity types only get the request.
                if (activity instanceof TTActivity) {
                    ((TTActivity) activity).setWorkspaceFromAnotherApp(workspace);
                    ((TTActivity) activity).setUserFromAnotherApp(user);
                }
                ActivityCompat.requestPermissions(activity, arrayOfPermissionsToBeRequested, requestCode);
            }
        }

        return hasAllPermissions;
    }

    /**
     * The assignment inside the condition keeps the latest result and stops at the first denial,
     * so the flag is true if any permission was refused. For grants [GRANTED, DENIED, GRANTED],
     * the loop stops at index 1 with true. An empty array leaves the flag false and is handled
     * like a full grant.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean dangerousPermissionsDeniedByUser = false;

        for (int i = 0; i < permissions.length; i++) {
            if (dangerousPermissionsDeniedByUser = grantResults[i] == PackageManager.PERMISSION_DENIED) {
                break;
            }
        }

        // 1000: permissions requested at app start; 2000: permissions requested when showing tasks
        switch (requestCode) {
            // Both fixed codes show the denial message with the same code, workspace and user
            // whenever anything was refused.
            case 1000:
                if (dangerousPermissionsDeniedByUser) {
                    new ActionShowDangerousPermissionsDeniedByUserMessage(activity, requestCode, workspace, user).execute();
                } else {
                    new ActionUMovEnter(activity, workspace, user).execute();
                }
                break;
            case 2000:
                if (dangerousPermissionsDeniedByUser) {
                    new ActionShowDangerousPermissionsDeniedByUserMessage(activity, requestCode, workspace, user).execute();
                } else {
                    GpsTrackingProviderFactory.getInstance(activity).manageGpsTracking();
                }
                break;
            // For any other code nothing happens on a denial or when the activity is not a
            // TTActionBarActivity. Otherwise the runnable registered for that code runs.
            default:
                if (!dangerousPermissionsDeniedByUser && activity instanceof TTActionBarActivity) {
                    Runnable componentRunnableToExecuteAfterAllowAndroidPermission = ((TTActionBarActivity) activity).getComponentRunnableToExecuteAfterAllowAndroidPermission(requestCode);
                    componentRunnableToExecuteAfterAllowAndroidPermission.run();
                }
                break;
        }
    }

}
