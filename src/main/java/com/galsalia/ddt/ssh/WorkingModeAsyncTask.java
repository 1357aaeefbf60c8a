/*
 * Sends a command through the shared MySSHManager on a background thread and passes the output to
 * WorkingModeListener in onPostExecute. Cancelling always calls cancelCommand, which interrupts
 * whatever command the shared manager is running at that moment.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class WorkingModeAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_SENDER_ASYNC = WorkingModeAsyncTask.class.getName();
    private volatile boolean isCancelled = false;

    private Context mContext;
    private WorkingModeListener mListener;
    private String cmd;

    public WorkingModeAsyncTask(Context context, String command, WorkingModeListener listener) {
        Log.d(TAG_SENDER_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = command;
    }

    @Override
    protected String doInBackground(Void... params) {
        return MySSHManager.getInstance().sendCommand(cmd);
    }
    @Override
    public void onCancelled(){
        // The flag is set before the interrupt is sent, so the callback in onPostExecute is
        // suppressed for this task.
        isCancelled = true;
        MySSHManager.getInstance().cancelCommand();
    }
    @Override
    protected void onPostExecute(String response) {

        Log.d(TAG_SENDER_ASYNC, response);
        super.onPostExecute(response);
        // The response may be command output or an ERR_TAG-prefixed error; the listener must tell
        // them apart.
        if (mListener != null && !isCancelled) {
            mListener.onReceivedWorkingMode(response);
        }
    }

    public interface WorkingModeListener {
        public void onReceivedWorkingMode(String response);
    }
}
