/*
 * Base class for the Robolectric app tests. Before each test it starts BagService on port 8098,
 * and afterwards it stops whichever server is running. serve swaps that service for a JDK
 * HttpServer on the same port that returns scripted replies. login, screen, text and toast drive
 * the shared Phone and read the current activity.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.bagservice.BagService;
import stub.phone.Phone;

/** The app on the phone, from UpdateCheck, against a fresh stand-in bag service on 127.0.0.1:8098. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppCase {
	protected BagService server;
	protected final Phone phone = new Phone();
	private HttpServer other;

	@Before
	public void startServer() throws IOException {
		server = BagService.start(8098);
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped the service itself.
		if (server != null) server.stop();
		if (other != null) other.stop(0);
	}

	/** In place of the bag service, a service that answers each request with the next reply (the last one repeats). */
	protected void serve(String... replies) throws IOException {
		// Stopped first so the port is free for the new server to bind.
		server.stop();
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 8098), 0);
		AtomicInteger n = new AtomicInteger();
		other.createContext("/", ex -> {
			// The body is read and ignored; every request gets the next reply whatever its
			// content.
			ex.getRequestBody().readAllBytes();
			// With replies "a" and "b", requests get a, b, b, b and so on.
			byte[] b = replies[Math.min(n.getAndIncrement(), replies.length - 1)].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
	}

	/** A SOAP reply whose result is this text. */
	protected static String soap(String result) {
		// The result text sits unescaped in Body/r/x of a SOAP envelope.
		return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><r><x>" + result + "</x></r></s:Body></s:Envelope>";
	}

	/** Starts the app as the launcher does and logs in. */
	protected void login(String user, String pass) {
		phone.start();
		phone.type("txtUser", user);
		phone.type("txtPass", pass);
		phone.tap("btnLogin");
	}

	protected <T extends Activity> T screen(Class<T> type) {
		// Compares exact classes, so a PzActivity does not pass as ZxActivity.
		assertEquals(type, phone.current().getClass());
		return type.cast(phone.current());
	}

	protected String text(int id) {
		return ((TextView) phone.current().findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Returns only the latest toast, so earlier toasts in the test are not visible here.
		return ShadowToast.getTextOfLatestToast();
	}
}
