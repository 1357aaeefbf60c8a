/*
 * Drives the start screen. When the installed version code is higher than the stored one, onCreate
 * shows a progress dialog and starts a background copy of the bundled ddt asset folder, and
 * onCopyAssets then stores the new code and closes the dialog. The connect button resets the
 * shared SSH manager and starts a connection task. onConnectionResponse reports the outcome and,
 * for the device type the manager reports, starts an scp task with that type's file list.
 * onScpResponse then opens the matching menu screen, or an error dialog.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galsalia.ddt.fragment.UpdateNetworkFragment;
import com.galsalia.ddt.model.OriginDestFileScp;
import com.galsalia.ddt.ssh.ConnectorSSHAsyncTask;
import com.galsalia.ddt.ssh.CopyAssetsAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.ScpAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements UpdateNetworkFragment.IRememberPassword, ConnectorSSHAsyncTask.IConnectListener, CopyAssetsAsyncTask.ICopyAssetsListener, ScpAsyncTask.IScpListener, View.OnClickListener {

    /**
     * Preferences file holding the last version code whose assets were copied, under the key
     * versionCode, and one saved Wi-Fi password per SSID, keyed by the SSID itself.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String EMPTY_STRING = "";
    private static final String DDT_ASSETS_FOLDER = "ddt";

    private ProgressDialog copyingAssetsDialog;
    private ProgressDialog connectingWifiDialog;
    private UpdateNetworkFragment mNetworkFragment;
    /**
     * Holds the scp progress dialog, stored through its AlertDialog superclass, until
     * onScpResponse dismisses it.
     */
    private AlertDialog mProgressDialog;
    /**
     * Uptime in milliseconds of the last accepted click, used by onClick to drop repeats within
     * one second.
     */
    private long mLastClickTime = 0;
    /**
     * Device types returned by isConnectedToDevice, also passed to ScpAsyncTask as task ids and
     * matched again in onScpResponse.
     */
    private static final int SCP_DCB = 0;
    private static final int SCP_LDW = 1;
    private static final int SCP_TOTEM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        findViewById(R.id.btn_conectar).setOnClickListener(this);
        findViewById(R.id.btn_send_xml).setOnClickListener(this);
        findViewById(R.id.btn_download_updates_dcb).setOnClickListener(this);

        try {
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
            int versionCodePrefs = sp.getInt("versionCode", -1); //-1 means there is no pref value for versionCode

            // Copies only after an install or upgrade: stored 4 with installed 5 copies, and both
            // 5 skips. The -1 default is below any valid version code, so a first launch copies.
            // The stored value changes only in onCopyAssets, so a copy that never reports back
            // runs again on the next launch.
            if (versionCode > versionCodePrefs) {
                copyingAssetsDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.updating_app_files), true);
                CopyAssetsAsyncTask copyAssetsAsyncTask = new CopyAssetsAsyncTask(this, DDT_ASSETS_FOLDER, this);
                copyAssetsAsyncTask.execute();
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionResponse(Boolean isConnected) {
        connectingWifiDialog.dismiss();
        String txtResult = getResources().getString(R.string.ok_conn);
        if (!isConnected) {
            txtResult = getResources().getString(R.string.err_conn);
        }

        Toast toast = Toast.makeText(this, txtResult, Toast.LENGTH_SHORT);
        toast.show();
        //Connecting to device
        if (isConnected) {
            MySSHManager sshManager = MySSHManager.getInstance();
            ArrayList<OriginDestFileScp> listFiles = new ArrayList<OriginDestFileScp>();

            // Each device type gets its own file list, user and host. A type matching none of the
            // three constants leaves only the toast, with no transfer and no next screen.
            if (sshManager.isConnectedToDevice() == SCP_DCB) {
                mProgressDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.sending_file_to_device), true);

                // The DCB list holds two remote paths, and the LDW and TOTEM lists hold one each.
                // The constant checked here is also the task id that onScpResponse uses to pick
                // the menu.
                OriginDestFileScp odfs = new OriginDestFileScp("/opt/galsalia/config/ddt_config", true, "");
                listFiles.add(odfs);

                odfs = new OriginDestFileScp("/opt/galsalia/bin/dcb_mac", false, "");
                listFiles.add(odfs);
                ScpAsyncTask scpAsyncTask = new ScpAsyncTask(this, SCP_DCB, "root", "192.168.1.35", sshManager.getConnPassword(), listFiles, this);
                scpAsyncTask.execute();
            } else if (sshManager.isConnectedToDevice() == SCP_LDW) {
                mProgressDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.sending_file_to_device), true);

                OriginDestFileScp odfs = new OriginDestFileScp("/opt/galsalia/magiceye/bin/mm_diagnosys.sh", true, "");
                listFiles.add(odfs);
                ScpAsyncTask scpAsyncTask = new ScpAsyncTask(this, SCP_LDW, "root", "192.168.1.99", sshManager.getConnPassword(), listFiles, this);
                scpAsyncTask.execute();
            } else if (sshManager.isConnectedToDevice() == SCP_TOTEM) {
                mProgressDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.sending_file_to_device), true);

                OriginDestFileScp odfs = new OriginDestFileScp("/opt/galsalia/bin/dmis_ddt", true, "");
                listFiles.add(odfs);
                ScpAsyncTask scpAsyncTask = new ScpAsyncTask(this, SCP_TOTEM, "galsalia", "192.168.1.50", sshManager.getConnPassword(), listFiles, this);
                scpAsyncTask.execute();
            }
        }
    }

    /**
     * Guarda la clave que ha usado el usuario para conectarse con un SSID
     *
     * @param ssid
     * @param pass
     */
    public void rememberPassword(String ssid, String pass) {
        // Writes only when getString returns the EMPTY_STRING fallback, that is when nothing is
        // stored for this SSID, so an earlier password is kept even if a different one is passed
        // later. commit writes synchronously.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String pass_guardada = settings.getString(ssid, EMPTY_STRING);
        if (pass_guardada.equals(EMPTY_STRING)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ssid, pass);
            editor.commit();
        }
    }

    /**
     * v Muestra la clave WiFi en el campo de escritura
     *
     * @param v
     */
    public void showPassword(View v) {
        mNetworkFragment.showPassword(v);
    }

    /**
     * Copia los ficheros de /assets a /data/data/com.galsalia.ddt/files/
     *
     * @param path Ruta /ddt en assets
     */
    private void copyAsset(String path) {
        // Mirrors an asset tree recursively. A path that lists entries is a directory, so a folder
        // is made under getFilesDir with the leading ddt removed (ddt/conf becomes files/conf, ddt
        // itself the files folder) and each child is visited. A path listing nothing throws, and
        // the catch hands it to copyFileAsset.
        AssetManager manager = this.getAssets();

        try {
            String[] contents = manager.list(path);
            if (contents == null || contents.length == 0) {
                throw new IOException();
            }
            File dir = new File(this.getFilesDir(),
                    path.substring(DDT_ASSETS_FOLDER.length()));
            dir.mkdirs();

            for (String content : contents) {
                copyAsset(path + "/" + content);
            }
        } catch (IOException e) {
            // path is a file
            copyFileAsset(path);
        }
    }

    private void copyFileAsset(String path) {
        // Strips the four-character ddt/ prefix to keep the relative path (ddt/conf/a.txt becomes
        // files/conf/a.txt), then copies in 1024-byte chunks until read returns -1.
        try {
            InputStream in = this.getAssets().open(path);
            FileOutputStream out = new FileOutputStream(new File(
                    this.getFilesDir(), path.substring("ddt/".length())));

            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.close();
            in.close();
            Log.d("COPIADO", path);
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }

    }

    @Override
    public void onScpResponse(Integer idTask) {
        // Dismisses the scp dialog first. An id other than the three types or -1 leaves the user
        // on this screen.
        mProgressDialog.dismiss();
        if (idTask == SCP_DCB) {
            Intent menuActivity = new Intent(this, MainMenuActivity.class);
            startActivity(menuActivity);
        } else if (idTask == SCP_LDW) {
            Intent menuActivity = new Intent(this, MainMenuLDW.class);
            startActivity(menuActivity);
        } else if (idTask == SCP_TOTEM) {
            Intent menuActivity = new Intent(this, MainMenuTotem.class);
            startActivity(menuActivity);
        } else if (idTask == -1) {
            // A -1 id shows a non-cancelable alert that only its OK button closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sending_file_device_error))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks within 1000 ms of the last accepted one. With the last click accepted at
        // 50000, a click at 50600 gives 600 and is ignored, while one at 51000 passes. Ignored
        // clicks do not move the timestamp.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v == findViewById(R.id.btn_send_xml)) {
            Intent resultsActivity = new Intent(this, ResultsActivity.class);
            startActivity(resultsActivity);
        } else if (v == findViewById(R.id.btn_conectar)) {
            //ShowPleaseWait
            connectingWifiDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.connecting_to_device), true);
            MySSHManager sshManager = MySSHManager.getInstance();
            // The shared manager is reset before each attempt, and the task reports back to
            // onConnectionResponse through this activity.
            sshManager.reset();
            ConnectorSSHAsyncTask connectorSSHAsyncTask = new ConnectorSSHAsyncTask(this, this);
            connectorSSHAsyncTask.execute();
        } else if (v == findViewById(R.id.btn_download_updates_dcb)) {
            Intent downloadActivity = new Intent(this, DownloadDcbUpdateActivity.class);
            startActivity(downloadActivity);
        }
    }

    @Override
    public void onCopyAssets() {
        // Repeats the version check from onCreate and stores the installed code, so later launches
        // skip the copy until the version rises again.
        try {
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
            int versionCodePrefs = sp.getInt("versionCode", -1); //-1 means there is no pref value for versionCode

            if (versionCode > versionCodePrefs) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", versionCode);
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        // Reached even when reading the package info throws, because both catches fall through, so
        // the dialog from onCreate is closed here.
        copyingAssetsDialog.dismiss();
    }

}
