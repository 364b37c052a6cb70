/*
 * Checks that getDocumentList is answered by a documentList event whose data is a JSONArray of the
 * records stored for this application. The array is empty at first, then holds the two records
 * added for APP in insertion order, and leaves out the record stored under another application
 * name.
 */
package com.cydara.mmi.docmanager;

import static org.junit.Assert.assertEquals;

import com.cydara.mmi.docmanager.support.DocumentStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DocumentListTest extends ContainerTestBase {

    @Test
    public void getDocumentListAnswersTheStoredRecords() throws Exception {
        send("getDocumentList", null, null);
        assertEquals(0, ((JSONArray) await("documentList").getData()).length());

        DocumentStore store = newStore();
        store.addDocument(new JSONObject().put("docId", "a").put("fileName", "a.pdf").put("application", APP));
        store.addDocument(new JSONObject().put("docId", "b").put("fileName", "b.html").put("application", APP));
        // Stored under another application, so the second answer must still hold only two records.
        new DocumentStore("otherApp", appContext, appContext.getLogger("test")).addDocument(new JSONObject().put("docId", "c").put("application", "otherApp"));

        send("getDocumentList", null, null);
        // A skip of 1 passes over the first, empty answer.
        JSONArray list = (JSONArray) await("documentList", 1).getData();
        assertEquals(2, list.length());
        assertEquals("a", list.getJSONObject(0).getString("docId"));
        assertEquals("b.html", list.getJSONObject(1).getString("fileName"));
        assertEquals(APP, list.getJSONObject(1).getString("application"));
    }
}
