/*
 * Binds five-column rows through SimpleAdapter and then restyles each one from flags at the start
 * of its "price" and "no" values. The first character of "price" picks the colour scheme and is
 * stripped before the rest is shown in the fifth column. The first character of "no" picks yellow
 * or pink versus red for some schemes and is stripped before the remainder is shown, wrapped in
 * line breaks, in the first column. Row 0 is a header whose fifth column keeps the full price
 * text.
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

public class OverwriteSimpleAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;

	public OverwriteSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// Same list handed to the superclass, so a position indexes the same row map in both.
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		TextView t1 = (TextView) view.findViewById(R.id.TextView_purchasewlv1);
		TextView t2 = (TextView) view.findViewById(R.id.TextView_purchasewlv2);
		TextView t3 = (TextView) view.findViewById(R.id.TextView_purchasewlv3);
		TextView t4 = (TextView) view.findViewById(R.id.TextView_purchasewlv4);
		TextView t5 = (TextView) view.findViewById(R.id.TextView_purchasewlv5);
		// The first characters of "price" and "no" are state flags that pick the row colours
		String pdflag = mData.get(position).get("price").toString().trim()
				.substring(0, 1);
		// Trimmed "price" and "no" each need at least one character, header row included, or
		// substring throws.
		String pdflag3 = mData.get(position).get("no").toString().trim()
				.substring(0, 1);
		// Example: a "no" value of "1A42" gives flag "1" and first-column text "\r\nA42\r\n".
		String dkstr = "\r\n"
				+ mData.get(position).get("no").toString().trim().substring(1)
				+ "\r\n";
		// Flags 5 to 9 give alternating azure and seaShell columns and ignore the "no" flag.
		if (pdflag.equals("5") || pdflag.equals("6") || pdflag.equals("7")
				|| pdflag.equals("8") || pdflag.equals("9")) {
			// Example: a price of "712.50" shows "12.50".
			t5.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
			t1.setText(dkstr);
			t1.setBackgroundResource(R.color.azure);
			t2.setBackgroundResource(R.color.seaShell);
			t3.setBackgroundResource(R.color.azure);
			t4.setBackgroundResource(R.color.seaShell);
			t5.setBackgroundResource(R.color.azure);
		}
		// Flag 1 colours every column azure.
		if (pdflag.equals("1")) {
			t5.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
			t1.setText(dkstr);
			t1.setBackgroundResource(R.color.azure);
			t2.setBackgroundResource(R.color.azure);
			t3.setBackgroundResource(R.color.azure);
			t4.setBackgroundResource(R.color.azure);
			t5.setBackgroundResource(R.color.azure);
		}

		if (pdflag.equals("0") || pdflag.equals("2")) {
			t5.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
			t1.setText(dkstr);
			// Only a "no" flag of "0" keeps yellow; any other character gives red.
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
		if (pdflag.equals("3") || pdflag.equals("4")) {
			t5.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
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
			// Runs after the flag branches, so the header's price keeps its flag character; the
			// first column keeps whatever text was set before.
			t5.setText(mData.get(position).get("price").toString().trim());
			t1.setBackgroundResource(R.color.azure);
			t2.setBackgroundResource(R.color.seaShell);
			t3.setBackgroundResource(R.color.azure);
			t4.setBackgroundResource(R.color.seaShell);
			t5.setBackgroundResource(R.color.azure);

		}
		return view;
	}

}
