/*
 * Sends one command over the shared SSH session in the background and passes its raw text output
 * to an IDCBDataListener as configuration data, unless the task was cancelled.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class DCBDataAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_SENDER_ASYNC = SenderAsyncTask.class.getName();
    private Context context;
    private IDCBDataListener listener;
    private String cmd;
    private volatile boolean isCancelled = false;
    private volatile boolean isRunning = false;

    public DCBDataAsyncTask(Context context, String cmd, IDCBDataListener listener) {
        Log.d(TAG_SENDER_ASYNC, "constructor");
        this.context = context;
        this.listener = listener;
        this.cmd = cmd;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Set on the worker thread and read by onCancelled on the UI thread, hence the volatile
        // fields; it is cleared as soon as sendCommand returns.
        isRunning = true;
        String response = MySSHManager.getInstance().sendCommand(cmd);
        isRunning = false;
        return response;
    }

    /**
     * Sets the flag read in onPostExecute and, while this task's command runs, aborts it on the
     * shared manager.
     */
    @Override
    public void onCancelled(){
        this.isCancelled = true;
        if (isRunning) {
            MySSHManager.getInstance().cancelCommand();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG_SENDER_ASYNC, response);
        super.onPostExecute(response);
        // The response string is passed on unparsed; the listener gets nothing after a cancel or
        // when none was given.
        if (listener != null && !isCancelled) {
            listener.onReceivedConfig(response);
        }
    }

    public interface IDCBDataListener {
        void onReceivedConfig(String config);
    }

}
