/*
 * Drives the app against a device answering as an LDW and checks what the screens show and what
 * reached the device. It uses the base class's launchAndTap, tap and device.reply helpers. Every
 * test starts by connecting, then walks into the configuration list, the PDF manual list or the
 * update flow. Replies set before launch change what the info screen reads. Results are checked in
 * three ways: on-screen text and dialog messages, files stored on the device (compared byte for
 * byte with the app's bundled assets), and the ordered list of commands the device received.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LdwMenuTest extends LdwTest {

    /**
     * The command expected last after a configuration is sent: it copies the new config.xml to a
     * .default file beside it.
     */
    private static final String CP_DEFAULT = "cp /opt/galsalia/magiceye/etc/config.xml /opt/galsalia/magiceye/etc/config.xml.default";

    /**
     * Reads an asset bundled under ddt/, the bytes the app is expected to push; try-with-resources
     * closes the stream even if the read throws.
     */
    private byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ddt/" + path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void connectingPushesTheDiagnosticsScriptAndShowsTheLdwInfo() throws Exception {
        launchAndTap("btn_conectar");

        // Connecting to an LDW lands on its own menu class rather than a generic one.
        assertTrue(phone.current() instanceof MainMenuLDW);
        // The diagnostics script must arrive unchanged, byte for byte as bundled.
        assertArrayEquals(asset("opt/galsalia/magiceye/bin/mm_diagnosys.sh"), Files.readAllBytes(stored("/opt/galsalia/magiceye/bin/mm_diagnosys.sh")));
        assertEquals("2.2.3.0", text(R.id.lbl_firmware_version_value));
        assertEquals("LDW", text(R.id.lbl_installed_systems_value));
        assertEquals(string(R.string.retrofitting), text(R.id.lbl_installation_mode_value));
        assertEquals("i3", text(R.id.lbl_configured_for_value));
        assertFalse("progress dialog closed once the five replies came", dialogOpen());
    }

    @Test
    public void otherInfoRepliesShowLdwFcwIntegralAndTheWideVehicles() throws Exception {
        // Replies set before launch replace the defaults. With them, mode value 1 shows as
        // integral, the mc_read reply 1 adds FCW, and a 2550 image width lists three
        // configurations instead of i3.
        device.reply("cat /opt/galsalia/magiceye/etc/magiceye.properties | grep MM_modo_instalacion", "MM_modo_instalacion=1");
        device.reply("/opt/galsalia/magiceye/bin/mc_read 4", "1");
        device.reply("cat /opt/galsalia/magiceye/etc/config.xml | grep image_width_mm", "<image_width_mm>2550</image_width_mm>");
        launchAndTap("btn_conectar");

        assertEquals("LDW+FCW", text(R.id.lbl_installed_systems_value));
        assertEquals(string(R.string.integral), text(R.id.lbl_installation_mode_value));
        assertEquals("pb, i4, i6", text(R.id.lbl_configured_for_value));
        assertFalse(dialogOpen());
    }

    @Test
    public void configurationRunsTheLdwCommands() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        assertTrue(phone.current() instanceof MagicEyeActivity);
        String screen = phone.screen();
        // Rows are compared by their position in the screen dump, so the list order is part of
        // what is tested.
        assertTrue(screen, screen.indexOf("Show LDW version") < screen.indexOf("Restart LDW")
                && screen.indexOf("Restart LDW") < screen.indexOf("Send LDW configuration"));

        // Rows are tapped by their visible label through the row: prefix.
        tap("row:Show LDW version");
        assertEquals("version=2.2.3.0", text(R.id.cmd_response).trim());

        tap("row:Restart LDW");
        assertEquals("The LDW system will restart. Continue?", dialogMessage());
        // The restart command must wait for confirmation; this check runs while the dialog is
        // still open.
        assertFalse("not before OK", device.commands().contains("/etc/init.d/magiceye restart"));
        tap("ok");
        assertEquals("Restarting LDW: done", text(R.id.cmd_response).trim());

        tap("row:Send LDW configuration");
        // Spinner index 1 picks the configuration whose file is config_i6.xml, as the byte
        // comparison below shows.
        inDialog(Spinner.class).setSelection(1);
        // The first OK closes the choice and opens a confirmation, and only the second OK sends,
        // which is why config.xml is still absent in between.
        tap("ok");
        assertFalse("not before OK", Files.exists(stored("/opt/galsalia/magiceye/etc/config.xml")));
        tap("ok");
        assertArrayEquals(asset("opt/galsalia/magiceye/etc/config_i6.xml"), Files.readAllBytes(stored("/opt/galsalia/magiceye/etc/config.xml")));
        // The default copy is the last command, so it runs only after the file has been written.
        assertEquals(CP_DEFAULT, device.commands().get(device.commands().size() - 1));
        assertEquals(string(R.string.cmd_ok), text(R.id.cmd_response));
    }

    @Test
    public void aRecreatedConfigurationScreenListsEachCommandOnce() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        // A second activity is built and recreated to show that recreation does not append the
        // commands again; both lists must match row for row.
        MagicEyeActivity again = Robolectric.buildActivity(MagicEyeActivity.class).setup().recreate().get();
        assertEquals(items(), items((ListView) again.findViewById(android.R.id.list)));
    }

    @Test
    public void aParameterIsRequiredAndQuotedAndACancelledCommandNeverRuns() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration", "row:Set speed threshold", "ok");
        assertEquals(string(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertTrue("the form stays open", dialogOpen());
        inDialog(EditText.class).setText("45");
        tap("ok");
        // The value goes single-quoted after option 11, and the command ends with a space; the
        // whole string must match exactly.
        assertTrue(device.commands().contains("/opt/galsalia/magiceye/bin/mm_diagnosys.sh 11 '45' "));

        // Cancel at either confirmation sends nothing. For the configuration, OK on the choice is
        // followed by Cancel on the confirmation.
        tap("row:Restart LDW", "cancel", "row:Send LDW configuration", "ok", "cancel");
        assertFalse(device.commands().contains("/etc/init.d/magiceye restart"));
        assertFalse(Files.exists(stored("/opt/galsalia/magiceye/etc/config.xml")));
    }

    @Test
    public void pdfManualsListTheLdwFolderAndOpenThePick() throws Exception {
        // Manuals are read from DDT/pdfs/ldw under external storage; mkdirs must succeed for the
        // test to go on.
        File ldw = new File(Environment.getExternalStorageDirectory(), "DDT/pdfs/ldw");
        assertTrue(ldw.mkdirs());
        // The .txt file checks filtering, and the uppercase .PDF checks that the extension match
        // ignores case.
        for (String name : new String[]{"install.pdf", "notes.txt", "calibration.PDF"}) {
            // The contents do not matter; one byte makes each file non-empty.
            Files.write(new File(ldw, name).toPath(), new byte[]{'%'});
        }
        launchAndTap("btn_conectar", "btn_pdf");
        assertTrue(phone.current() instanceof PDFActivity);
        assertFalse(phone.screen().contains("notes.txt"));

        assertTrue(phone.tap("row:install.pdf"));
        // peek reads the started viewer intent without removing it from the queue.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("file:///sdcard/DDT/pdfs/ldw/install.pdf", view.getDataString());
        assertTrue(phone.screen().contains("calibration.PDF"));
    }

    @Test
    public void updateSendsTheArchiveAndInstallsIt() throws Exception {
        launchAndTap("btn_conectar", "btn_update_ldw");
        assertEquals(string(R.string.ldw_update_confirm), dialogMessage());
        tap("ok");

        // The archive is stored in /tmp on the device under its version name, identical to the
        // bundled asset.
        assertArrayEquals(asset("tmp/2.2.4.1.tar"), Files.readAllBytes(stored("/tmp/2.2.4.1.tar")));
        // The install runs from the bin folder under nohup; the exact string, trailing space
        // included, must match.
        assertTrue(device.commands().contains("cd /opt/galsalia/magiceye/bin; nohup ./mm_diagnosys.sh 12 "));
        // The firmware label is refreshed to the new version after a successful install.
        assertEquals("2.2.4.1", text(R.id.lbl_firmware_version_value));
        assertEquals(string(R.string.ldw_updated_successfully), dialogMessage());
    }

    @Test
    public void anInstallThatReportsNoNewVersionIsAnError() throws Exception {
        // An install that replies with the version already installed counts as a failure, so the
        // label keeps 2.2.3.0.
        device.reply("cd /opt/galsalia/magiceye/bin; nohup ./mm_diagnosys.sh 12 ", "2.2.3.0");
        launchAndTap("btn_conectar", "btn_update_ldw", "ok");
        assertEquals(string(R.string.cmd_error), dialogMessage());
        assertEquals("2.2.3.0", text(R.id.lbl_firmware_version_value));
    }

    @Test
    public void aFailedSendShowsTheErrorAndInstallsNothing() throws Exception {
        launchAndTap("btn_conectar", "btn_update_ldw");
        // Deleting the app's local copy of the archive while the confirmation is open makes the
        // send fail. The delete must succeed, or the test would prove nothing.
        assertTrue(new File(phone.current().getFilesDir(), "tmp/2.2.4.1.tar").delete());
        tap("ok");

        assertEquals(string(R.string.sending_file_device_error), dialogMessage());
        // After a failed send the install command is never issued.
        assertFalse(device.commands().contains("cd /opt/galsalia/magiceye/bin; nohup ./mm_diagnosys.sh 12 "));
        assertEquals("2.2.3.0", text(R.id.lbl_firmware_version_value));
    }
}
