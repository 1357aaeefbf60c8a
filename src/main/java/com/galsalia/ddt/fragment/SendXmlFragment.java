/*
 * Lets the user pick a WPA network from a deduplicated scan list and join it with a stored or
 * typed password. Once the supplicant reports completion and the SSID matches, it starts an
 * internet check whose result goes to the host activity. onActivityCreated disconnects, starts a
 * scan and binds the adapter to networks, which WifiReceiver rebuilds on every broadcast. A list
 * click uses the password saved under the SSID or asks for one, then setWifiConfigurationParams
 * adds and enables a profile. selectedWifi, savedPassword and viewWifiDialog carry the current
 * pick from the click through the receiver to savePassword.
 */
package com.galsalia.ddt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galsalia.ddt.R;
import com.galsalia.ddt.SendXmlActivity;
import com.galsalia.ddt.adapter.CustomWifiAdapter;
import com.galsalia.ddt.ssh.InternetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link ListFragment} subclass. Use the {@link SendXmlFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
// Shows the wifi list, connects to the selected network and then checks the internet connection.
public class SendXmlFragment extends ListFragment implements InternetAsyncTask.IInternet {

	/**
	 * Set in onAttach and cleared in onDetach; clicks and results are handled only while it is
	 * set.
	 */
	private OnFragmentInteractionListener mListener;
	private WifiManager mainWifi;
	private WifiReceiver receiverWifi;
	private StringBuilder sb = new StringBuilder();
	ArrayAdapter<ScanResult> adapter;
	private List<ScanResult> wifiList;
	/**
	 * The last password dialog's view, null until a dialog is shown; the OK handler, savePassword
	 * and showPassword look up the password field and checkbox in it.
	 */
	private View viewWifiDialog;
	/**
	 * SSID of the current pick without quotes, empty until the first click; read when building the
	 * profile, when confirming the connection and when dropping a failed stored password.
	 */
	private String selectedWifi;
	/**
	 * Null before any pick, true when the password came from preferences or has been remembered,
	 * false when it was typed; savePassword acts only on false.
	 */
	private Boolean savedPassword;
	/**
	 * Created once in the constructor and shared with the adapter, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<ScanResult> networks;
	/**
	 * Self-reference handed to the receiver and to InternetAsyncTask, which reports back through
	 * existInternetConnection.
	 */
	protected SendXmlFragment mNetworkFragment;


	public static SendXmlFragment newInstance() {
		SendXmlFragment fragment = new SendXmlFragment();
		return fragment;
	}

	public SendXmlFragment() {
		networks = new ArrayList<ScanResult>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pick state is reset each time the activity is created.
		selectedWifi = "";
		viewWifiDialog = null;
		savedPassword = null;
		mNetworkFragment = this;
		mainWifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		mainWifi.disconnect();
		// The receiver is registered in onResume and unregistered in onPause.
		receiverWifi = new WifiReceiver(mNetworkFragment);
		mainWifi.startScan();
		// The adapter reads networks directly, so later edits to it only need
		// notifyDataSetChanged.
		adapter = new CustomWifiAdapter(getActivity(), R.layout.network_row_layout, networks);
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.network_list_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here with a message naming it.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mListener != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// Items are ScanResult objects because the adapter is built on networks.
			ScanResult sr = (ScanResult) l.getItemAtPosition(position);
			selectedWifi = sr.SSID;

			// Passwords are stored per SSID; mode 0 is private. The empty default means nothing
			// was saved, so a stored empty password counts as none.
			SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
			String pass = settings.getString(selectedWifi, "");
			if (!pass.equals("")) {
				this.savedPassword = true;
				mainWifi.disconnect();
				setWifiConfigurationParams(pass);
			}
			else {
				this.savedPassword = false;
				alert.setTitle(getActivity().getResources().getString(R.string.connected_to_wifi) + selectedWifi);
				alert.setMessage(getActivity().getResources().getString(R.string.enter_pass));

				// Kept in a field so the OK handler, savePassword and showPassword can reach its
				// widgets later.
				viewWifiDialog = LayoutInflater.from(getActivity()).inflate(R.layout.wifi_dialog_layout, null);
				alert.setView(viewWifiDialog);

				alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mainWifi.disconnect();
						EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
						String pass = et.getText().toString();
						setWifiConfigurationParams(pass);
					}
				});

				alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//on cancel
					}
				});
				alert.show();
			}
		}
	}

	/**
	 * Builds a WPA or WPA2 pre-shared-key profile allowing TKIP or CCMP. SSID and key are wrapped
	 * in double quotes, so the SSID Home becomes "Home" with quotes, as WifiConfiguration expects
	 * for plain text values.
	 */
	public void setWifiConfigurationParams(String pass) {
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"" + selectedWifi + "\"";
		wc.preSharedKey = "\"" + pass + "\"";
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		// addNetwork returns -1 when the system rejects the profile; the user is told so.
		// Each call adds a new profile, even when the same SSID was already added.
		int netId = mainWifi.addNetwork(wc);
		if (netId == -1) {
			showErrorDialog();
			return;
		}
		// True also disables other networks so the device tries this one; the outcome arrives
		// later as supplicant broadcasts to WifiReceiver.
		mainWifi.enableNetwork(netId, true);
	}

	public interface OnFragmentInteractionListener {
		public void existInternetConnection(Boolean response);
	}

	@Override
	public void existInternetConnection(Boolean response) {
		// mListener is null after onDetach: a check that ends after that has no one to tell.
		if (mListener != null) {
			mListener.existInternetConnection(response);
		}
	}

	@Override
	public void onPause() {
		// Balances the registration made in onResume.
		getActivity().unregisterReceiver(receiverWifi);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filters = new IntentFilter();
		// Scan results refresh the list; supplicant state changes follow the connection attempt.
		filters.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(receiverWifi, filters);
	}

	/**
	 * Results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast, not as a return
	 * value.
	 */
	public void searchNetworks() {
		mainWifi.startScan();
	}

	class WifiReceiver extends BroadcastReceiver {
		private SendXmlFragment mNetworkFragment;

		public WifiReceiver(SendXmlFragment mNetworkFragment) {
			this.mNetworkFragment = mNetworkFragment;
		}

		@Override
		public void onReceive(Context c, Intent intent) {
			// The list is rebuilt on every broadcast, supplicant changes included.
			updateNetworkList();
			String action = intent.getAction();
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				// UNINITIALIZED and INVALID states are skipped.
				if (SupplicantState.isValidState(state)) {
					if (state == SupplicantState.COMPLETED) {
						// The wait for the connection runs off the main thread; the rest back on it.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								return checkConnectedToDesiredWifi(c);
							}

							@Override
							protected void onPostExecute(Boolean connected) {
								// The fragment may have been detached during the wait, so there
								// may be no activity to use.
								if (connected && getActivity() != null) {
									// Runs only after the SSID is confirmed, so a typed password
									// is remembered only for a successful join.
									savePassword();
									InternetAsyncTask task = new InternetAsyncTask(getActivity(), mNetworkFragment);
									task.execute();
								}
							}
						}.execute();
					}
				}
				// An authentication failure arrives on the same state-change action as an error
				// extra, so it is checked whatever the new state is. A stored password that failed
				// is forgotten, so the next pick asks for it again.
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
					c.getSharedPreferences("MyPrefsFile", 0).edit().remove(selectedWifi).commit();
					showErrorDialog();
				}
			}
		}

		/**
		 * Rebuilds networks with one entry per SSID and capabilities pair, so the same SSID with
		 * different security shows twice; entries with an empty SSID are skipped. The map holds
		 * each key's index in networks.
		 */
		private void updateNetworkList() {
			sb = new StringBuilder();
			wifiList = mainWifi.getScanResults();
			if (wifiList != null) {
				int size = wifiList.size();
				HashMap<String, Integer> signalStrength = new HashMap<String, Integer>();
				try {
					networks.clear();
					for (int i = 0; i < size; i++) {
						ScanResult result = wifiList.get(i);
						if (!result.SSID.isEmpty()) {
							String key = result.SSID + " " + result.capabilities;
							Log.i("TAG", "ssid:" + result.SSID + "level:" + result.level);
							if (!(signalStrength.containsKey(key))) {
								// Stored before the add, so it equals the new entry's index.
								signalStrength.put(key, networks.size());
								networks.add(result);
								adapter.notifyDataSetChanged();
							} else {
								// keep the strongest entry of each network
								int position = signalStrength.get(key);
								ScanResult updateItem = networks.get(position);
								// Compared on the 1 to 5 scale, so two readings in the same bar
								// tie and the entry seen first stays.
								if (calculateSignalStrength(mainWifi, result.level) >
										calculateSignalStrength(mainWifi, updateItem.level)) {
									networks.set(position, result);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					//on Exception
				}
			}
		}

		/**
		 * True only when the current wifi SSID, quotes removed, equals selectedWifi. isOnline
		 * counts any connected network, mobile data included, so the wait can end at once.
		 */
		private boolean checkConnectedToDesiredWifi(Context c) {
			boolean connected = false;
			int i = 0;
			// This waits up to 20 times 100 ms, which is 2 s, for any active connection, on a
			// background thread. When the time runs out, the SSID is compared anyway.
			while (!isOnline(c) && i < 20) {
				try {
					Thread.sleep(100);
					i++;
				} catch (InterruptedException e) {
					Log.e("Check connection", e.getMessage());
				}
			}
			WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = wifiManager.getConnectionInfo();
			if (wifi != null) {
				String ssid = wifi.getSSID();
				if(ssid != null) {
					// getSSID returns quoted names, while selectedWifi comes unquoted from
					// ScanResult; a null SSID gives false below.
					ssid = ssid.replace("\"","");
				}
				connected = (selectedWifi.equals(ssid));
			}
			return connected;
		}
	}

	private void showErrorDialog() {
		// The dialog cannot be dismissed by back or an outside touch; only OK closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getResources().getString(R.string.auth_err))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * True for any active connected network, not only wifi.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static int calculateSignalStrength(WifiManager wifiManager, int level) {
		// calculateSignalLevel maps the RSSI to 0 to 4 for five levels; adding one gives 1 to 5.
		return WifiManager.calculateSignalLevel(level, 5) + 1;
	}

	/**
	 * Stores only a password typed in the dialog with the remember box checked, then sets
	 * savedPassword to true so later COMPLETED broadcasts do not store it again.
	 */
	public void savePassword() {
		if ((savedPassword != null) && (!savedPassword)) {
			EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
			CheckBox cb = (CheckBox) viewWifiDialog.findViewById(R.id.remember_password_checkbox);
			String pass = et.getText().toString();
			if (cb.isChecked()) {
				((SendXmlActivity) getActivity()).rememberPassword(selectedWifi, pass);
				savedPassword = true;
			}
		}
	}

	/**
	 * Called with the show-password checkbox; needs a dialog to have been shown so viewWifiDialog
	 * is set. A null transformation shows plain text, and the cursor is then put back at the end.
	 */
	public void showPassword(View v) {
		CheckBox checkBox = (CheckBox)v;
		EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
		if (checkBox.isChecked()) {
			et.setTransformationMethod(null);
		}
		else {
			et.setTransformationMethod(new PasswordTransformationMethod());
		}
		et.setSelection(et.getText().length());
	}

}
