// Stand-in for the update service's client library, which is outside code and is not rebuilt
// here: it never looks for an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * The flag is ignored; Umeng's agent keeps it for later update checks.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
