/*
 * Shows a toast at once. The second form also places it by gravity, and x and y are pixel offsets
 * from the spot that gravity picks.
 */
package cn.com.brasarix.multiscreen.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, at the default place or at a given one.
 */
public class ToastUtils {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text, int duration, int gravity, int x, int y) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, x, y);
		toast.show();
	}
}
