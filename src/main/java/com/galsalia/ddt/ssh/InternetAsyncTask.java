/*
 * Runs InternetChecker.hasActiveInternetConnection off the UI thread and reports the boolean to an
 * IInternet listener on the UI thread. There is no cancel handling, so the listener is called
 * whenever the task completes normally.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galsalia.ddt.utils.InternetChecker;

public class InternetAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG_INTERNET_ASYNC = SenderAsyncTask.class.getName();
    private Context mContext;
    private IInternet mListener;

    public InternetAsyncTask(Context context, IInternet listener) {
        Log.d(TAG_INTERNET_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return InternetChecker.hasActiveInternetConnection(mContext);
    }

    @Override
    protected void onPostExecute(Boolean isInternet) {
        Log.d(TAG_INTERNET_ASYNC, isInternet.toString());
        super.onPostExecute(isInternet);
        // With no listener, the result is only logged.
        if (mListener != null) {
            mListener.existInternetConnection(isInternet);
        }
    }

    public interface IInternet {
        void existInternetConnection(Boolean isInternet);
    }
}
