/*
 * Records the light test of an intervention. The operator can trigger the lights command on the
 * device over SSH, then mark the outcome with a radio button. The ResultIntervention received in
 * the intent extras gets the lights flag and is forwarded to VibrationActivity, so the flag must
 * be written before that screen starts.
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
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.SshErrorHandler;

public class LightActivity extends Activity implements SenderAsyncTask.ISenderListener,View.OnClickListener{
	//data for all process
	private ResultIntervention mResultIntervention;
	//button
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);	
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_syst_light_ok).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mResultIntervention =  extras.getParcelable("resultIntervention");
        }
	}
	
	public void navigationUp(View v){
		onBackPressed();
	}
	
	private void setTestingInfoData(){
		//get radio button status
		RadioButton rb = (RadioButton)findViewById(R.id.radio_ok);
		// Any state other than radio_ok being checked, including no choice at all, records the
		// lights as failed.
		if(rb.isChecked()){
			mResultIntervention.getResultDcb().setLights(true);
		}else{
			mResultIntervention.getResultDcb().setLights(false);
		}
	}

	//get the response over light sent
    @Override
    public void onReceivedResponse(String response) {
    	//check errors
      	SshErrorHandler.sshErrorHandler(response,getApplicationContext(),this);
      	//at last ,enabled again the button
	    Button okBtn = (Button)findViewById(R.id.btn_syst_light_ok);
	    // Re-enabled only when the reply arrives, so this button keeps at most one lights command
	    // in flight at a time.
	    okBtn.setEnabled(true);
    }
	
	@Override
	public void onClick(View v) {
		if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		
		if(v == findViewById(R.id.btn_next)){
			Intent nextActivity = new Intent(this, VibrationActivity.class);
			//set data before go to next activity
			setTestingInfoData();
			nextActivity.putExtra("resultIntervention", mResultIntervention);
			startActivity(nextActivity);
		}else if(v == findViewById(R.id.btn_back)){
			onBackPressed();
		}else if(v == findViewById(R.id.btn_syst_light_ok)){
			String cmd = "/opt/galsalia/config/ddt_config 7";
			SenderAsyncTask sender = new SenderAsyncTask(this,cmd,this);
	        sender.execute();   

			//disable button
	        Button btn = (Button)findViewById(R.id.btn_syst_light_ok);
	        // Disabled right after sending so repeated taps cannot start duplicate commands until
	        // onReceivedResponse turns it back on.
	        btn.setEnabled(false);
		}
	}
}
