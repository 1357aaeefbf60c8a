/*
 * Collects vehicle and intervention details for an LDW test and validates them. When they are
 * valid, it writes them into the ResultIntervention's CommonData and passes the record to
 * FlashingLightsActivity. The next button runs checkFields, then setTestingInfoData, then starts
 * the next screen, so fields are copied only after validation passes. Back and the up action leave
 * the screen without saving anything.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;

import com.galsalia.ddt.model.intervention.ResultIntervention;

public class TestInfoLDWActivity extends Activity implements View.OnClickListener {
    private long mLastClickTime = 0;
    /**
     * Parcelable record received and forwarded under "resultIntervention". It must be non-null
     * when next is pressed, because setTestingInfoData writes into it.
     */
    private ResultIntervention mResultIntervention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_info);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }
    }//onCreate

    /**
     * Writes each field's untrimmed text into CommonData. Optional fields such as place and
     * chassis model are stored as empty strings when left blank.
     */
    private void setTestingInfoData() {
        EditText numObra         = (EditText) findViewById(R.id.num_obra_value);
        mResultIntervention.getCommonData().setManufactureNumber(numObra.getText().toString());

        EditText numBus          = (EditText) findViewById(R.id.num_bus_value);
        mResultIntervention.getCommonData().setBusNumber(numBus.getText().toString());

        EditText operator            = (EditText) findViewById(R.id.name_installator_value);
        mResultIntervention.getCommonData().setOperatorName(operator.getText().toString());

        EditText place               = (EditText) findViewById(R.id.place_value);
        mResultIntervention.getCommonData().setInterventionPlace(place.getText().toString());

        EditText customer            = (EditText) findViewById(R.id.customer_value);
        mResultIntervention.getCommonData().setClient(customer.getText().toString());

        EditText busModel            = (EditText) findViewById(R.id.bus_model_value);
        mResultIntervention.getCommonData().setBusModel(busModel.getText().toString());

        EditText chassisModel        = (EditText) findViewById(R.id.chassis_model_value);
        mResultIntervention.getCommonData().setChassisModel(chassisModel.getText().toString());

        EditText plateNum            = (EditText) findViewById(R.id.plate_num_value);
        mResultIntervention.getCommonData().setNumberPlate(plateNum.getText().toString());

        EditText busModelAgain            = (EditText) findViewById(R.id.bus_model_value);
        mResultIntervention.getCommonData().setBusModel(busModelAgain.getText().toString());
    }//setTestingInfoData

    public void navigationUp(View v){
       // Unlike the back button, this returns to the parent screen declared for the activity
       // rather than to the previous screen in the stack.
       NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps within one second of the last accepted tap, so a double tap on next cannot
        // start two FlashingLightsActivity instances.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if(v == findViewById(R.id.btn_back)){
            onBackPressed();
        }else if(v == findViewById(R.id.btn_next)){
            // An invalid form keeps the user here, with error markers set by checkFields and
            // nothing written to the intervention.
            if(checkFields()) {
                setTestingInfoData();
                Intent nextActivity = new Intent(this, FlashingLightsActivity.class);
                nextActivity.putExtra("resultIntervention", mResultIntervention);
                startActivity(nextActivity);
            }
        }
    }//onCLick

    /**
     * Each check runs regardless of earlier failures, so every error appears at once. Text is
     * trimmed, so a field holding only spaces is treated as empty.
     */
    private boolean checkFields(){
        boolean correct = true;

        EditText numObra         = (EditText) findViewById(R.id.num_obra_value);
        EditText plateNum        = (EditText) findViewById(R.id.plate_num_value);
        EditText numBus          = (EditText) findViewById(R.id.num_bus_value);
        // The three identifiers fail only together: filling any one of them, such as just the bus
        // number, clears the errors on all three.
        if(numObra.getText().toString().trim().length() == 0 &&
                plateNum.getText().toString().trim().length() == 0 &&
                numBus.getText().toString().trim().length() == 0){
            String msg = getResources().getString(R.string.required_field_one);
            numObra.setError(msg);
            plateNum.setError(msg);
            numBus.setError(msg);
            correct = false;
        }else{
            numObra.setError(null);
            plateNum.setError(null);
            numBus.setError(null);
        }

        EditText operator            = (EditText) findViewById(R.id.name_installator_value);
        // Operator name and customer are each mandatory on their own.
        if(operator.getText().toString().trim().length() == 0 ){
            operator.setError(getResources().getString(R.string.required_field));
            correct = false;
        }else{
            operator.setError(null);
        }

        EditText customer            = (EditText) findViewById(R.id.customer_value);
        if(customer.getText().toString().trim().length() == 0 ){
            customer.setError(getResources().getString(R.string.required_field));
            correct = false;
        }else{
            customer.setError(null);
        }

       return correct;
    }
}//class
