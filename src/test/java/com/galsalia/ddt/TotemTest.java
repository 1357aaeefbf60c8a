/*
 * Covers connecting to a Totem and its configuration list against a device answering as a Totem,
 * checking the screens and the exact commands received. Connecting pushes a helper with scp, makes
 * it executable and reads the serial with DMIS 1. The configuration tests take the command count
 * after connecting and compare only the commands sent after it. DMIS and FAN are shared with the
 * flow test, which imports them.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galsalia.ddt.model.MyDCB;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;
import standin.Phone;

/** Connecting to a Totem and its configuration screen, against the stand-in device playing a Totem. */
public class TotemTest extends DeviceTestCase {

    /**
     * The helper path ends with a space, so appending an option number gives the full command.
     */
    static final String DMIS = "/opt/galsalia/bin/dmis_ddt ";
    /**
     * Fan commands run the helper's option 5 through sudo, which reads the password from standard
     * input with an empty prompt.
     */
    static final String FAN = "sudo -S -p '' sudo " + DMIS + "5 ";

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.TOTEM;
    }

    @Test
    public void connectPushesHelperOpensTotemMenuAndReadsSerial() throws Exception {
        launchAndTap("btn_conectar");
        assertEquals(MainMenuTotem.class, phone.current().getClass());
        File helper = new File(phone.current().getFilesDir(), "opt/galsalia/bin/dmis_ddt");
        // The pushed helper must match the copy in the app's files folder byte for byte and be
        // executable after chmod 755.
        assertEquals(read(helper.toPath()), read(stored("/opt/galsalia/bin/dmis_ddt")));
        assertTrue(stored("/opt/galsalia/bin/dmis_ddt").toFile().canExecute());
        assertEquals(Arrays.asList("scp -t /opt/galsalia/bin/dmis_ddt", "chmod 755 /opt/galsalia/bin/dmis_ddt", DMIS + "1"),
                device.commands());
        // The serial from the DMIS 1 reply is held by MyDCB.getInstance().
        assertEquals("TOTEM-0042", MyDCB.getInstance().getSerial());
    }

    @Test
    public void configurationListsRunsAndSendsParameters() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        assertEquals(Arrays.asList("Show serial number", "Show temperature", "Check connectivity", "Set fan speed",
                "Restart totem", "Set totem id"), items());
        // Only commands after this count are compared at the end, leaving out the connect
        // commands.
        int sent = device.commands().size();
        // Position 1 is Show temperature, which sends DMIS 2.
        pick(1);
        assertEquals("Show temperature", text(R.id.lbl_cmd));
        assertEquals("38.5 C\n", text(R.id.cmd_response));
        // the menu literal goes after the operation; a second send builds afresh from the operation
        sendFanSpeed(1);
        assertEquals("Set fan speed", text(R.id.lbl_cmd));
        assertEquals("Fan speed set to 50%\n", text(R.id.cmd_response));
        // Spinner positions 1 and 2 give 50 and 100; each is sent as FAN plus the value and a
        // trailing space.
        sendFanSpeed(2);
        assertEquals("Fan speed set to 100%\n", text(R.id.cmd_response));
        // Position 4 sends reboot through sudo and shows only the OK text; the list must stay
        // enabled afterwards.
        pick(4);
        assertEquals(phone.current().getString(R.string.cmd_ok), text(R.id.cmd_response));
        assertTrue(phone.current().findViewById(android.R.id.list).isEnabled());
        // an empty text field sends nothing; a filled one goes quoted
        pick(5);
        tap("ok");
        assertEquals(phone.current().getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // A value containing a space goes single-quoted, as one argument to option 4.
        inDialog(EditText.class).setText("T 9");
        tap("ok");
        assertEquals(Arrays.asList(DMIS + "2", FAN + "50 ", FAN + "100 ", "sudo -S -p '' sudo /sbin/reboot", DMIS + "4 'T 9' "),
                device.commands().subList(sent, device.commands().size()));
    }

    @Test
    public void aSerialReadErrorIsNotKeptAndTheNextConnectReadsItAgain() throws Exception {
        // The first DMIS 1 reply is an error and the second is the serial, so a retry gets a good
        // read.
        device.reply(DMIS + "1", "ERROR: busy", "TOTEM-0042");
        launchAndTap("btn_conectar");
        assertEquals(string(R.string.ssh_error), dialogMessage());
        // OK closes the error and a second connect reads the serial again, showing the error value
        // was not kept.
        tap("ok", "btn_conectar");
        assertEquals("TOTEM-0042", MyDCB.getInstance().getSerial());
    }

    @Test
    public void aRecreatedConfigurationScreenListsEachCommandOnce() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        // Building and recreating a second screen must not append the commands again; both lists
        // must match row for row.
        TotemActivity again = Robolectric.buildActivity(TotemActivity.class).setup().recreate().get();
        assertEquals(items(), items((ListView) again.findViewById(android.R.id.list)));
    }

    /** Without English the second language entry of config_totem.xml is used; Cancel sends nothing. */
    @Test
    @Config(qualifiers = "es")
    public void configurationInSpanishAndCancelledParameters() throws Exception {
        launchAndTap("btn_conectar", "btn_configuration");
        assertEquals(Arrays.asList("Mostrar número de serie", "Mostrar temperatura", "Comprobar conectividad",
                "Fijar velocidad del ventilador", "Reiniciar tótem", "Fijar id del tótem"), items());
        int sent = device.commands().size();
        // Position 3 is the fan form; cancelling it closes the dialog without sending a command.
        pick(3);
        tap("cancel");
        assertNull(Phone.openDialog());
        pick(2);
        assertEquals("Conectividad correcta\n", text(R.id.cmd_response));
        // Only DMIS 3 follows the count, so the cancelled fan form sent nothing.
        assertEquals(Arrays.asList(DMIS + "3"), device.commands().subList(sent, device.commands().size()));
    }

    /** The device goes away: configuration lists nothing, a read shows the SSH error and OK returns to the start. */
    @Test
    public void lostDeviceGivesNoCommandsAndSshErrorBackToStart() throws Exception {
        launchAndTap("btn_conectar");
        // Stopping the device and letting the app run means the next screens find no connection.
        device.stop();
        phone.runAsAndroid();
        tap("btn_configuration");
        assertEquals(phone.current().getString(R.string.no_conn), ShadowToast.getTextOfLatestToast());
        // With no connection the list stays empty instead of showing the commands.
        assertEquals(0, items().size());
        // back returns to the menu, then test and next reach the temperature step.
        tap("back", "btn_test", "btn_next", "btn_get_temp");
        assertEquals(phone.current().getString(R.string.ssh_error), dialogMessage());
        // The temperature button is enabled again after the error.
        assertTrue(phone.current().findViewById(R.id.btn_get_temp).isEnabled());
        tap("ok");
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    private void sendFanSpeed(int option) throws Exception {
        // Opens the fan form at list position 3 and picks a spinner index before OK; the form must
        // be closed afterwards.
        pick(3);
        inDialog(Spinner.class).setSelection(option);
        tap("ok");
        assertNull(Phone.openDialog());
    }
}
