/*
 * Launches MainActivity with native graphics, draws its whole window into a bitmap saved as a PNG,
 * and then counts the children of its layout root.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brasarix.multiscreen.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host launches the launcher activity, MainActivity, and a picture of its screen
 * is left in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherShowsTheMainMenu() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// After setup the decor view has been laid out, so its width and height give the size of
		// the picture.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// android.R.id.content holds the inflated layout; its first child is the menu, which must
		// have exactly six children.
		ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(6, menu.getChildCount());
	}
}
