/*
 * Runs the temperature step of the totem check. The read button sends a fixed command through
 * SenderAsyncTask and stays disabled until the reply is shown in the temperature label. The user
 * then marks the result OK or not, and Next stores that choice in the ResultIntervention from the
 * previous step and hands the object to TotemFanActivity.
 */
package com.galsalia.ddt;

import android.app.Activity;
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

public class TotemTempActivity extends Activity implements View.OnClickListener,
        SenderAsyncTask.ISenderListener {

    /**
     * This is the same 1000 ms click guard as the other steps. A click is ignored unless at least
     * 1000 ms have passed since the last accepted one.
     */
    private long mLastClickTime = 0;

    // DATA
    private ResultIntervention mResultIntervention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totem_temp);

        findViewById(R.id.btn_get_temp).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }
    }

    /**
     * Returns to the previous activity when home button from ActionBar is pressed.
     *
     * @param v The current view clicked.
     */
    public void navigationUp(View v) {
        onBackPressed();
    }

    /**
     * Sets temperature information on ResultTotem.
     */
    private void setTestingInfoData() {
        RadioButton okRadio = (RadioButton) findViewById(R.id.radio_ok);

        mResultIntervention.getResultTotem().setTemperature(okRadio.isChecked());

    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_back)){
            onBackPressed();
        }
        else if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity = new Intent(TotemTempActivity.this, TotemFanActivity.class);
            // The radio choice is written into mResultIntervention before it is put into the extra.
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }
        else if (v == findViewById(R.id.btn_get_temp)){
            // Get temperature method.
            String cmd = "/opt/galsalia/bin/dmis_ddt 2";
            SenderAsyncTask sender =
                    new SenderAsyncTask(TotemTempActivity.this, cmd, this);
            sender.execute();
            // Disabling the clicked button stops a second request until onReceivedResponse turns
            // it back on.
            v.setEnabled(false);
        }
    }

    @Override
    public void onReceivedResponse(String response) {
        // The reply is shown unchanged and the button is re-enabled whatever the reply was.
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this);
        TextView tempValueView = (TextView) findViewById(R.id.lbl_temp_value);
        tempValueView.setText(response);
        ((Button) findViewById(R.id.btn_get_temp)).setEnabled(true);
    }
}
