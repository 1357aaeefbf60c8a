package com.galsalia.ddt.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Maps the two XML send result codes to success or error on the listener; any other code is
 * ignored.
 */
public class SendXmlReceiver extends ResultReceiver {

    private ISendXmlReceiver mListener;

    public SendXmlReceiver(Handler handler, ISendXmlReceiver listener) {
        super(handler);
        this.mListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (resultCode == 8348) {
            // XML sent
            mListener.sendOk();

        } else if (resultCode == 8347) {
            // XML not sent
            mListener.showError();
        }
    }

    /**
     * Callbacks arrive on the handler thread given to the constructor.
     */
    public interface ISendXmlReceiver {
        void sendOk();
        void showError();
    }

}
