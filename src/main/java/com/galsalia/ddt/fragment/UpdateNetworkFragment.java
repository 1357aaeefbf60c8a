/*
 * Lists nearby Wi-Fi networks, connects to the one the user taps as a WPA/WPA2 pre-shared-key
 * network, and reports to the host activity whether internet is reachable afterwards.
 * onActivityCreated disconnects, starts a scan and binds the networks list to the adapter. The
 * inner receiver is registered between onResume and onPause, and it rebuilds that list on every
 * scan or supplicant broadcast. A tap either reuses a password stored under the SSID in the
 * "MyPrefsFile" preferences or asks for one, and setWifiConfigurationParams then adds and enables
 * the profile. When the supplicant reports COMPLETED on the chosen SSID, the typed password may be
 * remembered and an InternetAsyncTask runs, whose answer returns through existInternetConnection.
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
import com.galsalia.ddt.adapter.CustomWifiAdapter;
import com.galsalia.ddt.ssh.InternetAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks, and
 * IRememberPassword, which savePassword casts to.
 */
public class UpdateNetworkFragment extends ListFragment implements InternetAsyncTask.IInternet {
    private StringBuilder sb = new StringBuilder();
    /**
     * Backing list of the adapter, cleared and refilled in place by the receiver so the adapter
     * keeps the same list object; it holds one entry per SSID and capabilities pair.
     */
    private List<ScanResult> networks =  new ArrayList<>();
    private List<ScanResult> wifiList;
    ArrayAdapter<ScanResult> adapter;
    private WifiManager mainWifi;
    private WifiReceiver receiverWifi;
    private OnFragmentInteractionListener mListener;
    protected UpdateNetworkFragment mNetworkFragment;

    /**
     * SSID of the last tapped row without quotes, empty before any tap; it names the profile, is
     * compared with the joined network and is the preferences key.
     */
    private String selectedWifi;
    /**
     * Set only when a row without a stored password is tapped; savePassword and showPassword read
     * its fields.
     */
    private View viewWifiDialog;
    /**
     * Null before any pick, true when the password came from preferences or was just remembered,
     * false while a typed password is not yet remembered; savePassword acts only on false.
     */
    private Boolean savedPassword;

    public interface OnFragmentInteractionListener {
        void existInternetConnection(Boolean response);
    }

    /**
     * Called with the SSID and the typed password when the remember checkbox is ticked.
     */
    public interface IRememberPassword {
        void rememberPassword(String network,String pass);
    }

    public static UpdateNetworkFragment newInstance() {
        UpdateNetworkFragment fragment = new UpdateNetworkFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Per-selection state starts empty on each creation, so no earlier pick leaks into the new
        // view.
        selectedWifi="";
        viewWifiDialog = null;
        savedPassword = null;
        mNetworkFragment = this;
        mainWifi = (WifiManager) this.getActivity().getSystemService(Context.WIFI_SERVICE);
        mainWifi.disconnect();
        // Registered in onResume and unregistered in onPause.
        receiverWifi = new WifiReceiver(mNetworkFragment);
        // Results arrive as SCAN_RESULTS_AVAILABLE_ACTION, which the receiver only sees once
        // onResume has registered it.
        mainWifi.startScan();
        // The adapter wraps networks itself, so changes the receiver makes to that list show up
        // after notifyDataSetChanged.
        adapter = new CustomWifiAdapter (this.getActivity(), R.layout.network_row_layout, networks);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_list_fragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, taps are ignored and late internet-check results are dropped.
        mListener = null;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
            // The row item is a ScanResult because the adapter is backed by networks.
            ScanResult sr = (ScanResult) l.getItemAtPosition(position);
            selectedWifi = sr.SSID;
            // Mode 0 is Context.MODE_PRIVATE; the empty default means no password is stored for
            // this SSID.
            SharedPreferences settings = this.getActivity().getSharedPreferences("MyPrefsFile", 0);
            String pass = settings.getString(selectedWifi, "");
            // With a stored password no dialog appears, and savedPassword is true so the password
            // is not remembered a second time.
            if (!pass.equals("")) {
                savedPassword = true;
                mainWifi.disconnect();
                setWifiConfigurationParams(pass);
            } else {
                savedPassword = false;
                alert.setTitle(this.getActivity().getResources().getString(R.string.connected_to_wifi) + selectedWifi);
                alert.setMessage(this.getActivity().getResources().getString(R.string.enter_pass));
                viewWifiDialog = LayoutInflater.from(this.getActivity()).inflate(R.layout.wifi_dialog_layout, null);
                alert.setView(viewWifiDialog);
                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The password is read when OK is pressed, not when the dialog is built.
                        mainWifi.disconnect();
                        EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
                        String pass = et.getText().toString();
                        setWifiConfigurationParams(pass);

                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
                alert.show();
            }
        }
    }

    public void setWifiConfigurationParams(String pass) {
        WifiConfiguration wc = new WifiConfiguration();
        // Example: a selected SSID Home is stored as "Home" with the quotes; the pre-shared key is
        // quoted the same way, which marks it as an ASCII passphrase.
        wc.SSID = "\"" + selectedWifi + "\""; //IMP! This should be in Quotes!!
        wc.preSharedKey = "\"" + pass + "\"";
        // The profile allows TKIP and CCMP ciphers with PSK key management over the WPA and RSN
        // protocols, which covers both WPA and WPA2 networks.
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);


        // addNetwork returns -1 when the system rejects the profile; the user is told so.
        int netId = mainWifi.addNetwork(wc);
        if (netId == -1) {
            showErrorDialog();
            return;
        }
        // Passing true disables the other configured networks so that the system tries this one;
        // whether it joins is only known later, from supplicant broadcasts.
        mainWifi.enableNetwork(netId, true);
    }




    @Override
    public void existInternetConnection(Boolean response) {
        // A check that ends after the fragment was detached has no one to tell.
        if (mListener != null) {
            mListener.existInternetConnection(response);
        }
    }

    @Override
    public void onPause(){
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        this.getActivity().unregisterReceiver(receiverWifi);
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Scan results refresh the list, and supplicant state changes drive connection success and
        // authentication errors.
        IntentFilter filters = new IntentFilter();
        filters.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        this.getActivity().registerReceiver(receiverWifi, filters);
    }

    /**
     * The list changes only when the resulting scan broadcast reaches the receiver.
     */
    public void searchNetworks(){
        mainWifi.startScan();
    }

    private void showErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(this.getActivity().getResources().getString(R.string.auth_err))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * True only when there is an active network and it is connected, whatever its transport, so
     * mobile data also counts.
     */
    public boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnected()){
            return true;
        }
        return false;
    }

    /**
     * calculateSignalLevel with 5 levels returns 0 to 4, and adding 1 gives 1 to 5, so the weakest
     * bucket maps to 1 and the strongest to 5.
     */
    public static int calculateSignalStrength(WifiManager wifiManager, int rssi) {
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        return level + 1;
    }

    /**
     * Runs after a confirmed connection; marking savedPassword true stops later COMPLETED
     * broadcasts from remembering the same password again.
     */
    public void savePassword(){
        if(savedPassword != null && !savedPassword) {
            EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
            CheckBox cb = (CheckBox) viewWifiDialog.findViewById(R.id.remember_password_checkbox);
            String pass = et.getText().toString();
            if(cb.isChecked()){
                ((IRememberPassword)this.getActivity()).rememberPassword(selectedWifi,pass);
                savedPassword = true;
            }
        }
    }

    /**
     * A null transformation shows the text as typed; the selection call then puts the cursor at
     * the end of the text.
     */
    public void showPassword(final View v){
        CheckBox checkBox = (CheckBox)v;
        EditText et = (EditText) viewWifiDialog.findViewById(R.id.password);
        if(checkBox.isChecked()){
            et.setTransformationMethod(null);
        }else{
            et.setTransformationMethod(new PasswordTransformationMethod());
        }
        et.setSelection(et.getText().length());
    }

    /**
     * Keeps the fragment reference so that InternetAsyncTask reports back to this fragment's
     * existInternetConnection.
     */
    class WifiReceiver extends BroadcastReceiver{
        private UpdateNetworkFragment mNetworkFragment;

        public WifiReceiver(UpdateNetworkFragment networkFragment){
            mNetworkFragment = networkFragment;
        }
        @Override
        public void onReceive(Context c, Intent intent) {
            // The list is rebuilt for both actions, including supplicant changes that carry no new
            // scan.
            updateNetworkList();
            String action = intent.getAction();
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // COMPLETED means authentication finished, but an IP connection may not exist yet,
                // which is why the background check waits for connectivity.
                if (SupplicantState.isValidState(state) && state == SupplicantState.COMPLETED) {
                    // The wait for the connection runs off the main thread; the rest back on it.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return checkConnectedToDesiredWifi(c);
                        }

                        @Override
                        protected void onPostExecute(Boolean connected) {
                            // A null activity means the fragment was detached during the wait, so
                            // nothing is saved or checked.
                            if (connected && getActivity() != null) {
                                savePassword();
                                InternetAsyncTask asyncTask = new InternetAsyncTask(getActivity(), mNetworkFragment);
                                asyncTask.execute();
                            }
                        }
                    }.execute();
                }
                // The error extra is -1 when absent, so a dialog appears only when the broadcast
                // explicitly reports an authentication error. A stored password that failed is
                // forgotten, so the next pick asks for it again.
                int authError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (authError == WifiManager.ERROR_AUTHENTICATING) {
                    // Removing a key that was never stored leaves the preferences unchanged.
                    c.getSharedPreferences("MyPrefsFile", 0).edit().remove(selectedWifi).commit();
                    showErrorDialog();
                }
            }

        }

        /**
         * Polls connectivity every 100 ms, up to 20 times, about 2 s in total, on a background
         * thread. It then compares the current SSID, with its quotes removed,
         * to selectedWifi. An interrupt does not advance the counter.
         */
        private boolean checkConnectedToDesiredWifi(Context c) {
            boolean connectedCorrectWifi = false;
            //Wait until we get internet connection or 2 seconds passed
            int counter = 0;
            // If 20 polls pass without connectivity, the SSID comparison still runs.
            while(!isOnline(c) && counter<20) {
                try {
                    Thread.sleep(100);
                    counter++;
                } catch (InterruptedException e) {
                    Log.e("Check connection", e.getMessage());
                }
            }
            WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo conInfo = wifiManager.getConnectionInfo();
            if(conInfo!=null){
                String ssid = conInfo.getSSID();
                if(ssid!=null){
                    // Example: getSSID returns "Home" with quotes, which becomes Home and can then
                    // equal selectedWifi.
                    ssid = ssid.replace("\"","");
                }
                // A null ssid simply makes equals return false.
                if (selectedWifi.equals(ssid)) {
                    connectedCorrectWifi = true;
                }
            }
            return connectedCorrectWifi;
        }

        /**
         * Updates networks list.
         */
        private void updateNetworkList() {
            sb = new StringBuilder();
            // The list is only rebuilt when getScanResults returns a list; otherwise the previous
            // entries stay.
            wifiList = mainWifi.getScanResults();
            if (wifiList != null) {
                int n = wifiList.size();
                // Maps "SSID capabilities" to the entry's index in networks
                HashMap<String,Integer> signalStrength = new HashMap<String, Integer>();
                try{
                    networks.clear();
                    for (int i = 0; i < n; i++) {
                        ScanResult result = wifiList.get(i);
                        // Results with an empty SSID (hidden networks) are left out.
                        if(!result.SSID.isEmpty()) {
                            String key = result.SSID + " " + result.capabilities;
                            Log.i("TAG", "ssid:" + result.SSID + "level:" + result.level);
                            if (!signalStrength.containsKey(key)) {
                                // The index is the size before the add, which is the position the
                                // result is about to take.
                                signalStrength.put(key, networks.size());
                                networks.add(result);
                                adapter.notifyDataSetChanged();
                            } else {
                                int position = signalStrength.get(key);
                                ScanResult updateItem = networks.get(position);
                                // A duplicate replaces the kept entry only when its 1-to-5 level
                                // is strictly higher, so results in the same bucket keep the first
                                // one seen.
                                if (calculateSignalStrength(mainWifi, result.level) > calculateSignalStrength(mainWifi, updateItem.level)) {
                                    networks.set(position, result);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }catch(Exception e){
                }
            }
        }

    }
}
