/*
 * Drives the connect button against a device playing the DCB and checks what comes after it. The
 * two helper files are copied from the app's files folder onto the device, and a refused first
 * password leads to a retry with a second one. The menu shows the serial, firmware, working mode
 * and model. A failed connection, file transfer or device reply returns the app to the main
 * screen. Each test starts from a fresh launch through launchAndTap, and any device.reply set
 * before that changes what the device answers to that exact command.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.services.ConnectionSSHService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;
import standin.Phone;

/** Connecting to the DCB and its menu: helper files, device info, and the way back on errors. */
public class DcbConnectAndMenuTest extends DeviceTestCase {

    /**
     * Device paths of the helper files; the app keeps its copies under its files folder at the
     * same relative path, and the device's stored copy must match it byte for byte.
     */
    static final String DDT_CONFIG = "/opt/galsalia/config/ddt_config";
    static final String DCB_MAC = "/opt/galsalia/bin/dcb_mac";

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.DCB;
    }

    @Test
    public void connectSendsHelperFilesAndOpensDcbMenu() throws Exception {
        launchAndTap("btn_conectar");
        assertTrue(phone.current() instanceof MainMenuActivity);
        File files = phone.current().getFilesDir();
        assertEquals(read(new File(files, DDT_CONFIG).toPath()), read(stored(DDT_CONFIG)));
        assertEquals(read(new File(files, DCB_MAC).toPath()), read(stored(DCB_MAC)));
        // The config script must arrive executable on the device, not only with the right content.
        assertTrue(stored(DDT_CONFIG).toFile().canExecute());
    }

    @Test
    public void authFailRetriesWithSecondDcbPassword() throws Exception {
        // The device refuses the first DCB password, so reaching the menu proves the app tried the
        // second one.
        device.acceptOnlySecondDcbPassword();
        launchAndTap("btn_conectar");
        // the helper files go over a session of their own, with the password that worked
        assertTrue(phone.current() instanceof MainMenuActivity);
        assertTrue(Files.exists(stored(DCB_MAC)));
    }

    @Test
    public void noDeviceAnsweringShowsErrConn() throws Exception {
        // an empty host still resolves to this machine, so the stand-in must not answer either
        System.setProperty("ddt.host.192.168.1.35", "");
        // With the host emptied and the device stopped, nothing answers, so connecting ends with
        // the err_conn toast on MainActivity.
        device.stop();
        launchAndTap("btn_conectar");
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(string(R.string.err_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helperFileThatCannotBeSentShowsErrorDialog() throws Exception {
        launchAndTap();
        // launchAndTap with no names only launches; deleting the local dcb_mac afterwards leaves
        // the connect step nothing to send, which must end on the main screen with the sending
        // error dialog.
        assertTrue(new File(phone.current().getFilesDir(), DCB_MAC).delete());
        tap("btn_conectar");
        assertTrue(phone.current() instanceof MainActivity);
        assertEquals(string(R.string.sending_file_device_error), dialogMessage());
    }

    @Test
    public void menuShowsDeviceInfo() throws Exception {
        launchAndTap("btn_conectar");
        // With no replies set, the device's own answers fill the MyDCB singleton and the menu
        // labels, which append the value after a colon; no dialog may remain open.
        assertEquals("0050C2A1B2C3", MyDCB.getInstance().getSerial());
        assertTrue(text(R.id.firmware_version).endsWith(": 2.1.4"));
        assertTrue(text(R.id.working_mode).endsWith(": 1"));
        assertEquals("2.1", MyDCB.getInstance().getModel());
        assertNull(Phone.openDialog());
    }

    @Test
    public void singleLineWorkingModeIsShown() throws Exception {
        // A bare "2" with no header line, unlike the two-line "Working mode:" reply, must still
        // reach the label.
        device.reply(DDT_CONFIG + " 3", "2");
        launchAndTap("btn_conectar");
        assertTrue(text(R.id.working_mode).endsWith(": 2"));
        assertNull(Phone.openDialog());
    }

    @Test
    public void connectionServiceConnectsAndTellsSo() throws Exception {
        // The service handles one intent on the test thread; its first broadcast must be
        // CONNECTION_SSH with isConnected true.
        Robolectric.buildIntentService(ConnectionSSHService.class, new Intent()).create().handleIntent();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ConnectionSSHService.CONNECTION_SSH, sent.getAction());
        assertTrue(sent.getBooleanExtra("isConnected", false));
    }

    @Test
    public void errorReplyOnMenuOpenLeadsBackToMain() throws Exception {
        // An error reply to the dcb_mac command while the menu opens sends the app back to
        // MainActivity.
        device.reply(DCB_MAC, "ERROR: no MAC");
        launchAndTap("btn_conectar");
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void errorOnWorkingModeForTestShowsSshErrorThenMain() throws Exception {
        launchAndTap("btn_conectar");
        // The reply is changed only after the menu is open, so connecting still succeeds and only
        // the test button's mode read fails; the ssh_error dialog's OK then returns to
        // MainActivity.
        device.reply(DDT_CONFIG + " 3", "ERROR: busy");
        tap("btn_test");
        assertEquals(string(R.string.ssh_error), dialogMessage());
        tap("ok");
        assertTrue(phone.current() instanceof MainActivity);
    }
}
