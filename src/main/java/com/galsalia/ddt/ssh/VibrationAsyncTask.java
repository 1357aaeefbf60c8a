/*
 * Runs a remote command through the shared MySSHManager in the background and reports the output
 * to the listener together with the right flag supplied at construction. Unlike SenderAsyncTask,
 * cancelling always calls cancelCommand, with no check that a command is running.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class VibrationAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_VIBRATION_ASYNC = VibrationAsyncTask.class.getName();
    private volatile boolean isCancelled = false;
    private Context mContext;
    private IVibrationListener mListener;
    private String cmd;
    /**
     * Passed through unchanged to onVibration, so the listener can tell which request a response
     * belongs to.
     */
    private boolean right;

    public VibrationAsyncTask(Context context, String command, IVibrationListener listener, boolean right) {
        Log.d(TAG_VIBRATION_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = command;
        this.right = right;
    }
    @Override
    public void onCancelled(){
        isCancelled = true;
        MySSHManager.getInstance().cancelCommand();
    }
    @Override
    protected String doInBackground(Void... params) {
        return MySSHManager.getInstance().sendCommand(cmd);
    }

    @Override
    protected void onPostExecute(String response) {

        Log.d(TAG_VIBRATION_ASYNC, response);
        super.onPostExecute(response);
        // The callback is skipped once onCancelled has set the flag, even if a response arrived.
        if (mListener != null && !isCancelled) {
            mListener.onVibration(response, right);
        }
    }

    public interface IVibrationListener {
        public void onVibration(String response, boolean right);
    }
}
