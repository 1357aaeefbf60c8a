/*
 * Step in the DCB test sequence where the user records whether the button check passed. onCreate
 * starts dcb_init in the background over SSH. Leaving by the Back button or by navigating up sends
 * ddt_config 19 first. Next saves the radio choice into the ResultIntervention and passes the
 * record on to either CheckListActivity or CANActivity, depending on the working mode. Command
 * replies are ignored.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;

import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;

public class PulsadorActivity extends Activity implements SenderAsyncTask.ISenderListener, View.OnClickListener {

    /**
     * Received from the "resultIntervention" extra, updated by setTestingInfoData and passed on to
     * the next screen.
     */
    private ResultIntervention mResultIntervention;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsador);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            mResultIntervention = extras.getParcelable("resultIntervention");


        // Start dcb_init in the background
        String cmd = "/opt/galsalia/bin/dcb_init > /dev/null 2>&1 &";
        SenderAsyncTask sender = new SenderAsyncTask(this, cmd, this);
        sender.execute();
    }

    private void setTestingInfoData() {
        RadioButton rb = (RadioButton) findViewById(R.id.radio_ok);
        // Only a checked OK radio counts as a pass; any other state stores false.
        if (rb.isChecked())
            mResultIntervention.getResultDcb().setButton(true);
        else
            mResultIntervention.getResultDcb().setButton(false);
    }

    public void navigationUp(View view) {
        // Sends the same command as the Back button before leaving.
        String cmd = "/opt/galsalia/config/ddt_config 19";
        SenderAsyncTask sender = new SenderAsyncTask(this, cmd, this);
        sender.execute();
        onBackPressed();
    }

    @Override
    public void onReceivedResponse(String response) {
    }

    @Override
    public void onClick(View v) {
        // Taps less than 1000 ms after the last accepted tap are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity;

            // Working modes 1 and 6 skip the CAN test
            if (mResultIntervention.getResultDcb().getWorkingMode() == 1 ||
                    mResultIntervention.getResultDcb().getWorkingMode() == 6)
                nextActivity = new Intent(this, CheckListActivity.class);
            else
                nextActivity = new Intent(this, CANActivity.class);

            // The result is saved before putExtra, so the next activity receives it.
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        } else if (v == findViewById(R.id.btn_back)) {
            String cmd = "/opt/galsalia/config/ddt_config 19";
            SenderAsyncTask sender = new SenderAsyncTask(this, cmd, this);
            sender.execute();

            onBackPressed();
        }
    }
}
