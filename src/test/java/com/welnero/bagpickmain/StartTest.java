/*
 * Runs the launch through UpdateCheck. With the app's own version it syncs table db21 from the
 * service and goes on to LoginActivity. With the service down it shows a retry dialog. With
 * another version it downloads BagPick.apk to the SD card and hands it to the installer only when
 * the archive's signature equals the app's.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.welnero.models.MySQLiteHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.bagservice.BagService;

public class StartTest extends AppCase {
	static final String RETRY = "暂时无法连接到服务器，是否继续连接？";

	/**
	 * Rows are ordered by db21_4, each written as its fields joined by '|' and ended by ';', e.g.
	 * "PEK|北京首都|机场|1;", so a whole table compares as one string.
	 */
	private static String db21() {
		Cursor c = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getdata("select db21_1,db21_2,db21_3,db21_4 from db21 order by db21_4");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) b.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3)).append(';');
		c.close();
		return b.toString();
	}

	private static void retryShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RETRY, shadowOf(d).getMessage().toString());
	}

	@Test
	public void sameVersionSyncsDb21ThenOnlyNewerRows() {
		String seed = "PEK|北京首都|机场|1;SHA|上海虹桥|机场|2;CAN|广州白云|机场|3;CA|中国国际航空|航空公司|4;";
		phone.start();
		screen(LoginActivity.class);
		assertEquals(seed + "MU|中国东方航空|航空公司|5;", db21());
		MySQLiteHelper h = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		h.runcode("update db21 set db21_2='本地' where db21_1='PEK'");
		h.runcode("delete from db21 where db21_4='5'");
		phone.start();
		screen(LoginActivity.class);
		// The local edit to PEK survives and the deleted row 5 returns, so the second sync fetches
		// only rows past the highest kept number, 4, instead of rewriting the table.
		assertEquals(seed.replace("北京首都", "本地") + "MU|中国东方航空|航空公司|5;", db21());
	}

	@Test
	public void serviceDownOffersRetryThatContinues() throws Exception {
		server.stop();
		phone.start();
		screen(UpdateCheck.class);
		retryShown();
		server = BagService.start(8098);
		phone.dialog(true);
		screen(LoginActivity.class);
	}

	@Test
	public void updateInstallsOnlyAnApkOfTheAppsSigner() throws Exception {
		File src = File.createTempFile("new", ".apk");
		Files.write(src.toPath(), new byte[5000]);
		server.setVersion("20200101");
		server.setUpdateFile(src);
		Context app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Signature[] own = { new Signature("0a0b") };
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		File apk = new File(Environment.getExternalStorageDirectory(), "BagPick.apk");
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), signed(new Signature("0c0d")));
		assertTrue(apk.mkdirs()); // a download that can't be written
		phone.start();
		// Writing over a directory fails, so the retry dialog offers the download again.
		retryShown();
		assertTrue(apk.delete());
		phone.dialog(true);
		retryShown();
		// Now the download works, but its signer 0c0d differs from the app's 0a0b, so the file is
		// deleted and nothing is installed.
		assertFalse(apk.exists());
		assertNull(phone.installer);
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), signed(own));
		phone.dialog(true);
		// With the signers equal, the saved file holds the served bytes and the installer gets its
		// file URI with the APK MIME type.
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(Uri.fromFile(apk), phone.installer.getData());
		assertEquals("application/vnd.android.package-archive", phone.installer.getType());
	}

	private static PackageInfo signed(Signature... s) {
		PackageInfo p = new PackageInfo();
		p.signatures = s;
		return p;
	}
}
