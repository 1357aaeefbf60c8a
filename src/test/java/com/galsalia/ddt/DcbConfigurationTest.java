/*
 * Robolectric tests that go from the main screen into the DCB Configuration and Read configuration
 * screens. They check the listed commands, dialogs, toasts, and the exact command lines the device
 * recorded. The helpers launchAndTap, pick, tap, text, items and inDialog come from
 * DeviceTestCase, and device.reply sets the answer a command line gets. Commands are checked as
 * the DDT_CONFIG prefix shared with DcbConnectAndMenuTest, followed by an operation number and a
 * single-quoted value.
 */
package com.galsalia.ddt;

import static com.galsalia.ddt.DcbConnectAndMenuTest.DDT_CONFIG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galsalia.ddt.ssh.MySSHManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;
import standin.Phone;

/** The DCB menu's Configuration and Read configuration screens. */
public class DcbConfigurationTest extends DeviceTestCase {

    @Override
    protected DeviceStandIn.Type type() {
        // Every test here runs with a DCB device.
        return DeviceStandIn.Type.DCB;
    }

    @Test
    public void configurationListsModelCommandsInOrderAndSendsThem() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        assertEquals("0050C2A1B2C3", text(R.id.dcb_serial_number));
        assertEquals(Arrays.asList("Show IP address", "Set bus number", "Set speed limit", "Set alarm volume",
                "Reboot device"), items());
        pick(0);
        assertEquals("Show IP address", text(R.id.lbl_cmd));
        assertEquals("192.168.1.35", text(R.id.cmd_response).trim());
        pick(1);
        inDialog(EditText.class).setText("BUS-042");
        tap("ok");
        // The value is single-quoted after operation number 10, with a trailing space: "BUS-042"
        // becomes DDT_CONFIG + " 10 'BUS-042' ".
        assertTrue(device.commands().contains(DDT_CONFIG + " 10 'BUS-042' "));
        assertEquals("Bus number set to BUS-042", text(R.id.cmd_response).trim());
    }

    @Test
    public void parameterFormAndReplyRules() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        // an empty field: a toast, nothing sent, the form stays open
        pick(2);
        tap("ok");
        assertEquals(string(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertNotNull(Phone.openDialog());
        // No operation-11 command was recorded, which shows the check stops the send itself, not
        // just the reply.
        assertFalse(device.commands().stream().anyMatch(c -> c.startsWith(DDT_CONFIG + " 11")));
        // filled in, the same form sends the command built afresh from its operation
        inDialog(EditText.class).setText("80");
        tap("ok");
        // Compared with the last recorded command, so this is what the second, filled-in attempt
        // sent.
        assertEquals(DDT_CONFIG + " 11 '80' ", device.commands().get(device.commands().size() - 1));
        // a menu sends the option's literal, not its name
        pick(3);
        inDialog(Spinner.class).setSelection(2);
        tap("ok");
        assertEquals("Alarm volume set to 3", text(R.id.cmd_response).trim());
        // a typed value goes as one shell word, quotes included
        device.reply(DDT_CONFIG + " 10 'it'\\''s' ", "Bus number set to it's");
        pick(1);
        inDialog(EditText.class).setText("it's");
        tap("ok");
        assertEquals("Bus number set to it's", text(R.id.cmd_response).trim());
        // an empty reply is shown as success
        pick(4);
        assertEquals(string(R.string.cmd_ok), text(R.id.cmd_response));
    }

    @Test
    public void firmwareModelAndLanguagePickTheCommands() throws Exception {
        // With this firmware reply and a Spanish default locale, the expected list has four
        // Spanish entries and no reboot item.
        device.reply(DDT_CONFIG + " 2", "DCB Firmware 2.0.7 (2019-05-02)");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            launchAndTap("btn_conectar", "btn_configuration");
        } finally {
            // The default locale is restored in finally so later tests run in the old locale even
            // if launching fails; the list is checked afterwards, so it must be built during
            // launch.
            Locale.setDefault(locale);
        }
        assertEquals(Arrays.asList("Mostrar dirección IP", "Fijar número de bus", "Fijar límite de velocidad",
                "Fijar volumen de alarma"), items());
    }

    @Test
    public void sessionLostOnConfigurationTellsSoAndLeadsBackToMain() throws Exception {
        launchAndTap("btn_conectar");
        device.stop();
        // Polls every 20 ms for at most 5 seconds until the shared SSH connection sees that the
        // device stopped; at the deadline the loop ends anyway and the asserts decide.
        for (long end = System.currentTimeMillis() + 5000; MySSHManager.getInstance().getConnection().isConnected()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        tap("btn_configuration");
        // A dropped session gives the no_conn toast, and picking an item then returns to
        // MainActivity.
        assertEquals(string(R.string.no_conn), ShadowToast.getTextOfLatestToast());
        pick(0);
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void readConfigurationShowsEachReply() throws Exception {
        launchAndTap("btn_conectar", "btn_read");
        String[][] reads = {
                {"btn_read_driving_parameter", "Speed limit: 80 km/h\nFatigue alarm: 120 min\nAlarm volume: 2"},
                {"btn_read_device_parameter", "Bus number: BUS-042\nIP address: 192.168.1.35\nCamera: connected"},
                {"btn_read_log_file", "2020-03-12 08:00:01 DCB started\n2020-03-12 08:00:05 CAN bus up\n2020-03-12 08:00:09 GPS fix"},
                {"btn_read_apn", "OK AT+CGDCONT=1,\"IP\",\"internet.example\""}};
        for (String[] read : reads) {
            tap(read[0]);
            // The button id is looked up from its resource name so its own text can be compared
            // with lbl_cmd.
            int button = phone.current().getResources().getIdentifier(read[0], "id", phone.current().getPackageName());
            assertEquals(text(button), text(R.id.lbl_cmd));
            assertEquals(read[1], text(R.id.config_response).trim());
        }
        // The command banner stays visible after the four reads.
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.cmd_banner).getVisibility());
    }

    @Test
    public void sessionClosedOnReadConfigurationLeadsBackToMain() throws Exception {
        launchAndTap("btn_conectar", "btn_read");
        device.stop();
        // Here the tap comes right after stop, with no wait for the connection to drop, and still
        // leads back to MainActivity.
        tap("btn_read_apn");
        assertTrue(phone.current() instanceof MainActivity);
    }
}
