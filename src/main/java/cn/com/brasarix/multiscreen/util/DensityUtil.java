/*
 * Scales dip values to pixels by the display density, which is read once at construction.
 */
package cn.com.brasarix.multiscreen.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
public class DensityUtil {

	private float density;

	public DensityUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int dip2px(float dip) {
		// Adding 0.5 before the cast rounds: at density 1.5, 3 dip gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dip * density + 0.5f);
	}
}
