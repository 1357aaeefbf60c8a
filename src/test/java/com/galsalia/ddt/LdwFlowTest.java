/*
 * Runs the LDW test on top of LdwTest, from the form through the flashing lights, vibration,
 * button and speed screens to CheckListLDWActivity and the saved result XML. Device replies to the
 * installation mode and speed commands switch the run between LDW and LDW+FCW, and between an
 * accepted and a refused speed threshold. The last test checks the form's required fields and that
 * losing the device mid-test ends on the main screen with the disconnection toast.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LdwFlowTest extends LdwTest {

    /**
     * Exact speed command as sent; its reply is the speed shown and offered as the threshold.
     */
    private static final String SPEED = "result=`/opt/galsalia/magiceye/bin/mc_read 4` && if [ $result -eq \"0\" ]; then /opt/galsalia/magiceye/bin/mc_read 10; else /opt/galsalia/magiceye/bin/mc_read 7; fi";

    /**
     * Fills one vehicle number field, chosen by id, plus operator and customer, which the form
     * accepts.
     */
    private void fill(int one, String value) {
        type(one, value);
        type(R.id.name_installator_value, "Ana Ruiz");
        type(R.id.customer_value, "Transportes Norte");
    }

    /**
     * The only saved result; its name must carry the customer with the space made a dash and the
     * LDW product.
     */
    private String savedResult() throws Exception {
        File[] saved = new File(phone.current().getFilesDir(), "results").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().contains("_Transportes-Norte_LDW_"));
        return read(saved[0].toPath());
    }

    @Test
    public void testFlowSavesTheLdwResult() throws Exception {
        launchAndTap("btn_conectar", "btn_test");
        fill(R.id.num_obra_value, "OB-77");
        tap("btn_next");
        assertTrue(phone.current() instanceof FlashingLightsActivity);
        // The lights screen turns left then right green on its own, so the test waits instead of
        // tapping.
        assertTrue("left, then right goes green", await(() -> green(R.id.status_flashing_left)) && await(() -> green(R.id.status_flashing_right)));

        tap("btn_next", "btn_vibration_left", "radio_left_ok", "btn_vibration_right", "radio_right_ok", "btn_next");
        // Both vibration buttons must have sent their mm_diagnosys.sh commands.
        assertTrue(device.commands().contains("cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 4"));
        assertTrue(device.commands().contains("cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 5"));
        tap("radio_ok", "btn_next");

        assertTrue(phone.current() instanceof SpeedActivity);
        assertEquals("45", text(R.id.lbl_speed_value));
        // The toast count is taken first so the wait ends only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        press("btn_speed_threshold");
        assertTrue(await(() -> ShadowToast.shownToastCount() > toasts));
        assertTrue(device.commands().contains("/opt/galsalia/magiceye/bin/mm_diagnosys.sh 11 45"));
        // With the default speed 45 the threshold is accepted, sent as mm_diagnosys.sh 11 45 and
        // confirmed by a toast.
        assertEquals("Speed threshold set to 45 km/h", ShadowToast.getTextOfLatestToast().trim());
        press("radio_ok");
        tap("btn_next");

        assertTrue(phone.current() instanceof CheckListLDWActivity);
        // The default installation mode reply gives LDW with the retrofitting chassis.
        assertEquals("LDW", text(R.id.lbl_installation_mode));
        assertEquals(string(R.string.retrofitting), text(R.id.lbl_working_mode));
        assertEquals("OB-77", text(R.id.num_obra_value));
        for (int status : new int[]{R.id.status_left_light, R.id.status_right_light, R.id.status_left_seat,
                R.id.status_right_seat, R.id.status_button, R.id.status_speed, R.id.status_calibration}) {
            assertTrue(green(status));
        }
        // Plain LDW hides the radar row and saves radar as false.
        assertEquals(View.GONE, phone.current().findViewById(R.id.layout_radar_communication).getVisibility());
        type(R.id.test_comments, "all fine");
        tap("btn_save");

        assertEquals(string(R.string.save_successful_msg), dialogMessage());
        String xml = savedResult();
        assertTrue(xml, xml.contains("<resultLdw><modoInstalacion>LDW</modoInstalacion><tipoChasis>Retrofitting</tipoChasis>"
                + "<intermitenteIzquierdo>true</intermitenteIzquierdo><intermitenteDerecho>true</intermitenteDerecho>"
                + "<vibracionIzquierdo>true</vibracionIzquierdo><vibracionDerecho>true</vibracionDerecho><pulsador>true</pulsador>"
                + "<calibracion>true</calibracion><velocidad>true</velocidad><radar>false</radar></resultLdw>"));
        assertTrue(xml, xml.contains("all fine"));
    }

    @Test
    public void ldwFcwRefusesALowThresholdAndShowsTheRadarRow() throws Exception {
        // MM_modo_instalacion=1 switches the run to LDW+FCW with the integral chassis.
        device.reply("cat /opt/galsalia/magiceye/etc/magiceye.properties | grep MM_modo_instalacion", "MM_modo_instalacion=1");
        // Speed 20 makes the threshold button refuse with a toast and send no set command.
        device.reply(SPEED, "20");
        // Check list reads for this run: with 1, 0 and -5 both radar communication and calibration
        // must stay red.
        device.reply("/opt/galsalia/magiceye/bin/mc_read 4; /opt/galsalia/magiceye/bin/mc_read 13; /opt/galsalia/magiceye/bin/mc_read 28", "1\n0\n-5");
        launchAndTap("btn_conectar", "btn_test");
        fill(R.id.num_bus_value, "12");
        // Four next taps pass the form and the lights, vibration and button screens, reaching the
        // speed screen.
        tap("btn_next", "btn_next", "btn_next", "btn_next");

        assertEquals("20", text(R.id.lbl_speed_value));
        press("btn_speed_threshold");
        assertEquals("La velocidad debe ser mayor que 20 km/h", ShadowToast.getTextOfLatestToast());
        assertFalse(device.commands().toString().contains("mm_diagnosys.sh 11"));
        press("btn_next");
        phone.runAsAndroid();

        assertEquals("LDW+FCW", text(R.id.lbl_installation_mode));
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.layout_radar_communication).getVisibility());
        assertFalse("-5: no radar communication", green(R.id.status_radar));
        assertFalse(green(R.id.status_calibration));
        tap("btn_save");
        assertTrue(savedResult().contains("<modoInstalacion>LDW+FCW</modoInstalacion><tipoChasis>Integral</tipoChasis>"));
    }

    @Test
    public void testInfoNeedsANumberOperatorAndCustomerAndALostDeviceEndsTheTest() throws Exception {
        // Next on an empty form stays on TestInfoLDWActivity with an error on all five fields.
        launchAndTap("btn_conectar", "btn_test", "btn_next");
        assertTrue(phone.current() instanceof TestInfoLDWActivity);
        for (int id : new int[]{R.id.num_obra_value, R.id.plate_num_value, R.id.num_bus_value, R.id.name_installator_value, R.id.customer_value}) {
            assertNotNull(((EditText) phone.current().findViewById(id)).getError());
        }
        // A plate alone satisfies the vehicle number rule.
        fill(R.id.plate_num_value, "1234-ABC");
        tap("btn_next");
        assertTrue(phone.current() instanceof FlashingLightsActivity);

        // Stopping the device mid-test must bring the device_disconnected toast and then the main
        // screen.
        device.stop();
        assertTrue(await(() -> string(R.string.device_disconnected).equals(ShadowToast.getTextOfLatestToast())));
        phone.runAsAndroid();
        assertTrue(phone.current() instanceof MainActivity);
    }
}
