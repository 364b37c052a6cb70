/*
 * Tests the handling of stored documents, each test starting from one record, doc1, added for APP.
 * The event tests send delete, isDocumentPresent and setAppMetadata to the component, then check
 * the answer events and the store's state. The rest call DocumentStore directly for annotations,
 * preferences, updates and deleting everything. They include the null, false and exception results
 * for ids that are not stored.
 */
package com.cydara.mmi.docmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydara.mmi.docmanager.support.DocumentStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class StoredDocumentsTest extends ContainerTestBase {

    private DocumentStore store;

    @Before
    public void storeOneDocument() throws Exception {
        // Uses the same appContext as the component, so doc1 is visible to the events sent below.
        store = newStore();
        store.addDocument(new JSONObject().put("docId", "doc1").put("fileName", "a.pdf").put("application", APP));
    }

    @Test
    public void deleteRemovesAStoredIdAndFailsOtherwise() throws Exception {
        send("delete", "doc1", null);
        assertEquals("doc1", await("deleteSuccess").getTarget());
        assertNull(store.getDocumentDetails("doc1"));

        // The id is gone after the first delete, so the same request now fails; a blank id fails
        // as well, with the target echoed unchanged.
        send("delete", "doc1", null);
        assertEquals("doc1", await("deleteFailed").getTarget());
        send("delete", " ", null);
        // A skip of 2 passes deleteSuccess and the first deleteFailed.
        assertEquals(" ", await("deleteFailed", 2).getTarget());
    }

    @Test
    public void isDocumentPresentAnswersTrueOrFalse() throws Exception {
        // Both requests are sent before any wait, so the answers are expected in send order: index
        // 0 answers doc1 and index 1 answers nope.
        send("isDocumentPresent", "doc1", null);
        send("isDocumentPresent", "nope", null);
        assertEquals("true", await("isDocumentPresentResponse").getData());
        assertEquals("nope", await("isDocumentPresentResponse", 1).getTarget());
        // The answer's data is the string "true" or "false", not a Boolean.
        assertEquals("false", await("isDocumentPresentResponse", 1).getData());
    }

    @Test
    public void setAppMetadataUpdatesAStoredRecordOnly() throws Exception {
        send("setAppMetadata", "doc1", "{\"owner\":\"me\"}");
        assertEquals("doc1", await("setAppMetaDataSuccess").getTarget());
        // The record's appMetadata is expected to read back as exactly the text sent.
        assertEquals("{\"owner\":\"me\"}", store.getDocumentDetails("doc1").getString("appMetadata"));

        send("setAppMetadata", "nope", "x");
        // The failure data names the unknown id after a fixed prefix.
        assertEquals("Invalid document id : nope", await("setAppMetaDataFailure").getData());
    }

    @Test
    public void annotationsAreSavedReplacedAndRemoved() throws Exception {
        // Saving also writes the annotation id into the document's record.
        assertTrue(store.saveAnnotations("doc1", "ann1", new JSONArray("[{\"page\":1}]")));
        assertEquals("ann1", store.getDocumentDetails("doc1").getString("annotationId"));
        assertEquals(1, store.getDocumentAnnotations("doc1").getJSONObject(0).getInt("page"));

        // Saving again under the same id replaces the array: ann1 now holds two entries, not
        // three.
        store.saveAnnotations("doc1", "ann1", new JSONArray("[{\"page\":2},{\"page\":3}]"));
        assertEquals(2, store.getAnnotationsById("ann1").length());
        assertEquals(3, store.getDocumentAnnotations("doc1").getJSONObject(1).getInt("page"));

        // Removes the annotation rows and leaves an empty-string annotationId on the record, so
        // both lookups below give null.
        assertTrue(store.deleteDocumentAnnotation("doc1"));
        assertNull(store.getAnnotationsById("ann1"));
        assertNull(store.getDocumentAnnotations("doc1"));
        assertEquals("", store.getDocumentDetails("doc1").getString("annotationId"));
    }

    @Test
    public void annotationErrorPaths() throws Exception {
        try {
            // A null document id throws rather than returning false.
            store.saveAnnotations(null, "ann1", new JSONArray());
            fail("a null document id is refused");
        } catch (Exception expected) {
        }
        try {
            // An id with no stored record throws with a message naming the document table, so
            // nothing is linked.
            store.saveAnnotations("nope", "ann2", new JSONArray("[1]"));
            fail("a document that is not stored can't be linked");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("document table"));
        }
        assertNull(store.getDocumentAnnotations("nope"));
        assertNull(store.getAnnotationsById("unknown"));
    }

    @Test
    public void preferencesRecordsUpdatesAndDeleteAll() throws Exception {
        // A stored document with no saved preferences gives an empty object, not null.
        assertEquals(0, store.getDocumentPreferences("doc1").length());
        assertTrue(store.saveDocumentPreferences("doc1", new JSONObject().put("zoom", 2)));
        assertEquals(2, store.getDocumentPreferences("doc1").getInt("zoom"));
        // Saving preferences for an unknown id returns false rather than throwing.
        assertFalse(store.saveDocumentPreferences("nope", new JSONObject()));

        // Updates the record with the matching docId; an id with no record returns false.
        assertTrue(store.updateDocument(new JSONObject().put("docId", "doc1").put("application", APP).put("fileName", "b.pdf")));
        assertEquals("b.pdf", store.getDocumentDetails("doc1").getString("fileName"));
        assertFalse(store.updateDocument(new JSONObject().put("docId", "nope").put("application", APP)));

        store.addDocument(new JSONObject().put("docId", "doc2").put("application", APP));
        // Returns true while records exist and false once the table is already empty.
        assertTrue(store.deleteAllDocuments());
        assertEquals(0, store.getAllDocuments().length());
        assertFalse(store.deleteAllDocuments());
    }
}
