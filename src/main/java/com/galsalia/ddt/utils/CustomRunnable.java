/*
 * Runs one fixed batch of dcb_read calls through a SenderAsyncTask that reports to the caller's
 * listener. A new task is made on each run, so cancel and getAsyncTask act only on the latest run
 * and see nothing before the first.
 */
package com.galsalia.ddt.utils;

import android.content.Context;

import com.galsalia.ddt.ssh.SenderAsyncTask;

public class CustomRunnable implements Runnable {
    private Context mContext;
    private SenderAsyncTask.ISenderListener mListener;
    private SenderAsyncTask mSender;

    public CustomRunnable(Context context, SenderAsyncTask.ISenderListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void run() {
        // The eleven dcb_read calls are joined with semicolons into one shell line, so each runs
        // after the previous one whatever its exit status, and the whole batch goes out as a
        // single command.
        String cmd = "cd /opt/galsalia/bin; "
                + "./dcb_read 14; "
                + "./dcb_read 15; "
                + "./dcb_read 16; "
                + "./dcb_read 17; "
                + "./dcb_read 18; "
                + "./dcb_read 19; "
                + "./dcb_read 20; "
                + "./dcb_read 21; "
                + "./dcb_read 48; "
                + "./dcb_read 49; "
                + "./dcb_read 46";

        // A fresh task is needed per run because an AsyncTask instance can be executed only once;
        // overwriting the field drops the reference to any earlier task.
        mSender = new SenderAsyncTask(mContext, cmd, mListener);
        mSender.execute();
    }

    public void cancel() {
        if (mSender != null) mSender.onCancelled();
    }

    public SenderAsyncTask getAsyncTask() {
        return mSender;
    }
}
