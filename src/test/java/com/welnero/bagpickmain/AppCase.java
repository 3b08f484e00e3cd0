package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.io.IOException;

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

	@Before
	public void startServer() throws IOException {
		server = BagService.start(8098);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts the app as the launcher does and logs in. */
	protected void login(String user, String pass) {
		phone.start();
		phone.type("txtUser", user);
		phone.type("txtPass", pass);
		phone.tap("btnLogin");
	}

	protected <T extends Activity> T screen(Class<T> type) {
		assertEquals(type, phone.current().getClass());
		return type.cast(phone.current());
	}

	protected String text(int id) {
		return ((TextView) phone.current().findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
