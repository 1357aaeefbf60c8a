/*
 * Runs the last step of the totem check: it sends a fixed command through SenderAsyncTask as soon
 * as the screen opens and marks connectivity from the reply. It then fills a summary with the ID,
 * installer, place, customer and three pass/fail bullets, using the ResultIntervention built by
 * the earlier screens. When the user confirms a save, it adds the comments and a timestamp, writes
 * the intervention as XML into the app's private files and returns to MainMenuTotem. A progress
 * dialog covers the screen from onCreate until the reply has been handled.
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
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.model.intervention.ResultTotem;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.GeneratorXML;
import com.galsalia.ddt.utils.SshErrorHandler;
import com.galsalia.ddt.utils.TimestampGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TotemCheckList extends Activity implements SenderAsyncTask.ISenderListener {

    private static final String RESULT_DIR = "ddt_results";
    private static final String XML_EXTENSION = ".xml";
    private static final String TAG_ERROR = "ERROR";
    private static final String SLASH = "/";
    /**
     * Connectivity passes only when the reply equals this text exactly, trailing newline included;
     * a reply of "Conectividad correcta" without the newline, or with anything added, counts as
     * failed.
     */
    private static final String CONNECTIVITY_OK = "Conectividad correcta\n";

    // GUI
    private AlertDialog mProgressDialog;

    // DATA
    private ResultIntervention mResultIntervention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totem_check_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The later methods read mResultIntervention without a null check, so the starting
            // intent must carry it under this key.
            mResultIntervention = extras.getParcelable("resultIntervention");

        }

        // The reply comes back in onReceivedResponse because this activity is passed as the
        // listener, and the dialog opened below stays up until that method dismisses it.
        String cmd = "/opt/galsalia/bin/dmis_ddt 3";
        SenderAsyncTask sender = new SenderAsyncTask(TotemCheckList.this, cmd, this);
        sender.execute();
        mProgressDialog = ProgressDialog.show(TotemCheckList.this,
                getResources().getString(R.string.wait_dialog_msg),
                getResources().getString(R.string.making_auto_test), true);
    }


    /**
     * Moves back to the previous step when prev button is clicked.
     *
     * @param v The current view clicked.
     */
    public void prev(View v) {
        onBackPressed();
    }

    /**
     * Handles the next button; this is the last step, so nothing happens.
     *
     * @param v The current view clicked.
     */
    public void next(View v) {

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
     * Sets the connectivity status on ResultTotem when response is received.
     * Initialize graphic status indicators.
     * @param response Response from the task.
     */
    @Override
    public void onReceivedResponse(String response) {

        // The progress dialog is passed to the error handler too; once it returns, the flag is
        // still set and the screen is still filled whatever the reply was.
        SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this, mProgressDialog);

        if (response.equals(CONNECTIVITY_OK)) {
            mResultIntervention.getResultTotem().setConnectivity(true);
        }else {
            mResultIntervention.getResultTotem().setConnectivity(false);
        }

        // This runs after the flag is set so the connectivity bullet shows this reply; the fan and
        // temperature bullets use flags set on the earlier screens.
        initStatuses();

        mProgressDialog.dismiss();
    }

    /**
     * Initializes the status bullets for connectivity, fan and temperature.
     */
    private void initStatuses() {

        // Each bullet's background is cast to GradientDrawable and coloured green for a passed
        // check or red otherwise, so the layout must give those views a shape background.
        ResultTotem resultTotem = mResultIntervention.getResultTotem();
        CommonData commonData = mResultIntervention.getCommonData();

        TextView idTotemView = (TextView) findViewById(R.id.id_totem_value);
        idTotemView.setText(resultTotem.getIdTotem());

        TextView installatorView = (TextView) findViewById(R.id.name_installator_value);
        installatorView.setText(commonData.getOperatorName());

        TextView placeView = (TextView) findViewById(R.id.place_value);
        placeView.setText(commonData.getInterventionPlace());

        TextView customerView = (TextView) findViewById(R.id.customer_value);
        customerView.setText(commonData.getClient());

        GradientDrawable statusBackground =
                (GradientDrawable) findViewById(R.id.status_connectivity).getBackground();

        if (resultTotem.isConnectivity()) {
            statusBackground.setColor(Color.GREEN);
        }else {
            statusBackground.setColor(Color.RED);
        }

        statusBackground = (GradientDrawable) findViewById(R.id.status_fan).getBackground();

        if (resultTotem.isFan()) {
            statusBackground.setColor(Color.GREEN);
        }else {
            statusBackground.setColor(Color.RED);
        }

        statusBackground = (GradientDrawable) findViewById(R.id.status_temp).getBackground();

        if (resultTotem.isTemperature()) {
            statusBackground.setColor(Color.GREEN);
        }else {
            statusBackground.setColor(Color.RED);
        }


    }

    /**
     * Asks for confirmation and then stores the test data in an XML file.
     */
    public void saveTestInfo(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(TotemCheckList.this);
        alert.setTitle(getResources().getString(R.string.save_confirm));
        alert.setMessage(getResources().getString(R.string.save_confirm_msg));

        // Only the positive button leads to saveXML; Cancel has no listener and just closes the
        // dialog.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                saveXML();
            }
        });

        alert.setNegativeButton("Cancel", null);

        alert.show();
    }

    /**
     * Save data on xml file.
     */
    private void saveXML() {
        try {
            EditText commentsEdit = (EditText) findViewById(R.id.test_comments);

            CommonData commonData = mResultIntervention.getCommonData();
            // Comments, date and hour are stored before the XML is generated, so they appear in
            // it; generating first would leave them out of the file.
            commonData.setTestComments(commentsEdit.getText().toString());
            commonData.setInterventionDate(TimestampGenerator.genInterventionDate());
            commonData.setInterventionHour(TimestampGenerator.genInterventionTime());

            String xml = GeneratorXML.genInterventionXml(mResultIntervention);
            // The one-argument overloads build the name parts from the values just stored, so the
            // file name and the XML carry the same moment.
            String date = TimestampGenerator.genInterventionDate(commonData.getInterventionDate());
            String time = TimestampGenerator.genInterventionTime(commonData.getInterventionHour());
            String customer = commonData.getClient();
            String product = commonData.getTypeDevice();
            String manufactureNumber = commonData.getManufactureNumber();
            String plate = commonData.getNumberPlate();
            String busNumber = commonData.getBusNumber();
            // Example: customer "City Bus", product "TOTEM" and plate "A/1" give
            // "<date>_<time>_City Bus_TOTEM_<number>_A/1_<bus>.xml", which the replacements below
            // turn into "..._City-Bus_TOTEM_..._A1_...".
            String fileName = date + "_"
                    + time + "_"
                    + customer + "_"
                    + product + "_"
                    + manufactureNumber + "_"
                    + plate + "_"
                    + busNumber +
                    XML_EXTENSION;

            // Spaces become "-" and slashes are removed, so a typed value cannot add a subfolder.
            fileName = fileName.replaceAll(" ", "-");
            fileName = fileName.replaceAll(SLASH, "");

            // Files go to a results folder in the app's private storage, and mkdirs leaves an
            // existing folder as it is. A new stream truncates any file of the same name, so
            // saving the same name twice keeps only the last save.
            File myDir = new File(this.getFilesDir(), SLASH + "results");
            myDir.mkdirs();
            File fileWithinMyDir = new File(myDir, fileName);

            try {
                FileOutputStream out = new FileOutputStream(fileWithinMyDir);
                // getBytes with no argument encodes the XML in the platform default charset.
                byte[] contentInBytes = xml.getBytes();
                try {
                    out.write(contentInBytes);
                    out.flush();
                } finally {
                    // Closing in finally frees the stream even if write or flush throws.
                    out.close();
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(TotemCheckList.this);
                alert.setTitle(getResources().getString(R.string.save_successful));
                alert.setMessage(getResources().getString(R.string.save_successful_msg));

                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent =
                                new Intent(getApplicationContext(), MainMenuTotem.class);
                        // With CLEAR_TOP, if MainMenuTotem is already in the back stack, the
                        // activities above it, including this step, are removed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

                alert.show();

            } catch (Exception e) {
                showError();
            }
        } catch (IOException e) {
            // An IOException from the steps before the write, such as generating the XML, is
            // logged under the ERROR tag and reported with the same dialog.
            Log.d(TAG_ERROR, e.getMessage());
            showError();
        }
    }

    /**
     * Shows an error dialog when the XML file cannot be saved.
     */
    private void showError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(TotemCheckList.this);
        alert.setTitle(getResources().getString(R.string.error));
        alert.setMessage(getResources().getString(R.string.xml_save_error));

        alert.setPositiveButton("Ok", null);

        alert.show();
    }
}
