/*
 * Checks single widgets and helpers without a server: touch scaling in SendBTX, dragging, scaling,
 * turning and deleting an InsertImage, and what TouchPadView, MouseScollView and MyToggleButton
 * draw or keep. Views are laid out at a fixed size, drawn into a bitmap, and single pixels are
 * read back.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import cn.com.brasarix.ipboardsoftware.drawtool.InsertImage;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.test.MouseScollView;
import cn.com.brasarix.multiscreen.test.MyToggleButton;
import cn.com.brasarix.multiscreen.test.SendBTX;
import cn.com.brasarix.multiscreen.test.TouchPadView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The parts that the screens call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

	/**
	 * Lays the view out first, so it has a size before it draws.
	 */
	private static Bitmap draw(View view, int width, int height) {
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void sendBtxScalesTouchesTo0To65535() {
		// With a 200 by 100 screen, x=100 gives 100/200*65535=32767.5 and y=25 gives
		// 25/100*65535=16383.75; -5 is held at 0, and 400 or 1000 at 65535.
		app.setSxSy(200, 100);
		SendBTX send = new SendBTX(app);
		float[][] cases = { { 100, 25, 32767.5f, 16383.75f }, { -5, 0, 0, 0 }, { 400, 1000, 65535, 65535 } };
		for (float[] c : cases) {
			send.touchMove(c[0], c[1]);
			// Each touchMove starts the service once; taking the next started intent reads that
			// one command from its json extra.
			JsonObject json = new Gson().fromJson(shadowOf(app).getNextStartedService().getStringExtra("json"),
					JsonObject.class);
			assertEquals("btx", json.get("type").getAsString());
			JsonObject data = json.getAsJsonObject("data");
			assertEquals("move", data.get("mouse_type").getAsString());
			assertEquals(c[2], data.get("x").getAsFloat(), 0.01);
			assertEquals(c[3], data.get("y").getAsFloat(), 0.01);
		}
	}

	@Test
	public void insertedImageMovesScalesRotatesAndIsDeleted() {
		app.setmWidth(400);
		app.setmHeight(400);
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		InsertImage image = new InsertImage(app, picture); // centred: 150..250

		image.touchDown(180, 180); // on the picture: drag it 50 to the right
		image.touchMove(230, 180);
		RectF moved = image.touchUp(230, 180);
		assertEquals(new RectF(200, 150, 300, 250), moved);
		// A fresh transparent 400 by 400 canvas: after the drag the picture covers x 200..300, so
		// x 280 is green and x 170 stays 0.
		Bitmap canvas = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(canvas));
		assertEquals(Color.GREEN, canvas.getPixel(280, 200));
		assertEquals(0, canvas.getPixel(170, 200));

		image.touchDown(300, 250); // the right-bottom handle: scale both ways about the left-top
		image.touchMove(350, 300);
		// Dragging the corner at (300, 250) by 50 both ways turns the 100 square into 150 by 150.
		RectF scaled = image.touchUp(350, 300);
		assertEquals(150, scaled.width(), 1);
		assertEquals(150, scaled.height(), 1);

		image.touchDown(200, 150); // the left-top handle deletes it
		image.touchUp(200, 150);
		// Cleared and drawn again: a deleted image draws nothing, even where it lay.
		canvas.eraseColor(0);
		image.draw(new Canvas(canvas));
		assertEquals(0, canvas.getPixel(275, 225));

		InsertImage turned = new InsertImage(app, picture);
		turned.touchDown(250, 150); // the right-top handle turns it about its centre
		// Seen from the centre (200, 200), the handle goes from up-right through straight right to
		// down-right, a quarter turn.
		turned.touchMove(300, 200);
		turned.touchMove(250, 250);
		RectF rotated = turned.touchUp(250, 250);
		assertTrue("a turned square takes more room: " + rotated, rotated.width() > 110);

		// turned a quarter, it stretches along its own sides, each about the side opposite
		InsertImage stretched = new InsertImage(app, picture);
		Canvas screen = new Canvas(canvas);
		// The same quarter turn, ending with two moves to the same point.
		stretched.touchDown(250, 150);
		for (float[] p : new float[][] { { 250, 150 }, { 300, 200 }, { 250, 250 }, { 250, 250 } }) {
			stretched.touchMove(p[0], p[1]);
			stretched.draw(screen); // the view draws after each move
		}
		stretched.touchUp(250, 250);
		stretched.touchDown(200, 250); // its right side, now at the bottom
		stretched.touchMove(200, 300);
		// The bottom edge goes from 250 to 300 while the other three stay, giving 150..250 across
		// and 150..300 down.
		assertNear(new RectF(150, 150, 250, 300), stretched.touchUp(200, 300));
		stretched.touchDown(250, 300); // the turn handle again, without turning
		stretched.touchMove(250, 300);
		stretched.draw(screen);
		stretched.touchUp(250, 300);
		stretched.touchDown(150, 225); // its bottom side, now at the left
		stretched.touchMove(100, 225);
		// The left edge moves from 150 to 100; the right edge at 250 and the top and bottom stay.
		assertNear(new RectF(100, 150, 250, 300), stretched.touchUp(100, 225));
	}

	private static void assertNear(RectF expected, RectF actual) {
		float[] e = { expected.left, expected.top, expected.right, expected.bottom };
		float[] a = { actual.left, actual.top, actual.right, actual.bottom };
		// Each edge may be off by up to half a pixel.
		assertArrayEquals(expected + " ~ " + actual, e, a, 0.5f);
	}

	@Test
	public void touchPadHighlightsItsPointsUntilReset() {
		TouchPadView pad = new TouchPadView(app);
		// The centre pixel as the pad draws it with no points set.
		int plain = draw(pad, 300, 300).getPixel(150, 150);
		// Point 0 lies on the pixel that is read; point 1 is 50 to its right.
		pad.setCoordinates(0, 150, 150);
		pad.setCoordinates(1, 200, 150);
		assertNotEquals(plain, draw(pad, 300, 300).getPixel(150, 150));
		pad.resetCoordinates();
		assertEquals(plain, draw(pad, 300, 300).getPixel(150, 150));
		assertEquals(300, TouchPadView.HEIGHT);
	}

	@Test
	public void scrollBarDrawsItsDashedLineAndToggleKeepsItsCommand() {
		Bitmap bar = draw(new MouseScollView(app), 400, 40);
		assertEquals(0, bar.getPixel(5, 20)); // inset by half the height at each end
		boolean drawn = false;
		// The line is dashed, so one pixel may fall in a gap; any pixel with some alpha along x
		// 100..299 on the middle row passes.
		for (int x = 100; x < 300; x++) {
			drawn |= Color.alpha(bar.getPixel(x, 20)) > 0;
		}
		assertTrue(drawn);

		MyToggleButton toggle = new MyToggleButton(app, null);
		// A new toggle's command is empty; clicking it twice checks and then unchecks it without
		// changing the command.
		assertEquals("", toggle.getCommand());
		toggle.setCommand("mute");
		toggle.performClick();
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals("mute", toggle.getCommand());
	}
}
