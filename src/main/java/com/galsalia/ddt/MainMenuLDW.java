/*
 * Shows information about the LDW device and opens its configuration, test, PDF and update
 * screens. onCreate starts five separate SSH shell queries, and every reply comes back through
 * onReceivedResponse(String), which passes it to processResponse; the wait dialog closes only when
 * all five reply kinds have been seen. The update runs as a chain: confirmationDialog calls
 * updateLdw, which copies a file by SCP; onScpResponse then runs a script on the device, and
 * onReceivedResponse(AsyncTaskResponse) compares that script's output with the expected version
 * string. A ResultIntervention filled from the replies is handed to the test screen.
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

import com.galsalia.ddt.model.AsyncTaskResponse;
import com.galsalia.ddt.model.OriginDestFileScp;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.CustomSenderAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.ScpLdwAsyncTask;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.ParserString;
import com.galsalia.ddt.utils.SshErrorHandler;

import java.util.ArrayList;

/**
 * Main menu for LDW operations
 *
 */

public class MainMenuLDW extends Activity implements View.OnClickListener, SenderAsyncTask.ISenderListener, ScpLdwAsyncTask.IScpListener, CustomSenderAsyncTask.ICustomSenderListener {

    /**
     * The query tasks are kept as fields so the SSH error path in onReceivedResponse can cancel
     * them.
     */
    private SenderAsyncTask mVersionTask;
    private SenderAsyncTask mInstalledSystemsTask;
    private SenderAsyncTask mInstallationModeTask;
    private SenderAsyncTask mSerialNumberTask;
    private SenderAsyncTask mConfiguredForTask;
    private ProgressDialog mVersionDialog;
    private AlertDialog mProgressDialog;
    /**
     * One flag per query, set in processResponse when a reply of that kind arrives. The wait
     * dialog is dismissed only when all five are true, so a reply that matches no branch leaves
     * the dialog open.
     */
    private boolean isVersion = false;
    private boolean isInstalledSystems = false;
    private boolean isInstallationMode = false;
    private boolean isSerialNumber = false;
    private boolean isConfiguredFor = false;
    /**
     * Time of the last accepted click, used by onClick to ignore taps less than one second apart.
     */
    private long mLastClickTime = 0;
    /**
     * Collects the software version, serial number and installation mode from the replies, and is
     * passed to the test activity.
     */
    private ResultIntervention mResultIntervention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_ldw);

        mResultIntervention = new ResultIntervention();

        // Get LDW information
        String getVersion = "cat /opt/galsalia/magiceye/etc/version.info";
        String getInstalledSystems = "cat /opt/galsalia/magiceye/etc/magiceye.properties | grep MM_modo_instalacion";
        String getInstallationMode = "/opt/galsalia/magiceye/bin/mc_read 4";
        String getSerialNumber = "echo \"MAC IDENTIFICATOR\"; echo `/sbin/ifconfig eth0 | grep HW | awk -F ' ' '{print $5}'` | sed -e 's/://g'";
        String getConfiguredFor = "cat /opt/galsalia/magiceye/etc/config.xml | grep image_width_mm";

        // Indeterminate dialog that stays open until every query has answered or an SSH error
        // arrives.
        mVersionDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.retrieving_device_info), true);

        // All five tasks report to the same listener and may finish in any order. processResponse
        // therefore identifies each reply by its content, not by the task that sent it.
        mVersionTask = new SenderAsyncTask(this, getVersion, this);
        mVersionTask.execute();
        mInstalledSystemsTask = new SenderAsyncTask(this, getInstalledSystems, this);
        mInstalledSystemsTask.execute();
        mInstallationModeTask = new SenderAsyncTask(this, getInstallationMode, this);
        mInstallationModeTask.execute();
        mSerialNumberTask = new SenderAsyncTask(this, getSerialNumber, this);
        mSerialNumberTask.execute();
        mConfiguredForTask = new SenderAsyncTask(this, getConfiguredFor, this);
        mConfiguredForTask.execute();

        findViewById(R.id.btn_configuration).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_pdf).setOnClickListener(this);
        findViewById(R.id.btn_update_ldw).setOnClickListener(this);
    }

    public void navigationUp(View view) {
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onClick(View v) {
        // A tap within 1000 ms of the last accepted tap is dropped and does not move the timer.
        // For example, taps at 0, 400 and 1100 ms: the one at 400 ms is ignored and the one at
        // 1100 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The clicked view is compared by identity with each button looked up in the layout.
        if (v == findViewById(R.id.btn_configuration)) {
            Intent commandsActivity = new Intent(this, MagicEyeActivity.class);
            startActivity(commandsActivity);
        } else if (v == findViewById(R.id.btn_test)) {
            Intent newActivity = new Intent(this, TestInfoLDWActivity.class);
            // The device type is set before putExtra, because the extra carries the record as it
            // is at this moment.
            mResultIntervention.getCommonData().setTypeDevice("LDW");
            newActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(newActivity);
        } else if (v == findViewById(R.id.btn_pdf)) {
            Intent pdfActivity = new Intent(this, PDFActivity.class);
            // The value 1 equals the LDW constant in PDFActivity, which makes it list the ldw
            // folder.
            pdfActivity.putExtra("pdfDevice", 1);
            startActivity(pdfActivity);
        } else if (v == findViewById(R.id.btn_update_ldw)) {
            confirmationDialog();
        }

    }

    @Override
    public void onReceivedResponse(String response) {

        // SshErrorHandler decides whether the reply is an SSH error. On an error the wait dialog
        // is closed, the pending queries are cancelled and the user can only go back to
        // MainActivity.
        boolean error = SshErrorHandler.hasSshError(response, this, this);

        if (!error) {
            processResponse(response);
        } else {
            mVersionDialog.dismiss();
            mVersionTask.onCancelled();
            mInstalledSystemsTask.onCancelled();
            mInstallationModeTask.onCancelled();
            mSerialNumberTask.onCancelled();

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getResources().getString(R.string.error));
            alert.setMessage(getResources().getString(R.string.ssh_error));

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Goto main activity
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP removes the activities above MainActivity, and finish() also
                    // removes this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            alert.show();
        }
    }

    /**
     * Shows the device information contained in a command response
     *
     * @param response
     */
    private void processResponse(String response) {
        // LDW Version
        if (response.toLowerCase().contains("version".toLowerCase())) {
            // Newlines are removed, the text is split on "=" and the last piece is kept. For
            // example, "VERSION=3.1\n" becomes ["VERSION", "3.1"] and shows "3.1"; a reply with no
            // "=" is shown whole.
            String[] result = response.replaceAll("\\n","").split("=");
            if (result.length >= 1) {
                TextView tv = (TextView) findViewById(R.id.lbl_firmware_version_value);
                tv.setText(result[result.length - 1]);
                mResultIntervention.getCommonData().setSoftwareVersion(result[result.length - 1]);
            }
            isVersion = true;
        }
        // LDW/FCW
        else if (response.toLowerCase().contains("MM_modo_instalacion".toLowerCase())) {
            // The last "=" piece decides the text: exactly "1" shows the LDW/FCW string, and any
            // other value shows plain LDW.
            String[] result = response.replaceAll("\\n","").split("=");
            if (result.length >= 1) {
                String installedSystems = getResources().getString(R.string.ldw);
                if (result[result.length - 1].equals("1"))
                    installedSystems = getResources().getString(R.string.ldw_fcw);
                mResultIntervention.getResultLdw().setInstallationMode(installedSystems);
                TextView tv = (TextView) findViewById(R.id.lbl_installed_systems_value);
                tv.setText(installedSystems);
            }
            isInstalledSystems = true;
        }
        // Serial number
        else if (response.toLowerCase().contains("MAC IDENTIFICATOR".toLowerCase())) {
            // The serial is parsed by ParserString and only stored in the record; it is not shown
            // on screen.
            String s = ParserString.parseSerialNumber(response);
            mResultIntervention.getCommonData().setSerialNumber(s);
            isSerialNumber = true;
        }
        // Configured
        else if (response.toLowerCase().contains("image_width_mm".toLowerCase())) {
            // All whitespace is removed. A reply that contains "3500" anywhere shows "i3"; any
            // other reply shows the longer list.
            String s = response.replaceAll("\\n","").replaceAll("\\s+","");
            if (s.length() >= 1) {
                TextView tv = (TextView) findViewById(R.id.lbl_configured_for_value);
                if (s.contains("3500"))
                    tv.setText("i3");
                else
                    tv.setText("pb, i4, i6");
            }
            isConfiguredFor = true;
        }
        // Installation mode
        else if (response.toLowerCase().contains("0".toLowerCase()) ||
                response.toLowerCase().contains("1".toLowerCase())) {
            // This branch is tested last because it matches any reply containing a 0 or 1 digit;
            // the earlier keyword tests catch the other replies first. After whitespace is
            // removed, exactly "0" shows retrofitting and anything else, such as "1", shows
            // integral.
            String s = response.replaceAll("\\n","").replaceAll("\\s+","");
            if (s.length() >= 1) {
                TextView tv = (TextView) findViewById(R.id.lbl_installation_mode_value);
                // If installation mode is "0" then the result is Retrofitting else is Integral
                if (s.equals("0"))
                    tv.setText(getResources().getString(R.string.retrofitting));
                else
                    tv.setText(getResources().getString(R.string.integral));
            }
            isInstallationMode = true;
        }

        if (isVersion && isInstalledSystems && isInstallationMode && isSerialNumber && isConfiguredFor)
            mVersionDialog.dismiss();

    }

    /**
     * Opens a wait dialog, then copies the listed file to the device with ScpLdwAsyncTask. The
     * result comes back in onScpResponse, which closes the dialog if the copy failed.
     */
    public void updateLdw(String file) {
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.updating_dcb), true);
        ArrayList<OriginDestFileScp> listFiles = new ArrayList<OriginDestFileScp>();
        OriginDestFileScp odfs = new OriginDestFileScp("/tmp/2.2.4.1.tar", false, "2.2.4.1");
        listFiles.add(odfs);
        MySSHManager sshManager = MySSHManager.getInstance();
        // The connection password comes from the MySSHManager singleton.
        ScpLdwAsyncTask scp = new ScpLdwAsyncTask(this, 1, "root", "192.168.1.99", sshManager.getConnPassword(), listFiles, this);
        scp.execute();
    }

    @Override
    public void onScpResponse(Integer response) {

        // -1 means the copy failed. Any other value starts the script, and its output arrives in
        // onReceivedResponse(AsyncTaskResponse), which also closes the update dialog.
        if (response.intValue() != -1) {
            CustomSenderAsyncTask task = new CustomSenderAsyncTask(this, "1", "cd /opt/galsalia/magiceye/bin; nohup ./mm_diagnosys.sh 12 ", this);
            task.execute();
        } else {
            mProgressDialog.dismiss();
            String title = getResources().getString(R.string.error);
            String msg = getResources().getString(R.string.sending_file_device_error);
            showInfoDialog(title, msg);
        }
    }

    @Override
    public void onReceivedResponse(AsyncTaskResponse response) {
        // The title and message start as the error text. They change to the success text only when
        // the output, with its newlines removed, equals the expected version exactly; in that case
        // the version label and the record are updated as well.
        mProgressDialog.dismiss();
        String resp = response.getResponse().replace("\n","");
        String title = getResources().getString(R.string.error);
        String msg = getResources().getString(R.string.cmd_error);
        if (resp.equals("2.2.4.1")) {
            TextView tv = (TextView) findViewById(R.id.lbl_firmware_version_value);
            tv.setText(resp);
            mResultIntervention.getCommonData().setSoftwareVersion(resp);
            title = getResources().getString(R.string.ldw_update);
            msg = getResources().getString(R.string.ldw_updated_successfully);
        }
        showInfoDialog(title, msg);
    }

    /**
     * Shows a dialog with a single OK button that only dismisses it.
     */
    private void showInfoDialog(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.show();

    }

    /**
     * Asks for confirmation before updating. OK starts updateLdw, and Cancel just closes the
     * dialog.
     */
    private void confirmationDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.command_confirm));
        alert.setMessage(getResources().getString(R.string.ldw_update_confirm));

        alert.setPositiveButton(getResources().getString(R.string.ok), null);
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                updateLdw("2.2.4.1");
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog confirmCommand = alert.create();
        confirmCommand.show();

    }

}
