/*
 * Changes the password on the PassEdit screen opened by button1 on ZjActivity. An empty old
 * password, unequal new ones, a wrong old one and an unreachable service each toast and stay. A
 * good change returns to ZjActivity, stores the new password and makes the old one fail at the
 * next login.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stub.bagservice.BagService;

public class PassEditTest extends AppCase {
	private void change(String old, String new1, String new2) {
		phone.type("txtORiPass", old);
		phone.type("txtNewPass", new1);
		phone.type("txtNewPass2", new2);
		phone.tap("btnPEConfirm");
	}

	@Test
	public void passwordChangeChecksInputAndTakesEffect() throws Exception {
		login("1001", "1111");
		phone.tap("button1");
		screen(PassEdit.class);
		change("", "5555", "5555");
		assertEquals("密码不能为空！", toast());
		change("1111", "5555", "6666");
		assertEquals("两次输入的新密码不一致！", toast());
		change("9999", "5555", "5555");
		assertEquals("原密码输入错误！", toast());
		server.stop();
		change("1111", "5555", "5555");
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		server = BagService.start(8098);
		change("1111", "5555", "5555");
		screen(ZjActivity.class);
		assertEquals("5555", phone.current().getSharedPreferences("bagpickmb", 0).getString("pass", ""));
		login("1001", "1111");
		assertEquals("用户名或密码错误！", toast());
		phone.type("txtPass", "5555");
		phone.tap("btnLogin");
		screen(ZjActivity.class);
	}
}
