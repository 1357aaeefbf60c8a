/*
 * Runs the same left/right vibration check as the DCB screen, but for the lane-warning unit. Each
 * side button launches a VibrationAsyncTask with a shell command and is disabled until onVibration
 * arrives with the matching side flag. Next records the radio choices in the LDW part of the
 * passed ResultIntervention and forwards it to PulsadorLDWActivity. One click handler and one
 * debounce timestamp serve every button.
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

public class VibrationLDWActivity extends Activity implements VibrationAsyncTask.IVibrationListener, View.OnClickListener {

    private ResultIntervention mResultIntervention;

    /**
     * Last accepted click time in elapsedRealtime milliseconds; a click less than 1000 ms after it
     * is dropped without updating it.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration_ldw);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_vibration_left).setOnClickListener(this);
        findViewById(R.id.btn_vibration_right).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }
    }

    public void navigationUp(View v) {
        onBackPressed();
    }

    /**
     * Copies the checked state of radio_right_ok and radio_left_ok into getResultLdw(), leaving
     * the DCB result untouched; it is called just before the intent extra is added.
     */
    private void setTestingInfoData() {
        RadioButton rb = (RadioButton) findViewById(R.id.radio_right_ok);
        mResultIntervention.getResultLdw().setRightVibration(rb.isChecked());
        rb = (RadioButton) findViewById(R.id.radio_left_ok);
        mResultIntervention.getResultLdw().setLeftVibration(rb.isChecked());
    }

    @Override
    public void onVibration(String response, boolean right) {
        // Error handling runs before the re-enable, and the side button is re-enabled whatever the
        // response was.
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
        mLastClickTime = SystemClock.elapsedRealtime();

        // Views are compared by reference with the ones looked up by id, so only these four
        // registered buttons reach a branch.
        if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity = new Intent(VibrationLDWActivity.this, PulsadorLDWActivity.class);
            setTestingInfoData();

            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        } else if (v == findViewById(R.id.btn_back)) {
            onBackPressed();
        } else if (v == findViewById(R.id.btn_vibration_left)) {
            // The command changes directory first so the script runs from its own folder; false
            // marks the left side for the callback.
            String cmd = "cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 4";
            VibrationAsyncTask sender = new VibrationAsyncTask(this, cmd, this, false);
            sender.execute();
            Button btn = (Button)findViewById(R.id.btn_vibration_left);
            btn.setEnabled(false);
        } else if (v == findViewById(R.id.btn_vibration_right)) {
            String cmd = "cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 5";
            // true marks the right side, so onVibration re-enables btn_vibration_right.
            VibrationAsyncTask sender = new VibrationAsyncTask(this, cmd, this, true);
            sender.execute();
            Button btn = (Button)findViewById(R.id.btn_vibration_right);
            btn.setEnabled(false);
        }
    }
}
