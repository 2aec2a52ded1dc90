/*
 * Keeps one boolean in the SDK's preferences, written by the BLOCK_PUSH action and read by the
 * messaging service before each push.
 */
package br.com.fenvilix;

import android.content.Context;
import android.content.Intent;

/**
 * Blocks or unblocks pushes on this device; FenvilixMessagingListenerService drops pushes while
 * blocked.
 */
final class ActionPushBlock {

    static final String EXTRA_BLOCK = "extra.BLOCK";
    static final String PREF_BLOCKED = "blocked";

    private ActionPushBlock() {
    }

    static void handleActionBlockPush(Context context, Intent intent) {
        // A request without the extra blocks, because the default here is true.
        context.getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_BLOCKED, intent.getBooleanExtra(EXTRA_BLOCK, true)).apply();
    }

    static boolean isBlocked(Context context) {
        // Until a block request has been stored, pushes are not blocked.
        return context.getSharedPreferences(Fenvilix.PREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_BLOCKED, false);
    }
}
