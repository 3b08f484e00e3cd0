/*
 * Uploads load-plan photos from the planner's PzActivity. PhoteSelectActivity holds the chosen
 * file paths in the static bitmapList; they are added through UploadPhotosDialog, from
 * ImgFileListActivity's list of SD-card images or from the camera, at most three, and removed by a
 * confirmed long press. UploadEnsure sends the files and a "配载信息" plan naming them, then returns
 * to PzActivity and clears the list. An empty selection, an unreachable service or a rejected
 * photo keep the screen and the list.
 */
package com.welnero.equipment;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.AdapterView;

import com.welnero.bagpick.R;
import com.welnero.bagpickmain.AppCase;
import com.welnero.bagpickmain.MyWebService;
import com.welnero.bagpickmain.PzActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;

import org.junit.Before;
import org.junit.Test;

public class PhotoTest extends AppCase {
	@Before
	public void noSelection() {
		// The list is static, so without this one test's photos would carry into the next.
		PhoteSelectActivity.bitmapList.clear();
	}

	/**
	 * Writes a 64x48 solid-colour bitmap in the given format, making the folders first, so the app
	 * meets a real image file.
	 */
	static File photo(File f, Bitmap.CompressFormat type) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(type, 90, o);
		}
		return f;
	}

	/**
	 * Counts the adapter's items, not the row views on screen.
	 */
	int rows(int id) {
		return ((AdapterView<?>) phone.current().findViewById(id)).getCount();
	}

	/** The planner opens the photo screen for a flight. */
	void open() {
		login("4001", "4444");
		phone.type("editText_fltnr", "MU5101");
		phone.tap("btn_sendimg");
		screen(PhoteSelectActivity.class);
	}

	void add(String how) {
		phone.tap("button_open_dialog");
		screen(UploadPhotosDialog.class);
		phone.tap(how);
	}

	@Test
	public void pickTakeLimitDeleteAndUploadSendsLoadPlan() throws Exception {
		File sd = Environment.getExternalStorageDirectory(), jpg = photo(new File(sd, "DCIM/a.jpg"), Bitmap.CompressFormat.JPEG);
		photo(new File(sd, "DCIM/b.png"), Bitmap.CompressFormat.PNG);
		Files.write(new File(sd, "DCIM/c.txt").toPath(), "x".getBytes());
		open();
		add("btn_pick_photo");
		AdapterView<?> lv = (AdapterView<?>) screen(ImgFileListActivity.class).findViewById(R.id.listView1);
		// Only a.jpg and b.png are listed; the text file is left out.
		assertEquals(2, lv.getCount());
		assertEquals("b.png", ((Map<?, ?>) lv.getItemAtPosition(1)).get("name"));
		phone.row("listView1", 1);
		screen(PhoteSelectActivity.class);
		assertEquals(1, rows(R.id.ImageUploadGridView));
		add("btn_take_photo");
		phone.camera(jpg);
		assertEquals(2, rows(R.id.ImageUploadGridView));
		add("btn_pick_photo");
		phone.row("listView1", 0);
		assertEquals(3, rows(R.id.ImageUploadGridView));
		phone.tap("button_open_dialog");
		assertEquals("图片数目已达最大值", toast());
		// Taken before the long press on row 0, which shifts the remaining two paths to the front.
		List<String> kept = new ArrayList<>(PhoteSelectActivity.bitmapList.subList(1, 3));
		phone.hold("ImageUploadGridView", 0);
		screen(PhoteSelectActivity.class);
		phone.dialog(true);
		assertEquals(kept, PhoteSelectActivity.bitmapList);
		assertEquals(2, rows(R.id.ImageUploadGridView));
		phone.tap("UploadEnsure");
		screen(PzActivity.class);
		assertEquals("配载信息已发送", toast());
		assertEquals(2, rows(R.id.lv_list));
		String[] up = server.uploadDir().list((d, n) -> n.startsWith("moblie"));
		Arrays.sort(up);
		// Sorting pairs the stored files with kept only if the service's "moblie" names sort in
		// sending order.
		assertEquals(2, up.length);
		for (int i = 0; i < 2; i++) assertArrayEquals(Files.readAllBytes(new File(kept.get(i)).toPath()), Files.readAllBytes(new File(server.uploadDir(), up[i]).toPath()));
		String plan = MyWebService.getbagpickmainmessage("4001", LocalDate.now().toString(), "pz", "1");
		// The plan for today's date, type "pz", ends with user 4001 and the two stored file names.
		assertTrue(plan, plan.startsWith("配载信息//MU5101//") && plan.endsWith("//4001//" + up[0] + "//" + up[1] + "//"));
		assertTrue(PhoteSelectActivity.bitmapList.isEmpty());
	}

	@Test
	public void emptyOrFailedUploadKeepsTheScreenAndSelection() throws Exception {
		open();
		phone.tap("UploadEnsure");
		assertEquals("未选中任何图片", toast());
		File cam = photo(File.createTempFile("cam", ".jpg"), Bitmap.CompressFormat.JPEG);
		add("btn_take_photo");
		phone.camera(cam);
		server.stop();
		phone.tap("UploadEnsure");
		screen(PhoteSelectActivity.class);
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		assertEquals(1, rows(R.id.ImageUploadGridView));
		assertEquals(1, PhoteSelectActivity.bitmapList.size());
		add("btn_take_photo");
		phone.camera(cam);
		serve("Fbad image", "Sok"); // the service turns down the first photo and takes the second
		phone.tap("UploadEnsure");
		screen(PhoteSelectActivity.class);
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		// One rejected photo is enough to fail the whole upload, and both photos stay chosen.
		assertEquals(2, PhoteSelectActivity.bitmapList.size());
		assertTrue(new File(PhoteSelectActivity.bitmapList.get(0)).delete()); // a chosen photo gone from the phone
		// A path whose file is gone from the phone can still be removed.
		phone.hold("ImageUploadGridView", 1);
		phone.dialog(true);
		assertEquals(1, rows(R.id.ImageUploadGridView));
	}
}
