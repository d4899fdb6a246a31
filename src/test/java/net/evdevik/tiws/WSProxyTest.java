/*
 * Tests WSProxy's WebSocket client against a local echo server from the Java-WebSocket library,
 * and against a port where nothing listens. Listeners for open, message, close and error all push
 * their event maps into one queue in arrival order. next takes the following event, waiting up to
 * ten seconds, and checks its type.
 */
package net.evdevik.tiws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.midano.mobile.ndjy.NdjyActivity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSProxyTest {
    /**
     * The blocking queue lets next wait for events that arrive after the call that caused them.
     */
    private final BlockingQueue<HashMap> events = new LinkedBlockingQueue<>();
    private WSProxy ws;

    @Before
    public void startApp() {
        Robolectric.buildActivity(NdjyActivity.class).setup();
        ws = new WSProxy();
        for (String type : new String[] { "open", "message", "close", "error" }) {
            ws.addEventListener(type, (krollObject, event) -> events.add(event));
        }
    }

    private HashMap next(String type) throws InterruptedException {
        HashMap event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + type + " event", event);
        assertEquals(type, event.get("type"));
        return event;
    }

    @Test
    public void opensSendsReceivesAndCloses() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Binding port 0 takes a free port. The server sends each text message back on the same
        // connection.
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket conn, String message) { conn.send(message); }
            public void onError(WebSocket conn, Exception ex) {}
            public void onStart() { started.countDown(); }
        };
        echo.start();
        // Waiting for onStart makes sure the server is listening before the client connects.
        started.await(10, TimeUnit.SECONDS);
        try {
            ws.open("ws://127.0.0.1:" + echo.getPort());
            next("open");
            // Two sends check that messages, including non-ASCII text, come back in the order they
            // were sent.
            ws.send("读卡完成");
            ws.send("second");
            assertEquals("读卡完成", next("message").get("data"));
            assertEquals("second", next("message").get("data"));
            ws.close();
            // A close started by the client must report code 1000, the WebSocket standard's
            // normal-closure code.
            assertEquals(1000, next("close").get("code"));
        } finally {
            // stop waits up to 1000 ms and runs even when an assertion fails, so the server
            // doesn't outlive the test.
            echo.stop(1000);
        }
    }

    @Test
    public void openingAPortWhereNothingListensFiresError() throws Exception {
        int port;
        // Binding a server socket and closing it at once gives a port that is free for the moment,
        // so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ws.open("ws://127.0.0.1:" + port);
        // Only the presence of an error value is checked, not its text.
        assertNotNull(next("error").get("error"));
    }
}
