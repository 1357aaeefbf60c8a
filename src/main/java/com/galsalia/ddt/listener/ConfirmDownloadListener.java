/*
 * Turns each click of the bound view into a launchDownload call; no data travels with it.
 */
package com.galsalia.ddt.listener;

import android.view.View;

public class ConfirmDownloadListener implements View.OnClickListener{
    private ILaunchDownload mListener = null;

    public interface ILaunchDownload{
        void launchDownload();
    }
    public ConfirmDownloadListener(ILaunchDownload c){
        mListener = c;
    }

    @Override
    public void onClick(View v) {
        // Requires a non-null callback from the constructor.
        mListener.launchDownload();
    }
}
