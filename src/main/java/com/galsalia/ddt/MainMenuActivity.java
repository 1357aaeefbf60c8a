/*
 * Shows the DCB device menu. onCreate clears the stored model, loads the command configuration for
 * the device language and, when the model is empty, starts serial, firmware and working-mode
 * queries behind a progress dialog. All three replies arrive in onReceivedConfig, which fills the
 * shared MyDCB and the labels and closes the dialog on the third reply. An error reply sends the
 * user back to MainActivity. The test button runs a working-mode query whose reply can open the
 * test screen with a new ResultIntervention.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;

import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.ConfigDCB;
import com.galsalia.ddt.model.DCB;
import com.galsalia.ddt.model.MyConfigDCB;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.parser.ParserXML;
import com.galsalia.ddt.ssh.DCBDataAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.WorkingModeAsyncTask;
import com.galsalia.ddt.utils.ParserString;
import com.galsalia.ddt.utils.SshErrorHandler;

import java.util.List;
import java.util.Locale;

public class MainMenuActivity extends Activity implements DCBDataAsyncTask.IDCBDataListener, WorkingModeAsyncTask.WorkingModeListener, View.OnClickListener {

    //flag for retrieved data
    private boolean mSerialNumberRetrieved = false;
    private boolean mFirmwareRetrieved = false;
    private boolean mWorkingModeRetrieved = false;
    /**
     * Counts replies handled by onReceivedConfig, error replies included.
     */
    private int mExecutedAsyncTasks = 0;
    private DCBDataAsyncTask getMACInfoAsyncTask;
    private DCBDataAsyncTask getFirmwareAsyncTask;
    private DCBDataAsyncTask getWorkingModeAsyncTask;
    private AlertDialog mProgressDialog;
    /**
     * Model string parsed from the firmware reply, reused as the software version in
     * onReceivedWorkingMode.
     */
    private String mVersion;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        findViewById(R.id.btn_configuration).setOnClickListener(this);
        findViewById(R.id.btn_read).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_pdf).setOnClickListener(this);
        findViewById(R.id.btn_dcb_update).setOnClickListener(this);
        // Clearing the model makes initDCB below query the device afresh whenever this screen is
        // created.
        MyDCB.getInstance().setModel("");
        parseXML();
        initDCB();
    }

    public void parseXML() {

        ParserXML parserXML = new ParserXML(this);
        // English uses the first parsed configuration and every other language the second, so
        // parseXmlFile must return at least two entries; es selects index 1.
        String lang = Locale.getDefault().getLanguage();
        List<ConfigDCB> configDCB = parserXML.parseXmlFile();

        if (lang.equals("en")) {
            MyConfigDCB.getInstance().init(((configDCB.get(0)).getDcbs()), configDCB.get(0).getCommonCmd());
        } else {
            MyConfigDCB.getInstance().init(((configDCB.get(1)).getDcbs()), configDCB.get(1).getCommonCmd());

        }

    }

    /**
     * Se recuperan los datos del dispositivo
     */
    public void initDCB() {
        // An empty model means no device data is loaded. The replies are told apart by content in
        // onReceivedConfig, not by the order the tasks were started.
        if (MyDCB.getInstance().getModel().equals("")) {
            Command cmd = MyConfigDCB.getInstance().getCommonCmd().get("Show serial number");
            getMACInfoAsyncTask = new DCBDataAsyncTask(this, cmd.getOperacion(), this);
            getMACInfoAsyncTask.execute();

            cmd = MyConfigDCB.getInstance().getCommonCmd().get("Show firmware version");
            getFirmwareAsyncTask = new DCBDataAsyncTask(this, cmd.getOperacion(), this);
            getFirmwareAsyncTask.execute();

            cmd = MyConfigDCB.getInstance().getCommonCmd().get("Show working mode");
            getWorkingModeAsyncTask = new DCBDataAsyncTask(this, cmd.getOperacion(), this);
            getWorkingModeAsyncTask.execute();

            mProgressDialog = ProgressDialog.show(MainMenuActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.retrieving_device_info), true);
        }
    }

    public void wifiDisconnected() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.error));
        alert.setMessage(getResources().getString(R.string.wifi_disconnected));
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                // returning the user to the start screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        alert.show();
    }

    public void navigationUp(final View v) {
        MyDCB.getInstance().setModel("");
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onReceivedConfig(String response) {
        MyDCB myDCB = MyDCB.getInstance();
        // Checks run in order and the first match wins. The serial and firmware tests ignore case,
        // an ERR_TAG reply is recognised only if neither word appears, and anything else is taken
        // as the working mode.
        if (response.toLowerCase().contains("MAC IDENTIFICATOR".toLowerCase())) {
            myDCB.setSerial(ParserString.parseSerialNumber(response));
            mSerialNumberRetrieved = true;
        } else if (response.toLowerCase().contains("Firmware".toLowerCase())) {
            myDCB.setModelExtended(response);
            String s = ParserString.parseModel(response);
            myDCB.setModel(s);
            TextView tv = (TextView) findViewById(R.id.firmware_version);
            tv.setText(tv.getText() + s);
            mVersion = s;
           List<DCB> dcbs= MyConfigDCB.getInstance().getDcbs();
            // Every configured DCB whose model occurs in the firmware model, ignoring case, calls
            // init, so the last match wins. With s DCB-200X and models DCB-200 then DCB-200X, both
            // match and DCB-200X is kept.
            for(DCB dcb:dcbs){
                if(s.toLowerCase().contains(dcb.getModel().toLowerCase())){
                    myDCB.init(dcb.getModel(),dcb.getPath(),dcb.getTypeCommand());
                }
            }

            mFirmwareRetrieved = true;
        } else if (response.contains(MySSHManager.ERR_TAG)) {
            // The error reply still counts toward mExecutedAsyncTasks below.
            mProgressDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {//Working mode
            myDCB.setWorkingMode(response);
            //Formatear resultado
            String[] lines = response.split("\\n");
            // The working mode shown is the second line of the reply, or its only line.
            String line2 = lines[Math.min(1, lines.length - 1)];
            TextView tv = (TextView) findViewById(R.id.working_mode);
            tv.setText(tv.getText() + line2);
            mWorkingModeRetrieved = true;
        }

        // Compared before incrementing: the first two replies see 0 and 1, and the third sees 2
        // and closes the dialog.
        if (mExecutedAsyncTasks == 2) {
            mProgressDialog.dismiss();
        }
        mExecutedAsyncTasks++;
    }

    @Override
    public void onReceivedWorkingMode(String response) {
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this);
        if(! response.contains(MySSHManager.ERR_TAG)) {
            String workingMode = ParserString.parseWorkingMode(response);
            ResultIntervention resultIntervention = new ResultIntervention();
            CommonData cd = resultIntervention.getCommonData();
            cd.setTypeDevice("DCB");
            cd.setSerialNumber(MyDCB.getInstance().getSerial());
            cd.setSoftwareVersion(mVersion);
            // After the SshErrorHandler pass and the ERR_TAG check, this goes on only for a mode
            // starting with a digit and not exactly 4. A mode of 2 opens the test screen with mode
            // 2, while 4 or a non-digit reply does nothing.
            if (workingMode.matches("\\d.*") && (!workingMode.equals("4"))) {
                resultIntervention.getResultDcb().setWorkingMode(Integer.parseInt(workingMode));
                Intent testActivity = new Intent(this, TestInfoDCBActivity.class);
                testActivity.putExtra("resultIntervention", resultIntervention);
                startActivity(testActivity);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_configuration)) {
            Intent commandsActivity = new Intent(this, CommandsActivity.class);
            startActivity(commandsActivity);
        } else if (v == findViewById(R.id.btn_read)) {
            Intent readActivity = new Intent(this, ReadConfActivity.class);
            startActivity(readActivity);
        } else if (v == findViewById(R.id.btn_test)) {
            // The reply goes to onReceivedWorkingMode, which decides whether the test screen
            // opens.
            WorkingModeAsyncTask mWorkingModeAsyncTask = new WorkingModeAsyncTask(this, "/opt/galsalia/config/ddt_config 3", this);
            mWorkingModeAsyncTask.execute();
        } else if (v == findViewById(R.id.btn_pdf)) {
            Intent pdfActivity = new Intent(this, PDFActivity.class);
            pdfActivity.putExtra("pdfDevice", 0);
            startActivity(pdfActivity);
        } else if (v == findViewById(R.id.btn_dcb_update)) {
            Intent dcbUpdateActivity = new Intent(this, UpdateDcbActivity.class);
            startActivity(dcbUpdateActivity);
        }
    }
}
