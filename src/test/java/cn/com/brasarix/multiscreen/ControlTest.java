/*
 * Logs in to a fresh PcServer before each test and opens ControlActivity from the main menu. Each
 * test then checks what the screen's buttons, keys, text dialog, shortcut drawer and gestures make
 * the PC receive. Every command comes back as JSON with a type and a data object, one per
 * command() call, in the order the screen sent them. A test must therefore read each command it
 * causes before checking the next one.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.brasarix.ipboardsoftware.widget.MultiDirectionSlidingDrawer;
import cn.com.brasarix.multiscreen.activity.ControlActivity;
import cn.com.brasarix.multiscreen.activity.MainActivity;
import cn.com.brasarix.multiscreen.intf.MyGestureListener;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** The PC control screen, and MyGestureListener. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * Set again by openControl before each test, so no state passes between tests.
	 */
	private PcServer pc;
	private Host host;
	private ControlActivity control;

	@Before
	public void openControl() throws Exception {
		pc = Host.server("123456", "t");
		host = new Host();
		host.login(pc).get().findViewById(R.id.btn_pcctrl).performClick();
		control = host.next(ControlActivity.class).get();
	}

	@After
	public void stopServer() {
		pc.stop();
	}

	/** The next control command the PC prints, as JSON. */
	private JsonObject command() throws InterruptedException {
		return host.awaitCommand(pc);
	}

	private String mouse() throws InterruptedException {
		// Fails on any command that is not mouse, then joins the data's mouse_type and key_type,
		// as in "down left".
		JsonObject c = command();
		assertEquals("mouse", c.get("type").getAsString());
		JsonObject d = c.getAsJsonObject("data");
		return d.get("mouse_type").getAsString() + " " + d.get("key_type").getAsString();
	}

	private static MotionEvent touch(int action) {
		// Down time and event time are 0, the point is (10, 10) and no meta keys are held; only
		// the action differs between calls.
		return MotionEvent.obtain(0, 0, action, 10, 10, 0);
	}

	@Test
	public void mouseButtonsAndTwoFingers() throws Exception {
		for (int id : new int[] { R.id.btn_left, R.id.btn_right }) {
			View button = control.findViewById(id);
			button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
			button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
			String key = id == R.id.btn_left ? "left" : "right";
			assertEquals("down " + key, mouse());
			assertEquals("up " + key, mouse());
		}
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// Pointer ids must differ, and both would be 0 otherwise. The first event has pointer
		// count 1, so only the first entries are read.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1,
				0, 0, 0, 0)); // the first finger
		// Pointer index 1 is shifted into the action bits: ACTION_POINTER_DOWN (5) with 1 << 8
		// gives 0x105.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("down right", mouse());
	}

	@Test
	public void keysSendTheirCharacters() throws Exception {
		int[][] cases = { { KeyEvent.KEYCODE_DEL, 0, 8 }, { KeyEvent.KEYCODE_ENTER, 0, 13 },
				{ KeyEvent.KEYCODE_A, 0, 'a' }, { KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON, 'A' } };
		for (int[] c : cases) {
			control.onKeyDown(c[0], new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, c[0], 0, c[1]));
			JsonObject command = command();
			assertEquals("keyboard", command.get("type").getAsString());
			assertEquals(c[2], command.getAsJsonObject("data").getAsJsonArray("keys").get(0).getAsInt());
		}
	}

	@Test
	public void textIsSentWithCrLfAndTheDialogStaysOpen() throws Exception {
		control.findViewById(R.id.btn_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = dialog.findViewById(R.id.dialog_password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertEquals(control.getString(R.string.pcctrl_toast_notnull), ShadowToast.getTextOfLatestToast());

		field.setText("a\nb");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		JsonObject command = command();
		assertEquals("text", command.get("type").getAsString());
		assertEquals("a\r\nb", command.getAsJsonObject("data").get("data").getAsString());
		assertTrue(dialog.isShowing());
		assertEquals("", field.getText().toString());
		assertTrue("the empty send sent nothing", pc.log.stream().noneMatch(l -> l.startsWith("ctrl ")));
	}

	@Test
	public void shortcutDrawerAndItsElevenShortcuts() throws Exception {
		MultiDirectionSlidingDrawer drawer = control.findViewById(R.id.slidingdrawer);
		View shortcut = control.findViewById(R.id.btn_shortcut);
		shortcut.performClick();
		assertTrue(drawer.isOpened());
		shortcut.performClick();
		assertFalse(drawer.isOpened());

		String[] names = { "desktop", "new", "delete", "selectall", "copy", "paste", "cut", "pageup", "pagedown",
				"redo", "undo" };
		int[] ids = { R.id.btn_desktop, R.id.btn_new, R.id.btn_delete, R.id.btn_selectall, R.id.btn_copy,
				R.id.btn_paste, R.id.btn_cut, R.id.btn_pageup, R.id.btn_pagedown, R.id.btn_redo, R.id.btn_undo };
		for (int i = 0; i < ids.length; i++) {
			control.findViewById(ids[i]).performClick();
			JsonObject command = command();
			assertEquals("shortcut", command.get("type").getAsString());
			assertEquals(names[i], command.getAsJsonObject("data").get("data").getAsString());
		}
	}

	@Test
	public void drawerLaysOutItsHandleBesideTheContentAndTheHandleToggles() {
		MultiDirectionSlidingDrawer drawer = control.findViewById(R.id.slidingdrawer);
		View handle = drawer.getChildAt(0);
		View content = drawer.getChildAt(1);
		layout(drawer);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(drawer.getHeight(), handle.getBottom()); // closed: at its side (bottom)

		handle.performClick();
		assertTrue(drawer.isOpened());
		layout(drawer);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(drawer.getHeight(), content.getBottom());
		assertEquals(content.getTop(), handle.getBottom()); // open: the handle sits on the content

		handle.performClick();
		assertFalse(drawer.isOpened());
		// Closing is checked only after the main looper has run for a second, so any hiding that
		// is posted or animated has happened by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, content.getVisibility());
	}

	private static void layout(View view) {
		// Exact specs force 480 x 800 whatever the layout params say, so getHeight is 800 in the
		// assertions.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void homeGoesBackToTheMainMenu() {
		control.findViewById(R.id.btn_home).performClick();
		host.next(MainActivity.class);
		assertTrue(control.isFinishing());
	}

	@Test
	public void gestureTapClicksOnceAndDoubleTapTwice() throws Exception {
		GestureDetector detector = new GestureDetector(control, new MyGestureListener(control));
		detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		detector.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("down left", mouse());
		assertEquals("up left", mouse());

		long t = 10000;
		detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 5, 5, 0));
		for (int click = 0; click < 2; click++) {
			assertEquals("down left", mouse());
			assertEquals("up left", mouse());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		control.findViewById(R.id.btn_right).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals("no third click", "down right", mouse());
	}
}
