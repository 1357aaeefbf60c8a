/*
 * Queries the installation mode by sending a caller-supplied command over the shared SSH session
 * off the UI thread, then hands the unparsed reply to an InstallationModeListener. It uses the
 * same running and cancel flags as the other command tasks.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class InstallationModeAsyncTask extends AsyncTask<Void, Void, String> {

    private static final String TAG_INSTALL_MODE_ASYNC = InstallationModeAsyncTask.class.getName();
    private Context mContext;
    private InstallationModeListener mListener;
    private String cmd;
    private volatile boolean isCancelled = false;
    private volatile boolean isRunning = false;

    public InstallationModeAsyncTask(Context context, String cmd, InstallationModeListener listener) {
        Log.d(TAG_INSTALL_MODE_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = cmd;
    }

    @Override
    protected String doInBackground(Void... voids) {
        isRunning = true;
        String response = MySSHManager.getInstance().sendCommand(cmd);
        isRunning = false;
        return response;
    }

    @Override
    public void onCancelled() {
        // Cancelling before or after sendCommand only marks the task, so onPostExecute skips the
        // listener; during the call it also asks the manager to abort.
        this.isCancelled = true;
        if (isRunning) {
            MySSHManager.getInstance().cancelCommand();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        Log.d(TAG_INSTALL_MODE_ASYNC, response);
        super.onPostExecute(response);
        if (mListener != null && !isCancelled) {
            mListener.onReceivedInstallationMode(response);
        }
    }

    public interface InstallationModeListener {
        void onReceivedInstallationMode(String installationMode);
    }

}
