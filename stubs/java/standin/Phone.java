// Part of the start (see DdtStart): a stand-in for the phone that runs DDT under Robolectric. It launches
// MainActivity, taps views by id name (ok/cancel on the open dialog, back for the Back key, row:<text> for the
// list row showing that text, type:<idName>=<text> to type into a field), and after each tap does what Android
// would: runs the main looper and background tasks, opens started activities, runs started services, and joins
// the Wi-Fi network the app enables. Its Wi-Fi scan finds the networks of NETWORKS. DdtStart and the tests
// drive the app through it.
package standin;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.ddt.MainActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app under Robolectric as a phone would. launch seeds the Wi-Fi scan results and
 * pushes MainActivity onto a stack of activity controllers. tap resolves a name against the open
 * dialog first, then the top screen. runAsAndroid settles the main looper and the AsyncTask pool,
 * then handles one pending started service, started activity, finishing activity or newly enabled
 * network per round. joined holds the enabled network already acted on, so each one is joined
 * once.
 */
public class Phone {

    private static final long SLICE_MS = 50;
    private static final long QUIET_MS = 1500;
    private static final long MAX_MS = 60000;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toastsPrinted;
    private Pair<Integer, Boolean> joined = wifi().getLastEnabledNetwork();
    /** Run just before each started service runs, once the app has started it. */
    public Runnable beforeService = () -> { };

    /** The Wi-Fi networks a scan finds. */
    public static final String[] NETWORKS = {"BUS-WIFI", "DEPOT"};

    /** Starts the app as the launcher would and lets its first screen settle. */
    public static Phone launch() throws Exception {
        List<ScanResult> found = new ArrayList<>();
        for (int i = 0; i < NETWORKS.length; i++) {
            found.add(ShadowScanResult.newInstance(NETWORKS[i], "02:00:00:00:00:0" + i, "[WPA2-PSK-CCMP][ESS]", -55 - 10 * i, 2412));
        }
        wifi().setScanResults(found);
        Phone phone = new Phone();
        phone.stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        phone.runAsAndroid();
        return phone;
    }

    public Activity current() {
        return stack.peek().get();
    }

    public boolean tap(String name) {
        Dialog dialog = openDialog();
        if (name.equals("back")) {
            if (dialog != null) {
                // Back calls onBackPressed directly, with no key event, whereas Android first
                // sends the Back key through the window's key dispatch.
                dialog.onBackPressed();
            } else {
                current().onBackPressed();
            }
            return true;
        }
        if (dialog instanceof AlertDialog && (name.equals("ok") || name.equals("cancel"))) {
            Button b = ((AlertDialog) dialog).getButton(name.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            return b != null && b.isShown() && b.performClick();
        }
        if (name.startsWith("row:")) {
            return tapRow((dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView(), name.substring(4));
        }
        if (name.startsWith("type:") && name.contains("=")) {
            View field = find(dialog, name.substring(5, name.indexOf('=')));
            if (field instanceof EditText) {
                ((EditText) field).setText(name.substring(name.indexOf('=') + 1));
            }
            return field instanceof EditText;
        }
        View v = find(dialog, name);
        // a check box toggles on a click even when no listener answers it
        return v != null && (v.performClick() || v instanceof CompoundButton);
    }

    /** The view of that id name in the open dialog, else on the screen. */
    private View find(Dialog dialog, String name) {
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        if (id == 0) {
            return null;
        }
        View v = dialog != null ? dialog.findViewById(id) : null;
        return v != null ? v : current().findViewById(id);
    }

    /** Clicks the first row, in the lists under v, whose texts contain text. */
    private static boolean tapRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                StringBuilder sb = new StringBuilder();
                texts(row, sb, "");
                if (sb.toString().contains(text)) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapRow(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ShadowWifiManager wifi() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * What Android does once the app enables a network: it joins it (the connection info names it), Wi-Fi
     * becomes the active network and the supplicant reports COMPLETED. False when no new network was enabled.
     */
    private boolean joinWifi() {
        Pair<Integer, Boolean> last = wifi().getLastEnabledNetwork();
        if (last == null || last == joined) {
            return false;
        }
        joined = last;
        WifiConfiguration wc = wifi().getWifiConfiguration(last.first);
        if (wc == null) {
            return false;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(wc.SSID.replace("\"", ""));
        shadowOf(info).setNetworkId(last.first);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi().setConnectionInfo(info);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent completed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED);
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(completed)) {
            r.onReceive(RuntimeEnvironment.getApplication(), completed);
        }
        return true;
    }

    /** What Android does between taps: runs the looper and background tasks, started services and activities. */
    public void runAsAndroid() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        settle();
        for (int round = 0; round < 50; round++) {
            Intent service = app.getNextStartedService();
            Intent next = app.getNextStartedActivity();
            if (service != null) {
                beforeService.run();
                runService(service);
            } else if (next != null) {
                open(next);
            } else if (current().isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            } else if (!joinWifi()) {
                return;
            }
            settle();
        }
    }

    /** Idles the main looper as time passes, until the screen stays the same and no AsyncTask runs (bounded). */
    private void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        while (System.currentTimeMillis() - start < MAX_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MS));
            String now = stack.size() + screen();
            if (!now.equals(last) || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            Thread.sleep(SLICE_MS);
        }
        System.out.println("** still busy after " + MAX_MS / 1000 + " s");
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Android would resolve an intent with no component against intent filters, for example
        // other apps or a chooser. Here it is only printed, and no activity opens.
        if (intent.getComponent() == null) {
            System.out.println("** started outside the app: " + intent
                    + (intent.getParcelableExtra(Intent.EXTRA_INTENT) != null ? " for " + intent.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> prev = stack.peek();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
            // the activities down to the earlier one of this class go; a new one of this class opens
            ActivityController<? extends Activity> c;
            do {
                c = stack.pop();
                if (c == prev) {
                    c.pause().stop();
                }
                c.destroy();
            } while (c.get().getClass() != cls);
            prev = null;
        }
        if (prev != null) {
            prev.pause();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (prev != null) {
            prev.stop();
            if (prev.get().isFinishing()) {
                stack.remove(prev);
                prev.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        System.out.println("** service " + intent.getComponent().getShortClassName());
        Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        // The handler runs on the calling thread before this returns, whereas Android runs an
        // IntentService's onHandleIntent on a worker thread.
        Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
    }

    public void print(String label) {
        System.out.println("==== " + label + ": " + current().getClass().getName());
        System.out.print(screen());
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println();
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        texts(current().getWindow().getDecorView(), sb, "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append("  dialog ").append(d.getClass().getSimpleName()).append(":\n");
                texts(d.getWindow().getDecorView(), sb, "    ");
            }
        }
        return sb.toString();
    }

    public static Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void texts(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (v instanceof Button) {
                boolean checked = v instanceof CompoundButton && ((CompoundButton) v).isChecked();
                sb.append(indent).append('[').append(text).append("] ").append(idName(v)).append(checked ? " (checked)" : "").append('\n');
            } else if (v instanceof EditText) {
                sb.append(indent).append(idName(v)).append(": <").append(text).append(">\n");
            } else if (!text.isEmpty()) {
                sb.append(indent).append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb, indent);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
