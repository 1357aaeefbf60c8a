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
    private boolean seat;

    public VibrationAsyncTask(Context context, String command, IVibrationListener listener, boolean seat) {
        Log.d(TAG_VIBRATION_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.cmd = command;
        this.seat = seat;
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
        if (mListener != null && !isCancelled) {
            mListener.onVibration(response, seat);
        }
    }

    public interface IVibrationListener {
        public void onVibration(String response, boolean seat);
    }
}
