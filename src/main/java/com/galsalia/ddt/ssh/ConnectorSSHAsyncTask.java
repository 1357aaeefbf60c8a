/*
 * Opens the shared SSH connection off the UI thread and hands the boolean outcome to an
 * IConnectListener on the UI thread. It does the same work as ConnectionSSHService but reports
 * through a callback instead of a broadcast.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class ConnectorSSHAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG_CONNECTION_ASYNC = "ConnectionAsyncTask";
    private Context mContext;
    private IConnectListener mListener;


    public ConnectorSSHAsyncTask(Context context, IConnectListener listener) {
        Log.d(TAG_CONNECTION_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return MySSHManager.getInstance().setConnection();
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        super.onPostExecute(isConnected);
        // A null listener is allowed; the result is then dropped.
        if (mListener != null) {
            mListener.onConnectionResponse(isConnected);
        }
    }

    public interface IConnectListener {
        void onConnectionResponse(Boolean isConnected);
    }
}
