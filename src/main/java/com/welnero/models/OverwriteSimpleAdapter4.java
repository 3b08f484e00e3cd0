/*
 * Binds four-column rows through SimpleAdapter and tints them from a flag in the first character
 * of each row's "price" value, showing the rest of the price in the fourth column. Flags 1 and 3
 * give alternating seaShell and azure columns, 0 and 2 give yellow, and row 0 is a header that
 * shows the full price.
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

public class OverwriteSimpleAdapter4 extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;

	public OverwriteSimpleAdapter4(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		TextView t1 = (TextView) view.findViewById(R.id.TextView_purchasewlv1);
		TextView t2 = (TextView) view.findViewById(R.id.TextView_purchasewlv2);
		TextView t3 = (TextView) view.findViewById(R.id.TextView_purchasewlv3);
		TextView t4 = (TextView) view.findViewById(R.id.TextView_purchasewlv4);
		// The first character of "price" is a state flag that picks the row colours
		String pdflag = mData.get(position).get("price").toString().trim()
				.substring(0, 1);
		if (pdflag.equals("1") || pdflag.equals("3")) {
			t4.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
			t1.setBackgroundResource(R.color.seaShell);
			t2.setBackgroundResource(R.color.azure);
			t3.setBackgroundResource(R.color.seaShell);
			t4.setBackgroundResource(R.color.azure);
		}

		if (pdflag.equals("0") || pdflag.equals("2")) {
			// Example: "2350" is shown as "350" on a yellow row.
			t4.setText(mData.get(position).get("price").toString().trim()
					.substring(1));
			t1.setBackgroundResource(R.color.yellow);
			t2.setBackgroundResource(R.color.yellow);
			t3.setBackgroundResource(R.color.yellow);
			t4.setBackgroundResource(R.color.yellow);
		}

		// The first row is the header
		if (position == 0) {
			// Runs after the flag branches, so it overrides them for row 0.
			t4.setText(mData.get(position).get("price").toString().trim());
			t1.setBackgroundResource(R.color.seaShell);
			t2.setBackgroundResource(R.color.azure);
			t3.setBackgroundResource(R.color.seaShell);
			t4.setBackgroundResource(R.color.azure);

		}
		return view;
	}

}
