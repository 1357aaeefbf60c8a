package com.galsalia.ddt;

import android.widget.TextView;

import com.galsalia.ddt.model.MyConfigDCB;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.ssh.MySSHManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;

import standin.DeviceStandIn;
import standin.Phone;

/**
 * Runs the app from its start against a stand-in device of the type a subclass plays. The app's
 * singletons outlive a test in Robolectric's sandbox, so each test starts them afresh, as a new
 * process of the app would.
 */
public abstract class DeviceTestCase extends PhoneTestCase {

    protected DeviceStandIn device;

    protected abstract DeviceStandIn.Type type();

    @Before
    public void startDevice() throws Exception {
        // Each singleton keeps itself in a static field named instance. Renaming it makes
        // getDeclaredField throw, and every test fails in setup.
        for (Class<?> c : new Class<?>[]{MySSHManager.class, MyDCB.class, MyConfigDCB.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A fresh folder per test, so files the device stored never carry over.
        device = new DeviceStandIn(type(), tmp.newFolder("device").toPath());
        // The device must be started before the app is pointed at it, and both before any launch.
        DeviceStandIn.pointAppAt(type(), device.start());
    }

    @After
    public void stopDevice() throws Exception {
        device.stop();
    }

    /** Launches the app and taps the given views in order, letting each step settle. */
    protected Phone launchAndTap(String... names) throws Exception {
        phone = Phone.launch();
        tap(names);
        return phone;
    }

    protected String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) phone.current().findViewById(id)).setText(text);
    }

    /**
     * Where the device keeps a file it received for this device path.
     */
    protected Path stored(String devicePath) {
        return device.stored(devicePath);
    }

    protected static String read(Path p) throws Exception {
        // Decoded with the platform default charset, as the tests' own bytes are written.
        return new String(Files.readAllBytes(p));
    }
}
