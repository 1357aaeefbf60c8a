/*
 * Collects the vehicle and intervention details for a DCB test, validates them and stores them in
 * the ResultIntervention's CommonData. It then forwards the record to the next screen, chosen by
 * the DCB working mode. Clicking next validates the form, disables the button and saves the mode
 * into workingMode. Modes 1, 5 and 6 first run a configuration command over SSH and continue only
 * when its reply reaches onReceivedResponse, while modes 2 and 3 continue at once. nextActivity
 * reads the shared workingMode, so it must be set before either path calls that method.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;

public class TestInfoDCBActivity extends Activity implements SenderAsyncTask.ISenderListener,
                                                             View.OnClickListener {
    private long mLastClickTime = 0;
    private ResultIntervention mResultIntervention;
    /**
     * Set from the intervention's DCB result on each accepted next click. It is read later by
     * nextActivity, possibly after the SSH reply returns.
     */
    int workingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_info_dcb);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Bundle extras                   = getIntent().getExtras();

        if (extras != null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }
    }//onCreate

    /**
     * Copies the raw, untrimmed field text into the shared CommonData. Place, bus model and
     * chassis model may be empty, since checkFields does not require them.
     */
    private void setTestingInfoData() {
        CommonData cd = mResultIntervention.getCommonData();

        EditText numObra         = (EditText) findViewById(R.id.num_obra_value);
        String  numObraValue     = numObra.getText().toString();
        cd.setManufactureNumber(numObraValue);

        EditText numBus          = (EditText) findViewById(R.id.num_bus_value);
        String  numBusValue      = numBus.getText().toString();
        cd.setBusNumber(numBusValue);

        EditText operator            = (EditText) findViewById(R.id.name_installator_value);
        String  operatorValue        = operator.getText().toString();
        cd.setOperatorName(operatorValue);

        EditText place               = (EditText) findViewById(R.id.place_value);
        String  placeValue           = place.getText().toString();
        cd.setInterventionPlace(placeValue);

        EditText customer            = (EditText) findViewById(R.id.customer_value);
        String  customerValue        = customer.getText().toString();
        cd.setClient(customerValue);

        EditText busModel            = (EditText) findViewById(R.id.bus_model_value);
        String  busModelValue        = busModel.getText().toString();
        cd.setBusModel(busModelValue);

        EditText chassisModel        = (EditText) findViewById(R.id.chassis_model_value);
        String  chassisModelValue    = chassisModel.getText().toString();
        cd.setChassisModel(chassisModelValue);

        EditText plateNum            = (EditText) findViewById(R.id.plate_num_value);
        String  plateNumValue        = plateNum.getText().toString();
        cd.setNumberPlate(plateNumValue);


    }//setTestingInfoData

    public void navigationUp(View v){
        onBackPressed();
    }

    @Override
    public void onReceivedResponse(String response) {
        // The reply text is not inspected: any response, including an empty one, moves on to the
        // next screen.
        nextActivity();
    }

    private void nextActivity(){
        Intent nextActivity=  null;

        // Modes 1, 5 and 6 lead to LightActivity, and modes 2 and 3 lead to CANActivity. For any
        // other mode no screen starts, and the next button, disabled in onClick, stays disabled.
        if(workingMode ==  1 || workingMode ==  6) {
            nextActivity =new Intent(this, LightActivity.class);

        }else if(workingMode ==  2 || workingMode ==  3) {
            nextActivity =new Intent(this, CANActivity.class);
        }else if(workingMode ==  5){
            nextActivity =new Intent(this, LightActivity.class);
        }

        if(nextActivity!= null) {
            // Re-enables the button, so returning to this screen with back allows another attempt.
            findViewById(R.id.btn_next).setEnabled(true);
            // Fields are copied just before the intent is built, so the parcel carries the latest
            // form values.
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }
    }//nextActivity

    @Override
    public void onClick(View v) {
        // Drops taps within one second of the last accepted one. The button is also disabled below
        // while the SSH command runs, so a slow reply cannot trigger a second send.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if(v == findViewById(R.id.btn_next)){
            if(checkFields()) {
                Button btn = (Button) v;
                btn.setEnabled(false);
                workingMode =  mResultIntervention.getResultDcb().getWorkingMode();
                if(workingMode ==  1 || workingMode ==  6 || workingMode ==  5) {
                    String cmd ="/opt/galsalia/config/ddt_config 19";
                    SenderAsyncTask sender = new SenderAsyncTask(this,cmd,this);
                    sender.execute();
                }else {
                    nextActivity();
                }
            }
        }else if(v == findViewById(R.id.btn_back)){
            onBackPressed();
        }
    }//onCLick

    /**
     * Runs every check without stopping early, so all missing fields show their errors together.
     * Text is trimmed first, so whitespace-only text counts as empty.
     */
    private boolean checkFields(){
        boolean correct = true;

        EditText numObra         = (EditText) findViewById(R.id.num_obra_value);
        EditText plateNum        = (EditText) findViewById(R.id.plate_num_value);
        EditText numBus          = (EditText) findViewById(R.id.num_bus_value);
        // At least one identifier is required. Entering only the plate is enough, and then all
        // three error markers are cleared together.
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
