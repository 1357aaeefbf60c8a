/*
 * Runs one remote command through the shared MySSHManager on AsyncTask's background thread and
 * passes its output to the listener in onPostExecute, unless the task has been cancelled.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class SenderAsyncTask extends AsyncTask<Void, Void, String> {
    private static final String TAG_SENDER_ASYNC = SenderAsyncTask.class.getName();
    private volatile boolean isCancelled = false;
    /**
     * True only while doInBackground is inside sendCommand. onCancelled uses it to decide whether
     * to send the interrupt.
     */
    private volatile boolean isRunning = false;
    private Context mContext;
    private ISenderListener mListener;
    private String cmd;
    public SenderAsyncTask(Context context, String cmd, ISenderListener listener) {
        Log.d(TAG_SENDER_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = cmd;
    }
    @Override
    public void onCancelled(){
        isCancelled = true;
        // Sends the interrupt only if a command is running, so a cancelled idle task does not
        // write byte 3 into another task's channel.
        if (isRunning) {
            MySSHManager.getInstance().cancelCommand();
        }
    }
    @Override
    protected String doInBackground(Void... params) {
        isRunning = true;
        String response = MySSHManager.getInstance().sendCommand(cmd);
        isRunning = false;
        return response;
    }
    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG_SENDER_ASYNC, response);
        super.onPostExecute(response);
        // Both a null listener and a cancelled task suppress the callback; the response may be an
        // ERR_TAG-prefixed error.
        if (mListener != null && !isCancelled) {
            mListener.onReceivedResponse(response);
        }
    }
    public interface ISenderListener {
        void onReceivedResponse(String response);
    }
}
