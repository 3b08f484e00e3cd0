/*
 * Drives the load plan through both roles on one service. A planner sends a plan with a camera
 * photo and the loader confirms it; a planner asks to cancel and the loader confirms the cancel. A
 * PzDetailActivity built directly shows when its action button is hidden. Each step checks toasts,
 * list statuses and the notices the service records for the other role.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnero.bagpick.R;
import com.welnero.equipment.PhoteSelectActivity;
import com.welnero.equipment.UploadPhotosDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoadPlanTest extends AppCase {
	/** Status column of list row n (its flag digit dropped by the adapter). */
	String status(int n) {
		ListView lv = (ListView) phone.current().findViewById(R.id.lv_list);
		return ((TextView) lv.getAdapter().getView(n, null, lv).findViewById(R.id.TextView_purchasewlv5)).getText().toString();
	}

	@Test
	public void plannerSendsPlanLoaderConfirmsPlannerSeesIt() throws Exception {
		// Empties the shared static photo list before the test starts.
		PhoteSelectActivity.bitmapList.clear();
		login("4001", "4444");
		screen(PzActivity.class);
		phone.tap("btn_sendimg");
		// An empty flight number stops the send before photo selection opens.
		assertEquals("航班号不能为空！", toast());
		phone.type("editText_fltnr", "CA1501");
		phone.tap("btn_sendimg");
		screen(PhoteSelectActivity.class);
		phone.tap("button_open_dialog");
		screen(UploadPhotosDialog.class);
		phone.tap("btn_take_photo");
		File f = File.createTempFile("cam", ".jpg");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// A small JPEG file is handed over as the camera result.
		phone.camera(f);
		screen(PhoteSelectActivity.class);
		phone.tap("UploadEnsure");
		screen(PzActivity.class);
		// This toast comes from message 2, after the service answered "ok" to addpz.
		assertEquals("配载信息已发送", toast());
		assertEquals("已发送", status(1));
		login("2001", "2222");
		screen(ZxActivity.class);
		phone.row("lv_list", 1);
		assertEquals("明细信息(图片:1)", screen(PzDetailActivity.class).getTitle().toString());
		String url = PzDetailActivity.list_imageUrls.get(0);
		// The file named at the end of the image url must exist with content in the service's
		// upload directory.
		assertTrue(new File(server.uploadDir(), url.substring(url.lastIndexOf('/') + 1)).length() > 0);
		// The loader is offered confirm on a sent plan.
		assertEquals("确认", text(R.id.btn_action));
		phone.tap("btn_action");
		assertEquals("已确认", toast());
		screen(ZxActivity.class);
		assertEquals("已确认", status(1));
		// The confirmation produces a notice to planner 4001.
		assertTrue(server.notices().contains("4001: 配载信息确认: 配载信息已确认CA1501"));
		login("4001", "4444");
		// After a new login the planner's list shows the loader's confirmation.
		assertEquals("已确认", status(1));
	}

	@Test
	public void plannerAsksCancelLoaderConfirmsCancel() {
		// Creates the plan through the service call directly, skipping the photo steps.
		assertEquals("ok", MyWebService.bagpicksetfunction("4001", "CA1501", "x.jpg", "addpz", "1"));
		login("4001", "4444");
		phone.row("lv_list", 1);
		assertEquals("请求撤销", text(R.id.btn_action));
		phone.tap("btn_action");
		assertEquals("已发送撤销请求", toast());
		assertTrue(server.notices().contains("2001/2002: 配载信息撤销请求: 撤销配载信息CA1501"));
		// The requested cancel becomes the row's status.
		assertEquals("请求撤销", status(1));
		phone.row("lv_list", 1);
		// Once a cancel is requested, the planner has no further action on that plan.
		assertEquals(View.GONE, phone.current().findViewById(R.id.btn_action).getVisibility());
		login("2001", "2222");
		phone.row("lv_list", 1);
		// The loader is offered the cancel confirmation instead of confirm.
		assertEquals("撤销确认", text(R.id.btn_action));
		phone.tap("btn_action");
		assertEquals("已确认", toast());
		assertTrue(server.notices().contains("4001: 配载信息撤销确认: 配载撤销信息已确认CA1501"));
		assertEquals("已撤销", status(1));
	}

	/** PzDetailActivity built with the extras ZxActivity passes. */
	Button action(long sentAgo, String editflag) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PzDetailActivity.class);
		String[] kv = { "editflag", editflag, "status", "0已发送", "fltnr", "CA1501", "pzid", "4001", "itemid", "1", "imgadd1", "x.jpg", "imgadd2", "", "imgadd3", "",
				"fstime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - sentAgo)) };
		// kv holds alternating keys and values.
		for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
		return (Button) Robolectric.buildActivity(PzDetailActivity.class, i).setup().get().findViewById(R.id.btn_action);
	}

	@Test
	public void oldOrReadOnlyPlanHasNoActionAndFailedActionToasts() {
		login("2001", "2222");
		// A plan sent seven hours ago gets no action button.
		assertEquals(View.GONE, action(7 * 3600000L, "1").getVisibility());
		// editflag "0" hides the button even for a new plan.
		assertEquals(View.GONE, action(0, "0").getVisibility());
		Button b = action(0, "1");
		assertEquals(View.VISIBLE, b.getVisibility());
		server.stop();
		server = null;
		// With the service stopped, the click must end in the connection toast.
		b.performClick();
		phone.settle();
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
	}

	@Test
	public void checkInUserReachesPassEdit() {
		login("1001", "1111");
		// A check-in user lands on ZjActivity, titled with the user's name.
		assertEquals("张明", screen(ZjActivity.class).getTitle().toString());
		phone.tap("button1");
		screen(PassEdit.class);
	}
}
