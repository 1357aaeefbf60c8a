/*
 * Walks the Totem test from connect to saved result against a device answering as a Totem, then
 * checks the XML written and every command sent. startTest fills the four identification fields
 * and moves on. Each next answers a step's OK or not-OK radio and taps next, so calls follow the
 * app's steps: temperature, fan, then the check list. save taps save and OK and reads back the
 * single file under files/results, so each test can save only once.
 */
package com.galsalia.ddt;

import static com.galsalia.ddt.TotemTest.DMIS;
import static com.galsalia.ddt.TotemTest.FAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.DeviceStandIn;
import standin.Phone;

/** The Totem test flow: info, temperature, fan, check list, saved result. */
public class TotemFlowTest extends DeviceTestCase {

    /**
     * Fan percentages in button order; they name the btn_fan_ taps, the expected replies and the
     * FAN commands.
     */
    private static final String[] SPEEDS = {"0", "25", "50", "75", "100"};
    /**
     * Button ids in the same order as SPEEDS, used to check that every button is enabled again
     * after each speed.
     */
    private static final int[] FAN_BUTTONS = {R.id.btn_fan_0, R.id.btn_fan_25, R.id.btn_fan_50, R.id.btn_fan_75, R.id.btn_fan_100};

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.TOTEM;
    }

    @Test
    public void testFlowSavesTotemResultAndReturnsToMenu() throws Exception {
        startTest("T-7");
        tap("btn_get_temp");
        assertEquals("38.5 C\n", text(R.id.lbl_temp_value));
        next(R.id.radio_ok);
        // Every speed is sent; each tap must leave no dialog open and all buttons enabled.
        for (String speed : SPEEDS) {
            tap("btn_fan_" + speed);
            assertEquals("Fan speed set to " + speed + "%\n", text(R.id.lbl_fan_value));
            assertNull(Phone.openDialog());
            for (int b : FAN_BUTTONS) assertTrue(phone.current().findViewById(b).isEnabled());
        }
        // The fan step is answered not OK, which turns the fan status red in the check list.
        next(R.id.radio_not_ok);
        assertEquals(Arrays.asList("T-7", "Ana", "Depot", "Bus Co"), Arrays.asList(text(R.id.id_totem_value),
                text(R.id.name_installator_value), text(R.id.place_value), text(R.id.customer_value)));
        // Connectivity comes from the device's DMIS 3 reply; fan and temperature follow the radio
        // answers.
        assertStatuses(Color.GREEN, Color.RED, Color.GREEN);
        type(R.id.test_comments, "fine");
        String xml = save();
        // The saved XML carries the device type and the serial read on connect.
        assertTrue(xml, xml.contains("<tipoEquipo>TOTEM</tipoEquipo><numeroSerie>TOTEM-0042</numeroSerie>"));
        assertTrue(xml, xml.contains("<comentariosIntervencion>fine</comentariosIntervencion>"));
        assertTrue(xml, xml.contains("<resultTotem><idTotem>T-7</idTotem><conectividad>true</conectividad>"
                + "<temperatura>true</temperatura><ventilador>false</ventilador></resultTotem>"));
        tap("ok");
        assertEquals(MainMenuTotem.class, phone.current().getClass());
        // the serial is known by now: the menu does not read it again
        List<String> expected = new ArrayList<>(Arrays.asList("scp -t /opt/galsalia/bin/dmis_ddt",
                "chmod 755 /opt/galsalia/bin/dmis_ddt", DMIS + "1", DMIS + "2"));
        for (String speed : SPEEDS) expected.add(FAN + speed);
        expected.add(DMIS + "3");
        // The full ordered list also shows that the check list sent DMIS 3 once and that the
        // serial was read only at connect.
        assertEquals(expected, device.commands());
    }

    /** Any reply but the exact connectivity text is a failure; each answer gives its own colour. */
    @Test
    public void checkListColoursFollowConnectivityReplyAndEarlierAnswers() throws Exception {
        // The reply has a trailing space, so it is not the exact text and connectivity turns red.
        device.reply(DMIS + "3", "Conectividad correcta ");
        startTest("T-8");
        next(R.id.radio_not_ok);
        next(R.id.radio_ok);
        // Temperature not OK gives red and fan OK gives green, the reverse of the first flow.
        assertStatuses(Color.RED, Color.GREEN, Color.RED);
        assertTrue(save().contains("<conectividad>false</conectividad><temperatura>false</temperatura><ventilador>true</ventilador>"));
    }

    private void startTest(String idTotem) throws Exception {
        launchAndTap("btn_conectar", "btn_test");
        type(R.id.id_totem_value, idTotem);
        type(R.id.name_installator_value, "Ana");
        type(R.id.place_value, "Depot");
        type(R.id.customer_value, "Bus Co");
        tap("btn_next");
    }

    /** Answers the step's radio question and goes on. */
    private void next(int radio) throws Exception {
        // performClick selects the radio directly, without a looper pass; tap then lets the app
        // run.
        phone.current().findViewById(radio).performClick();
        tap("btn_next");
    }

    private void assertStatuses(int connectivity, int fan, int temp) {
        // Both arrays are in parameter order; i in the failure message tells which status differs.
        int[] ids = {R.id.status_connectivity, R.id.status_fan, R.id.status_temp};
        int[] colours = {connectivity, fan, temp};
        for (int i = 0; i < ids.length; i++) {
            GradientDrawable d = (GradientDrawable) phone.current().findViewById(ids[i]).getBackground();
            assertEquals("status " + i, colours[i], d.getColor().getDefaultColor());
        }
    }

    /** Saves from the check list and returns the one XML written under files/results. */
    private String save() throws Exception {
        tap("btn_save", "ok");
        assertEquals(phone.current().getString(R.string.save_successful_msg), dialogMessage());
        File[] saved = new File(phone.current().getFilesDir(), "results").listFiles();
        // Exactly one file is expected, so a second save in the same test would fail here.
        assertEquals(1, saved.length);
        return read(saved[0].toPath());
    }
}
