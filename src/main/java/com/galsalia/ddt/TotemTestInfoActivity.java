/*
 * Starts the totem check by creating a fresh ResultIntervention. The device type is set to "TOTEM"
 * and the serial number is taken from the MyDCB singleton. Next copies the typed totem ID,
 * installer, place and customer into that object and passes it in the "resultIntervention" extra
 * to TotemTempActivity, the first of the steps that read and extend it.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultIntervention;

public class TotemTestInfoActivity extends Activity implements  View.OnClickListener {

    // Prevent double click in any button.
    private long mLastClickTime = 0;

    // Result intervention object.
    private ResultIntervention mResultIntervention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totem_test_info);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // A new object is built each time this screen is created, so a check started again here
        // never carries values from an earlier run.
        mResultIntervention = new ResultIntervention();
        mResultIntervention.getCommonData().setTypeDevice("TOTEM");
        // "TOTEM" later becomes the product part of the saved file name.
        mResultIntervention.getCommonData().setSerialNumber(MyDCB.getInstance().getSerial());
    }


    /**
     * Adds the information of the test to the ResultIntervention.
     */
    private void setTestingInfoData() {

        CommonData commonData = mResultIntervention.getCommonData();

        EditText idTotemEdit = (EditText) findViewById(R.id.id_totem_value);
        // Fields are copied as typed, with no trimming or checks; an empty field is stored as an
        // empty string and shown that way on the summary.
        mResultIntervention.getResultTotem().setIdTotem(idTotemEdit.getText().toString());

        EditText installatorEdit = (EditText) findViewById(R.id.name_installator_value);
        commonData.setOperatorName(installatorEdit.getText().toString());

        EditText placeEdit = (EditText) findViewById(R.id.place_value);
        commonData.setInterventionPlace(placeEdit.getText().toString());

        EditText customerEdit = (EditText) findViewById(R.id.customer_value);
        commonData.setClient(customerEdit.getText().toString());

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

        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_back)){
            onBackPressed();
        }
        else if (v == findViewById(R.id.btn_next)) {
            Intent nextActivity = new Intent(TotemTestInfoActivity.this, TotemTempActivity.class);
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }
    }

}
