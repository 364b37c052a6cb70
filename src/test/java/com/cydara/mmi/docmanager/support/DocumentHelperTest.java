/*
 * Checks the order in which DocumentHelper.isPdfFile decides, after populateExension fills the
 * extension table. A known MIME type decides on its own; an unknown or null type falls to the
 * second name; the first name counts only when the second name is empty.
 */
package com.cydara.mmi.docmanager.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydara.mmi.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentHelperTest {

    @Test
    public void isPdfFileDecidesByMimeTypeThenRemoteThenLocalName() {
        Logger logger = new Logger("test");
        // Fills the table that the lookups below read, so it runs first.
        DocumentHelper.populateExension(logger);

        // The MIME lookup ignores case, mapping Application/PDF to pdf.
        assertEquals("pdf", DocumentHelper.getExtForMimeType("Application/PDF", logger));
        assertTrue(DocumentHelper.isPdfFile("application/pdf", "a.doc", "b.doc", logger));
        assertFalse(DocumentHelper.isPdfFile("application/msword", "a.pdf", "b.pdf", logger));
        assertTrue(DocumentHelper.isPdfFile("application/x-unknown", "a.doc", "b.pdf", logger));
        assertFalse(DocumentHelper.isPdfFile(null, "a.pdf", "b.doc", logger));
        assertTrue(DocumentHelper.isPdfFile(null, "a.pdf", "", logger));
    }
}
