/*
 * Runs one shell command over the shared SSH session in the background. It returns the text output
 * to an ICustomSenderListener, wrapped in an AsyncTaskResponse with the caller's idCmd, so one
 * listener can tell several commands' answers apart.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galsalia.ddt.model.AsyncTaskResponse;

public class CustomSenderAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_SENDER_ASYNC = CustomSenderAsyncTask.class.getName();
    /**
     * A tag chosen by the caller; it is only echoed back in the response and is never sent.
     */
    private String idCmd;
    private String cmd;
    private Context mContext;
    private CustomSenderAsyncTask.ICustomSenderListener mListener;
    private volatile boolean isCancelled = false;
    private volatile boolean isRunning = false;

    public CustomSenderAsyncTask(Context context, String idCmd, String cmd,
                                 CustomSenderAsyncTask.ICustomSenderListener listener) {
        Log.d(TAG_SENDER_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.idCmd = idCmd;
        this.cmd = cmd;
    }

    /**
     * Cancelling stops the shared SSH command only while this task's own command runs, so a
     * finished or queued task leaves another task's command alone.
     */
    @Override
    public void onCancelled(){
        this.isCancelled = true;
        if (isRunning) {
            MySSHManager.getInstance().cancelCommand();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // isRunning brackets the blocking call so onCancelled knows whether the manager's current
        // command is this task's.
        isRunning = true;
        String response = MySSHManager.getInstance().sendCommand(cmd);
        isRunning = false;
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG_SENDER_ASYNC, response);
        super.onPostExecute(response);
        // A cancelled task delivers nothing, even when its command finished.
        if (mListener != null && !isCancelled) {
            AsyncTaskResponse atr = new AsyncTaskResponse(idCmd, response);
            mListener.onReceivedResponse(atr);
        }
    }

    public interface ICustomSenderListener {
        void onReceivedResponse(AsyncTaskResponse responseAsyncTask);
    }
}
