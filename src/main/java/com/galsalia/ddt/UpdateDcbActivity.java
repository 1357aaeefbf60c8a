/*
 * Installs an update on the DCB. The fragment reports the file the user picked, a confirmation
 * dialog follows, and once confirmed ScpAsyncTask copies that file to a fixed path on the device.
 * A successful transfer then starts CustomSenderAsyncTask with a command that runs dcb_gad and
 * reboots. mDialog holds the confirmation and mProgressDialog stays up from the start of the
 * transfer until an outcome dialog replaces it.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.galsalia.ddt.fragment.UpdateDcbFragment;
import com.galsalia.ddt.listener.UpdateDcbListener;
import com.galsalia.ddt.model.AsyncTaskResponse;
import com.galsalia.ddt.model.OriginDestFileScp;
import com.galsalia.ddt.ssh.CustomSenderAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.ScpAsyncTask;

import java.util.ArrayList;

public class UpdateDcbActivity extends Activity implements UpdateDcbFragment.OnFragmentInteractionListener,
        UpdateDcbListener.IUpdateDcb, ScpAsyncTask.IScpListener, CustomSenderAsyncTask.ICustomSenderListener {

    private static final String DCB_GAD = "dcb_gad";
    private static final String MD5_OK = "MD5: OK";
    private static final String MD5_ERROR = "MD5: ERROR";
    private static final String MD5_NO_VALIDATE = "ERROR: No se ha podido validar";

    // GUI
    private UpdateDcbFragment mUpdatesDcbFragment;
    private AlertDialog mDialog;
    private AlertDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dcb);


        // The fragment is added only on first creation. On recreation the FragmentManager restores
        // it, and mUpdatesDcbFragment stays null.
        if (savedInstanceState == null) {
            mUpdatesDcbFragment = UpdateDcbFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.list_downloaded_updates_container, mUpdatesDcbFragment).commit();
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
        confirmUpdate(uri);
    }

    /**
     * Returns to the previous activity when home button from ActionBar is pressed.
     *
     * @param v The current view clicked.
     */
    public void navigationUp(View v) {
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Asks the user if he really wants to start with the update process.
     *
     * @param file File to be uploaded to the device if the user confirms in.
     */
    private void confirmUpdate(final String file) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.title_confirm_update));
        alert.setMessage(getResources().getString(R.string.title_confirm_update_msg));

        // The positive button gets no listener here because its click handler is replaced after
        // show().
        alert.setPositiveButton(getResources().getString(R.string.ok), null);

        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        mDialog = alert.create();
        mDialog.show();

        // getButton returns the button only after show(), so this must follow it. A listener set
        // straight on the button also skips the dialog's usual auto-dismiss, which is why
        // updateDcb closes mDialog itself.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new
                                                                                      UpdateDcbListener(this, file));
    }

    /**
     * Update the firmware from the device.
     *
     * @param file The file that is going to be sent to the device.
     */
    @Override
    public void updateDcb(final String file) {

        // This expects mDialog to have been set by confirmUpdate.
        mDialog.dismiss();

        mProgressDialog = ProgressDialog.show(UpdateDcbActivity.this,
                getResources().getString(R.string.wait_dialog_msg),
                getResources().getString(R.string.updating_dcb), true);

        ArrayList<OriginDestFileScp> listFiles = new ArrayList<>();
        // The single transfer entry pairs the fixed path on the device with the file chosen in the
        // fragment.
        OriginDestFileScp odfs = new OriginDestFileScp("/var/galsalia/tmp/dcb_update.tar.gz.des3",
                false, file);
        listFiles.add(odfs);

        MySSHManager sshManager = MySSHManager.getInstance();
        ScpAsyncTask scp = new ScpAsyncTask(UpdateDcbActivity.this,
                0, "root", "192.168.1.35",
                sshManager.getConnPassword(), listFiles, this);
        scp.execute();
    }

    @Override
    public void onScpResponse(Integer response) {

        // -1 marks a failed transfer; any other value moves on to the install command, and the
        // progress dialog stays open until onReceivedResponse.
        if (response != -1) {

            CustomSenderAsyncTask task = new CustomSenderAsyncTask(UpdateDcbActivity.this,
                    "1", "/opt/galsalia/bin/dcb_gad /var/galsalia/tmp && /sbin/reboot", UpdateDcbActivity.this);
            task.execute();

        } else {
            // On a failed transfer the install command is never sent, so the dialog is closed
            // here.
            mProgressDialog.dismiss();
            //Showing an error of file transfer
            String title = getResources().getString(R.string.error);
            String msg = getResources().getString(R.string.sending_file_device_error);
            showInfoDialog(title, msg);
        }
    }

    @Override
    public void onReceivedResponse(AsyncTaskResponse response) {
        // A reply with the error tag is a failed install; any other is success.
        mProgressDialog.dismiss();
        if (response.getResponse().contains(MySSHManager.ERR_TAG)) {
            showInfoDialog(getResources().getString(R.string.error), getResources().getString(R.string.cmd_error));
            return;
        }
        String title = getResources().getString(R.string.dcb_update);
        String msg = getResources().getString(R.string.dcb_updated_successfully);
        showDcbUpdated(title, msg);
    }

    /**
     * Show a dialog with information about an update.
     * @param title Dialog title.
     * @param msg Dialog message.
     */
    private void showInfoDialog(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener
                () {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Show a dialog when the DCB firmware is updated
     * @param title Dialog title.
     * @param msg Dialog message.
     */
    private void showDcbUpdated(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener
                () {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // OK returns to MainActivity, clearing the activities above it if it is already in the
        // stack, and finishes this screen.
        alert.show();
    }
}
