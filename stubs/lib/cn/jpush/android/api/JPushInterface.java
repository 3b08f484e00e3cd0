// Stand-in for the push service SDK (not served by any registry here): only the called members,
// which the real SDK uses to count an activity as shown or hidden. Here they do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
