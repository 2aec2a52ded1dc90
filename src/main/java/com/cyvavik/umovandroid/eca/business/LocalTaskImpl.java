/*
 * Runs a connector's local task by handing an Intent built from the connector's URI to another
 * application on the device. setConnector and setContext must be called before execute, which
 * first checks that a handler for the intent exists; if none does, it toasts the connector's error
 * message and throws. Connectors with return type 'Z' are launched without waiting and give an
 * empty response. Any other return type opens ActivityLocalTask and blocks the calling thread
 * until a result string arrives through the shared synchronizer.
 */
package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.task.LocalTask;
import br.com.alrorel.umov.eca.exception.ApplicationNotFoundException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

import com.cyvavik.umovandroid.eca.ActivityLocalTaskSynchronizer;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.eca.ActivityLocalTask;

public class LocalTaskImpl extends LocalTask {

    private Activity activity;
    private Connector connector;
    private String context;

    public LocalTaskImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    @Override
    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public ConnectorResponse execute() throws ApplicationNotFoundException, InterruptedException  {

        ConnectorResponse  connectorResponse = new ConnectorResponse();

        Intent intent = new Intent(connector.getUri());

        boolean applicationExists = verifyApplicationExists(activity, intent, connector);

        if (!applicationExists) {
            throw new ApplicationNotFoundException(connector.getCallErrorMessage());
        }

        // getReturnType is compared with the boxed char 'Z'; access modes other than 0, 1 and 2
        // launch nothing but still return the empty response.
        if (connector.getReturnType().equals('Z')) {

            intent.putExtra("context", context);

            if (connector.getAPKAccessMode().intValue() == 0) {
                activity.startActivity(intent);
            }

            else if (connector.getAPKAccessMode().intValue() == 1) {
                activity.startService(intent);
            }

            else if (connector.getAPKAccessMode().intValue() == 2) {
                // Mode 2 does not reuse the connector intent: it sends the context string as
                // EXTRA_TEXT in an ACTION_SEND activity whose MIME type comes from the connector's
                // free entry parameter.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Intent.ACTION_SEND);
                broadcastIntent.putExtra(Intent.EXTRA_TEXT, context);
                broadcastIntent.setType(connector.getEntryParameterFree());
                activity.startActivity(broadcastIntent);
            }
        }

        else {
            connectorResponse = executeActivityForResult(activity, connector, context);
        }

        return connectorResponse;
    }

    private ConnectorResponse executeActivityForResult(Activity activity, Connector connector, String context) throws InterruptedException {
        Intent intent = new Intent(activity, ActivityLocalTask.class);
        intent.putExtra("uri", connector.getUri());
        intent.putExtra("context", context);

        activity.startActivity(intent);

        // Blocks until ActivityLocalTask publishes its result through the synchronizer
        String result;
        ActivityLocalTaskSynchronizer synchronizer = ActivityLocalTaskSynchronizer.getInstance();
        // wait must be called while holding the synchronizer's monitor, or it throws
        // IllegalMonitorStateException; an interrupt during the wait propagates as
        // InterruptedException.
        synchronized(synchronizer) {
            synchronizer.wait();
            result = synchronizer.getResult();
        }

        return processResult(result, connector);
    }

    private ConnectorResponse processResult(String result, Connector connector) {

        ConnectorResponse connectorResponse = new ConnectorResponse();

        // A null or empty result leaves the response with neither content nor status set.
        if (!TextUtils.isEmpty(result)) {
            connectorResponse.setContent(result);
            try {
                // The return code is converted through its string form, so 200 becomes "200" and
                // then 200; if that fails, the exception is printed and the content is kept
                // without a status.
                connectorResponse.setStatus(Integer.valueOf(String.valueOf(connector.getSuccessfulReturnCode())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return connectorResponse;

    }

    private boolean verifyApplicationExists(Context context, Intent intent, Connector connector) {

        boolean result = UMovUtils.applicationExistsOnDevice(context, intent, connector.getAPKAccessMode());

        if (!result) {
            // Posting to the main looper lets the toast be shown whatever thread execute runs on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, connector.getCallErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        return result;
    }
}
