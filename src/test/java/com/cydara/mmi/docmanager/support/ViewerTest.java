/*
 * Tests DocumentManagerViewActivity as started by the component. open sends an event, builds the
 * activity from the started intent and finds its WebView. The helpers read the shadow's last
 * loaded URL, its WebViewClient and the JavaScript object registered as mmi. The tests play the
 * page's part by calling that object's methods and the client's callbacks, then check the URLs
 * loaded back and the events raised. They cover the PDF viewer, a plain web page, showing a stored
 * id and three ways of closing.
 */
package com.cydara.mmi.docmanager.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cydara.mmi.docmanager.ContainerTestBase;
import com.cydara.mmi.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewerTest extends ContainerTestBase {

    /**
     * The address the viewer loads for PDFs; its content is expected from the client's
     * shouldInterceptRequest.
     */
    private static final String VIEWER = "file://cueme_resources/pdfviewer/viewer.html";

    private ActivityController<DocumentManagerViewActivity> viewer;
    private WebView webView;

    /** Sends the event, then launches the activity that the component starts, as Android would. */
    private void open(String event, String target) throws Exception {
        send(event, target, null);
        // The component only records the start; the test launches the activity itself from the
        // intent.
        viewer = Robolectric.buildActivity(DocumentManagerViewActivity.class, awaitStartedActivity()).setup();
        webView = find(decor(), WebView.class);
    }

    private View decor() {
        return viewer.get().getWindow().getDecorView();
    }

    private String lastLoaded() {
        // Runs posted loadUrl calls first, so the URL read is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private DocumentWebView.MMIJavaScriptInterface page() {
        return (DocumentWebView.MMIJavaScriptInterface) shadowOf(webView).getJavascriptInterface("mmi");
    }

    private void awaitFinishingThenDestroy() throws Exception {
        // Waits up to about 5 s for the activity to start finishing.
        for (int i = 0; i < 500 && !viewer.get().isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue("viewer finishing", viewer.get().isFinishing());
        // Takes the finished activity through the rest of its lifecycle, as Android would;
        // didClose is awaited only after this.
        viewer.pause().stop().destroy();
    }

    @Test
    public void loadUrlOfAPdfOpensThePdfViewer() throws Exception {
        open("loadUrl", "/sdcard/doc.pdf");
        // Before any content shows, the layout holds a Loading... text and an X button.
        assertEquals("Loading...", find(decor(), TextView.class).getText().toString());
        assertEquals("X", find(decor(), Button.class).getText().toString());
        assertEquals(VIEWER, lastLoaded());
        // Universal access from file URLs is on for the PDF viewer and off for a plain page, as
        // the web page test checks.
        assertTrue(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof DocumentWebView.MMIWebChromeClient);

        // pdf.js extraction runs in the background at init
        String html = "";
        WebResourceResponse served = null;
        // Retries up to 200 times at 50 ms, about 10 s, until the served viewer HTML is complete,
        // because its files are prepared in the background; a query string on the URL is still
        // served.
        for (int i = 0; i < 200 && !html.contains("</html>"); i++) {
            Thread.sleep(50);
            served = client().shouldInterceptRequest(webView, VIEWER + "?v=1");
            html = served == null ? "" : FileUtils.readFileStringData(served.getData(), null);
        }
        assertEquals("text/html", served.getMimeType());
        assertTrue(html.contains("function loadCuemeDocument(url)"));
        assertTrue(html.contains("\"documentViewerInitialized\""));

        // The page announcing it is ready; the component answers by loading the document into the
        // viewer.
        page().eventOccured("documentViewer", "documentViewerInitialized", "", "");
        // For a local file the path fills the first three arguments and pdf the last two.
        assertEquals("javascript:loadCuemeDocument(\"/sdcard/doc.pdf\",\"/sdcard/doc.pdf\",\"/sdcard/doc.pdf\",\"pdf\",\"pdf\")", lastLoaded());

        client().onPageFinished(webView, VIEWER);
        // After the page finishes, a script that calls mmi.scriptLoadComplete is loaded; calling
        // it here plays the page's part, and showSuccess follows.
        assertTrue(lastLoaded().contains("mmi.scriptLoadComplete();"));
        page().scriptLoadComplete();
        await("showSuccess");
        assertEquals("javascript:call_cueme_ready()", lastLoaded());
    }

    @Test
    public void aWebPageRunsScriptsAndRaisesItsCommands() throws Exception {
        open("loadUrl", "/sdcard/page.html");
        // A local .html path is loaded directly as a file URL, with no viewer page.
        assertEquals("file:///sdcard/page.html", lastLoaded());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        client().onPageFinished(webView, "file:///sdcard/page.html");

        send("execute", "getTitle()", null);
        for (int i = 0; i < 500 && !lastLoaded().startsWith("javascript:cueme_executeScript"); i++) {
            Thread.sleep(10);
        }
        // The script is split into a function name and null arguments, and the original text is
        // URL-encoded: getTitle() becomes getTitle%28%29.
        assertTrue(lastLoaded().startsWith("javascript:cueme_executeScript(\"getTitle\",null,\"getTitle%28%29\");__cueme_dummy("));
        // The page's answer comes back as an executeResponse event carrying the result.
        page().onExecuteScriptResponse("getTitle()", "Page");
        assertEquals("Page", await("executeResponse").getData());

        assertTrue(client().shouldOverrideUrlLoading(webView, "https://cuemedocmanager/print;a%20b"));
        assertEquals("print", await("uievent").getTarget());
        assertEquals("a b", await("uievent").getData());
        client().shouldOverrideUrlLoading(webView, "https://cuemedocmanager/setuserrating;5");
        assertEquals("5", await("setUserRating").getData());
        client().shouldOverrideUrlLoading(webView, "https://cuemedocmanager/relatedresourceclicked;r%3D1");
        // relatedResourceClicked is targeted at the open document's path, and its data is decoded:
        // r%3D1 becomes r=1.
        assertEquals("/sdcard/page.html", await("relatedResourceClicked").getTarget());
        assertEquals("r=1", await("relatedResourceClicked").getData());
    }

    @Test
    public void showOpensAStoredDocumentOrFails() throws Exception {
        // show opens the stored record's originalFileLocation, not the id.
        newStore().addDocument(new JSONObject().put("docId", "doc1").put("application", APP).put("originalFileLocation", "/sdcard/stored.pdf"));
        open("show", "doc1");
        assertEquals(VIEWER, lastLoaded());
        page().eventOccured("documentViewer", "documentViewerInitialized", "", "");
        assertTrue(lastLoaded().startsWith("javascript:loadCuemeDocument(\"/sdcard/stored.pdf\""));

        send("show", "nope", null);
        assertEquals("Document not found for id=nope", await("showFailed").getData());
        send("show", "", null);
        // An empty id fails with a different message than an unknown one.
        assertEquals("Invalid document id :", await("showFailed", 1).getData());
    }

    @Test
    public void closeByEventButtonAndPageCommandRaisesDidClose() throws Exception {
        open("loadUrl", "/sdcard/a.html");
        send("close", null, null);
        awaitFinishingThenDestroy();
        assertEquals("/sdcard/a.html", await("didClose").getTarget());

        open("loadUrl", "/sdcard/b.html");
        find(decor(), Button.class).performClick();
        awaitFinishingThenDestroy();
        assertEquals("/sdcard/b.html", await("didClose", 1).getTarget());

        open("loadUrl", "/sdcard/c.pdf");
        // A close command sent by the page, with empty data after the semicolon.
        client().shouldOverrideUrlLoading(webView, "https://cuemedocmanager/close;");
        awaitFinishingThenDestroy();
        assertEquals("/sdcard/c.pdf", await("didClose", 2).getTarget());
    }
}
