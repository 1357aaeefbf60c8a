/*
 * Reads a ResultIntervention from the launching intent, runs one remote shell command chain
 * through SenderAsyncTask, and shows an indeterminate progress dialog until the reply arrives.
 * onReceivedResponse parses the reply into camera, GPS and connectivity flags on the shared
 * ResultIntervention, then initStatuses paints every status indicator and the dialog is dismissed.
 * From there the user confirms a save, and saveXML stamps the date, time and comments, builds the
 * XML and writes it to a results folder under internal storage. A successful save returns to
 * MainMenuActivity, and a failed save shows an error dialog.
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

/**
 * CheckList for results intervention on Fatiga_IPanel mode.
 */
public class FatigaIpanelCheckListActivity extends Activity implements SenderAsyncTask.ISenderListener {
    /**
     * The first reply line must equal this exactly for the camera to pass.
     */
    private static final String CAMERA_OK = "1";
    /**
     * The connectivity line must equal this exactly for connectivity to pass.
     */
    private static final String CONNECTIVITY_OK = "0";
    private static final String XML_EXTENSION = ".xml";
    private static final String RESULT_DIR = "ddt_results";
    /**
     * GPS passes for any reply line except this exact value.
     */
    private static final String UNDEFINED = "-5";
    private static final String TAG_ERROR = "ERROR";
    /**
     * Removed from the file name so that a field value cannot add a path separator.
     */
    private static final String SLASH = "/";


    /** The intervention information. */
    private ResultIntervention mResultIntervention;
    /** AlertDialog that holds the progress bar while executing the async task. */
    private AlertDialog mProgressDialog;

    /**
     * The reply is handled asynchronously in onReceivedResponse, which fills the indicators, so
     * nothing on screen is coloured until the command finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fatiga_ipanel_check_list);

        //Getting intervention result object.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }

        //Executing async task to send commands
        String cmd = "/opt/galsalia/config/ddt_config 18; /opt/galsalia/config/ddt_config 16; /opt/galsalia/config/ddt_config 17";

        // This activity is both the context and the listener, so the command output comes back
        // through onReceivedResponse.
        SenderAsyncTask ar = new SenderAsyncTask(this, cmd, this);

        // Display progressDialog until SSH task is finished
        ar.execute();

        // The final true makes the dialog indeterminate, and onReceivedResponse dismisses it
        // through this field.
        this.mProgressDialog = ProgressDialog.show(FatigaIpanelCheckListActivity.this,
                        getResources().getString(R.string.wait_dialog_msg),
                        getResources().getString(R.string.making_auto_test), true);
    }

    /**
     * Each indicator's background is cast to GradientDrawable, so the layout must give these views
     * shape backgrounds. Green means the flag is true and red means it is false.
     */
    private void initStatuses() {

        //Filling the general info.
        CommonData cd = mResultIntervention.getCommonData();
        TextView numObra = (TextView) findViewById(R.id.num_obra_value);
        numObra.setText(cd.getManufactureNumber());
        TextView numBus = (TextView) findViewById(R.id.num_bus_value);
        numBus.setText(cd.getBusNumber());
        TextView operatorName = (TextView) findViewById(R.id.name_installator_value);
        operatorName.setText(cd.getOperatorName());
        TextView place = (TextView) findViewById(R.id.place_value);
        place.setText(cd.getInterventionPlace());
        TextView customer = (TextView) findViewById(R.id.customer_value);
        customer.setText(cd.getClient());
        TextView busModel = (TextView) findViewById(R.id.bus_model_value);
        busModel.setText(cd.getBusModel());
        TextView chassisModel = (TextView) findViewById(R.id.chassis_model_value);
        chassisModel.setText(cd.getChassisModel());
        TextView numberPlate = (TextView) findViewById(R.id.plate_num_value);
        numberPlate.setText(cd.getNumberPlate());

        //Filling the statuses of can
        ResultCan rc = mResultIntervention.getResultDcb().getResultCan();
        // The CAN flags are only read here and come from the ResultIntervention as it was
        // received, because this activity never sets them.
        GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.status_can_speed).getBackground();
        //Set the current status to green/red.
        if (rc.isSpeed()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_can_cons_inst).getBackground();
        if (rc.isInstFuelCons()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_can_cons_avg).getBackground();
        if (rc.isAvgFuelCons()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_can_rpm).getBackground();
        if (rc.isRpm()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_can_odom).getBackground();
        if (rc.isOdometer()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }

        //Filling the statuses of dcb
        ResultDcb resultDcb = mResultIntervention.getResultDcb();

        bgShape = (GradientDrawable) findViewById(R.id.status_light).getBackground();
        //Set the current status to green/red.
        if (resultDcb.isLights()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_left_seat).getBackground();
        if (resultDcb.isLeftVibration()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_right_seat).getBackground();
        if (resultDcb.isRightVibration()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_button).getBackground();
        if (resultDcb.isButton()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        // Camera, GPS and connectivity are the three flags that onReceivedResponse has just set
        // from the command reply.
        bgShape = (GradientDrawable) findViewById(R.id.camera).getBackground();
        if (resultDcb.isCamera()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_connectivity_gps).getBackground();
        if (resultDcb.isGps()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
        bgShape = (GradientDrawable) findViewById(R.id.status_connectivity).getBackground();
        if (resultDcb.isConnectivity()) {
            bgShape.setColor(Color.GREEN);
        } else {
            bgShape.setColor(Color.RED);
        }
    }


    @Override
    public void onReceivedResponse(String response) {
        //We get each response in different line.
        String[] responseArray = response.split("\\r?\\n");
        // Checking if there is any error in the response so the dialog will be dismissed
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this, mProgressDialog);

        if (responseArray.length == 3) {
            if (responseArray[0].equals(CAMERA_OK)) {
                mResultIntervention.getResultDcb().setCamera(true);
            } else {
                mResultIntervention.getResultDcb().setCamera(false);
            }
            // Any text other than UNDEFINED counts as a GPS pass, including an empty line.
            if (!responseArray[1].equals(UNDEFINED)) {
                mResultIntervention.getResultDcb().setGps(true);
            } else {
                mResultIntervention.getResultDcb().setGps(false);
            }
            if (responseArray[2].equals(CONNECTIVITY_OK)) {
                mResultIntervention.getResultDcb().setConnectivity(true);
            } else {
                mResultIntervention.getResultDcb().setConnectivity(false);
            }
        } else if (responseArray.length == 4) {
            if (responseArray[0].equals(CAMERA_OK)) {
                mResultIntervention.getResultDcb().setCamera(true);
            } else {
                mResultIntervention.getResultDcb().setCamera(false);
            }
            if (!responseArray[1].equals(UNDEFINED)) {
                mResultIntervention.getResultDcb().setGps(true);
            } else {
                mResultIntervention.getResultDcb().setGps(false);
            }
            if (responseArray[3].equals(CONNECTIVITY_OK)) {
                mResultIntervention.getResultDcb().setConnectivity(true);
            } else {
                mResultIntervention.getResultDcb().setConnectivity(false);
            }
        } else if (responseArray.length == 5) {
            if (responseArray[0].equals(CAMERA_OK)) {
                mResultIntervention.getResultDcb().setCamera(true);
            } else {
                mResultIntervention.getResultDcb().setCamera(false);
            }
            if (!responseArray[1].equals(UNDEFINED)) {
                mResultIntervention.getResultDcb().setGps(true);
            } else {
                mResultIntervention.getResultDcb().setGps(false);
            }
            if (responseArray[4].equals(CONNECTIVITY_OK)) {
                mResultIntervention.getResultDcb().setConnectivity(true);
            } else {
                mResultIntervention.getResultDcb().setConnectivity(false);
            }
        } else {
            // Any other count fails all three checks. An empty reply splits into one empty element
            // and lands here.
            mResultIntervention.getResultDcb().setCamera(false);
            mResultIntervention.getResultDcb().setGps(false);
            mResultIntervention.getResultDcb().setConnectivity(false);
        }
        // Painting has to follow the flag updates so that the indicators show the values just
        // parsed.
        initStatuses();
        this.mProgressDialog.dismiss();
    }

    /**
     * This function is called when previous button is clicked.
     * @param v
     */
    public void prev(View v) {
        // Acts the same as the system back button and returns to the previous step without saving.
        onBackPressed();
    }

    /**
     * This function is called to navigate to parent activity.
     * @param v
     */
    public void navigationUp(View v) {
        onBackPressed();
    }

    /**
     * Nothing is written unless the user confirms. Cancel just closes the dialog.
     */
    public void saveTestInfo(View v) {
        // Create confirmation dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.save_confirm));
        alert.setMessage(getResources().getString(R.string.save_confirm_msg));

        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                saveXML();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.cancel), null);
        alert.show();
    }

    /**
     * This function generates the XML test and saves it in a local folder.
     */
    private void saveXML() {
        // Date, time and comments are stored on CommonData before the XML is generated, so both
        // the XML and the file name include them.
        try {
            // Get the test comments
            EditText et = (EditText) findViewById(R.id.test_comments);

            //We set the manual comments in the interventionTime object.
            CommonData cd = mResultIntervention.getCommonData();
            // The free-text comments are taken from the screen only at save time, so edits made
            // after a save are not in the file already written.
            cd.setTestComments(et.getText().toString());

            // The intervention date and hour are stamped at the moment of saving, not when the
            // test ran.
            cd.setInterventionDate(TimestampGenerator.genInterventionDate());
            cd.setInterventionHour(TimestampGenerator.genInterventionTime());

            //We delete the eventually readed simcard information.
            mResultIntervention.getResultDcb().setIdSim("");

            // Generate the XML
            String xmlTest = GeneratorXML.genInterventionXml(mResultIntervention);

            // The stored date and hour are formatted again for the file name through the
            // TimestampGenerator overloads that take those values.
            String date = TimestampGenerator.genInterventionDate(cd.getInterventionDate());
            String time = TimestampGenerator.genInterventionTime(cd.getInterventionHour());
            String customer = cd.getClient();
            String product = cd.getTypeDevice();
            String manufactureNumber = cd.getManufactureNumber();
            String plate = cd.getNumberPlate();
            String numBus = cd.getBusNumber();

            // Test filename
            String xmlName = date + "_" + time + "_" + customer + "_"
                + product + "_" + manufactureNumber + "_" + plate + "_"
                + numBus + XML_EXTENSION;
            // Space becomes a hyphen, and the next line deletes slashes. For example, a client
            // "Bus Co/North" appears in the name as "Bus-CoNorth".
            xmlName = xmlName.replaceAll(" ", "-");//Replacing possible spaces.
            xmlName = xmlName.replaceAll(SLASH, "");//Replacing possible slashes.
            // Save XML to file
            File myDir = new File(getFilesDir(), "/results");

            // The boolean result is ignored, because mkdirs returns false when the folder already
            // exists. If the folder cannot be created, opening the stream fails and the catch
            // below reports it.
            myDir.mkdirs();


            // A file with the same name is overwritten.
            File fileWithinMyDir = new File(myDir, xmlName);


            // Every exception from opening, writing or closing the file is caught here and shown
            // through showError, so the success dialog appears only after the write completes.
            try {
                FileOutputStream out = new FileOutputStream(fileWithinMyDir);
                // getBytes() with no argument uses the platform default charset.
                byte[] contentInBytes = xmlTest.getBytes();

                try {
                    out.write(contentInBytes);
                    out.flush();
                } finally {
                    // Closing in finally releases the file even when the write throws. The
                    // exception still propagates to the catch below.
                    out.close();
                }


                // Create confirmation dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(getResources().getString(R.string.save_successful));
                alert.setMessage(getResources().getString(R.string.save_successful_msg));

                alert.setPositiveButton(
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing
                            // MainMenuActivity in the task, including this checklist.
                            Intent intent = new Intent(FatigaIpanelCheckListActivity.this.getApplicationContext(), MainMenuActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });

                alert.show();
            }catch(Exception e){
                // Failures inside the file write end here, without logging.
                showError();
            }

        } catch (IOException e) {
            // Failures earlier in the method, such as during XML generation, are logged under the
            // ERROR tag before the same dialog is shown.
            Log.d(TAG_ERROR, e.getMessage());
            showError();
        }
    }


    /**
     * This function shows an error if there is an error while saving the XML
     * file holding the intervention result.
     */
    private void showError(){
        // Create error message if error
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // One message covers every save failure, so the dialog does not say which step failed.
        alert.setTitle(getResources().getString(R.string.error));
        alert.setMessage(getResources().getString(R.string.xml_save_error));
        alert.setPositiveButton("Ok", null);
        alert.show();
    }
}
