/*
 * Shows the closing checklist of an intervention and saves it as an XML file. On creation it sends
 * two configuration commands over SSH and shows a blocking progress dialog. The reply arrives in
 * onReceivedResponse, which stores GPS and connectivity flags in the intervention's DCB result and
 * then calls initStatuses to fill the screen with the common data and green or red status marks.
 * The save button asks for confirmation, and then saveXML stamps the comments, date and time,
 * generates the XML and writes it to the app's internal files under results. The
 * ResultIntervention received in the intent extras is the shared state that all these steps read
 * and update.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultCan;
import com.galsalia.ddt.model.intervention.ResultDcb;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.GeneratorXML;
import com.galsalia.ddt.utils.SshErrorHandler;
import com.galsalia.ddt.utils.TimestampGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IpanelCheckListActivity extends Activity implements SenderAsyncTask.ISenderListener,View.OnClickListener {
	//TAG debug
	private final static String TAG_ERROR = "ERROR";
    private static final String RESULT_DIR = "ddt_results";
    private static final String SLASH = "/";
    private static final String XML_EXTENSION = ".xml";
    /**
     * Connectivity passes only when the last reply line is exactly this text; anything else counts
     * as no connectivity.
     */
    private static final String CONNECTIVITY_OK = "0";
    /**
     * GPS fails only when the first reply line is exactly this text; any other text counts as a
     * coordinate being present.
     */
    private static final String UNDEFINED = "-5";
	private AlertDialog mProgressDialog;
	//data for all process
	private ResultIntervention mResultIntervention;
	//button
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipanel_check_list);	
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // The launching intent must carry the intervention under this key, because
            // onReceivedResponse, initStatuses and saveXML all read it without a null check.
            mResultIntervention =  extras.getParcelable("resultIntervention");
        }
		
        
		//send command
        String cmd = "/opt/galsalia/config/ddt_config 16; /opt/galsalia/config/ddt_config 17";
        // Both commands run in one shell line, and this activity is the listener, so their
        // combined output comes back as one string to onReceivedResponse.
        SenderAsyncTask sender = new SenderAsyncTask(this,cmd,this);
        sender.execute();   
		//do a progress
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.making_auto_test), true);
	}

	@Override
	public void onReceivedResponse(String response) {
		// Splits on LF or CRLF. String.split drops trailing empty strings, so a final newline adds
		// no line, and an empty reply gives a single empty element.
		String[] lines = response.split("\\r?\\n");
		//check errors
		SshErrorHandler.sshErrorHandler(response,getApplicationContext(),this,mProgressDialog);
		
		ResultDcb rDcb = mResultIntervention.getResultDcb();
		// For 2, 3 or 4 lines, GPS is read from the first line and connectivity from the last, and
		// middle lines are ignored. For example, "41.3,2.1\nx\n0" has 3 lines and gives GPS true
		// and connectivity true, while "-5\n1" gives both false.
		if(lines.length == 2){
			//get coord
			if(!lines[0].equals(UNDEFINED)){
				rDcb.setGps(true);
			}else{
				rDcb.setGps(false);
			}
			//get connectivity
			if(lines[1].equals(CONNECTIVITY_OK)){
				rDcb.setConnectivity(true);
			}else{
				rDcb.setConnectivity(false);
			}
			
		}else if(lines.length == 3){
			if(!lines[0].equals(UNDEFINED)){
				rDcb.setGps(true);
			}else{
				rDcb.setGps(false);
			}
			//get connectivity
			if(lines[2].equals(CONNECTIVITY_OK)){
				rDcb.setConnectivity(true);
			}else{
				rDcb.setConnectivity(false);
			}
		}else if(lines.length == 4){
			//get coord at first
			if(!lines[0].equals(UNDEFINED)){
				rDcb.setGps(true);
			}else{
				rDcb.setGps(false);
			}
			//get connectity at last
			if(lines[3].equals(CONNECTIVITY_OK)){
				rDcb.setConnectivity(true);
			}else{
				rDcb.setConnectivity(false);
			}
		}else{
			// Any other line count, including the single empty element from an empty reply, marks
			// both checks as failed.
			rDcb.setGps(false);
			rDcb.setConnectivity(false);
		}
		
		//populate all info
        initStatuses();
		// The dialog stays up until parsing and screen filling are done, which blocks input until
		// the statuses are shown.
		mProgressDialog.dismiss();
	}

    /**
     * Only reads mResultIntervention, so it must run after the GPS and connectivity flags are set.
     * The CAN flags are shown as they were already stored in the intervention.
     */
    private void initStatuses() {
        //get and set all data from startup
        CommonData cd = mResultIntervention.getCommonData();
        
        TextView tv = (TextView)findViewById(R.id.num_obra_value);
        tv.setText(cd.getManufactureNumber()); 
        
        tv = (TextView)findViewById(R.id.num_bus_value);
        tv.setText(cd.getBusNumber()); 
        
        tv = (TextView)findViewById(R.id.name_installator_value);
        tv.setText(cd.getOperatorName()); 
        
        tv = (TextView)findViewById(R.id.place_value);
        tv.setText(cd.getInterventionPlace()); 
        
        tv = (TextView)findViewById(R.id.customer_value);
        tv.setText(cd.getClient()); 
        
        tv = (TextView)findViewById(R.id.bus_model_value);
        tv.setText(cd.getBusModel()); 
        
        tv = (TextView)findViewById(R.id.chassis_model_value);
        tv.setText(cd.getChassisModel()); 
        
        tv = (TextView)findViewById(R.id.plate_num_value);
        tv.setText(cd.getNumberPlate());
              
	    // Each status view's background must be a GradientDrawable, or the cast fails. The shape
	    // is recoloured green for a passed check and red otherwise.
	    GradientDrawable bgShape = (GradientDrawable)findViewById(R.id.status_can_speed).getBackground();
	    ResultCan rc = mResultIntervention.getResultDcb().getResultCan();
	    if(rc.isSpeed()){
	        bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    bgShape = (GradientDrawable)findViewById(R.id.status_can_cons_inst).getBackground();
	    if(rc.isInstFuelCons()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    bgShape = (GradientDrawable)findViewById(R.id.status_can_cons_avg).getBackground();
	    if(rc.isAvgFuelCons()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    bgShape = (GradientDrawable)findViewById(R.id.status_can_rpm).getBackground();
	    if(rc.isRpm()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    bgShape = (GradientDrawable)findViewById(R.id.status_can_odom).getBackground();
	    if(rc.isOdometer()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    //status for connectivity
	    ResultDcb rDcb = mResultIntervention.getResultDcb();
	    bgShape = (GradientDrawable)findViewById(R.id.status_connectivity).getBackground();
	    if(rDcb.isConnectivity()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
	    
	    bgShape = (GradientDrawable)findViewById(R.id.status_connectivity_gps).getBackground();
	    if(rDcb.isGps()){
	    	bgShape.setColor(Color.GREEN);
	    }else{
	    	bgShape.setColor(Color.RED);
	    }
    }
	
	public void navigationUp(View v){
		onBackPressed();
	}
	
	/**
	 * The success dialog appears only after the write, flush and close finish without an
	 * exception. Any failure shows the error dialog instead.
	 */
	private void saveXML(){
		//save xml here
        try{
        	//take all comments and set
        	EditText et = (EditText)findViewById(R.id.test_comments);
            CommonData cd = mResultIntervention.getCommonData();
            cd.setTestComments(et.getText().toString());

			// Date and time are stamped when saving, not when the screen opened. The file name
			// below is derived from these same stored values, so the name and the XML content
			// match.
			cd.setInterventionDate(TimestampGenerator.genInterventionDate());
			cd.setInterventionHour(TimestampGenerator.genInterventionTime());
			
			mResultIntervention.getResultDcb().setIdSim("");
            //set model and build the XML to write it
            String xml = GeneratorXML.genInterventionXml(mResultIntervention);
            //create the file name using : fecha_hora_cliente_tipo_d_ospos_matricula_nbus.xml
			String date = TimestampGenerator.genInterventionDate(cd.getInterventionDate());
            String time = TimestampGenerator.genInterventionTime(cd.getInterventionHour());
			String customer = cd.getClient();
            String product = cd.getTypeDevice();
            String manufactureNumber = cd.getManufactureNumber();
            String plate = cd.getNumberPlate();
            String numBus = cd.getBusNumber();		
            
            //build the path
            String fileName = date+"_"+time+"_"+customer+"_"+product+"_"+
            manufactureNumber+"_"+plate+"_"+numBus+XML_EXTENSION;
            //validate the name to remove spaces and slashes
            fileName = fileName.replaceAll(" ", "-");
            fileName = fileName.replaceAll(SLASH, "");

            //create dir
            File myDir = new File(this.getFilesDir(), "/results");
            myDir.mkdirs();
            File fileWithinMyDir = new File(myDir, fileName);
            try {
                FileOutputStream out = new FileOutputStream(fileWithinMyDir);
                byte[] contentInBytes = xml.getBytes();
                try {
                    out.write(contentInBytes);
                    out.flush();
                } finally {
                    // Closing in finally releases the file even when write or flush throws, and
                    // that exception then reaches the catch that shows the error.
                    out.close();
                }
                //only if success
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.save_successful));
                alert.setMessage(getResources().getString(R.string.save_successful_msg));
                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //return on main menu
                        Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
                        // With CLEAR_TOP, if the main menu is already in the task, the activities
                        // above it are finished instead of a new copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                alert.show();
            } catch (Exception e) {
                //io error
                //probably whe must inform user to take this 
                showError();
            }
        }catch(IOException e){
            Log.d(TAG_ERROR,e.getMessage());
            //show errror when is trying to save
            showError();
        }
	}

    //show alert error
    private void showError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.error));
        alert.setMessage(getResources().getString(R.string.xml_save_error));
        alert.setPositiveButton("Ok",null);
        alert.show();
    }
	
	@Override
	public void onClick(View v) {
		// Clicks within 1000 ms of the last accepted click are dropped, and a dropped click does
		// not move mLastClickTime. For example, if a click is accepted at 5000 ms, one at 5600 is
		// ignored and one at 6100 passes.
		if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		
		// Buttons are told apart by view identity against the looked-up instances.
		if(v == findViewById(R.id.btn_save)){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.save_confirm));
			alert.setMessage(getResources().getString(R.string.save_confirm_msg));
			
			alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Saving runs only after the user confirms. Cancel just closes the dialog.
					saveXML();
				}
			});

			alert.setNegativeButton(getResources().getString(R.string.cancel), null);
			alert.show();
		}else if(v == findViewById(R.id.btn_back)){
			onBackPressed();
		}
	}
}
