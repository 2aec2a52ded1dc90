package br.com.fenvilix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

/**
 * Replies with action.GET_MSISDN_RESULT holding the SIM's phone number, null when the phone
 * permission is not granted or the SIM does not tell it.
 */
final class ActionGetMsisdn {

    static final String EXTRA_MSISDN = "extra.MSISDN";

    private ActionGetMsisdn() {
    }

    static void getMsisdn(Context context) {
        String msisdn = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                msisdn = telephony.getLine1Number();
            } catch (SecurityException e) {
                // Newer systems also ask for READ_PHONE_NUMBERS
            }
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("action.GET_MSISDN_RESULT").putExtra(EXTRA_MSISDN, msisdn));
    }
}
