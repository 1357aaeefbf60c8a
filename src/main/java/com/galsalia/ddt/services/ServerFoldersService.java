/*
 * Fetches the update server's index page with Jsoup, collects the folder names linked from its
 * table, and returns them to the ResultReceiver passed in the intent's "receiver" extra. Success
 * is sent as UPDATE_PROGRESS with a "folders" string list. Any IOException from the fetch is sent
 * as UNABLE_GET_FOLDERS.
 */
package com.galsalia.ddt.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServerFoldersService extends IntentService {

    private static final String TAG = "ServerFoldersService";
    public static final int UPDATE_PROGRESS = 9343;
    public static final int UNABLE_GET_FOLDERS = 9342;

    public ServerFoldersService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The caller must supply this extra, since both outcomes are sent through it.
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String url = "http://updates-server.example/updates/";
        ArrayList<String> folders = new ArrayList<>();

        try {
            Document doc = Jsoup.connect(url).get();
            Elements links = doc.select("table tr td a");

            //Iterate links
            for (Element link : links) {
                String folder = link.attr("href");
                // Only links ending in a slash count as folders: "v2/" becomes "v2", a bare "/"
                // becomes empty and is dropped, and "notes.txt" is skipped.
                if (folder.endsWith("/")) {
                    folder = folder.substring(0, folder.length()-1);
                    if (!folder.equals("")) {
                        folders.add(folder);
                    }
                }
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("folders", folders);
            receiver.send(UPDATE_PROGRESS, bundle);

        } catch (IOException e) {
            Bundle bundle = new Bundle();
            bundle.putString("folders", "Error");
            receiver.send(UNABLE_GET_FOLDERS, bundle);
        }

    }
}
