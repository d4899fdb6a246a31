/*
 * Checks the gzip helpers: object round trips, plain text round trips including Chinese
 * characters, and the output printed by the demo main.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GzipUtilsTest {
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"GBK\"?><soap:Envelope>"
            + "<soap:Body><para aac003=\"张三\"/></soap:Body></soap:Envelope>";

    @Test
    public void compressedObjectRoundTripsAndOnlyAStringIsRead() throws Exception {
        assertEquals(ENVELOPE, GzipUtils.readCompressObject(GzipUtils.writeCompressObject(ENVELOPE)));
        // A compressed Integer reads back as null, so readCompressObject returns values only for
        // String payloads.
        assertNull(GzipUtils.readCompressObject(GzipUtils.writeCompressObject(Integer.valueOf(7))));
    }

    @Test
    public void compressedTextRoundTrips() throws Exception {
        String ascii = "<para result=\"0\"/>";
        assertEquals(ascii, GzipUtils.uncompress(GzipUtils.compress(ascii)));
        assertEquals("<para aac003=\"张三\"/>", GzipUtils.uncompress(GzipUtils.compress("<para aac003=\"张三\"/>")));
    }

    @Test
    public void demoMainPrintsTheEnvelopeBack() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped for a UTF-8 buffer and restored in finally, so a failing main
        // cannot leave later tests printing into it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            GzipUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The label and a line break come right before the XML declaration.
        assertTrue(printed.toString("UTF-8").contains("requestxml=\n<?xml version=\"1.0\" encoding=\"GBK\"?>"));
    }
}
