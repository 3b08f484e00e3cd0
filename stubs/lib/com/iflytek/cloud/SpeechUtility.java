// Stand-in for the speech SDK (not served by any registry here): only the called member. It keeps
// the given parameters ("appid=..."); no speech engine is started.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}
}
