package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.UpdatesServerStandIn;

/** The saved results: viewed in another app, sent to the stand-in updates server over the phone's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final File results = new File(app.getFilesDir(), "results");
    private UpdatesServerStandIn server;
    private Phone phone;

    @Before
    public void saveResults() throws Exception {
        results.mkdirs();
        Files.write(new File(results, "dcb_1.xml").toPath(), "<result>1</result>".getBytes());
        Files.write(new File(results, "ldw_2.xml").toPath(), "<result>2</result>".getBytes());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void viewResultsOpensThePickedFileWithAChooser() throws Exception {
        phone = Phone.launch();
        tap("btn_send_xml", "btn_view_results");
        assertEquals("[dcb_1.xml, ldw_2.xml]", items(phone.current().findViewById(android.R.id.list)));

        assertTrue(phone.tap("row:ldw_2.xml"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/xml", view.getType());
        assertEquals("content://com.galsalia.ddt.fileprovider" + new File(results, "ldw_2.xml").getAbsolutePath(),
                view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sendResultsUploadsEveryFile() throws Exception {
        Path received = tmp.newFolder("received").toPath();
        serve(received);
        phone = Phone.launch();
        tap("btn_send_xml", "btn_send_results", "row:DEPOT", "type:password=depot-secret", "ok");
        assertEquals("<result>1</result>", new String(Files.readAllBytes(received.resolve("dcb_1.xml"))));
        assertEquals("<result>2</result>", new String(Files.readAllBytes(received.resolve("ldw_2.xml"))));
        assertDialog(R.string.results_sent);
    }

    @Test
    public void aFailedUploadShowsTheError() throws Exception {
        serve(tmp.newFolder("received").toPath());
        phone = Phone.launch();
        phone.beforeService = server::stop; // the internet check has passed: the server goes before the uploads
        tap("btn_send_xml", "btn_send_results", "row:BUS-WIFI", "type:password=bus-secret", "ok");
        assertDialog(R.string.results_send_error);
    }

    private void serve(Path received) throws Exception {
        server = new UpdatesServerStandIn(Paths.get("stubs/updates-server"), received);
        server.start();
    }

    private void tap(String... names) throws Exception {
        for (String name : names) {
            if (!phone.tap(name)) {
                throw new AssertionError("nothing to tap named " + name + " on\n" + phone.screen());
            }
            phone.runAsAndroid();
        }
    }

    private void assertDialog(int message) {
        assertTrue(phone.screen(), Phone.openDialog() instanceof AlertDialog && phone.screen().contains(app.getString(message)));
    }

    private static String items(ListView list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
        }
        return sb.append(']').toString();
    }
}
