/*
 * Drives the module's middleware query calls against a local MiddlewareServer loaded from a CSV of
 * persons. It checks return codes, result-set navigation, the clearing of state between queries,
 * error text, and the failure code when the server is down. Each test gets a fresh server on a
 * free port and a fresh module configured to reach it. query builds each request with init,
 * putPara and process, in that order. The last test runs the command-line entry point, with system
 * properties pointing at the same server, and reads its standard output.
 */
package com.zaltedor.sst.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midano.mobile.ndjy.NdjyActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simiddleware.MiddlewareServer;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareCallsTest {
    private MiddlewareServer server;
    private int port;
    private TimodulesstdriverModule module;

    @Before
    public void startAppAndMiddleware() throws Exception {
        // Port 0 lets the server pick a free port. start returns the port it bound, and the module
        // is then configured with it.
        server = new MiddlewareServer(0, "stubs/java/simiddleware/persons.csv");
        port = server.start();
        Robolectric.buildActivity(NdjyActivity.class).setup();
        module = new TimodulesstdriverModule();
        module.initConfigRequest("127.0.0.1", port, "/sst/MainServlet");
        module.initConfigLocal("153501035428", "110000");
        module.setTimeout(1);
    }

    @After
    public void stopMiddleware() {
        server.stop();
    }

    /**
     * init comes first so no parameters or results from an earlier query remain. The rows and
     * cpage values are fixed for every query. The tests expect process to return 1 on success, 0
     * for an unsupported function and -2 when the server can't be reached.
     */
    private int query(String key, String value) {
        module.init();
        module.putPara(key, value);
        module.putPara("rows", "10");
        module.putPara("cpage", "1");
        return module.process("SI.01.01.01");
    }

    @Test
    public void personFoundByIdNumber() {
        assertEquals(1, query("aac002", "110101199001010000"));
        // toResultSetName selects the named result set and returns its row count. After that,
        // getColData reads the current row, and an unknown column gives an empty string.
        assertEquals(1, module.toResultSetName("retrieve"));
        assertEquals("张三", module.getColData("aac003"));
        assertEquals("1000000001", module.getColData("aac001"));
        // The row count also comes back as the count parameter, as a string.
        assertEquals("1", module.getParaByName("count"));
        assertEquals("", module.getColData("aac999"));
    }

    @Test
    public void twoPersonsAndRowMovesToBothEnds() {
        assertEquals(1, query("aac002", "110102197803030012"));
        assertEquals(2, module.toResultSetName("retrieve"));
        assertEquals("1000000003", module.getColData("aac001"));
        // On the first of two rows, prevRow returns -1 and stays put, while nextRow returns 0 and
        // moves on. The same holds in reverse at the last row, so reading aac001 again shows where
        // the cursor ended.
        assertEquals(-1, module.prevRow());
        assertEquals(0, module.nextRow());
        assertEquals("1000000004", module.getColData("aac001"));
        assertEquals(-1, module.nextRow());
        assertEquals(0, module.prevRow());
        assertEquals("1000000003", module.getColData("aac001"));
    }

    @Test
    public void initClearsTheLastQueryAndAnUnknownIdHasNoRows() {
        assertEquals(1, query("aac001", "1000000002"));
        assertEquals(1, module.toResultSetName("retrieve"));
        // After init, the second query must show none of the first query's rows. An unknown number
        // still returns 1, but its set is empty: getColData gives an empty string and nextRow
        // gives -1.
        assertEquals(1, query("aac002", "999999999999999999"));
        assertEquals(0, module.toResultSetName("retrieve"));
        assertEquals("", module.getColData("aac003"));
        assertEquals(-1, module.nextRow());
        // A value joining two ids with & is not split into two ids; it matches no row.
        assertEquals(1, query("aac001", "1000000001 & 1000000002"));
        assertEquals(0, module.toResultSetName("retrieve"));
    }

    @Test
    public void unknownFunctionFailsWithTheErrorText() {
        module.init();
        module.putPara("aac002", "110101199001010000");
        // An unsupported function number gives 0 and places the number in getErrMsg. No result set
        // exists afterward, so toResultSetName gives -1, unlike the 0 of an empty set, and count
        // is empty.
        assertEquals(0, module.process("SI.09.09.09"));
        assertEquals("不支持的功能号: SI.09.09.09", module.getErrMsg());
        assertEquals(-1, module.toResultSetName("retrieve"));
        assertEquals("", module.getParaByName("count"));
    }

    @Test
    public void middlewareNotRunning() {
        server.stop();
        // With the server stopped, process gives -2 rather than 0.
        assertEquals(-2, query("aac002", "110101199001010000"));
    }

    @Test
    public void commandLineQueryPrintsTheName() {
        // These properties point main at the test server. They and System.out are restored in
        // finally, so a failure in main leaves no state behind for later tests.
        System.setProperty("sst.gateway", "127.0.0.1");
        System.setProperty("sst.port", String.valueOf(port));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            com.test.test.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("sst.gateway");
            System.clearProperty("sst.port");
        }
        // Only the start of the printed text is checked.
        assertTrue(printed.toString().startsWith("张三"));
    }
}
