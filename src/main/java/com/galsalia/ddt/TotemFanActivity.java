/*
 * Runs the fan step of the totem check. Each speed button sends a fixed command with a different
 * last argument through SenderAsyncTask and shows a blocking progress dialog. It also disables the
 * five speed buttons until the reply is shown. The user then marks the fan OK or not, and Next
 * writes that choice into the ResultIntervention and passes it to TotemCheckList.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.SshErrorHandler;

public class TotemFanActivity extends Activity implements View.OnClickListener, SenderAsyncTask.ISenderListener {

    /**
     * This holds the time of the last accepted click, from elapsedRealtime, and stays 0 until
     * then, so the first click passes once the device has been up longer than a second.
     */
    private long mLastClickTime = 0;

    // DATA
    private ResultIntervention mResultIntervention;

    // GUI
    private ProgressDialog testingFanDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totem_fan);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The ResultIntervention from the temperature step is required, because Next writes
            // into it without a null check.
            mResultIntervention = extras.getParcelable("resultIntervention");
        }

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_fan_0).setOnClickListener(this);
        findViewById(R.id.btn_fan_25).setOnClickListener(this);
        findViewById(R.id.btn_fan_50).setOnClickListener(this);
        findViewById(R.id.btn_fan_75).setOnClickListener(this);
        findViewById(R.id.btn_fan_100).setOnClickListener(this);
    }

    /**
     * Returns to the previous activity when home button from ActionBar is pressed.
     *
     * @param v The current view clicked.
     */
    public void navigationUp(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A click less than 1000 ms after the last accepted one is dropped. For example, after a
        // click accepted at 5000, a click at 5800 is ignored (800 < 1000) and a click at 6000 is
        // accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Views are matched by identity against the instances in the inflated layout; a view not
        // listed here does nothing.
        if (v == findViewById(R.id.btn_back)){
            onBackPressed();
        }
        else if (v == findViewById(R.id.btn_next)) {
            // The radio choice is written before the object goes into the extra, so TotemCheckList
            // sees it.
            setTestingInfoData();
            Intent nextActivity = new Intent(TotemFanActivity.this, TotemCheckList.class);
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }
        else if (v == findViewById(R.id.btn_fan_0)){
            // The five branches differ only in the last argument (0, 25, 50, 75 or 100). Back and
            // Next are never disabled, so the user can leave while a request is running.
            String cmd = "sudo /opt/galsalia/bin/dmis_ddt 5 0";
            SenderAsyncTask sender = new SenderAsyncTask(TotemFanActivity.this, cmd, this);
            sender.execute();
            disableButtons();
        }
        else if (v == findViewById(R.id.btn_fan_25)){
            String cmd = "sudo /opt/galsalia/bin/dmis_ddt 5 25";
            SenderAsyncTask sender = new SenderAsyncTask(TotemFanActivity.this, cmd, this);
            sender.execute();
            disableButtons();
        }
        else if (v == findViewById(R.id.btn_fan_50)){
            String cmd = "sudo /opt/galsalia/bin/dmis_ddt 5 50";
            SenderAsyncTask sender = new SenderAsyncTask(TotemFanActivity.this, cmd, this);
            sender.execute();
            disableButtons();
        }
        else if (v == findViewById(R.id.btn_fan_75)){
            String cmd = "sudo /opt/galsalia/bin/dmis_ddt 5 75";
            SenderAsyncTask sender = new SenderAsyncTask(TotemFanActivity.this, cmd, this);
            sender.execute();
            disableButtons();
        }
        else if (v == findViewById(R.id.btn_fan_100)){
            String cmd = "sudo /opt/galsalia/bin/dmis_ddt 5 100";
            SenderAsyncTask sender = new SenderAsyncTask(TotemFanActivity.this, cmd, this);
            sender.execute();
            disableButtons();
        }
    }

    @Override
    public void onReceivedResponse(String response) {
        // The raw reply is shown as-is in the fan label and re-enables the buttons, even when it
        // is an error.
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this);

        TextView fanValueView = (TextView) findViewById(R.id.lbl_fan_value);
        fanValueView.setText(response);
        enableButtons();
    }

    /**
     * When a request is done it is needed to alert the user that the app is working on it.
     * This method disables all the buttons and shows a dialog.
     */
    private void disableButtons() {
        // This must be paired with enableButtons. enableButtons dismisses testingFanDialog, which
        // is only set here, so a reply has to follow a call to this method.
        testingFanDialog = ProgressDialog.show(TotemFanActivity.this,
                getResources().getString(R.string.wait_dialog_msg),
                getResources().getString(R.string.fan_dialog_msg), true);

        Button tmp_button;

        tmp_button = (Button) findViewById(R.id.btn_fan_0);
        tmp_button.setEnabled(false);

        tmp_button = (Button) findViewById(R.id.btn_fan_25);
        tmp_button.setEnabled(false);

        tmp_button = (Button) findViewById(R.id.btn_fan_50);
        tmp_button.setEnabled(false);

        tmp_button = (Button) findViewById(R.id.btn_fan_75);
        tmp_button.setEnabled(false);

        tmp_button = (Button) findViewById(R.id.btn_fan_100);
        tmp_button.setEnabled(false);
    }

    /**
     * When a request is done it is needed to alert the user that the app is working on it.
     * This method enables all the buttons and hides the dialog.
     */
    private void enableButtons() {
        Button tmp_button;

        tmp_button = (Button) findViewById(R.id.btn_fan_0);
        tmp_button.setEnabled(true);

        tmp_button = (Button) findViewById(R.id.btn_fan_25);
        tmp_button.setEnabled(true);

        tmp_button = (Button) findViewById(R.id.btn_fan_50);
        tmp_button.setEnabled(true);

        tmp_button = (Button) findViewById(R.id.btn_fan_75);
        tmp_button.setEnabled(true);

        tmp_button = (Button) findViewById(R.id.btn_fan_100);
        tmp_button.setEnabled(true);

        testingFanDialog.dismiss();
    }

    /**
     * Sets fan information on ResultTotem.
     */
    private void setTestingInfoData() {
        RadioButton okRadio = (RadioButton) findViewById(R.id.radio_ok);

        // The fan passes only if the OK radio is checked when Next is pressed.
        mResultIntervention.getResultTotem().setFan(okRadio.isChecked());
    }
}
