/*
 * Checks the saved results screens: viewing one file through a chooser, and uploading every file
 * to a local updates server over a chosen Wi-Fi network. Before each test, two result files are
 * written into the app's files/results folder. After each test, the server is stopped if the test
 * started one. Tests reach these screens from the launch screen by tapping the send button and
 * then view or send. The upload tests then pick a network row and type its password into the
 * dialog.
 */
package com.galsalia.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.UpdatesServerStandIn;

/** The saved results: viewed in another app, sent to the stand-in updates server over the phone's Wi-Fi. */
public class ResultsTest extends PhoneTestCase {

    /**
     * The folder the app lists results from; it is built from the base class's app context, which
     * is set before this field.
     */
    private final File results = new File(app.getFilesDir(), "results");
    /**
     * Null unless a test calls serve, which is why stopServer checks it.
     */
    private UpdatesServerStandIn server;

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
        // Exactly the two saved files are listed, by name.
        assertEquals("[dcb_1.xml, ldw_2.xml]", items().toString());

        assertTrue(phone.tap("row:ldw_2.xml"));
        // Unlike peek, get removes the intent from the queue.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/xml", view.getType());
        // The file is shared through a content URI, the provider authority followed by the file's
        // absolute path, rather than a file URI.
        assertEquals("content://com.galsalia.ddt.fileprovider" + new File(results, "ldw_2.xml").getAbsolutePath(),
                view.getData().toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sendResultsUploadsEveryFile() throws Exception {
        // The server writes what it receives into this folder, which the TemporaryFolder rule
        // deletes after the test.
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

    @Test
    public void wifiListRules() throws Exception {
        serve(tmp.newFolder("received").toPath());
        phone = Phone.launch();
        tap("btn_send_xml", "btn_send_results");
        checkWifiList();
    }

    private void serve(Path received) throws Exception {
        // The server serves from stubs/updates-server, relative to the working directory, and
        // saves uploads into received.
        server = new UpdatesServerStandIn(Paths.get("stubs/updates-server"), received);
        server.start();
    }
}
