/*
 * Uploads pending media records to the server in packages, one record after another, resuming each
 * from its bytes-sent and last-package counters. sync runs one pass at a time behind a flag, and
 * any pass that does not send every record schedules another pass for 60 seconds later, run on a
 * new thread. Progress goes to a ProcessingDialog when one is set, otherwise to a local
 * notification chosen by media type, and, behind a feature toggle, a remaining count is posted to
 * a registered screen callback on the main thread. One shared instance holds all this state.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MediaSyncResult;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaSyncController {

    private static MediaSyncController instance;
    private Context context;
    private ServiceProvider serviceProvider;
    /**
     * Volatile so other threads see isSynchronizing change; it is set only inside
     * startSynchronizing's lock and cleared at the end of sync.
     */
    private volatile boolean synchronizing;
    private Timer syncTimer;
    /**
     * Package size taken from a partial failure; reset to 0 at the start of each sendMedias pass,
     * then it caps the package size for the records that follow in that pass.
     */
    private int retryPackageSize;
    private ProcessingDialog processingDialog;
    private MediaCallbackToShowStatusOnTasksScreen mediaCallback;
    private UMovUtils utils;

    /**
     * Creation is not synchronized, and the first context given is kept for the instance's life.
     * Each call clears the dialog, so progress falls back to notifications until a caller sets one
     * again.
     */
    public static MediaSyncController getInstance(Context context) {
        if (instance == null) {
            instance = new MediaSyncController(context);
        }
        instance.setProcessingDialog(null);
        return instance;
    }

    private MediaSyncController(Context context) {
        this.context = context;
        this.serviceProvider = new ServiceProvider(context);
        utils = new UMovUtils(context);
    }

    public void setProcessingDialog(ProcessingDialog processingDialog) {
        this.processingDialog = processingDialog;
    }

    public void releaseInstance() {
        // The pending timer task calls back into this instance, so it is cancelled before the
        // static reference is dropped.
        cancelScheduledSync();
        instance = null;
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    /**
     * Check and set happen under the instance lock, so when callers race only one starts a pass
     * and the rest get false.
     */
    private synchronized boolean startSynchronizing() {
        if (synchronizing)
            return false;
        synchronizing = true;
        return true;
    }

    public void sendMediasAsynchronously() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }).start();
    }

    /**
     * Exceptions from sendMedias are swallowed and leave result false, so a failed pass is
     * retried; the finally block clears notifications and the flag on every path.
     */
    public void sync() {
        if (startSynchronizing()) {
            cancelScheduledSync();
            boolean result = false;
            try {
                result = sendMedias();
            } catch (Exception e) {
            } finally {
                stopNotifications();
                dismissMediasRemainingOnTasksScreen();
                // Cleared before scheduling, so the timer's later pass can pass
                // startSynchronizing.
                synchronizing = false;
                if (!result)
                    scheduleSync();
            }
        }
    }

    public void scheduleSync() {
        // Locks on the class object, so scheduling and cancelling from different threads cannot
        // interleave.
        synchronized (getClass()) {
            cancelScheduledSync();
            syncTimer = new Timer();
            syncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendMediasAsynchronously();
                }
            }, 60000);
        }
    }

    public void cancelScheduledSync() {
        synchronized (getClass()) {
            if (syncTimer != null)
                syncTimer.cancel();
        }
    }

    /**
     * Returns true only if every record's sendMedia returned true; an empty list gives true, so no
     * retry is scheduled.
     */
    public boolean sendMedias() {
        MediaHistoricalReadyToBeSentService service = getServiceProvider().getService(MediaHistoricalReadyToBeSentService.class);
        retryPackageSize = 0;
        boolean allSent = true;

        List<MediaHistorical> mediasToSend = service.retrieveRecordsThatCanBeSent().getQueryResult();

        // Decremented only on success, so failed records stay in the count shown: with 3 records
        // where the first fails, the second is shown with 3 remaining.
        int totalMediasRemaining = mediasToSend.size();
        int totalMediasToSend = mediasToSend.size();
        int currentMedia = 0;

        for (MediaHistorical media : mediasToSend) {
            currentMedia++;
            boolean synchronizeResult = sendMedia(media, totalMediasRemaining, currentMedia, totalMediasToSend, service);
            if (!synchronizeResult)
                allSent = false;
            else
                totalMediasRemaining--;

        }

        return allSent;
    }

    /**
     * Resumes at media.getBytesSent(); this method never changes that value itself, so the loop
     * advances only as synchronizePackage's handling of the record does. The loop ends once all
     * bytes are sent or a failure cannot be retried.
     */
    public boolean sendMedia(MediaHistorical media, int totalMediasRemaining, int currentMedia, int totalMedias, MediaHistoricalReadyToBeSentService service) {
        showMediasRemainingOnTasksScreen(totalMediasRemaining);
        ReadBytesResult bytesFromFile = this.utils.getBytesFromFile(media.getFileNameWithPath(), false);
        boolean sendFileResult = false;
        if (bytesFromFile.isSuccess()) {
            // Chosen once per record and afterwards only lowered by a retry.
            int maxPackageSize = calculateMaxPackageSizeForCurrentMedia(bytesFromFile.getData());
            int failureCount = 0;
            byte[] packageFile = null;
            while (media.getBytesSent() < bytesFromFile.getData().length) {
                ProcessingDialog dialog = processingDialog;
                if (dialog == null)
                    showNotification(media, currentMedia, totalMediasRemaining - 1, maxPackageSize, bytesFromFile.getData());
                else
                    dialog.setMode(ProcessingDialog.MODE_SENDING_MEDIAS, currentMedia + "/" + totalMedias);

                // The last package holds only what is left: 2500 bytes, max 1000, 2000 already
                // sent gives 500.
                int currentPackageSize = calculateCurrentPackageSize(maxPackageSize, bytesFromFile.getData(), media);

                // The buffer is reused only while the package size stays the same.
                if ((packageFile == null) || (packageFile.length != currentPackageSize))
                    packageFile = new byte[currentPackageSize];

                System.arraycopy(bytesFromFile.getData(), media.getBytesSent(), packageFile, 0, packageFile.length);
                // The package number is one past the last one sent, and the checksum covers just
                // this package.
                MediaSyncResult synchronizeResult = service.synchronizePackage(media, media.getLastPackageSent() + 1, packageFile, getChecksum(packageFile));
                sendFileResult = synchronizeResult.getStatus();
                // A success resets the count, so the retry limit applies to consecutive failures.
                if (synchronizeResult.getStatus())
                    failureCount = 0;
                else {
                    failureCount++;
                    // The same offset is resent at the smaller size: a 1000-byte package the
                    // server reports 600 bytes of makes 600 the max for the rest of this record
                    // and later ones.
                    if (mustRetryPackageSending(synchronizeResult, failureCount, currentPackageSize)) {
                        retryPackageSize = synchronizeResult.getBytesReceived();
                        maxPackageSize = retryPackageSize;
                    } else {
                        UMovUtils.clearObjectAndCallSystemGc(packageFile);
                        break;
                    }
                }
                UMovUtils.clearObjectAndCallSystemGc(packageFile);
            }
            //Fecha a midia
            if (bytesFromFile.getData().length == media.getBytesSent()) {
                sendFileResult = service.mountMedia(media).getStatus();
            }
        } else if (bytesFromFile.isMustDeleteHistoricalWithRelationshipWithThisFile())
            service.delete(media);
        return sendFileResult;
    }

    private long getChecksum(byte[] byteFromFile) {
        // Adds bytes as signed values from -128 to 127: {1, -1, 5} gives 5.
        long sum = 0;
        for (int i = 0; i < byteFromFile.length; i++) {
            sum += byteFromFile[i];
        }
        return sum;
    }

    private boolean mustRetryPackageSending(MediaSyncResult synchronizeResult, int failureCount, int currentPackageSize) {
        // failureCount of 1, 2 or 3 may retry, so the fourth consecutive failure ends the record;
        // a report of 0 bytes, or of at least the package size, never retries.
        return (!synchronizeResult.getStatus() && (failureCount <= 3) && (synchronizeResult.getBytesReceived() > 0) && (synchronizeResult.getBytesReceived() < currentPackageSize));
    }

    private int calculateMaxPackageSizeForCurrentMedia(byte[] bytesFromFile) {
        // A parameter of 0 sends the whole file at once, and a positive retry size lowers the max:
        // parameter 2000 with retry 1500 gives 1500, parameter 0 with retry 0 on a 5000-byte file
        // gives 5000.
        int maxPackageSize = serviceProvider.getService(SystemParametersService.class).getSystemParameters().getMediaPartMaxSize();
        if (maxPackageSize == 0)
            maxPackageSize = bytesFromFile.length;
        if ((maxPackageSize > retryPackageSize) && (retryPackageSize > 0))
            maxPackageSize = retryPackageSize;
        return maxPackageSize;
    }

    private int calculateCurrentPackageSize(int maxPackageSize, byte[] bytesFromFile, MediaHistorical mediaHistorical) {
        if (maxPackageSize > (bytesFromFile.length - mediaHistorical.getBytesSent()))
            return bytesFromFile.length - mediaHistorical.getBytesSent();
        else
            return maxPackageSize;
    }

    private void showNotification(MediaHistorical media, int currentMedia, int totalMedias, int maxPackageSize, byte[] byteFromFile) {
        MediaHistoricalReadyToBeSentService service = getServiceProvider().getService(MediaHistoricalReadyToBeSentService.class);
        int packagesCountMedia = service.calculatePackagesCountToSendMedia(media, maxPackageSize, byteFromFile);

        service.createMediaSyncStatus(currentMedia, totalMedias, media.getLastPackageSent() + 1, packagesCountMedia, maxPackageSize);

        // Notification type depends on the media type
        int notificationType;
        // Media types 0 to 3 map to notification types 6, 5, 8 and 9; any other type uses 0.
        switch (media.getMediaType()) {
            case 0:
                notificationType = 6;
                break;
            case 1:
                notificationType = 5;
                break;
            case 2:
                notificationType = 8;
                break;
            case 3:
                notificationType = 9;
                break;
            default:
                notificationType = 0;
        }

        LocalNotificationService notificationService = new LocalNotificationService(context, context.getString(R.string.sendingMedias), notificationType);
        notificationService.sendNotification();
    }

    private void stopNotifications() {
        // Stops types 5, 6, 8 and 9, those showNotification uses for media types 0 to 3.
        LocalNotificationService notificationService = new LocalNotificationService(context, "", 5);
        notificationService.stopNotification();
        notificationService = new LocalNotificationService(context, "", 6);
        notificationService.stopNotification();
        notificationService = new LocalNotificationService(context, "", 8);
        notificationService.stopNotification();
        notificationService = new LocalNotificationService(context, "", 9);
        notificationService.stopNotification();
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setMediaCallbackToShowStatusOnTasksScreen(MediaCallbackToShowStatusOnTasksScreen callback) {
        this.mediaCallback = callback;
    }

    /**
     * Clears the callback only while it is still the given screen, so a screen that stops after
     * another one has started does not drop that one's registration.
     */
    public void removeMediaCallbackToShowStatusOnTasksScreen(MediaCallbackToShowStatusOnTasksScreen callback) {
        if (this.mediaCallback == callback) {
            this.mediaCallback = null;
        }
    }


    private void showMediasRemainingOnTasksScreen(final int totalMediasRemaining) {
        FeatureToggleService toggleService = new FeatureToggleService(context);
        if (toggleService.getFeatureToggle().isShowMediaSyncStatusOnTasksScreen()) {
            if (mediaCallback != null) {
                // Posted to the main looper because sendMedia runs on a background thread;
                // exceptions from the callback are swallowed there.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            mediaCallback.showMediaStatus(totalMediasRemaining);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private void dismissMediasRemainingOnTasksScreen() {
        FeatureToggleService toggleService = new FeatureToggleService(context);
        if (toggleService.getFeatureToggle().isShowMediaSyncStatusOnTasksScreen()) {
            if (mediaCallback != null) {
                // Called from sync's finally block, so the screen status is dismissed after every
                // pass.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            mediaCallback.dismissMediaStatus();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }
}
