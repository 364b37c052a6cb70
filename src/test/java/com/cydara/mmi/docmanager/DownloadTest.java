/*
 * Tests the component's download events against a local HTTP server started for each test on a
 * free port. The server records every exchange and always serves the same PDF bytes. It holds
 * /slow until the release latch opens, answers /missing with 404, and adds a Content-Disposition
 * file name on /attached. The tests cover saving and listing a downloaded record, reusing a stored
 * copy unless the download is forced, a failing status and a local file path. They also cancel
 * queued downloads one at a time or all at once while /slow keeps the first download busy.
 */
package com.cydara.mmi.docmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydara.cueme.im.IMEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DownloadTest extends ContainerTestBase {

    /**
     * Fixed bytes, compared byte for byte with the file the component saves.
     */
    private static final byte[] BODY = "%PDF-1.4 served bytes".getBytes(StandardCharsets.US_ASCII);

    private HttpServer server;
    private String base;
    /**
     * Server threads add exchanges while the test thread reads them, hence a copy-on-write list.
     */
    private final List<HttpExchange> requests = new CopyOnWriteArrayList<>();
    /**
     * Opened once, by a test or by stopServer, so that any /slow request can return.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange);
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.equals("/slow")) {
                    // Blocks at most 10 s, so a latch that is never opened cannot hang a server
                    // thread for good.
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the response is still sent.
                Thread.currentThread().interrupt();
            }
            if (path.equals("/attached")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"named.pdf\"");
            }
            exchange.getResponseHeaders().add("Content-Type", "application/pdf");
            // The 404 answer still carries the PDF body; the test expects the status alone to make
            // the download fail.
            int status = path.equals("/missing") ? 404 : 200;
            // The length sent in the header matches the body written, so the response is fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(status, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the latch before stop releases any handler still waiting in /slow.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadSavesTheFileStoresItsRecordAndAnswers() throws Exception {
        // The query string is expected to be dropped from the file name: this URL should give
        // report.pdf.
        String url = base + "/docs/report.pdf?v=1";
        // The docId in appMetadata becomes the record's id. The httpheaders entries are expected
        // as request headers, which the asserts below read from the first recorded exchange.
        send("download", url, "{\"appMetadata\": {\"docId\": \"r1\", \"httpheaders\": [{\"X-A\": \"1\", \"X-B\": \"2\"}]}}");
        IMEvent complete = await("downloadComplete");
        assertEquals(url, complete.getTarget());
        JSONObject record = (JSONObject) complete.getData();
        assertEquals("r1", record.getString("docId"));
        assertEquals("report.pdf", record.getString("fileName"));
        assertEquals("application/pdf", record.getString("mimeType"));
        assertEquals(APP, record.getString("application"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(record.getString("originalFileLocation")).toPath()));
        assertEquals("1", requests.get(0).getRequestHeaders().getFirst("X-A"));
        assertEquals("2", requests.get(0).getRequestHeaders().getFirst("X-B"));

        send("getDocumentList", null, null);
        JSONArray list = (JSONArray) await("documentList").getData();
        assertEquals(1, list.length());
        // The stored record must equal the one announced in downloadComplete, field for field.
        assertEquals(record.toString(), list.getJSONObject(0).toString());
    }

    @Test
    public void aStoredCopyIsReusedUnlessTheDownloadIsForced() throws Exception {
        String url = base + "/attached";
        send("download", url, null);
        JSONObject record = (JSONObject) await("downloadComplete").getData();
        assertEquals("named.pdf", record.getString("fileName"));
        // Without a docId in appMetadata, the record's id is the URL itself.
        assertEquals(url, record.getString("docId"));

        send("download", url, null);
        // A second download of the same URL answers with the same record, and the request count
        // stays at 1, so nothing is fetched again.
        assertEquals(record.toString(), await("downloadComplete", 1).getData().toString());
        assertEquals(1, requests.size());

        // forcedownload fetches again, yet the store still holds one record, so the record is
        // replaced rather than duplicated.
        send("download", url, "{\"appMetadata\": {\"forcedownload\": true}}");
        await("downloadComplete", 2);
        assertEquals(2, requests.size());
        assertEquals(1, newStore().getAllDocuments().length());
    }

    @Test
    public void failedAndFileDownloads() throws Exception {
        send("download", base + "/missing", null);
        assertEquals("Failed to download document, http response code = 404", await("downloadFailed").getData());

        // A plain local path with no scheme, which the component is expected to copy rather than
        // fetch.
        File local = new File(mainActivity.getCacheDir(), "local.html");
        Files.write(local.toPath(), BODY);
        send("download", local.getPath(), null);
        JSONObject record = (JSONObject) await("downloadComplete").getData();
        assertEquals("local.html", record.getString("fileName"));
        // No server answers here, so text/html can only come from the .html extension.
        assertEquals("text/html", record.getString("mimeType"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(record.getString("originalFileLocation")).toPath()));
    }

    @Test
    public void aQueuedDownloadIsCancelled() throws Exception {
        // /slow keeps the first download busy, so /queued.pdf is expected to wait behind it and be
        // cancelled before it is ever fetched.
        send("download", base + "/slow", null);
        send("download", base + "/queued.pdf", null);
        send("cancelDownload", base + "/queued.pdf", null);
        assertEquals(base + "/queued.pdf", await("cancelSuccess").getTarget());
        // Lets /slow finish only after the cancel has been confirmed.
        release.countDown();

        IMEvent failed = await("downloadFailed");
        assertEquals(base + "/queued.pdf", failed.getTarget());
        assertEquals("Download was cancelled.", failed.getData());
        assertEquals(base + "/slow", await("downloadComplete").getTarget());
        // The cancelled URL must never reach the server.
        assertTrue(requests.stream().noneMatch(r -> r.getRequestURI().getPath().equals("/queued.pdf")));
    }

    @Test
    public void cancellingAllFailsEveryQueuedDownload() throws Exception {
        send("download", base + "/slow", null);
        // Waits until /slow is actually being served, so the next two downloads are queued behind
        // it when the cancel arrives.
        while (requests.isEmpty()) {
            Thread.sleep(10);
        }
        send("download", base + "/a.pdf", null);
        send("download", base + "/b.pdf", null);
        // An empty target cancels every queued download instead of one URL.
        send("cancelDownload", "", null);
        await("cancelSuccess");
        release.countDown();

        IMEvent first = await("downloadFailed");
        // Starts just past the first failure, so the same event is not found twice.
        IMEvent second = await("downloadFailed", im.getEvents().indexOf(first) + 1);
        assertEquals(base + "/a.pdf", first.getTarget());
        assertEquals(base + "/b.pdf", second.getTarget());
        assertEquals("All downloads were cancelled.", second.getData());
        await("downloadComplete");
        // Only /slow was fetched; both queued downloads failed without a request.
        assertEquals(1, requests.size());
    }
}
