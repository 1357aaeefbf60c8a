/*
 * Detects an SSH failure by looking for MySSHManager.ERR_TAG in a command's answer string. When it
 * is found, the two handler overloads show an error alert whose Ok button returns to MainActivity,
 * while hasSshError only reports the check.
 */
package com.galsalia.ddt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galsalia.ddt.MainActivity;
import com.galsalia.ddt.R;
import com.galsalia.ddt.ssh.MySSHManager;

public class SshErrorHandler {
	/**
	 * Returns true only when ans contains ERR_TAG, after dismissing mProgressDialog and showing
	 * the alert; otherwise returns false and leaves the progress dialog open. ans must not be
	 * null, since contains is called on it.
	 */
	public static boolean sshErrorHandler(String ans,final Context c,final Activity activity,AlertDialog mProgressDialog) {
		if (ans.contains(MySSHManager.ERR_TAG)) {
			mProgressDialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(c.getResources().getString(R.string.error));
			alert.setMessage(c.getResources().getString(R.string.ssh_error));
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// In all cases go to the main activity.
					Intent i = new Intent(c, MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity in the task,
					// so Ok returns to it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
					// Finishing the calling activity keeps it from staying behind the restarted
					// main screen.
					activity.finish();

				}
			});
			alert.show();
			return true;
		}
		return false;
	}

	/**
	 * Same alert as the overload above, for callers without a progress dialog and with no result
	 * to return.
	 */
	public static void sshErrorHandler(String ans,final Context c,final Activity activity) {
		if (ans.contains(MySSHManager.ERR_TAG)) {

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(c.getResources().getString(R.string.error));
			alert.setMessage(c.getResources().getString(R.string.ssh_error));
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// In all cases go to the main activity.
					Intent i = new Intent(c, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
					activity.finish();

				}
			});
			alert.show();
		}
	}

	/**
	 * Runs the same ERR_TAG check without showing any dialog.
	 */
	public static boolean hasSshError(String ans,final Context c,final Activity activity) {
		if (ans.contains(MySSHManager.ERR_TAG)) {
			return true;
		}
		return false;
	}


}
