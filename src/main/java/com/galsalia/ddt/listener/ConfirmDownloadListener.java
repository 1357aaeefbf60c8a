package com.galsalia.ddt.listener;

import android.view.View;

/**
 * Click handler that starts a download through the callback it was given.
 */
public class ConfirmDownloadListener implements View.OnClickListener{
    private ILaunchDownload mContext = null;

    public interface ILaunchDownload{
        void launchDownload();
    }
    public ConfirmDownloadListener(ILaunchDownload c){
        mContext = c;
    }

    @Override
    public void onClick(View v) {
        mContext.launchDownload();
    }
}
