/*
 * Runs read-only queries on the device and shows their output. onCreate picks one of two layouts
 * from the model string cached in MyDCB. Each public read handler shows the command banner, copies
 * its button label into lbl_cmd and calls sendCommand. sendCommand shows a running message and
 * starts a SenderAsyncTask, whose reply replaces that message; a reply with the SSH error tag
 * sends the user back to MainActivity instead. The home menu item cancels a running task before
 * finishing.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.SenderAsyncTask;

/**
 * Reads the device configuration
 *
 */
public class ReadConfActivity extends Activity implements SenderAsyncTask.ISenderListener {

    private SenderAsyncTask taskSendCommand;
    /**
     * Checked by showBar before it makes the banner visible.
     */
    private boolean mBarShown = false;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        MyDCB oMyDCB = MyDCB.getInstance();

        // The model is compared in lower case. A model string containing any of "2.1" to "2.5"
        // uses the 2_1 layout, for example "DCB 2.3"; every other model uses the default layout.
        if (oMyDCB.getModel().toLowerCase().contains("2.1") ||
                oMyDCB.getModel().toLowerCase().contains("2.2") ||
                oMyDCB.getModel().toLowerCase().contains("2.3") ||
                oMyDCB.getModel().toLowerCase().contains("2.4") ||
                oMyDCB.getModel().toLowerCase().contains("2.5")) {

            setContentView(R.layout.activity_read_conf2_1);
        } else {
            setContentView(R.layout.activity_read_conf);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        // The home item cancels any running query and closes this screen instead of using the
        // default up behaviour.
        if (item.getItemId() == android.R.id.home) {
            cancelAsyncTasks();
            finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * Cancel asynctask threads
     */
    private void cancelAsyncTasks() {
        // Only a task that is still running is cancelled.
        if (taskSendCommand != null && taskSendCommand.getStatus() == AsyncTask.Status.RUNNING) {
            taskSendCommand.onCancelled();
        }
    }

    /**
     * Read driving parameters
     *
     * @param v
     */
    public void readDrivingParameter(View v) {
        showBar();

        TextView tv = (TextView) findViewById(R.id.lbl_cmd);
        Button btn = (Button) findViewById(R.id.btn_read_driving_parameter);
        tv.setText(btn.getText());

        String sendCmd = "/opt/galsalia/config/ddt_config 13";
        sendCommand(sendCmd);
    }

    /**
     * Read Device parameters
     *
     * @param v
     */
    public void readDeviceParameter(View v) {
        showBar();

        TextView tv = (TextView) findViewById(R.id.lbl_cmd);
        Button btn = (Button) findViewById(R.id.btn_read_device_parameter);
        tv.setText(btn.getText());

        String sendCmd = "/opt/galsalia/config/ddt_config 14";
        sendCommand(sendCmd);
    }

    /**
     * Read log file
     *
     * @param v
     */
    public void readLogFile(View v) {
        showBar();

        TextView tv = (TextView) findViewById(R.id.lbl_cmd);
        Button btn = (Button) findViewById(R.id.btn_read_log_file);
        tv.setText(btn.getText());

        String sendCmd = "/opt/galsalia/config/ddt_config 15";
        sendCommand(sendCmd);
    }

    /**
     * Read APN
     *
     * @param v
     */
    public void readApn(View v) {
        showBar();

        TextView tv = (TextView) findViewById(R.id.lbl_cmd);
        Button btn = (Button) findViewById(R.id.btn_read_apn);
        tv.setText(btn.getText());

        String sendCmd = "cat /etc/ppp/peers/custom_chat | grep IP";
        sendCommand(sendCmd);
    }

    /**
     * Call asynctask to send the command to read the required information
     *
     * @param cmd
     */
    private void sendCommand(String cmd) {
        refreshCommandField(getResources().getString(R.string.running_cmd));
        // Each call replaces the stored task, so cancelAsyncTasks can reach only the most recent
        // one.
        taskSendCommand = new SenderAsyncTask(this, cmd, this);
        taskSendCommand.execute();
    }

    /**
     * Write command results on response TextView
     *
     * @param response
     */
    private void refreshCommandField(String response) {
        TextView tv = (TextView) findViewById(R.id.config_response);
        tv.setText(response);
    }

    @Override
    public void onReceivedResponse(String response) {

        // A reply containing the SSH error tag returns to MainActivity, clears the activities
        // above it and finishes this one; any other reply is shown as it is.
        if (!response.contains(MySSHManager.ERR_TAG)) {
            refreshCommandField(response);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void showBar() {
        if (!mBarShown) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.cmd_banner);
            ll.setVisibility(View.VISIBLE);
        }
    }

    /***
     * Navigate up to the parent activity.
     *
     * @param view
     */
    public void navigationUp(View view) {

        // Goes up to the parent activity declared for this one.
        NavUtils.navigateUpFromSameTask(this);
    }

}
