/*
 * Opens the shared SSH connection on the IntentService worker thread and announces the outcome as
 * a broadcast with action CONNECTION_SSH and a boolean "isConnected" extra, so any registered
 * receiver can react; the incoming intent's content is not read.
 */
package com.galsalia.ddt.services;

import android.app.IntentService;
import android.content.Intent;

import com.galsalia.ddt.ssh.MySSHManager;

public class ConnectionSSHService extends IntentService {

    public static final String CONNECTION_SSH = "com.galsalia.ddt.CONNECTION_SSH";

    /** The no-argument constructor the platform instantiates the service through. */
    public ConnectionSSHService() {
        super("ConnectionSSHService");
    }

    public ConnectionSSHService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean isConnected = MySSHManager.getInstance().setConnection();
        Intent bcIntent = new Intent();
        bcIntent.setAction(CONNECTION_SSH);
        bcIntent.putExtra("isConnected", isConnected);
        sendBroadcast(bcIntent);
    }
}
