/*
 * Stores each shown push as a MESSAGE row and answers inbox requests by local broadcast. save
 * writes the four fields picked by getValueFromPayload plus the whole payload as JSON; the
 * handlers then list, flag or read rows by PUSH_ID. READ and HIDDEN default to 0 in the table, so
 * a new row is unread and visible until update sets a flag.
 */
package br.com.fenvilix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The inbox of the pushes the SDK showed (MESSAGE table): the last ten, read and hidden marks,
 * and each push's whole payload.
 */
final class ActionPushInbox {

    static final String EXTRA_MESSAGES = "extra.MESSAGES";
    static final String EXTRA_PAYLOAD = "extra.PAYLOAD";

    private ActionPushInbox() {
    }

    static void save(Context context, Bundle data) {
        ContentValues cv = new ContentValues();
        // Missing fields are stored as empty text, not NULL, because getValueFromPayload returns
        // "" for them; a push without an id is then flagged and looked up under "".
        cv.put("PUSH_ID", FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.PUSH_ID, data));
        cv.put("ALIAS", FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.ALIAS, data));
        cv.put("TITLE", FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.TITLE, data));
        cv.put("MESSAGE", FenvilixHitUtils.getValueFromPayload(FenvilixHitUtils.Fields.MESSAGE, data));
        cv.put("PAYLOAD", toJson(data));
        // TIME orders each listing and the payload lookup, newest first.
        cv.put("TIME", System.currentTimeMillis());
        FenvilixDatabase.get(context).insert(FenvilixDatabase.MESSAGE, null, cv);
    }

    static void handleActionLastMessages(Context context, Intent intent) {
        // Hidden messages are left out but read ones stay, each Bundle carrying its read flag.
        reply(context, "action.LAST_10_NOTIF_RESULT", "HIDDEN = 0");
    }

    static void handleActionLastUnreadMessages(Context context, Intent intent) {
        reply(context, "action.LAST_10_UNREAD_NOTIF_RESULT", "HIDDEN = 0 AND READ = 0");
    }

    static void handleActionMarkMessageAsRead(Context context, Intent intent) {
        // Flags every row with that push id, so a push saved twice is marked read in all its
        // copies.
        update(context, "READ", intent.getStringExtra(ActionTrackEvents.EXTRA_PUSH_ID));
    }

    static void handleActionHideMessage(Context context, Intent intent) {
        update(context, "HIDDEN", intent.getStringExtra(ActionTrackEvents.EXTRA_PUSH_ID));
    }

    static void handleActionMarkAllMessagesAsRead(Context context, Intent intent) {
        ContentValues cv = new ContentValues();
        cv.put("READ", 1);
        // No where clause: every row is marked read, hidden ones included.
        FenvilixDatabase.get(context).update(FenvilixDatabase.MESSAGE, cv, null, null);
    }

    /**
     * Replies with action.GET_NOTIF_EXTRA_PAYLOAD_RESULT holding the push's payload as JSON text,
     * null when the push is not in the inbox.
     */
    static void handleActionGetMessageExtraPayload(Context context, Intent intent) {
        String pushId = intent.getStringExtra(ActionTrackEvents.EXTRA_PUSH_ID);
        String payload = null;
        if (pushId != null) {
            Cursor cursor = FenvilixDatabase.get(context).query(FenvilixDatabase.MESSAGE, new String[]{"PAYLOAD"},
                    "PUSH_ID = ?", new String[]{pushId}, null, null, "TIME DESC", "1");
            if (cursor.moveToFirst()) {
                payload = cursor.getString(0);
            }
            cursor.close();
        }
        // The push id is echoed back so a listener can match the reply to its request; both extras
        // may be null.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action.GET_NOTIF_EXTRA_PAYLOAD_RESULT")
                .putExtra(ActionTrackEvents.EXTRA_PUSH_ID, pushId)
                .putExtra(EXTRA_PAYLOAD, payload));
    }

    // Sets the flag column to 1 on the push's rows
    private static void update(Context context, String column, String pushId) {
        // A request without a push id changes nothing, and no reply is sent either way.
        if (pushId == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(column, 1);
        FenvilixDatabase.get(context).update(FenvilixDatabase.MESSAGE, cv, "PUSH_ID = ?", new String[]{pushId});
    }

    // The last ten messages matching where, newest first, as one Bundle each
    private static void reply(Context context, String action, String where) {
        SQLiteDatabase db = FenvilixDatabase.get(context);
        Cursor cursor = db.query(FenvilixDatabase.MESSAGE, new String[]{"PUSH_ID", "ALIAS", "TITLE", "MESSAGE", "TIME", "READ"},
                where, null, null, null, "TIME DESC", "10");
        ArrayList<Bundle> messages = new ArrayList<Bundle>();
        while (cursor.moveToNext()) {
            Bundle message = new Bundle();
            message.putString(FenvilixHitUtils.Fields.PUSH_ID, cursor.getString(0));
            message.putString(FenvilixHitUtils.Fields.ALIAS, cursor.getString(1));
            message.putString(FenvilixHitUtils.Fields.TITLE, cursor.getString(2));
            message.putString(FenvilixHitUtils.Fields.MESSAGE, cursor.getString(3));
            message.putLong("time", cursor.getLong(4));
            // READ is stored as 0 or 1; any other value would read as false.
            message.putBoolean("read", cursor.getInt(5) == 1);
            messages.add(message);
        }
        cursor.close();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(action).putParcelableArrayListExtra(EXTRA_MESSAGES, messages));
    }

    /**
     * Each Bundle value becomes text through String.valueOf, so numbers and booleans come back as
     * strings and a null value as "null". ActionTrackEvents uses it for hit extras too.
     */
    static String toJson(Bundle data) {
        JSONObject json = new JSONObject();
        for (String key : data.keySet()) {
            try {
                json.put(key, String.valueOf(data.get(key)));
            } catch (org.json.JSONException e) {
                // Only thrown for a null key, which a Bundle does not hold
            }
        }
        return json.toString();
    }
}
