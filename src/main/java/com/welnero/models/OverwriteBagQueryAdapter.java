/*
 * Binds a list of maps into five-column rows through SimpleAdapter, then recolours each row and
 * rewrites its first column from flags packed into the leading characters of the row's "no" value.
 * The first character selects the colour scheme, the second chooses between a normal colour and
 * red for flags 0, 2, 3 and 4, and the rest is shown as text. Row 0 is handled last as a header.
 * The adapter keeps a reference to the same list it gives SimpleAdapter and reads each row's map
 * from it by position.
 */
package com.welnero.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welnero.bagpick.R;

import java.util.List;
import java.util.Map;

public class OverwriteBagQueryAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;

	public OverwriteBagQueryAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The superclass inflates or reuses the row and fills the mapped columns first; everything
		// below only overrides text and backgrounds afterwards.
		View view = super.getView(position, convertView, parent);
		TextView t1 = (TextView) view.findViewById(R.id.TextView_purchasewlv1);
		TextView t2 = (TextView) view.findViewById(R.id.TextView_purchasewlv2);
		TextView t3 = (TextView) view.findViewById(R.id.TextView_purchasewlv3);
		TextView t4 = (TextView) view.findViewById(R.id.TextView_purchasewlv4);
		TextView t5 = (TextView) view.findViewById(R.id.TextView_purchasewlv5);
		// The first two characters of "no" are state flags that pick the row colours
		String pdflag = mData.get(position).get("no").toString().trim()
				.substring(0, 1);
		// Trimmed "no" needs at least two characters for this and the next substring, header row
		// included, or substring throws.
		String pdflag3 = mData.get(position).get("no").toString().trim()
				.substring(1, 2);
		// Example: "0112345" gives flags "0" and "1" and first-column text "\r\n12345".
		String dkstr = "\r\n"
				+ mData.get(position).get("no").toString().trim().substring(2);
		// Flag 9 drops three leading characters instead of two and puts the break after, e.g.
		// "9x0AB12" becomes "AB12\r\n", so it needs at least three characters.
		if (pdflag.equals("9")) {
			t1.setText(mData.get(position).get("no").toString().trim()
					.substring(3)
					+ "\r\n");
			t1.setBackgroundResource(R.color.azure);
			t2.setBackgroundResource(R.color.seaShell);
			t3.setBackgroundResource(R.color.azure);
			t4.setBackgroundResource(R.color.seaShell);
			t5.setBackgroundResource(R.color.azure);
		}
		// A recycled row keeps its old backgrounds, so each branch sets all five columns.
		if (pdflag.equals("1") || pdflag.equals("5") || pdflag.equals("6")
				|| pdflag.equals("7") || pdflag.equals("8")) {
			t1.setText(dkstr);
			t1.setBackgroundResource(R.color.green);
			t2.setBackgroundResource(R.color.green);
			t3.setBackgroundResource(R.color.green);
			t4.setBackgroundResource(R.color.green);
			t5.setBackgroundResource(R.color.green);
		}

		// Flag 0 or 2 with a second character of "0" is yellow; any other second character makes
		// the row red.
		if (pdflag.equals("0") || pdflag.equals("2")) {

			t1.setText(dkstr);
			if (pdflag3.equals("0")) {
				t1.setBackgroundResource(R.color.yellow);
				t2.setBackgroundResource(R.color.yellow);
				t3.setBackgroundResource(R.color.yellow);
				t4.setBackgroundResource(R.color.yellow);
				t5.setBackgroundResource(R.color.yellow);
			} else {
				t1.setBackgroundResource(R.color.red);
				t2.setBackgroundResource(R.color.red);
				t3.setBackgroundResource(R.color.red);
				t4.setBackgroundResource(R.color.red);
				t5.setBackgroundResource(R.color.red);
			}

		}
		// Same as above but pink instead of yellow when the second character is "0".
		if (pdflag.equals("3") || pdflag.equals("4")) {
			t1.setText(dkstr);
			if (pdflag3.equals("0")) {
				t1.setBackgroundResource(R.color.pink);
				t2.setBackgroundResource(R.color.pink);
				t3.setBackgroundResource(R.color.pink);
				t4.setBackgroundResource(R.color.pink);
				t5.setBackgroundResource(R.color.pink);
			} else {
				t1.setBackgroundResource(R.color.red);
				t2.setBackgroundResource(R.color.red);
				t3.setBackgroundResource(R.color.red);
				t4.setBackgroundResource(R.color.red);
				t5.setBackgroundResource(R.color.red);
			}

		}

		// The first row is the header
		if (position == 0) {
			// Runs after the flag branches, so row 0 shows the whole trimmed value, flag
			// characters included, in alternating colours.
			t1.setText(mData.get(position).get("no").toString().trim());
			t1.setBackgroundResource(R.color.azure);
			t2.setBackgroundResource(R.color.seaShell);
			t3.setBackgroundResource(R.color.azure);
			t4.setBackgroundResource(R.color.seaShell);
			t5.setBackgroundResource(R.color.azure);
		}
		return view;
	}
}
