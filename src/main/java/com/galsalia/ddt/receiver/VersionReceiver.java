/*
 * Decides, from the server version a service sends back, whether to offer an update download, tell
 * the user there is none, or report a failure, by calling the matching IVersionReceiver method.
 */
package com.galsalia.ddt.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class VersionReceiver  extends ResultReceiver {

    private IVersionReceiver mListener;

    public VersionReceiver(Handler handler, IVersionReceiver listener) {
        super(handler);
        this.mListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (resultCode == 8343) {
            // server version received; compare with the installed one
            String version = resultData.getString("version");
            if (!version.equals("1.0.6.5")) {
                mListener.confirmDownload();
            } else {
                mListener.noUpdatesAlert();
            }
        } else if (resultCode == 8342) {
            // server version could not be read
            mListener.showError();
        }
    }

    public interface IVersionReceiver {
        void confirmDownload();
        void showError();
        void noUpdatesAlert();
    }

}
