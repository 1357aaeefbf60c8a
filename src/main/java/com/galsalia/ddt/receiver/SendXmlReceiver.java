/*
 * Relays the outcome reported by SendXmlService to an ISendXmlReceiver by calling sendOk or
 * showError on the Handler's thread; any other code does nothing.
 */
package com.galsalia.ddt.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galsalia.ddt.services.SendXmlService;

public class SendXmlReceiver extends ResultReceiver {

    private ISendXmlReceiver mListener;

    public SendXmlReceiver(Handler handler, ISendXmlReceiver listener) {
        super(handler);
        this.mListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // Neither branch reads resultData, so the service may send it empty.
        if (resultCode == SendXmlService.RESULTS_SENT) {
            // XML sent
            mListener.sendOk();

        } else if (resultCode == SendXmlService.RESULTS_NOT_SENT) {
            // XML not sent
            mListener.showError();
        }
    }

    public interface ISendXmlReceiver {
        void sendOk();
        void showError();
    }

}
