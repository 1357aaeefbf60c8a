package com.galsalia.ddt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import standin.Phone;

/** The app against the stand-in device playing an LDW, with what the LDW tests read off the screens. */
public abstract class LdwTest extends DeviceTestCase {

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.LDW;
    }

    /**
     * A tap on a polled screen, without waiting for the screen to settle: a poll every second keeps it
     * busy, so runAsAndroid would wait long. Lets a second pass first, as the app drops quicker taps.
     */
    protected void press(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!phone.tap(name)) {
            throw new AssertionError("nothing to tap named " + name);
        }
    }

    /**
     * Status views carry a GradientDrawable. Any other background throws ClassCastException, and
     * only exactly Color.GREEN counts as green.
     */
    protected boolean green(int statusId) {
        return ((GradientDrawable) phone.current().findViewById(statusId).getBackground()).getColor().getDefaultColor() == Color.GREEN;
    }

    /** Lets the main looper run as time passes until the condition holds (a polled screen), 15 s at most. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each pass moves the looper clock 50 ms and sleeps 50 ms
        // for real, so other threads can deliver. The condition is read once more after the
        // deadline, so one that holds on the last pass still counts.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    protected static boolean dialogOpen() {
        return Phone.openDialog() != null;
    }
}
