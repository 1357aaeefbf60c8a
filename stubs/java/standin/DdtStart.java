// The start: a stand-in for a phone running DDT. It runs the app under Robolectric against the stand-in device
// and the stand-in updates server, taps the views named in -Dddt.taps one after another, does what Android
// would do after each tap (main looper, background tasks, started activities and services) and prints each
// screen. Surefire runs it only by name:
//   mvn -o -q -B test -Dtest=DdtStart -Dsurefire.failIfNoSpecifiedTests=false -Dddt.device=dcb -Dddt.taps=btn_conectar
// ddt.device: dcb (default), ldw or totem. ddt.taps: view id names, ok/cancel for the open dialog's buttons,
// back for the phone's Back key, row:<text> for the list row (of the open dialog, else of the screen) showing
// that text, type:<idName>=<text> to type into a field. The phone's Wi-Fi finds BUS-WIFI and DEPOT and joins
// the one the app connects to, e.g. download DCB update 2.2.6.0:
//   -Dddt.taps=btn_download_updates_dcb,row:BUS-WIFI,type:password=secret,remember_password_checkbox,ok,row:2.2.6.0
package standin;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DdtStart {

    @Test
    public void start() throws Exception {
        DeviceStandIn.Type type = DeviceStandIn.Type.valueOf(System.getProperty("ddt.device", "dcb").trim().toUpperCase());
        UpdatesServerStandIn updates = new UpdatesServerStandIn(Paths.get("stubs/updates-server"), Paths.get("target/server-results"));
        DeviceStandIn device = new DeviceStandIn(type, Paths.get("target/device-" + type.name().toLowerCase()));
        updates.start();
        try {
            DeviceStandIn.pointAppAt(type, device.start());
            Phone phone = Phone.launch();
            phone.print("start (device " + type + ")");
            for (String tap : System.getProperty("ddt.taps", "").split(",")) {
                tap = tap.trim();
                if (tap.isEmpty()) {
                    continue;
                }
                if (!phone.tap(tap)) {
                    System.out.println("** no view or dialog button named " + tap);
                }
                // Android runs the looper all along; here posted work and started activities or
                // services wait until this call.
                phone.runAsAndroid();
                phone.print("after " + tap);
            }
        } finally {
            device.stop();
            updates.stop();
        }
    }
}
