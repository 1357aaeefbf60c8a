package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.galsalia.ddt.fragment.SendXmlFragment;
import com.galsalia.ddt.receiver.SendXmlReceiver;
import com.galsalia.ddt.services.SendXmlService;

/**
 * Sends the saved results: Wi-Fi pick (SendXmlFragment), internet check, then SendXmlService.
 */
public class SendXmlActivity extends Activity implements SendXmlFragment.OnFragmentInteractionListener,
		SendXmlReceiver.ISendXmlReceiver {

	/** The name of shared preferences. */
	public static final String PREFS_NAME = "MyPrefsFile";
	/** A empty string to be compared with the value obtained from shared preferences. */
	private static final String EMPTY_STRING = "";
	/** Fragment that controls the graphical user interface. */
	private SendXmlFragment mSendXmlFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_xml);
		// Only on first creation. After a recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			mSendXmlFragment = SendXmlFragment.newInstance();
			getFragmentManager().beginTransaction()
			.replace(R.id.list_networks_container, mSendXmlFragment)
			.commit();
		}
	}

	public void navigationUp(View v) {
		NavUtils.navigateUpFromSameTask(this);
	}

	/**
	 * With Internet the results are sent; without it an error is shown.
	 * @param connected true if exist Internet connection, false otherwise.
	 */
	@Override
	public void existInternetConnection(Boolean connected) {
		if (connected) {
			Intent i = new Intent(this, SendXmlService.class);
			// The Handler is bound to the thread that runs this method, so sendOk or showError
			// come back on that thread.
			i.putExtra("receiver", new SendXmlReceiver(new Handler(), this));
			startService(i);
		} else {
			showDialog(getResources().getString(R.string.error), getResources().getString(R.string.internet_err));
		}
	}

	/**
	 * When the password eye is pressed, this function is called.
	 * @param v
	 */
	public void showPassword(View v) {
		this.mSendXmlFragment.showPassword(v);
	}

	/**
	 * Method to save the password of the last connection.
	 * @param ssid Network SSID.
	 * @param pass Introduced password.
	 */
	public void rememberPassword(String ssid, String pass) {
		// Mode 0 is MODE_PRIVATE. Passwords are keyed by SSID, and an unknown SSID reads as the
		// empty string.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Writes only when the stored value differs. An empty password for a new SSID equals the
		// default, so it is never stored.
		if (!settings.getString(ssid, EMPTY_STRING).equals(pass)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(ssid, pass);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	@Override
	public void sendOk() {
		// A null title gives a dialog without a title bar.
		showDialog(null, getResources().getString(R.string.results_sent));
	}

	@Override
	public void showError() {
		showDialog(getResources().getString(R.string.error), getResources().getString(R.string.results_send_error));
	}

	/**
	 * The OK button only dismisses the dialog; nothing follows it.
	 */
	private void showDialog(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
