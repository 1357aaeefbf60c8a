/*
 * For one start intent, walks files/results and posts each plain file to the results server under
 * its own name, as a text/xml body. It folds the per-file outcomes into a single result code for
 * the ResultReceiver in the "receiver" extra. A failed file does not stop the others. A missing or
 * empty folder still reports RESULTS_SENT because allSent starts true.
 */
package com.galsalia.ddt.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads every saved result (files/results) to the results server, one POST per file, and sends
 * RESULTS_SENT when all were accepted, else RESULTS_NOT_SENT, to the "receiver" extra.
 */
public class SendXmlService extends IntentService {

    private static final String TAG = "SendXmlService";
    private static final String URL_RESULTS = "http://updates-server.example/results/";
    public static final int RESULTS_SENT = 8348;
    public static final int RESULTS_NOT_SENT = 8347;

    public SendXmlService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        boolean allSent = true;
        File[] files = new File(getFilesDir(), "results").listFiles();
        if (files != null) {
            for (File file : files) {
                // The && short-circuit skips directories without a request, and every file is
                // still tried after an earlier failure.
                if (file.isFile() && !sendFile(file)) {
                    allSent = false;
                }
            }
        }
        receiver.send(allSent ? RESULTS_SENT : RESULTS_NOT_SENT, new Bundle());
    }

    private boolean sendFile(File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(URL_RESULTS + file.getName()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml");
            // The body length is declared up front, so the file is streamed without being buffered
            // whole; the bytes written must match file.length() or the connection raises an
            // IOException.
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            // The code is read only after the body stream is closed, which completes the upload.
            int code = conn.getResponseCode();
            conn.disconnect();
            // Any 2xx answer counts as accepted.
            return code / 100 == 2;
        } catch (IOException e) {
            Log.e(TAG, "Error sending " + file.getName(), e);
            // This file is reported as not sent and the loop moves to the next one.
            return false;
        }
    }
}
