/*
 * Runs a manual vibration check. Each side button sends a remote command through a
 * VibrationAsyncTask and stays disabled until onVibration reports back for that side. The operator
 * marks left and right as passed with radio buttons. Next copies those choices into the
 * ResultIntervention from the incoming intent and forwards it to PulsadorActivity under the same
 * extra key.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.VibrationAsyncTask;
import com.galsalia.ddt.utils.SshErrorHandler;

public class VibrationActivity extends Activity implements VibrationAsyncTask.IVibrationListener, View.OnClickListener {

    /**
     * Comes from the "resultIntervention" extra and stays null when the intent has no extras; next
     * writes the vibration outcome into it.
     */
    private ResultIntervention mResultIntervention;

    /**
     * Time of the last accepted click on the elapsedRealtime clock, shared by all four buttons.
     */
    private long mLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_vibration_left).setOnClickListener(this);
        findViewById(R.id.btn_vibration_right).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }

    }

    /**
     * Stores whether radio_right_ok and radio_left_ok are checked as the DCB result's right and
     * left vibration flags; it must run before the object is put into the next intent.
     */
    private void setTestingInfoData() {
        RadioButton rb = (RadioButton) findViewById(R.id.radio_right_ok);
        mResultIntervention.getResultDcb().setRightVibration(rb.isChecked());
        rb = (RadioButton) findViewById(R.id.radio_left_ok);
        mResultIntervention.getResultDcb().setLeftVibration(rb.isChecked());
    }

    public void navigationUp(View v) {
        onBackPressed();
    }

    @Override
    public void onVibration(String response, boolean right) {
        // The response goes to the error handler first, and the button is re-enabled either way so
        // the operator can retry.
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this);
        Button btn;
        if (right) {
            btn = (Button)findViewById(R.id.btn_vibration_right);
        } else {
            btn = (Button)findViewById(R.id.btn_vibration_left);
        }
        btn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Preventing multiple clicks, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // Only accepted clicks move the timestamp: after clicks at 5000 ms and 5600 ms it stays at
        // 5000, so a click at 6000 passes; back and next are also blocked for a second after a
        // vibration button.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity = new Intent(VibrationActivity.this, PulsadorActivity.class);
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);

        } else if (v == findViewById(R.id.btn_back)) {
            onBackPressed();

        } else if (v == findViewById(R.id.btn_vibration_left)) {
            String cmd = "/opt/galsalia/config/ddt_config 5";
            // The final flag tells onVibration which side's button to re-enable; disabling the
            // button here stops a second send while one is pending.
            VibrationAsyncTask sender = new VibrationAsyncTask(this, cmd, this, false);
            sender.execute();
            Button btn = (Button)findViewById(R.id.btn_vibration_left);
            btn.setEnabled(false);
        } else if (v == findViewById(R.id.btn_vibration_right)) {
            String cmd = "/opt/galsalia/config/ddt_config 6";
            VibrationAsyncTask sender = new VibrationAsyncTask(this, cmd, this, true);
            sender.execute();
            Button btn = (Button)findViewById(R.id.btn_vibration_right);
            btn.setEnabled(false);
        }

    }
}
