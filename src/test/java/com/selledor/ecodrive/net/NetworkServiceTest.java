/*
 * Drives NetworkService against a local HttpServer whose contexts each answer one fixed status and
 * body and record the request body and query by path. The send helper attaches a listener that
 * puts whichever callback fires into a queue and waits up to ten seconds. That lets each test
 * check which of four outcomes a request produced: a parsed result, a Fault, an HTTP status code
 * or a Throwable. The tests cover JSON request bodies with .NET-style dates, fault and error
 * replies, an empty 200 reply, an unreachable server and a raw byte upload with its parameters in
 * the query.
 */
package com.selledor.ecodrive.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.JourneyType;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceRequest;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceResponse;
import com.selledor.ecodrive.model.service.journey.UploadBinFileRequest;
import com.selledor.ecodrive.model.service.journey.UploadBinFileResponse;
import com.selledor.ecodrive.model.service.user.RemoveDriver;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NetworkService against a local server standing in for the eco:Drive web services: each path
 * answers with a fixed status and body and records what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkServiceTest {

    private HttpServer server;
    /**
     * Filled on server threads and read on the test thread; keyed by request path, so a repeated
     * request to the same path overwrites the earlier entry.
     */
    private final Map<String, byte[]> received = new ConcurrentHashMap<>();
    /**
     * Only requests that carried a query string get an entry here.
     */
    private final Map<String, String> queries = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        ApplicationContextProvider.setContext(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port; the base URL ends in /ws/, the prefix every answered path
        // starts with.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        NetworkService.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ws/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(String path, final int status, final String body) {
        server.createContext(path, exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            received.put(exchange.getRequestURI().getPath(), data.toByteArray());
            if (exchange.getRequestURI().getQuery() != null) {
                queries.put(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is declared as length -1, which HttpServer treats as no response body;
            // 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
    }

    /** Sends the request and returns what reached its listener: the result, a Fault, an Integer or a Throwable. */
    private static <T> Object send(ServiceRequest<T> request) throws InterruptedException {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        request.setListener(new NetworkServiceListener<T>() {
            public void requestPerformed(T result) {
                // A null result is stored as "no body" because the queue cannot hold null; this is
                // how the empty 200 reply is recognised.
                outcome.add(result == null ? "no body" : result);
            }

            public void requestFault(Fault fault) {
                outcome.add(fault);
            }

            public void requestFailed(Throwable error) {
                outcome.add(error);
            }

            public void requestFailed(int statusCode) {
                outcome.add(statusCode);
            }
        });
        NetworkService.getInstance().executeRequest(request);
        // poll returns null after ten seconds without a callback, which the assertion turns into a
        // "no answer" failure.
        Object result = outcome.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result;
    }

    @Test
    public void journeysRequestSendsJsonAndParsesDotNetDatesAndEnums() throws Exception {
        // The reply includes an Unknown property and still parses; JourneyType 2 is expected to
        // come back as ExtraUrban.
        answer("/ws/JourneyService.svc/json/getJourneyModifiedSince", 200,
                "{\"GetJourneyModifiedSinceResult\":[{\"JourneyId\":\"J1\",\"EcoIndex\":71,\"JourneyType\":2,"
                        + "\"StartTime\":\"/Date(1500000000000+0200)/\",\"Unknown\":1}]}");
        GetJourneysModifiedSinceRequest request = new GetJourneysModifiedSinceRequest();
        request.setAuthToken("T");
        request.setVehicleId("V7");
        // One day after the epoch in GMT, so the body must carry /Date(86400000)/ with no offset.
        Calendar since = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        since.setTimeInMillis(86400000L);
        request.setModifiedDateUTC(since);

        Journey journey = ((GetJourneysModifiedSinceResponse) send(request)).getJourneys()[0];

        assertEquals("J1", journey.getJourneyId());
        assertEquals(71, journey.getEcoIndex());
        assertEquals(JourneyType.ExtraUrban, journey.getJourneyType());
        assertEquals(1500000000000L, journey.getStartTime().getTimeInMillis());
        JsonNode body = new ObjectMapper().readTree(received.get("/ws/JourneyService.svc/json/getJourneyModifiedSince"));
        // Exactly three fields, so nothing besides the token, vehicle and date is serialised.
        assertEquals(3, body.size());
        assertEquals("T", body.get("authToken").asText());
        assertEquals("V7", body.get("vehicleId").asText());
        assertEquals("/Date(86400000)/", body.get("modifiedDateUTC").asText());
    }

    @Test
    public void faultHttpErrorAndVoidReply() throws Exception {
        // A 500 whose body names a Fault reaches requestFault with the fault name and additional
        // info.
        answer("/ws/UserService.svc/json/removeDriver", 500,
                "{\"Fault\":\"UserNotOnEcoDriveFault\",\"AdditionalInfo\":\"none\"}");
        Fault fault = (Fault) send(new RemoveDriver());
        assertEquals("UserNotOnEcoDriveFault", fault.getFault());
        assertEquals("none", fault.getAdditionalInfo());

        // The context is removed before being registered again, because HttpServer refuses a
        // second context on the same path.
        server.removeContext("/ws/UserService.svc/json/removeDriver");
        // A 503 with a body that is not a fault reaches requestFailed(int) with the status.
        answer("/ws/UserService.svc/json/removeDriver", 503, "Service Unavailable");
        assertEquals(503, send(new RemoveDriver()));

        server.removeContext("/ws/UserService.svc/json/removeDriver");
        // A 200 with no body calls requestPerformed with null.
        answer("/ws/UserService.svc/json/removeDriver", 200, "");
        assertEquals("no body", send(new RemoveDriver()));
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // With the server stopped, the connection fails and requestFailed(Throwable) is called.
        server.stop(0);
        assertTrue(send(new RemoveDriver()) instanceof Throwable);
    }

    @Test
    public void uploadSendsTheFileBytesWithTheParametersInTheQuery() throws Exception {
        answer("/ws/JourneyService.svc/json/uploadBinFile", 200, "{\"UploadBinFileResult\":\"U1\"}");
        // Includes a zero byte and 0xff, so the check shows the body is sent as raw bytes, not
        // text.
        byte[] file = { 0x45, 0x44, 0x44, 0x00, (byte) 0xff, 0x10 };
        UploadBinFileRequest request = new UploadBinFileRequest();
        request.setAuthToken("T");
        request.setServerDataRenderingMapId("M");
        request.setVehicleId("V");
        request.setStream(new ByteArrayInputStream(file));

        assertEquals("U1", ((UploadBinFileResponse) send(request)).getUploadId());
        assertArrayEquals(file, received.get("/ws/JourneyService.svc/json/uploadBinFile"));
        // The remaining parameters travel in the query, in this order, leaving the body for the
        // file.
        assertEquals("authToken=T&serverDataRenderingMapId=M&vehicleId=V",
                queries.get("/ws/JourneyService.svc/json/uploadBinFile"));
    }
}
