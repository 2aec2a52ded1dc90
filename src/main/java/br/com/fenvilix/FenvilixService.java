/*
 * Runs each incoming intent on the IntentService worker thread and hands it to a static handler
 * chosen by its action string. Handlers receive the application context plus the intent, its
 * extras, a single extra or nothing, depending on the action. IntentService queues intents and
 * runs them one at a time in arrival order, so handlers never overlap within this service.
 */
package br.com.fenvilix;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * It handles Fenvilix API calls. 
 * Note: Make sure to declare it in your Manifest! <br />
 * FenvilixService usage example:
 * <pre>
 * final Intent intent = new Intent(context, FenvilixService.class);
 * intent.setAction("action.SET_TAG");
 * context.startService(intent);
 * </pre>
 */
public final class FenvilixService extends IntentService {
    public static final int SERVICE_ID = 456123;

    /**
     * IntentService needs a public no-argument constructor so the system can create it; the string
     * names its worker thread.
     */
    public FenvilixService() {
        super("FenvilixService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform can pass a null intent when it restarts the service, so null is skipped.
        if (intent != null) {
            final String action = intent.getAction();
            // An intent without an action has nothing to dispatch
            if (action == null) {
                return;
            }
            // The application context is passed so handlers do not hold on to this service, which
            // stops itself once its queue is empty.
            Context context = getApplicationContext();
            switch (action) {
                case "action.REGISTRATION":
                    // The device id is read from an extra whose key is the action string itself; a
                    // missing extra yields null.
                    final String deviceId = intent.getStringExtra("action.REGISTRATION");
                    ActionPushSubscribe.sendRegistrationToServer(context, deviceId);
                    break;
                case "action.SET_TAG":
                    ActionTagManager.handleActionSetOrDeleteTag(context, intent);
                    break;
                case "action.GET_TAG":
                    ActionTagManager.handleActionGetTagValues(context, intent);
                    break;
                case "action.BLOCK_PUSH":
                    ActionPushBlock.handleActionBlockPush(context, intent);
                    break;
                case "action.GET_DEVICE_USER_INFO":
                    ActionGetDeviceInfo.handleActionGetDeviceUserInfo(context, intent);
                    break;
                case "action.NEARESTZONE":
                    ActionNearestzone.handleActionNearestZone(context, intent);
                    break;
                case "action.TRACK_ACTION":
                    ActionTrackEvents.handleActionTrackAction(context, intent);
                    break;
                case "action.LAST_10_NOTIF":
                    ActionPushInbox.handleActionLastMessages(context, intent);
                    break;
                case "action.LAST_10_UNREAD_NOTIF":
                    ActionPushInbox.handleActionLastUnreadMessages(context, intent);
                    break;
                case "action.MARK_NOTIF_AS_READ":
                    ActionPushInbox.handleActionMarkMessageAsRead(context, intent);
                    break;
                case "action.HIDE_NOTIF":
                    ActionPushInbox.handleActionHideMessage(context, intent);
                    break;
                case "action.MARK_ALL_NOTIF_AS_READ":
                    ActionPushInbox.handleActionMarkAllMessagesAsRead(context, intent);
                    break;
                case "action.GET_NOTIF_EXTRA_PAYLOAD":
                    ActionPushInbox.handleActionGetMessageExtraPayload(context, intent);
                    break;
                // These two handlers take only the context, so any extras on the intent are
                // ignored.
                case "action.GET_MSISDN":
                    ActionGetMsisdn.getMsisdn(context);
                    break;
                case "action.GET_APP_LIST":
                    ActionGetAppList.handleActionSaveAppsListState(context);
                    break;
                // All three actions share one path: a new manager is built for each intent and
                // given the whole extras bundle, which is null when the intent has none, with null
                // as the first argument.
                case "action.UPDATABLE":
                case "action.UPDATABLE_NEXT":
                case "action.UPDATABLE_PREV":
                    final FenvilixNotificationManager pushNotificationManager = new FenvilixNotificationManager(context);
                    pushNotificationManager.onMessageReceived(null, intent.getExtras());
                    break;
                case "action.CANCEL":
                    ActionPushManager.handleActionCancelNotification(context, intent.getExtras());
                    break;
                case "action.REDIRECT":
                    // closeNotificationCenter is evaluated first, and its return value becomes the
                    // redirect handler's input, so the notification center is closed before the
                    // redirect.
                    ActionPushManager.handleActionRedirectNotification(context,
                            ActionPushManager.closeNotificationCenter(context, intent));
                    break;
                // Unrecognised actions are dropped without any error.
                default:
                    break;
            }
        }
    }
}
