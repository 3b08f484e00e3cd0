/*
 * Checks the colours and texts of list5itemview rows built by the app's three SimpleAdapter
 * subclasses. Leading flag characters of the "price" or "no" value pick the row's background and
 * are cut from the shown text. Row 0 is striped, and a value with no known flag leaves the row
 * uncoloured and as given.
 */
package com.welnero.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welnero.bagpick.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	/**
	 * Colour resource ids; row() compares the colours they resolve to with each column's
	 * ColorDrawable.
	 */
	static final int A = R.color.azure, S = R.color.seaShell, G = R.color.green, Y = R.color.yellow, RD = R.color.red, P = R.color.pink;
	static final int[] ID = { R.id.TextView_purchasewlv1, R.id.TextView_purchasewlv2, R.id.TextView_purchasewlv3, R.id.TextView_purchasewlv4, R.id.TextView_purchasewlv5 };
	final Context c = RuntimeEnvironment.getApplication();

	/** The adapter over rows given as "no", "price" pairs, bound to list5itemview as the screens bind it. */
	SimpleAdapter adapter(Class<? extends SimpleAdapter> type, String... noPrice) throws Exception {
		// For example adapter(type, "0B1", "5已确认") gives one row with no "0B1" and price "5已确认";
		// the middle columns are always the same.
		List<Map<String, Object>> d = new ArrayList<>();
		for (int i = 0; i < noPrice.length; i += 2) {
			Map<String, Object> m = new HashMap<>();
			m.put("no", noPrice[i]);
			m.put("name", "CA1501");
			m.put("model", "08:30");
			m.put("num", "赵敏");
			m.put("price", noPrice[i + 1]);
			d.add(m);
		}
		return type.getConstructor(Context.class, List.class, int.class, String[].class, int[].class).newInstance(c, d, R.layout.list5itemview,
				new String[] { "no", "name", "model", "num", "price" }, ID);
	}

	/** Row n: the first column's text, the last coloured column's text, each column's colour (0: no background). */
	void row(SimpleAdapter a, int n, String first, String last, int... colours) {
		View v = a.getView(n, null, null);
		for (int i = 0; i < colours.length; i++) {
			Drawable b = ((TextView) v.findViewById(ID[i])).getBackground();
			// An expected 0 asserts no background at all; any other column must have a plain
			// colour background.
			assertEquals("row " + n + " column " + i, colours[i] == 0 ? null : (Object) c.getColor(colours[i]), b == null ? null : ((ColorDrawable) b).getColor());
		}
		assertEquals(first, ((TextView) v.findViewById(ID[0])).getText().toString());
		assertEquals(last, ((TextView) v.findViewById(ID[colours.length - 1])).getText().toString());
	}

	@Test
	public void simpleAdapterColoursByPriceAndNoFlags() throws Exception {
		SimpleAdapter a = adapter(OverwriteSimpleAdapter.class, "0行李", "0状态", "0B1", "5已确认", "0B2", "1x", "0B3", "0已发送", "1B4", "2y", "0B5", "3z", "1B6", "4w", "0B7", "x?");
		row(a, 0, "\r\n行李\r\n", "0状态", A, S, A, S, A);
		row(a, 1, "\r\nB1\r\n", "已确认", A, S, A, S, A);
		row(a, 2, "\r\nB2\r\n", "x", A, A, A, A, A);
		row(a, 3, "\r\nB3\r\n", "已发送", Y, Y, Y, Y, Y);
		row(a, 4, "\r\nB4\r\n", "y", RD, RD, RD, RD, RD);
		row(a, 5, "\r\nB5\r\n", "z", P, P, P, P, P);
		row(a, 6, "\r\nB6\r\n", "w", RD, RD, RD, RD, RD);
		// Traced here with a no flag of 0: price 0 is yellow, 1 all azure, 3 pink and 5 striped.
		// Both rows whose no starts with 1 are red. The unknown price x keeps even the no's
		// leading 0.
		row(a, 7, "0B7", "x?", 0, 0, 0, 0, 0);
	}

	@Test
	public void simpleAdapter4ColoursFourColumnsByPriceFlag() throws Exception {
		SimpleAdapter a = adapter(OverwriteSimpleAdapter4.class, "标签", "2状态", "a", "1x", "c", "0z", "d", "9w");
		row(a, 0, "标签", "2状态", S, A, S, A);
		row(a, 1, "a", "x", S, A, S, A);
		row(a, 2, "c", "z", Y, Y, Y, Y);
		// Only four columns are coloured, so the last text checked is num; the unknown price 9
		// leaves the row bare.
		row(a, 3, "d", "赵敏", 0, 0, 0, 0);
	}

	@Test
	public void bagQueryAdapterColoursByTwoNoFlags() throws Exception {
		SimpleAdapter a = adapter(OverwriteBagQueryAdapter.class, "15行李标签", "状态", "9xAB12", "p", "15B1", "p", "00B2", "p", "21B3", "p", "30B4", "p", "41B5", "p", "x0B6", "p");
		row(a, 0, "15行李标签", "状态", A, S, A, S, A);
		// The first no character picks the colour: 1 green, 0 yellow, 2 and 4 red, 3 pink, 9
		// stripes. Cutting the flag leaves "\r\n" before the bag, or after it for 9xAB12, which
		// shows as B12.
		row(a, 1, "B12\r\n", "p", A, S, A, S, A);
		row(a, 2, "\r\nB1", "p", G, G, G, G, G);
		row(a, 3, "\r\nB2", "p", Y, Y, Y, Y, Y);
		row(a, 4, "\r\nB3", "p", RD, RD, RD, RD, RD);
		row(a, 5, "\r\nB4", "p", P, P, P, P, P);
		row(a, 6, "\r\nB5", "p", RD, RD, RD, RD, RD);
		row(a, 7, "x0B6", "p", 0, 0, 0, 0, 0);
	}
}
