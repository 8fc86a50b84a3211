/*
 * Runs UploadBinService against a local HttpServer that serves two JourneyService operations: the
 * rendering-map upload accepts, and the journey-file upload answers 500 with a fault. Each handler
 * stores the request body under its operation name in uploads, so the test can compare what was
 * sent with the files written to external storage. The service reports progress through broadcasts
 * carrying a MESSAGE extra. The test polls Robolectric's list of sent broadcasts until START_TIMER
 * appears, then checks the message order, the uploaded bytes and that the files remain.
 */
package com.selledor.ecodrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The upload picks, among the files that the car box leaves in iFiat/ecoDrive/Data, the
 * rendering map (eddrm.*) and the journey files (edd*.bin) of the vehicle's NIP, and sends them
 * to a local stand-in of the journey service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadBinServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the server's handler threads and read by the test thread, hence a concurrent map;
     * keyed by operation, so a second call to the same operation overwrites the first body.
     */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        ApplicationContextProvider.setContext(app);
        // Port 0 lets the OS pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("uploadDataRenderingMap", 200, "{\"UploadDataRenderingMapResult\":\"M1\"}");
        // the journey file is refused, which ends the run before the status polling
        answer("uploadBinFile", 500, "{\"Fault\":\"BadRequestFault\"}");
        server.start();
        // The handlers are registered under /JourneyService.svc/json/, so requests reach them only
        // when the service appends that path to this base.
        NetworkService.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(String operation, int status, String body) {
        server.createContext("/JourneyService.svc/json/" + operation, exchange -> {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The body is read in full before answering, so the recorded bytes are the whole
            // upload.
            exchange.getRequestBody().transferTo(data);
            uploads.put(operation, data.toByteArray());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not the string length.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
    }

    /**
     * Writes the text as UTF-8 so the raw bytes can be compared with what the server received.
     */
    private static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadsTheRenderingMapAndTheJourneyFileOfTheVehiclesNip() throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "iFiat/ecoDrive/Data");
        // mkdirs returns false when the folder already exists, so this also checks that no data
        // folder is left over from before.
        assertTrue(data.mkdirs());
        // There is one rendering map and one journey file per NIP, plus a text file that contains
        // NIP42 but does not match the edd naming. Only eddrm.NIP42.bin and edd0001.bin are
        // expected on the server.
        File drm = write(data, "eddrm.NIP42.bin", "NIP42 rendering map");
        write(data, "eddrm.NIP77.bin", "NIP77 rendering map");
        File journey = write(data, "edd0001.bin", "NIP42 journey");
        write(data, "edd0002.bin", "NIP77 journey");
        write(data, "notes.txt", "NIP42");

        Intent intent = new Intent(app, UploadBinService.class)
                .putExtra("ecodrive.extra.vehicle", "V1")
                .putExtra("ecodrive.extra.auth.token", "T")
                .putExtra("ecodrive.extra.nip_vehicle", "NIP42");
        // onHandleIntent is called directly on the created service instead of going through
        // startService; the polling below waits for broadcasts that may still be arriving.
        Robolectric.buildService(UploadBinService.class, intent).create().get().onHandleIntent(intent);

        List<String> messages = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s, rebuilding messages on each pass from a copy of all
        // broadcasts sent so far.
        while (!messages.contains("START_TIMER") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            messages.clear();
            for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                messages.add(sent.getStringExtra("MESSAGE"));
            }
        }

        // The first message is the found-files text with %N replaced by the count (1 here), and
        // the second is the failure text that follows the 500 reply.
        assertEquals(app.getString(R.string.ecodrive_files_found).replace("%N", "1"), messages.get(0));
        assertEquals(app.getString(R.string.ecodrive_upload_failed), messages.get(1));
        assertArrayEquals(Files.readAllBytes(drm.toPath()), uploads.get("uploadDataRenderingMap"));
        assertArrayEquals(Files.readAllBytes(journey.toPath()), uploads.get("uploadBinFile"));
        assertTrue("a refused file stays for the next run", journey.exists() && drm.exists());
    }
}
