/*
 * Logs in as loader 2001, opens the history query and picks a day from the date dialog, after
 * which the list has a header row and four records. The tests read cells through the adapter and
 * open a bag row into BagDetailActivity and a load row into a read-only PzDetailActivity. They
 * also check a failed reload and a full-size photo.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnero.bagpick.R;
import com.welnero.equipment.ImageDetailActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HistoryTest extends AppCase {
	ListView list() {
		return (ListView) phone.current().findViewById(R.id.lv_list);
	}

	String cell(int n, int id) {
		// Builds the row view from the adapter rather than the screen, so rows outside the visible
		// area can be read too.
		return ((TextView) list().getAdapter().getView(n, null, list()).findViewById(id)).getText().toString().trim();
	}

	/** Loader 2001's history: today empty, then 2026-08-01 from the date dialog. */
	void day() {
		login("2001", "2222");
		phone.tap("btn_hisquery");
		screen(ZxHisQuery.class);
		// The current day has no records, so the list starts empty.
		assertEquals(0, list().getCount());
		phone.tap("etodsdate");
		phone.date("2026-08-01");
		assertEquals("2026-08-01", text(R.id.etodsdate));
		// One header row plus four records.
		assertEquals(5, list().getCount());
	}

	@Test
	public void dayListedAndBagRowOpensBagDetail() {
		day();
		assertEquals("行李标签", cell(0, R.id.TextView_purchasewlv1));
		assertEquals("状态", cell(0, R.id.TextView_purchasewlv5));
		assertEquals("0999123456", cell(1, R.id.TextView_purchasewlv1));
		assertEquals("已确认", cell(1, R.id.TextView_purchasewlv5));
		// Row 4 is a load-plan record, unlike the bag record in row 1.
		assertEquals("配载信息", cell(4, R.id.TextView_purchasewlv1));
		phone.row("lv_list", 1);
		screen(BagDetailActivity.class);
		int[] ids = { R.id.editText_fltnr, R.id.editText_bagid, R.id.editText_etd, R.id.editText_psrname, R.id.editText_arvcd, R.id.editText_status,
				R.id.editText_fstime, R.id.editText_endtime, R.id.editText_hftime };
		// The time fields show the time joined directly to a person's name, as BagDetailActivity
		// builds them.
		String[] want = { "CA1501", "0999123456", "08:30", "张三", "PEK", "已确认", "2026-08-01 07:40:12张明", "2026-08-01 07:55:30李强", "2026-08-01 08:05:00" };
		for (int k = 0; k < ids.length; k++) assertEquals(want[k], text(ids[k]));
		phone.back();
		server.stop();
		// Nulled so stopServer does not stop it a second time.
		server = null;
		phone.tap("etodsdate");
		phone.date("2026-08-02");
		assertEquals("暂时无法连接到服务器，请稍后再试！", toast());
		// A failed query leaves the previous rows in place.
		assertEquals(5, list().getCount());
	}

	@Test
	public void loadRowOpensReadOnlyDetailAndFullPhoto() throws Exception {
		day();
		phone.row("lv_list", 4);
		PzDetailActivity d = screen(PzDetailActivity.class);
		assertEquals("明细信息(图片:2)", d.getTitle().toString());
		// The history opens the detail read-only, so the action button is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btn_action).getVisibility());
		assertEquals("已确认", text(R.id.editText_status));
		assertEquals("2026-08-01 07:30:00赵敏", text(R.id.editText_fstime));
		assertEquals("2026-08-01 07:42:18李强", text(R.id.editText_endtime));
		phone.row("ImageGridView", 0);
		// Lets the download thread and its posted callback finish before the view is read.
		phone.settle();
		ImageView iv = (ImageView) screen(ImageDetailActivity.class).findViewById(R.id.imageView);
		byte[] b = Files.readAllBytes(new File(server.uploadDir(), "pz20260801_1.jpg").toPath());
		// The shown bitmap must match a full decode of the file the service stored.
		assertTrue(((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(b, 0, b.length)));
	}
}
