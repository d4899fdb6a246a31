/*
 * Kroll proxy around a Java-WebSocket client. open replaces any earlier client with one whose
 * callbacks turn open, message, close and error into proxy events. send forwards text only once
 * the open event has set the connected flag.
 */
package net.evdevik.tiws;

import java.net.URI;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@Kroll.proxy(creatableInModule = TiwsModule.class)
public class WSProxy extends KrollProxy {
	private static final String LCAT = "WSProxy";

	private WebSocketClient client;
	/**
	 * Volatile because the client's callbacks set it on the socket's own thread while send reads
	 * it on the caller's thread.
	 */
	private volatile boolean connected = false;

	@Kroll.method
	public void open(String url) {
		try {
			if (client != null) {
				client.close();
			}
			client = new WebSocketClient(new URI(url)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					connected = true;
					fireEvent("open", new KrollDict());
				}

				@Override
				public void onMessage(String message) {
					KrollDict event = new KrollDict();
					event.put("data", message);
					fireEvent("message", event);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					// A client replaced by a later open may still report its close; only the
					// current client clears the flag, although the close event fires either way.
					if (this == client) {
						connected = false;
					}
					KrollDict event = new KrollDict();
					event.put("code", code);
					event.put("reason", reason);
					fireEvent("close", event);
				}

				@Override
				public void onError(Exception ex) {
					Log.e(LCAT, "error: " + ex);
					KrollDict event = new KrollDict();
					event.put("error", String.valueOf(ex.getMessage()));
					fireEvent("error", event);
				}
			};
			client.connect();
		} catch (Exception e) {
			KrollDict event = new KrollDict();
			event.put("error", e.getMessage());
			fireEvent("error", event);
		}
	}

	@Kroll.method
	public void send(String message) {
		// Text sent before the open event, or after the current client has closed, is dropped
		// without an error.
		if (connected) {
			client.send(message);
		}
	}

	@Kroll.method
	public void close() {
		if (client != null) {
			client.close();
		}
	}
}
