// Stand-in for the analytics service's client library, which is outside code and is not
// rebuilt here: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike Umeng's agent, nothing here records sessions or errors.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
