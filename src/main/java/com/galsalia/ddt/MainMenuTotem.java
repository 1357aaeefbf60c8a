/*
 * Totem menu with configuration and test buttons, which also fetches the DCB serial number the
 * first time it is needed. The serial is cached in the MyDCB singleton. onCreate requests it only
 * while the cache is empty, and onReceivedConfig stores the reply unless it carries the SSH error
 * tag. onDestroy closes the dialog and cancels the task, so neither stays open after the activity
 * is gone.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.ssh.DCBDataAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.utils.SshErrorHandler;

/**
 * Main menu for Totem operations
 *
 */

public class MainMenuTotem extends Activity implements View.OnClickListener, DCBDataAsyncTask.IDCBDataListener {

    /**
     * Stays null when the serial was already cached, which is why onDestroy checks it before use.
     */
    private ProgressDialog receivingSerialDialog;
    private long mLastClickTime = 0;
    private DCBDataAsyncTask getSerialAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_totem);

        findViewById(R.id.btn_configuration).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);

        // Get DCB info
        if (MyDCB.getInstance().getSerial().equals("")) {

            // The dialog is shown only when the serial still has to be fetched.
            receivingSerialDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.fan_dialog_msg), true);

            String commandSerial ="/opt/galsalia/bin/dmis_ddt 1";

            getSerialAsyncTask = new DCBDataAsyncTask(this, commandSerial, this);
            getSerialAsyncTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps less than 1000 ms after the last accepted tap are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (v == findViewById(R.id.btn_configuration)) {
            Intent commandsActivity = new Intent(this, TotemActivity.class);
            startActivity(commandsActivity);
        } else if (v == findViewById(R.id.btn_test)) {
            Intent newActivity = new Intent(this, TotemTestInfoActivity.class);
            startActivity(newActivity);
        }
    }

    public void navigationUp(View view) {
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onReceivedConfig(String response) {
        // The dialog is closed before the reply is passed to the SSH error handler.
        receivingSerialDialog.dismiss();
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this);
        // Newlines are removed before the serial is stored.
        String s = response.replaceAll("\\n","");
        // An error reply is not cached, so the serial is requested again next time.
        if (!response.contains(MySSHManager.ERR_TAG)) {
            MyDCB.getInstance().setSerial(s);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receivingSerialDialog != null) {
            receivingSerialDialog.dismiss();
        }
        if (getSerialAsyncTask != null) {
            getSerialAsyncTask.onCancelled();
        }
    }
}
