/*
 * Loads a picture from a file and makes scaled copies of a bitmap.
 */
package cn.com.brasarix.multiscreen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class ImagesFileUtil {

	/** The picture in a file, or null when it is missing or not a picture. */
	public static Bitmap getBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** A new bitmap scaled by sx and sy; the given one is left as it is. */
	public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// The matrix scales about the origin, so a 200 x 100 bitmap with sx = sy = 0.5 comes out
		// 100 x 50; the last argument turns on filtering. When a copy is returned instead, it is
		// immutable.
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// at scale 1 Android hands back the same bitmap, which the caller may recycle
		return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), false) : scaled;
	}
}
