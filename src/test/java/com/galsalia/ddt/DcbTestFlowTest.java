/*
 * Walks the DCB test from the menu's test button to the saved result for each working mode the
 * device reports. The mode read picks the screen chain: mode 1 runs light, vibration and button to
 * CheckListActivity, modes 2 and 3 go through CANActivity to IpanelCheckListActivity, and mode 5
 * chains both into FatigaIpanelCheckListActivity. Each test checks the check list's status
 * colours, the XML saved under results and its file name, the commands the device logged, and the
 * form's field validation. The helpers below advance the main looper a second before every tap and
 * look views up by their resource names.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

/** The DCB test (job 8): working mode, form, test screens, check list by mode, saved result XML. */
public class DcbTestFlowTest extends DeviceTestCase {

    /**
     * Exact command strings as the app sends them, so device.reply and commands() can match them.
     */
    private static final String MODE = "/opt/galsalia/config/ddt_config 3";
    private static final String GPS_CONN = "/opt/galsalia/config/ddt_config 16; /opt/galsalia/config/ddt_config 17";
    /**
     * The camera line comes first; in the replies below a camera line of 0 shows red, and a last
     * line of 0 marks connectivity green while 1 marks it red.
     */
    private static final String CAM_GPS_CONN = "/opt/galsalia/config/ddt_config 18; " + GPS_CONN;
    /**
     * CAN read that CANActivity sends repeatedly while open; polls() counts its sends.
     */
    private static final String CAN = "cd /opt/galsalia/bin; ./dcb_read 14; ./dcb_read 15; ./dcb_read 16; ./dcb_read 17;"
            + " ./dcb_read 18; ./dcb_read 19; ./dcb_read 20; ./dcb_read 21; ./dcb_read 48; ./dcb_read 49; ./dcb_read 46";
    /**
     * Expected status colours; R_ avoids clashing with the generated R class.
     */
    private static final int G = Color.GREEN;
    private static final int R_ = Color.RED;

    @Override
    protected DeviceStandIn.Type type() {
        return DeviceStandIn.Type.DCB;
    }

    @Test
    public void mode1GoesLightVibrationPulsadorToCheckListAndSavesTheFatigueResult() throws Exception {
        launchAndTap("btn_conectar", "btn_test");
        // Work number and bus are given and the plate left empty, which the form accepts.
        fillForm("OB 7", "", "12", "Bus Co/North");
        step("btn_next");
        on(LightActivity.class);
        click("btn_syst_light_ok", "radio_ok");
        step("btn_next");
        on(VibrationActivity.class);
        click("btn_vibration_left", "btn_vibration_right", "radio_left_ok", "radio_right_not_ok");
        step("btn_next");
        on(PulsadorActivity.class);
        click("radio_not_ok");
        step("btn_next");
        on(CheckListActivity.class);
        // Light and left seat answered ok, right seat and button not ok, camera green from the
        // device's default reply.
        assertColours(new int[]{R.id.status_light, R.id.status_left_seat, R.id.status_right_seat, R.id.status_button, R.id.camera},
                G, G, R_, R_, G);
        assertEquals("Bus Co/North", text(R.id.customer_value));
        assertEquals("OB 7", text(R.id.num_obra_value));
        type(R.id.test_comments, "seat belt loose");
        click("btn_save");
        step("ok");

        File saved = savedResult();
        String xml = read(saved.toPath());
        assertTrue(xml, xml.contains("<tipoEquipo>DCB</tipoEquipo><numeroSerie>0050C2A1B2C3</numeroSerie>"
                + "<versionSoftware>2.1.4</versionSoftware><numeroObra>OB 7</numeroObra><numeroBus>12</numeroBus>"
                + "<nombreOperador>Ana</nombreOperador>"));
        assertTrue(xml, xml.contains("<cliente>Bus Co/North</cliente>"));
        assertTrue(xml, xml.contains("<comentariosIntervencion>seat belt loose</comentariosIntervencion>"));
        // Mode 1 fills the fatigue fields from the radios and leaves the CAN, gps, conectividad
        // and idSim elements empty.
        assertTrue(xml, xml.contains("<modoTrabajo>1</modoTrabajo><luces>true</luces><pulsador>false</pulsador>"
                + "<vibracionIzquierdo>true</vibracionIzquierdo><vibracionDerecho>false</vibracionDerecho><camara>true</camara>"
                + "<can><velocidad /><consumoInst /><consumoAcum /><rpm /><odometro /></can><gps /><conectividad /><idSim />"));
        // file name: date_time_customer_product_work_plate_bus.xml, spaces made dashes, slashes dropped
        Matcher date = Pattern.compile("<fechaIntervencion>(\\d\\d)/(\\d\\d)/(\\d{4})</fechaIntervencion>"
                + "<horaIntervencion>(\\d\\d):(\\d\\d):(\\d\\d)</horaIntervencion>").matcher(xml);
        assertTrue(xml, date.find());
        // With customer "Bus Co/North", work "OB 7", no plate and bus 12, the name is the date
        // digits, an underscore, the time digits, then _Bus-CoNorth_DCB_OB-7__12.xml; the empty
        // plate gives the double underscore.
        assertEquals(date.group(1) + date.group(2) + date.group(3) + "_" + date.group(4) + date.group(5) + date.group(6)
                + "_Bus-CoNorth_DCB_OB-7__12.xml", saved.getName());

        // The second OK closes the saved dialog and returns to the menu.
        step("ok");
        on(MainMenuActivity.class);
        // All of these must have gone out at some point in the mode 1 run; their order is not
        // checked.
        assertTrue(device.commands().containsAll(Arrays.asList("/opt/galsalia/config/ddt_config 19",
                "/opt/galsalia/config/ddt_config 7", "/opt/galsalia/config/ddt_config 5",
                "/opt/galsalia/config/ddt_config 6", "/opt/galsalia/bin/dcb_init > /dev/null 2>&1 &",
                "/opt/galsalia/config/ddt_config 18")));
        assertFalse("mode 1 skips CAN", device.commands().contains(CAN));
    }

    @Test
    public void mode2GoesStraightToCanThenIpanelCheckListAndSavesTheCanResult() throws Exception {
        // GPS -5 shows red and connectivity 0 shows green on the check list.
        device.reply(MODE, "Working mode:\n2");
        device.reply(GPS_CONN, "-5\n0");
        launchAndTap("btn_conectar", "btn_test");
        // A plate alone as vehicle number is enough for the form.
        fillForm("", "1234-ABC", "", "Metro");
        step("btn_next");
        on(CANActivity.class);
        // The device's default CAN reply, each value shown with its unit appended.
        assertEquals("52 km/h", text(R.id.lbl_vel_value));
        assertEquals("1250 rpm", text(R.id.lbl_rpm_value));
        assertEquals("123456 km", text(R.id.lbl_odometro_value));
        assertEquals("12.5 L/h", text(R.id.lbl_cons_acum_value));
        assertEquals("8 km/L", text(R.id.lbl_cons_inst_value));
        click("radio_can_speed_ok", "radio_can_rpm_not_ok", "radio_can_odom_ok", "radio_can_avg_fuel_ok",
                "radio_can_inst_fuel_not_ok");
        step("btn_next");
        on(IpanelCheckListActivity.class);
        // The CAN read has gone out at least once; this count is compared again at the end to
        // prove polling stopped.
        int polls = polls();
        assertTrue(polls > 0);
        // Speed ok, rpm not ok, odometer ok, average fuel ok, instant fuel not ok, then GPS red
        // from -5 and connectivity green from 0.
        assertColours(new int[]{R.id.status_can_speed, R.id.status_can_rpm, R.id.status_can_odom, R.id.status_can_cons_avg,
                R.id.status_can_cons_inst, R.id.status_connectivity_gps, R.id.status_connectivity}, G, R_, G, G, R_, R_, G);
        click("btn_save");
        step("ok");

        String xml = read(savedResult().toPath());
        // The average fuel radio maps to consumoAcum and the instant one to consumoInst; mode 2
        // leaves the fatigue fields empty and writes idSim as an empty pair of tags.
        assertTrue(xml, xml.contains("<modoTrabajo>2</modoTrabajo><luces /><pulsador /><vibracionIzquierdo />"
                + "<vibracionDerecho /><camara /><can><velocidad>true</velocidad><consumoInst>false</consumoInst>"
                + "<consumoAcum>true</consumoAcum><rpm>false</rpm><odometro>true</odometro></can>"
                + "<gps>false</gps><conectividad>true</conectividad><idSim></idSim>"));
        assertTrue(xml, xml.contains("<matricula>1234-ABC</matricula>"));
        assertFalse("no ddt_config 19 in mode 2", device.commands().contains("/opt/galsalia/config/ddt_config 19"));
        assertEquals("CAN polling stops when its screen is left", polls, polls());
    }

    @Test
    public void mode5RunsFatigueAndCanScreensToFatigaIpanelCheckList() throws Exception {
        device.reply(MODE, "Working mode:\n5");
        // Camera 0 red, GPS coordinates green, connectivity 1 red.
        device.reply(CAM_GPS_CONN, "0\n40.416775,-3.703790\n1");
        launchAndTap("btn_conectar", "btn_test");
        fillForm("OB8", "", "", "Metro");
        step("btn_next");
        on(LightActivity.class);
        click("radio_not_ok");
        step("btn_next");
        // Unlike mode 1, the vibration buttons are not pressed; click still finds both radios
        // enabled.
        click("radio_left_not_ok", "radio_right_ok");
        step("btn_next");
        click("radio_ok");
        step("btn_next");
        on(CANActivity.class);
        click("radio_can_speed_not_ok", "radio_can_rpm_ok", "radio_can_odom_not_ok", "radio_can_avg_fuel_not_ok",
                "radio_can_inst_fuel_ok");
        step("btn_next");
        on(FatigaIpanelCheckListActivity.class);
        // The fatigue colours follow the answers above (light not ok, left seat not ok, right ok,
        // button ok, camera red), then the CAN answers, then GPS green and connectivity red.
        assertColours(new int[]{R.id.status_light, R.id.status_left_seat, R.id.status_right_seat, R.id.status_button,
                R.id.camera, R.id.status_can_speed, R.id.status_can_rpm, R.id.status_can_odom, R.id.status_can_cons_avg,
                R.id.status_can_cons_inst, R.id.status_connectivity_gps, R.id.status_connectivity},
                R_, R_, G, G, R_, R_, G, R_, R_, G, G, R_);
        click("btn_save");
        step("ok");

        String xml = read(savedResult().toPath());
        assertTrue(xml, xml.contains("<modoTrabajo>5</modoTrabajo><luces>false</luces><pulsador>true</pulsador>"
                + "<vibracionIzquierdo>false</vibracionIzquierdo><vibracionDerecho>true</vibracionDerecho><camara>false</camara>"
                + "<can><velocidad>false</velocidad><consumoInst>true</consumoInst><consumoAcum>false</consumoAcum>"
                + "<rpm>true</rpm><odometro>false</odometro></can><gps>true</gps><conectividad>false</conectividad>"));
        // Mode 5, like mode 1 and unlike mode 2, sends ddt_config 19.
        assertTrue(device.commands().contains("/opt/galsalia/config/ddt_config 19"));
    }

    @Test
    public void modes4AndNonDigitOpenNothingAndTheFormNeedsOperatorCustomerAndOneVehicleNumber() throws Exception {
        // One reply per mode read in turn: at connect, then at each of the three test taps; 4 and
        // x leave the menu in place and 7 opens the form.
        device.reply(MODE, "Working mode:\n4", "Working mode:\n4", "Working mode:\nx", "Working mode:\n7");
        launchAndTap("btn_conectar", "btn_test");
        on(MainMenuActivity.class);
        step("btn_test");
        on(MainMenuActivity.class);
        step("btn_test");
        on(TestInfoDCBActivity.class);

        click("btn_next");
        // required_field_one marks each of the three vehicle number fields while none is filled;
        // required_field marks operator and customer.
        String one = app().getString(R.string.required_field_one);
        String required = app().getString(R.string.required_field);
        assertErrors(one, one, one, required, required);
        // Whitespace-only plate and customer count as empty: the plate still fails the
        // one-of-three rule and the customer stays required, while the operator's error clears.
        type(R.id.plate_num_value, "  ");
        type(R.id.name_installator_value, "Ana");
        type(R.id.customer_value, " ");
        click("btn_next");
        assertErrors(one, one, one, null, required);
        // A rejected form keeps its next button enabled for another try.
        assertTrue(phone.current().findViewById(R.id.btn_next).isEnabled());

        // The bus number alone satisfies the one-of-three rule.
        type(R.id.num_bus_value, "12");
        type(R.id.customer_value, "Metro");
        step("btn_next");
        assertErrors(null, null, null, null, null);
        // accepted, but mode 7 has no test: the form stays, its next button off
        on(TestInfoDCBActivity.class);
        assertFalse(phone.current().findViewById(R.id.btn_next).isEnabled());
        assertFalse(device.commands().contains("/opt/galsalia/config/ddt_config 19"));
    }

    @Test
    public void mode3CanShowsErrorForBadValuesAndIpanelReadsGpsFirstAndConnectivityLast() throws Exception {
        device.reply(MODE, "Working mode:\n3");
        // -5 and a non-number are errors, a value is kept as received, the decimal parts go through
        // parseInt, and the missing 11th line leaves the instant consumption empty
        device.reply(CAN, "-5\n0\nabc\n0\n000123456\n0\n0\n0\n012\n05");
        device.reply(GPS_CONN, "40.416775,-3.703790\n+CSQ: 20\n0", "0");
        launchAndTap("btn_conectar", "btn_test");
        fillForm("OB8", "", "", "Metro");
        step("btn_next");
        on(CANActivity.class);
        assertEquals("Error", text(R.id.lbl_vel_value));
        assertEquals("Error", text(R.id.lbl_rpm_value));
        assertEquals("000123456 km", text(R.id.lbl_odometro_value));
        // The ninth and tenth reply lines, 012 and 05, become 12 and 5 through parseInt and are
        // joined as 12.5.
        assertEquals("12.5 L/h", text(R.id.lbl_cons_acum_value));
        assertEquals("", text(R.id.lbl_cons_inst_value));

        step("btn_next");
        on(IpanelCheckListActivity.class);
        // Coordinates on the first line and 0 on the last make both green.
        assertColours(new int[]{R.id.status_connectivity_gps, R.id.status_connectivity}, G, G);
        // Going back and forward again reads GPS and connectivity anew, which takes the second,
        // single-line reply.
        step("btn_back");
        on(CANActivity.class);
        step("btn_next");
        on(IpanelCheckListActivity.class);
        // one line: neither GPS nor connectivity
        assertColours(new int[]{R.id.status_connectivity_gps, R.id.status_connectivity}, R_, R_);
    }

    /**
     * Application context, used for resource lookups and the files folder.
     */
    private static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps as a technician does, a second apart on the app's clock (its screens ignore faster taps). */
    private void step(String... names) throws Exception {
        for (String name : names) {
            // idleFor also runs whatever the previous tap posted to the main thread, so the next
            // screen is in place before tap looks for the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tap(name);
        }
    }

    /** Taps within a screen (radio answers, device commands) without waiting for the screen to settle. */
    private void click(String... names) {
        for (String name : names) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Looks the view up by resource name on the current screen and fails with that name if
            // it is missing or disabled, then clicks it directly.
            View v = phone.current().findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()));
            assertTrue(name, v != null && v.isEnabled());
            v.performClick();
        }
    }

    /**
     * Fills the five form fields in form order; the operator is always Ana, which the saved XML is
     * checked for.
     */
    private void fillForm(String work, String plate, String bus, String customer) {
        type(R.id.num_obra_value, work);
        type(R.id.plate_num_value, plate);
        type(R.id.num_bus_value, bus);
        type(R.id.name_installator_value, "Ana");
        type(R.id.customer_value, customer);
    }

    private void on(Class<? extends Activity> screen) {
        // The failure message is phone.screen(), so a wrong screen shows what was on it.
        assertEquals(phone.screen(), screen, phone.current().getClass());
    }

    private void assertColours(int[] ids, int... colours) {
        // Compares each view's GradientDrawable fill colour in the order of ids, failing with the
        // view's resource name; colours needs an entry for every id.
        for (int i = 0; i < ids.length; i++) {
            GradientDrawable shape = (GradientDrawable) phone.current().findViewById(ids[i]).getBackground();
            assertEquals(app().getResources().getResourceEntryName(ids[i]), colours[i], shape.getColor().getDefaultColor());
        }
    }

    private void assertErrors(CharSequence... errors) {
        int[] ids = {R.id.num_obra_value, R.id.plate_num_value, R.id.num_bus_value, R.id.name_installator_value, R.id.customer_value};
        // Expected errors come in form order; null means the field shows no error.
        for (int i = 0; i < ids.length; i++) {
            CharSequence error = ((EditText) phone.current().findViewById(ids[i])).getError();
            assertEquals(errors[i], error == null ? null : error.toString());
        }
    }

    private int polls() {
        // Counts exact matches of the CAN command among all commands the device logged so far.
        return (int) device.commands().stream().filter(CAN::equals).count();
    }

    private static File savedResult() {
        // Fails unless exactly one result file was saved, then returns it.
        File[] files = new File(app().getFilesDir(), "results").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }
}
