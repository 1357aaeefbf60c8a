/*
 * Runs each start intent on the IntentService worker thread, one at a time. It builds the download
 * URL from the "url" and "version" extras, checks the response code, then streams the body to disk
 * in 4096-byte chunks while reporting to the ResultReceiver. UPDATE_PROGRESS carries a "progress"
 * int, SERVER_RESPONSE_NOT_OK a "responseCode" int, and DOWNLOAD_ERROR an empty Bundle. The caller
 * must supply all three extras.
 */
package com.galsalia.ddt.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the DCB update of one version (url + version + "/dcb_update.tar.gz.des3") into
 * files/updates/version, reporting progress 0..100 (100 once the file is complete), a server
 * answer other than 200, or an I/O error to the "receiver" extra.
 */
public class DownloadDcbUpdate extends IntentService {

    private static final String TAG = "DownloadDcbUpdate";
    private static final String UPDATE_FILE = "dcb_update.tar.gz.des3";
    public static final int UPDATE_PROGRESS = 7344;
    public static final int SERVER_RESPONSE_NOT_OK = 7340;
    public static final int DOWNLOAD_ERROR = 7335;

    public DownloadDcbUpdate() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String version = intent.getStringExtra("version");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        try {
            // The parts are joined as they are, so url must end with "/": "base/" and "2.1" give
            // "base/2.1/dcb_update.tar.gz.des3".
            HttpURLConnection conn = (HttpURLConnection) new URL(url + version + "/" + UPDATE_FILE).openConnection();
            // getResponseCode sends the request; a non-200 answer ends the job before any folder
            // or file is created.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                Bundle bundle = new Bundle();
                bundle.putInt("responseCode", responseCode);
                receiver.send(SERVER_RESPONSE_NOT_OK, bundle);
                return;
            }
            // -1 when the server does not give the length: only 0 and 100 are reported then.
            long fileLength = conn.getContentLengthLong();
            File dir = new File(new File(getFilesDir(), "updates"), version);
            // Creates updates and the version folder if needed; for an existing version,
            // FileOutputStream truncates the old file.
            dir.mkdirs();

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(dir, UPDATE_FILE));
            sendProgress(receiver, 0);
            byte[] buffer = new byte[4096];
            long total = 0;
            int lastProgress = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (fileLength > 0) {
                    // 100 is kept for the end, once the file is written and closed.
                    int progress = (int) Math.min(99, total * 100 / fileLength);
                    // Only a rise is sent, so the receiver gets at most one message per percent,
                    // not one per chunk.
                    if (progress > lastProgress) {
                        lastProgress = progress;
                        sendProgress(receiver, progress);
                    }
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            sendProgress(receiver, 100);
        } catch (IOException e) {
            Log.e(TAG, "Error downloading the update " + version, e);
            receiver.send(DOWNLOAD_ERROR, new Bundle());
        }
    }

    private void sendProgress(ResultReceiver receiver, int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        receiver.send(UPDATE_PROGRESS, bundle);
    }
}
