/*
 * LDW version of the button check step. Next stores the radio result in the record's LDW results
 * and passes the record on to SpeedActivity. Back and navigating up just return to the previous
 * screen, and no device commands are sent.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;

import com.galsalia.ddt.model.intervention.ResultIntervention;

public class PulsadorLDWActivity extends Activity implements View.OnClickListener {

    private ResultIntervention mResultIntervention;
    /**
     * Taps less than 1000 ms after the last accepted tap are ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsador_ldw);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            mResultIntervention = extras.getParcelable("resultIntervention");

    }

    public void navigationUp(View view) {
        onBackPressed();
    }

    private void setTestingInfoData() {
        RadioButton rb = (RadioButton) findViewById(R.id.radio_ok);
        // Only a checked OK radio stores true; any other state stores false.
        if (rb.isChecked())
            mResultIntervention.getResultLdw().setButton(true);
        else
            mResultIntervention.getResultLdw().setButton(false);
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_back))
            onBackPressed();
        else if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity = new Intent(this, SpeedActivity.class);

            // The result is saved before putExtra, so SpeedActivity receives it.
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }
    }
}
