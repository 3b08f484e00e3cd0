/*
 * Logs in through the phone against the BagService and checks where each user lands, what the
 * "bagpickmb" preferences keep and which toasts failures give. Users 2001, 4001 and 1001 open
 * ZxActivity, PzActivity and ZjActivity. The password is stored only while chkRemember is ticked,
 * and each login leaves one notice on the service.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.welnero.bagpick.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppCase {
	@Test
	public void loaderLogsInAndLandsOnLoadingScreen() {
		login("2001", "2222");
		screen(ZxActivity.class);
		SharedPreferences sp = phone.current().getSharedPreferences("bagpickmb", 0);
		assertEquals("2001", sp.getString("user", ""));
		// With the box unticked no password is stored, so the default "none" comes back.
		assertEquals("none", sp.getString("pass", "none"));
		assertTrue(server.notices().get(0).startsWith("2001: "));
	}

	@Test
	public void emptyWrongAndUnreachableLoginsToast() throws Exception {
		phone.start();
		phone.type("txtUser", "1001");
		phone.tap("btnLogin");
		assertEquals("用户名和密码都不能为空！", toast());
		phone.type("txtPass", "9999");
		phone.tap("btnLogin");
		assertEquals("用户名或密码错误！", toast());
		phone.type("txtUser", "");
		phone.tap("btnLogin");
		assertEquals("用户名和密码都不能为空！", toast());
		server.stop();
		phone.type("txtUser", "1001");
		phone.type("txtPass", "1111");
		phone.tap("btnLogin");
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		// An unreachable service leaves the user on the login screen.
		screen(LoginActivity.class);
		serve(soap("2//李强")); // a reply that lacks the login's other fields
		phone.tap("btnLogin");
		// The wait dialog is closed even when the reply can't be read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		screen(LoginActivity.class);
	}

	@Test
	public void tickedLoginRemembersPasswordAndEachRoleOpensItsScreen() {
		login("4001", "4444");
		screen(PzActivity.class);
		phone.start();
		phone.tap("chkRemember");
		phone.type("txtUser", "1001");
		phone.type("txtPass", "1111");
		phone.tap("btnLogin");
		screen(ZjActivity.class);
		SharedPreferences sp = phone.current().getSharedPreferences("bagpickmb", 0);
		assertEquals("1001", sp.getString("user", ""));
		assertEquals("1111", sp.getString("pass", ""));
		// One notice per login, in login order, each prefixed by the user id.
		assertEquals(Arrays.asList("4001: 退出系统: 登录系统!", "1001: 退出系统: 登录系统!"), server.notices());
		phone.start();
		assertEquals("1001", text(R.id.txtUser));
		assertEquals("1111", text(R.id.txtPass));
		// Tapping again unticks the box, and the next login removes the stored password.
		phone.tap("chkRemember");
		phone.tap("btnLogin");
		assertEquals("none", sp.getString("pass", "none"));
	}
}
