/*
 * Drives the main screen's DCB update download through the phone's Wi-Fi list and an update server
 * serving a folder tree. Picking a network asks for its password unless one was remembered. The
 * server's version folders are listed in a dialog, and a picked version's update file is saved
 * under the app's files folder, where the DCB update screen then lists it. Other tests check the
 * dialogs for an empty server, a missing file and a stopped server. They also check that a
 * recreated Wi-Fi screen still reacts to scan results and shows the password when its box is
 * checked.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.UpdatesServerStandIn;

/** Download DCB updates from the stand-in updates server, over the phone's Wi-Fi. */
public class DownloadUpdatesTest extends PhoneTestCase {

    /**
     * Set by serve before each test launches the app; stopServer stops it after the test.
     */
    private UpdatesServerStandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsThePickedVersionAndTheDcbUpdateListsIt() throws Exception {
        serve(Paths.get("stubs/updates-server"));
        phone = Phone.launch();
        // Remembering the password stores it in MyPrefsFile under the network's name, which the
        // reconnect below relies on.
        tap("btn_download_updates_dcb", "row:BUS-WIFI", "type:password=bus-secret", "remember_password_checkbox", "ok");
        // Both version folders of the served tree, listed in this order.
        assertEquals("[2.2.5.0, 2.2.6.0]", items(((AlertDialog) Phone.openDialog()).getListView()).toString());
        assertEquals("bus-secret", app.getSharedPreferences("MyPrefsFile", 0).getString("BUS-WIFI", ""));

        tap("row:2.2.6.0");
        File file = new File(app.getFilesDir(), "updates/2.2.6.0/dcb_update.tar.gz.des3");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/updates-server/updates/2.2.6.0/dcb_update.tar.gz.des3")),
                Files.readAllBytes(file.toPath()));
        // The last dialog shown is the download progress, left at 100 and dismissed once the file
        // is saved.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        assertFalse(progress.isShowing());
        assertNull(Phone.openDialog());

        // the remembered password connects with no dialog
        tap("back", "btn_download_updates_dcb", "row:BUS-WIFI");
        assertEquals("[2.2.5.0, 2.2.6.0]", items(((AlertDialog) Phone.openDialog()).getListView()).toString());

        // A freshly built update screen lists only the version now downloaded.
        UpdateDcbActivity update = Robolectric.buildActivity(UpdateDcbActivity.class).setup().get();
        assertEquals("[2.2.6.0]", items((ListView) update.findViewById(android.R.id.list)).toString());
    }

    @Test
    public void serverErrorsShowTheirDialogs() throws Exception {
        // An updates folder without versions gives the no_dcb_updates dialog.
        Path served = tmp.newFolder("served").toPath();
        Files.createDirectories(served.resolve("updates"));
        serve(served);
        phone = Phone.launch();
        tap("btn_download_updates_dcb", "row:DEPOT", "type:password=depot-secret", "ok");
        assertDialog(R.string.no_dcb_updates);

        // not remembered: the password is asked again
        Files.createDirectories(served.resolve("updates/2.3.0.0"));
        tap("ok", "back", "btn_download_updates_dcb", "row:DEPOT");
        assertTrue(phone.screen().contains(app.getString(R.string.enter_pass)));
        tap("type:password=depot-secret", "ok", "row:2.3.0.0");
        assertDialog(R.string.server_response_error);
        // The error text carries the HTTP status, 404 for the missing file, and nothing is saved
        // locally.
        assertTrue(phone.screen().contains(app.getString(R.string.server_response_error) + " 404"));
        assertFalse(new File(app.getFilesDir(), "updates/2.3.0.0/dcb_update.tar.gz.des3").exists());

        // With the server stopped, the same steps end in the internet_err dialog.
        server.stop();
        tap("ok", "back", "btn_download_updates_dcb", "row:DEPOT", "type:password=depot-secret", "ok");
        assertDialog(R.string.internet_err);
    }

    @Test
    public void wifiListRulesAndARecreatedScreenShowsThePassword() throws Exception {
        serve(Paths.get("stubs/updates-server"));
        phone = Phone.launch();
        tap("btn_download_updates_dcb");
        checkWifiList();

        // The screen is recreated before the scan broadcast, so the rebuilt instance must still
        // receive scan results and fill its list.
        DownloadDcbUpdateActivity again = Robolectric.buildActivity(DownloadDcbUpdateActivity.class).setup().recreate().get();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) again.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Checking the dialog's box removes the password field's transformation, showing the typed
        // text.
        inDialog(CheckBox.class).performClick();
        assertNull(inDialog(EditText.class).getTransformationMethod());
    }

    /**
     * Starts a server on the given folder, with a fresh temporary folder as its second argument.
     */
    private void serve(Path folder) throws Exception {
        server = new UpdatesServerStandIn(folder, tmp.newFolder("results").toPath());
        server.start();
    }
}
