package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

/** Runs the app on the stand-in phone: taps views in order and reads its screens, dialogs and lists. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestCase {

    /**
     * A fresh folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final Context app = RuntimeEnvironment.getApplication();
    protected Phone phone;

    /**
     * Each tap is followed by runAsAndroid so the app settles before the next name. A name with no
     * match fails and prints the current screen.
     */
    protected void tap(String... names) throws Exception {
        for (String name : names) {
            if (!phone.tap(name)) {
                throw new AssertionError("nothing to tap named " + name + " on\n" + phone.screen());
            }
            phone.runAsAndroid();
        }
    }

    protected void assertDialog(int message) {
        // Passes only when the open dialog is an AlertDialog and the screen text contains the
        // message. On failure the screen is the message.
        assertTrue(phone.screen(), Phone.openDialog() instanceof AlertDialog && phone.screen().contains(app.getString(message)));
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** The message of the latest alert dialog, when it is still open. */
    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was shown or it has been dismissed.
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** The rows of a list, as shown. */
    protected static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is kept as its toString, so rows compare as plain text.
            items.add(list.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** The rows of the list that the current screen's fragment shows. */
    protected List<String> items() {
        return items((ListView) phone.current().findViewById(android.R.id.list));
    }

    /** Clicks a row of the list that the current screen's fragment shows, as a finger would. */
    protected void clickItem(int position) {
        ListView list = (ListView) phone.current().findViewById(android.R.id.list);
        // The row view is built from the adapter, so listeners that read the clicked view get one.
        // The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks a row of the current screen's list and lets the app go on. */
    protected void pick(int position) throws Exception {
        clickItem(position);
        phone.runAsAndroid();
    }

    /**
     * The Wi-Fi list on screen: its receiver is registered once, a connect report while no network is
     * up does not hold the main thread, and a stored password that fails is forgotten and asked again.
     */
    protected void checkWifiList() throws Exception {
        // This broadcast only counts receivers. Exactly one may match, so registering the receiver
        // twice fails here.
        Intent completed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(completed).size());
        // With no active network, the completed report must be handled within a second on the main
        // thread.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        app.sendBroadcast(completed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 1000);

        // A stored password for DEPOT makes the tap below connect with it instead of asking.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putString("DEPOT", "old-secret").commit();
        assertTrue(phone.tap("row:DEPOT"));
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(R.string.auth_err);
        // After the authentication error the stored password must be gone.
        assertEquals("", app.getSharedPreferences("MyPrefsFile", 0).getString("DEPOT", ""));
        assertTrue(phone.tap("ok"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.tap("row:DEPOT"));
        // The second tap on the same network must ask for the password again.
        assertTrue(phone.screen().contains(string(R.string.enter_pass)));
    }

    /** The first view of that class in the open dialog (the parameter forms have no ids). */
    protected static <T extends View> T inDialog(Class<T> cls) {
        return find(Phone.openDialog().getWindow().getDecorView(), cls);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        // Depth first, children in order. Views that are not groups are never cast, and null means
        // no match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
