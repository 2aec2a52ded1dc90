/*
 * Starts another app's screen and hands its string result back to a waiting thread. onCreate
 * launches an Intent whose action is the "uri" extra and forwards the "context" extra.
 * onActivityResult, or a failed launch, ends in finalize. finalize stores the result, or null, in
 * the shared ActivityLocalTaskSynchronizer and wakes one waiter before this activity closes.
 */
package com.cyvavik.umovandroid.view.eca;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvavik.umovandroid.Version;
import com.cyvavik.umovandroid.eca.ActivityLocalTaskSynchronizer;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;

public class ActivityLocalTask extends Activity {

    public static final String ID_EXTRAS_URI = "uri";
    public static final String ID_EXTRAS_RESULT = "result";
    public static final String ID_EXTRAS_CONTEXT = "context";

    private AppRuntime appRuntime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appRuntime = new AppRuntime(this);
        callApkIntegration();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;

        // A result is kept only when the call returned RESULT_OK with a non-null "result" extra. A
        // cancel, a missing Intent or an absent extra all pass null on to finalize.
        if ((resultCode == RESULT_OK) && (data != null) && (data.getStringExtra(ID_EXTRAS_RESULT) != null)) {
            result = data.getStringExtra(ID_EXTRAS_RESULT);

            if (Version.debugEnabled) {
                Log.i("uMov", result);
                UMovUtils.writeFile("ActivityLocalTaskResult.xml",result,this);
            }
        }

        finalize(result);
    }

    private void finalize(String result) {
        ActivityLocalTaskSynchronizer synchronizer = ActivityLocalTaskSynchronizer.getInstance();
        // notify must run while holding the synchronizer's monitor, or it throws
        // IllegalMonitorStateException. setResult comes first so the woken thread reads the new
        // value.
        synchronized (synchronizer) {
            synchronizer.setResult(result);
            synchronizer.notify();
        }
        this.finish();
    }

    private void callApkIntegration() {

        String uri = this.getIntent().getStringExtra(ID_EXTRAS_URI);

        // The uri string becomes the Intent action, not its data, so the target is resolved by
        // action name.
        Intent intent = new Intent(uri);
        intent.putExtra(ID_EXTRAS_CONTEXT,this.getIntent().getStringExtra(ID_EXTRAS_CONTEXT));
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // When no app handles the action, the waiter is still released, with a null result.
            finalize(null);
        }

    }
}
