/*
 * Holds one static method that writes an error-level log line tagged "sdk16".
 */
package com.welnero.quickviewpage.photoview;

import android.annotation.TargetApi;
import android.util.Log;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable r) {
		Log.e("sdk16", "1111");
	}

}
