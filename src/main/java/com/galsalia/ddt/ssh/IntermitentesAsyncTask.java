/*
 * Sends one command over the shared SSH session and returns a compacted reply, together with the
 * caller's right flag, to an IntermitentesListener.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class IntermitentesAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_SENDER_ASYNC = WorkingModeAsyncTask.class.getName();
    private Context mContext;
    private IntermitentesListener mListener;
    private String cmd;
    /**
     * Not used in the command; it is only echoed back so one listener can tell which side's
     * request the reply belongs to.
     */
    private boolean right;
    private volatile boolean isCancelled = false;

    public IntermitentesAsyncTask(Context context, String cmd, IntermitentesListener listener, boolean right) {
        Log.d(TAG_SENDER_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = cmd;
        this.right = right;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return MySSHManager.getInstance().sendCommand(cmd);
    }

    @Override
    public void onCancelled() {
        this.isCancelled = true;
        // Unlike the tasks that track isRunning, this always asks the manager to abort, whatever
        // command it is running at the time.
        MySSHManager.getInstance().cancelCommand();
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG_SENDER_ASYNC, response);
        super.onPostExecute(response);
        // All line breaks and spaces are removed, so a reply of "1 \n" reaches the listener as
        // "1".
        response = response.replace("\n", "");
        response = response.replace(" ", "");

        if (mListener != null && !isCancelled) {
            mListener.onIntermitenteResponse(response, right);
        }
    }

    public interface IntermitentesListener {
        void onIntermitenteResponse(String response, boolean right);
    }
}
