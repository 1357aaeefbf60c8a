/*
 * Checks the first launch: the assets are copied into the files folder, the versionCode is stored
 * in MainActivity's preferences, and the three main buttons are shown. Later launches copy the
 * assets again only when the stored versionCode is older. It runs on the plain Robolectric runner
 * with no device.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheAssetsAndShowsTheMainScreen() throws Exception {
        Activity main = Phone.launch().current();

        File files = app.getFilesDir();
        assertTrue(new File(files, "config.xml").isFile());
        assertTrue(new File(files, "config_magiceye.xml").isFile());
        assertTrue(new File(files, "config_totem.xml").isFile());
        assertTrue(new File(files, "opt/galsalia/config/ddt_config").isFile());
        assertTrue(new File(files, "opt/galsalia/magiceye/bin/mm_diagnosys.sh").isFile());
        // The stored versionCode is 1 after launch; the -1 default would mean nothing was stored.
        assertEquals(1, app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getInt("versionCode", -1));

        for (int id : new int[]{R.id.btn_conectar, R.id.btn_send_xml, R.id.btn_download_updates_dcb}) {
            assertTrue(((Button) main.findViewById(id)).isShown());
        }
    }

    @Test
    public void assetsAreCopiedAgainOnlyForANewerVersionCode() throws Exception {
        Phone.launch();
        File config = new File(app.getFilesDir(), "config.xml");
        // Deleting one copied file reveals whether a later launch copies again.
        assertTrue(config.delete());

        Phone.launch();
        assertFalse("same versionCode: no copy", config.exists());

        // An older stored versionCode makes the next launch copy the assets again.
        app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putInt("versionCode", 0).commit();
        Phone.launch();
        assertTrue("older stored versionCode: copied again", config.isFile());
    }
}
