package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.galsalia.ddt.fragment.UpdateNetworkFragment;
import com.galsalia.ddt.receiver.DcbUpdatesReceiver;
import com.galsalia.ddt.services.DownloadDcbUpdate;
import com.galsalia.ddt.services.ServerFoldersService;

import java.util.ArrayList;

/**
 * This activity controls the procedure to download dcb updates.
 */
public class DownloadDcbUpdateActivity extends Activity implements UpdateNetworkFragment.OnFragmentInteractionListener,
UpdateNetworkFragment.IRememberPassword, DcbUpdatesReceiver.IDcbUpdatesReceiver {


	/** The name of shared preferences. */
	public static final String PREFS_NAME = "MyPrefsFile";
	/** A empty string to be compared with the value obtained from shared preferences. */
	private static final String EMPTY_STRING = "";
	/** Fragment that controls the graphical user interface. */
	private UpdateNetworkFragment mNetworkFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_dcb_update);
		// On first creation the fragment is created and added. After recreation the fragment
		// manager has already restored it, so it is looked up by container id instead. This keeps
		// a second copy from being added and keeps mNetworkFragment pointing at the instance on
		// screen.
		if (savedInstanceState == null) {
			mNetworkFragment = UpdateNetworkFragment.newInstance();
			getFragmentManager().beginTransaction()
			.replace(R.id.list_networks_container, mNetworkFragment)
			.commit();
		} else {
			mNetworkFragment = (UpdateNetworkFragment) getFragmentManager().findFragmentById(R.id.list_networks_container);
		}
	}

	/**
	 * This function is called to navigate to parent activity.
	 * @param v
	 */
	public void navigationUp(View v) {
		NavUtils.navigateUpFromSameTask(this);
	}

	/**
	 * Interface method for knowing if exist Internet connection.
	 * @param connected true if exist Internet connection, false otherwise.
	 */	
	@Override
	public void existInternetConnection(Boolean connected) {
		// connected is unboxed here, so callers must never pass null.
		if (connected) {
			//Check for new updates
			Intent i = new Intent(this, ServerFoldersService.class);
			i.putExtra("url", "http://updates-server.example/updates/");
			// new Handler() binds to this thread's looper, so the receiver is tied to the UI
			// thread that calls this method.
			i.putExtra("receiver", new DcbUpdatesReceiver(new Handler(), this, this));
			startService(i); 
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.internet_err))
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();        				
		}
	}	

	/**
	 * Fragment Interface method. When the password eye is pressed,
	 * this function is called.
	 * @param v
	 */
	public void showPassword(View v) {
		this.mNetworkFragment.showPassword(v);
	}

	/**
	 * Method to save the password of the last connection.
	 * @param ssid Network SSID.
	 * @param pass Introduced password.
	 */
	@Override
	public void rememberPassword(String ssid, String pass) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,0);
		// The preferences file is written only when the stored password for this SSID differs.
		// commit() is synchronous and blocks until the file is saved.
		if (!settings.getString(ssid, EMPTY_STRING).equals(pass)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(ssid, pass);
			// Commit the edits!
			editor.commit();
		}
	}

	/**
	 * Method implemented from DcbUpdatesReceiver interface.
	 * The folders with the updates data are sent here.
	 * @param folders Folders with updated data.
	 */
	@Override
	public void downloadFolders(ArrayList<String> folders) {
		// An empty list shows the no-updates warning instead of an empty chooser.
		if(folders.size()> 0) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getResources().getString(R.string.updates));
			// which in the click listener is a position in this array, so the listener needs it as
			// a final copy.
			final String[] updates = folders.toArray(new String[folders.size()]);
			b.setItems(updates, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					downloadDcbUpdate(updates[which]);
				}
			});
			b.show();
		} else {
			showNoUpdates();
		}
	}

	/**
	 * This method is called to show error if there is no folders
	 * to download.
	 */
	private void showNoUpdates() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.warning));
		alert.setMessage(getResources().getString(R.string.no_dcb_updates));
		alert.setPositiveButton(getResources().getString(R.string.ok), null);
		alert.show();
	}

	/**
	 * This function is called if there was a error obtaining the folders
	 * with updated data. It shows an error message to the user.
	 */
	@Override
	public void showError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.error));
		alert.setMessage(getResources().getString(R.string.unable_get_folders));
		alert.setPositiveButton(getResources().getString(R.string.ok), null);
		alert.show();
	}

	/**
	 * Method implemented from DcbUpdatesReceiver interface.
	 * @param responseCode Server response.
	 */	
	@Override
	public void serverResponseNotOk(int responseCode) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.error));
		alert.setMessage(getResources().getString(R.string.server_response_error) + " " + Integer.toString(responseCode));
		alert.setPositiveButton(getResources().getString(R.string.ok), null);
		alert.show();
	}

	@Override
	public void downloadError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.error));
		alert.setMessage(getResources().getString(R.string.download_error));
		alert.setPositiveButton(getResources().getString(R.string.ok), null);
		alert.show();
	}

	/**
	 * This method configures and launches DownloadDcbUpdate service
	 * to download the selected update.
	 * @param update Holds the selected update to download.
	 */
	public void downloadDcbUpdate(String update) {
		// The dialog is created but not shown here. It is handed to the receiver that is passed to
		// the download service.
		ProgressDialog progressDialog = new ProgressDialog(DownloadDcbUpdateActivity.this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getResources().getString(R.string.downloading));
		progressDialog.setIndeterminate(false);
		// Not cancelable, so Back cannot dismiss it while the download runs.
		progressDialog.setCancelable(false);
		// Progress runs from 0 to 100.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);

		Intent i = new Intent(this, DownloadDcbUpdate.class);
		i.putExtra("url", "http://updates-server.example/updates/");
		// The chosen folder name goes to the service as "version", alongside the same base url
		// used to list the folders.
		i.putExtra("version", update);
		i.putExtra("receiver", new DcbUpdatesReceiver(new Handler(), this, this, progressDialog));
		startService(i);
	}

}
