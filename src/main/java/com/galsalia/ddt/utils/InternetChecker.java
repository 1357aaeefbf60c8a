/*
 * Checks Internet access in two steps. It first asks ConnectivityManager for the active network,
 * then makes a GET request to a fixed URL with 5-second connect and read timeouts and accepts only
 * a 200 answer. With no connected network it returns false without any request, and any
 * IOException, timeouts included, also gives false.
 */
package com.galsalia.ddt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Internet access check: a connected network and the updates server answering 200. It does
 * network I/O, so it must run off the main thread (InternetAsyncTask).
 */
public class InternetChecker {

    private static final String TAG = "InternetChecker";
    private static final String CHECK_URL = "http://updates-server.example/updates/";

    public static boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        try {
            HttpURLConnection urlc = (HttpURLConnection) new URL(CHECK_URL).openConnection();
            // These limits keep a dead server from stalling the caller's thread until the system
            // defaults expire.
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);
            int code = urlc.getResponseCode();
            urlc.disconnect();
            // Any other answer, such as 404 or 503, counts as no Internet.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection", e);
            return false;
        }
    }
}
