/*
 * Turns result codes from the folder-listing service and the update-download service into calls on
 * an IDcbUpdatesReceiver, and drives an optional progress dialog for downloads. A caller builds
 * the receiver and passes it to a service; ServerFoldersService reads it from the intent's
 * "receiver" extra. onReceiveResult then runs on the given Handler's thread, so the listener and
 * dialog calls happen there.
 */
package com.galsalia.ddt.receiver;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galsalia.ddt.services.DownloadDcbUpdate;
import com.galsalia.ddt.services.ServerFoldersService;

import java.util.ArrayList;

public class DcbUpdatesReceiver extends ResultReceiver {

    private Context mContext;
    private IDcbUpdatesReceiver mListener;
    /**
     * Null unless the four-argument constructor was used; every DownloadDcbUpdate branch below
     * dereferences it.
     */
    private ProgressDialog mProgressDialog;

    public DcbUpdatesReceiver(Handler handler, IDcbUpdatesReceiver listener, Context context) {
        super(handler);
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * This constructor shows the dialog at once, so pd must be non-null; receivers built with the
     * other constructor must never get the DownloadDcbUpdate codes.
     */
    public DcbUpdatesReceiver(Handler handler, IDcbUpdatesReceiver listener, Context context, ProgressDialog pd) {
        super(handler);
        this.mListener = listener;
        this.mContext = context;
        this.mProgressDialog = pd;
        mProgressDialog.show();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // Codes are compared in this order, only the first match runs, and unknown codes are
        // ignored.
        if (resultCode == ServerFoldersService.UPDATE_PROGRESS) {
            // Folder names arrive with the trailing slash already removed by ServerFoldersService.
            ArrayList<String> folders = resultData.getStringArrayList("folders");
            mListener.downloadFolders(folders);

        } else if (resultCode == ServerFoldersService.UNABLE_GET_FOLDERS) {
            // The bundle sent with this code holds only a placeholder string and is not read.
            mListener.showError();

        } else if (resultCode == DownloadDcbUpdate.UPDATE_PROGRESS) {
            // download progress
            int progress = resultData.getInt("progress");
            mProgressDialog.setProgress(progress);
            // Only a value of exactly 100 closes the dialog; lower values just move the bar.
            if (progress == 100) {
                mProgressDialog.dismiss();
            }
        } else if (resultCode == DownloadDcbUpdate.SERVER_RESPONSE_NOT_OK) {
            // server answered with a non-OK response code
            int responseCode = resultData.getInt("responseCode");
            mProgressDialog.dismiss();
            mListener.serverResponseNotOk(responseCode);

        } else if (resultCode == DownloadDcbUpdate.DOWNLOAD_ERROR) {
            // download failed
            mProgressDialog.dismiss();
            mListener.downloadError();
        }
    }

    public interface IDcbUpdatesReceiver {

        void downloadFolders(ArrayList<String> folders);
        void showError();
        void serverResponseNotOk(int responseCode);
        void downloadError();
    }

}
