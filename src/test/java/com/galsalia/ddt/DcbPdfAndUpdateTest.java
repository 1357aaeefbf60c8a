/*
 * Covers two actions of the DCB menu against a device playing the DCB. The PDF button lists only
 * the .pdf files in the external DDT/pdfs/dcb folder, sorted by name, and a pick opens a PDF view
 * intent for the file. The update button lists the version folders under the app's updates folder.
 * A pick sends that version's update file to the device's temporary folder and runs the install
 * command. Error dialogs appear when the install command fails or the file is missing, and the
 * install command is matched verbatim against the device's logged commands.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

/** The DCB menu's PDF manuals and DCB update. */
public class DcbPdfAndUpdateTest extends DeviceTestCase {

    /**
     * File name looked for inside each version folder, kept unchanged on the device.
     */
    private static final String UPDATE = "dcb_update.tar.gz.des3";
    private static final String INSTALL = "/opt/galsalia/bin/dcb_gad /var/galsalia/tmp && /sbin/reboot";

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.DCB;
    }

    @Test
    public void pdfManualPickOpensItInAViewer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DDT/pdfs/dcb");
        dir.mkdirs();
        // notes.txt must be left out, and the PDFs are written in the reverse of their expected
        // listed order, so the list must be sorted.
        for (String name : new String[]{"wiring.pdf", "install.pdf", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        launchAndTap("btn_conectar", "btn_pdf");
        assertEquals(Arrays.asList("install.pdf", "wiring.pdf"), items());
        // Index 1 of the sorted list, install.pdf then wiring.pdf, is wiring.pdf.
        clickItem(1);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file:///sdcard/DDT/pdfs/dcb/wiring.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void downloadedUpdateIsSentAndInstalled() throws Exception {
        File update = new File(RuntimeEnvironment.getApplication().getFilesDir(), "updates/3.0.1/" + UPDATE);
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "update 3.0.1".getBytes());
        // A plain file beside the version folder must not be listed as a version.
        Files.write(new File(update.getParentFile().getParentFile(), "notes.txt").toPath(), new byte[0]);
        launchAndTap("btn_conectar", "btn_dcb_update");
        assertEquals(Arrays.asList("3.0.1"), items());
        pick(0);
        assertEquals(string(R.string.title_confirm_update_msg), dialogMessage());
        tap("ok");
        assertEquals("update 3.0.1", read(stored("/var/galsalia/tmp/" + UPDATE)));
        assertTrue(device.commands().contains(INSTALL));
        assertEquals(string(R.string.dcb_updated_successfully), dialogMessage());
        tap("ok");
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void installThatFailsIsShownAsAnError() throws Exception {
        // Only the install command answers with an error; the transfer itself succeeds, so
        // cmd_error rather than the sending error is expected.
        device.reply(INSTALL, "ERROR: invalid package");
        File update = new File(RuntimeEnvironment.getApplication().getFilesDir(), "updates/3.0.1/" + UPDATE);
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "update 3.0.1".getBytes());
        launchAndTap("btn_conectar", "btn_dcb_update");
        pick(0);
        tap("ok");
        assertEquals(string(R.string.cmd_error), dialogMessage());
    }

    @Test
    public void updateThatCannotBeSentShowsErrorAndInstallsNothing() throws Exception {
        // A version folder without the update file is still listed, but sending fails and the
        // install command must never go out.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "updates/3.0.2").mkdirs();
        launchAndTap("btn_conectar", "btn_dcb_update");
        pick(0);
        tap("ok");
        assertEquals(string(R.string.sending_file_device_error), dialogMessage());
        assertFalse(device.commands().contains(INSTALL));
    }
}
