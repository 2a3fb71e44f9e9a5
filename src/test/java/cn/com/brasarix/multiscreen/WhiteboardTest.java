/*
 * Drives IPBoardActivity against a running PcServer with three pages. Sync brings the page
 * pictures and thumbnails; pen, highlighter and eraser draw on the PaintView while their settings
 * and strokes reach the PC; and pages are added, chosen and deleted through the list. Each test
 * logs in first, and most call sync, which waits for the pages and reads the sync command. After
 * that, every action is matched with the next ctrl command the server prints, so commands a test
 * doesn't check must still be read in order. Pixels are read from the page's snapshot to see what
 * was drawn.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.brasarix.ipboardsoftware.adapter.ThumbAdapter;
import cn.com.brasarix.ipboardsoftware.view.PaintView;
import cn.com.brasarix.ipboardsoftware.widget.MultiDirectionSlidingDrawer;
import cn.com.brasarix.multiscreen.activity.IPBoardActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** The whiteboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {

	private PcServer pc;
	private Host host;

	@Before
	public void login() throws Exception {
		pc = Host.server("123456", "t");
		pc.pages = Host.pages(3);
		host = new Host();
		host.login(pc);
	}

	@After
	public void stopServer() {
		pc.stop();
	}

	private JsonObject data() throws InterruptedException {
		return host.awaitCommand(pc).getAsJsonObject("data");
	}

	/**
	 * Set by sync and used by the tests that call it.
	 */
	private IPBoardActivity board;
	private ThumbAdapter pages;
	private PaintView page;

	private void sync() throws Exception {
		board = Robolectric.buildActivity(IPBoardActivity.class).setup().get();
		ListView list = board.findViewById(R.id.slide_manage_list);
		pages = (ThumbAdapter) list.getAdapter();
		// Three entries, the third thumbnail made and the latest dialog closed together mark the
		// end of the sync.
		host.await("the pages", () -> pages.getCount() == 3 && pages.mImages.get(2).getmThumb() != null
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The PaintView is the first child of the drawview layout.
		page = (PaintView) ((LinearLayout) board.findViewById(R.id.drawview)).getChildAt(0);
		assertEquals("sync", data().get("event").getAsString());
	}

	@Test
	public void syncBringsThumbnailsAndTheCurrentPage() throws Exception {
		sync();
		for (int i = 0; i < 3; i++) {
			assertTrue(pages.mImages.get(i).getmImagePath().endsWith("page" + (i + 1) + ".png"));
		}
		Bitmap shown = page.getSnapShoot();
		// The page is drawn at the app's screen width, Sx.
		assertEquals((int) host.app.getSx(), shown.getWidth());
		assertEquals(0xffff0000, shown.getPixel(0, 0)); // page 1's first pixel is red
	}

	/** Draws a line with the finger; the PC follows it. Returns what the PC got for the down. */
	private JsonObject stroke(float fromX, float toX, float y) throws InterruptedException {
		// Three events 10 ms apart; the move goes to the middle of the line.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
		// The PC gets the same three as mouse commands, in the same order.
		JsonObject down = data();
		assertEquals("mouse", down.get("event").getAsString());
		assertEquals("down", down.get("mouse_type").getAsString());
		assertEquals("move", data().get("mouse_type").getAsString());
		assertEquals("up", data().get("mouse_type").getAsString());
		return down;
	}

	private void assertPen(String event, String color, int size) throws InterruptedException {
		JsonObject pen = data();
		assertEquals(event, pen.get("event").getAsString());
		assertEquals(color, pen.get("color").getAsString());
		assertEquals(size, pen.get("size").getAsInt());
	}

	@Test
	public void penDrawsOnThePageAndThePcFollows() throws Exception {
		sync();
		// The pixel sits at x 20, between the stroke's ends at 5 and 35.
		int before = page.getSnapShoot().getPixel(20, 10);
		stroke(5, 35, 10); // arrow mode: the PC follows, nothing is drawn
		assertEquals(before, page.getSnapShoot().getPixel(20, 10));

		shadowOf(board).clickMenuItem(R.id.action_pen);
		// Choosing the pen sends its current settings: black, size 2.
		assertPen("normalpen", "ff000000", 2);
		board.findViewById(R.id.c05).performClick();
		// Each colour or size button resends the whole setting, so the colour stays while s03 sets
		// size 10.
		assertPen("normalpen", "ffde4132", 2);
		board.findViewById(R.id.s03).performClick();
		assertPen("normalpen", "ffde4132", 10);
		JsonObject down = stroke(5, 35, 10);
		// Coordinates go out scaled to 0..65535 of the screen, as in SendBTX: x is 5/Sx*65535.
		assertEquals(5 / host.app.getSx() * 65535, down.get("x").getAsFloat(), 0.5);
		assertEquals(10 / host.app.getSy() * 65535, down.get("y").getAsFloat(), 0.5);
		assertEquals(0xffde4132, page.getSnapShoot().getPixel(20, 10));
		// The stroke marks the page as changed.
		assertTrue(page.getDocumentChangedState());

		shadowOf(board).clickMenuItem(R.id.action_brush);
		// Choosing brush brings the pixel back to what it was before the pen stroke.
		assertEquals(before, page.getSnapShoot().getPixel(20, 10));
	}

	@Test
	public void highlighterIsSeeThroughAndTheEraserTakesStrokesAway() throws Exception {
		sync();
		int before = page.getSnapShoot().getPixel(20, 40);
		shadowOf(board).clickMenuItem(R.id.action_highlighter);
		assertPen("transpen", "7cffff00", 20); // the colour's alpha byte is the highlighter's
		board.findViewById(R.id.a02).performClick();
		// a02 changes only the alpha byte, from 7c to bf.
		assertPen("transpen", "bfffff00", 20);
		board.findViewById(R.id.c09).performClick();
		// The colour button keeps the alpha that was chosen.
		assertPen("transpen", "bf46aceb", 20);
		board.findViewById(R.id.s03).performClick();
		// s03 gives 25 for the highlighter, where it gave the pen 10.
		assertPen("transpen", "bf46aceb", 25);
		stroke(5, 35, 40);
		int blended = page.getSnapShoot().getPixel(20, 40);
		// Blended: the pixel is neither the page's colour nor the opaque highlighter colour.
		assertNotEquals(before, blended);
		assertNotEquals(0xff46aceb, blended);

		shadowOf(board).clickMenuItem(R.id.action_eraser);
		JsonObject eraser = data();
		assertEquals("eraser", eraser.get("event").getAsString());
		// Choosing the eraser sends its own event, with type erase-point.
		assertEquals("erase-point", eraser.get("type").getAsString());
		board.findViewById(R.id.s06).performClick(); // eraser size 30
		assertEquals("eraser", data().get("event").getAsString());
		// A stroke from 0 to 60 across y 40 takes away the highlighter mark at x 20, restoring the
		// page's pixel.
		stroke(0, 60, 40);
		assertEquals(before, page.getSnapShoot().getPixel(20, 40));
	}

	@Test
	public void pagesCanBeAddedChosenAndDeleted() throws Exception {
		sync();
		ListView list = board.findViewById(R.id.slide_manage_list);
		shadowOf(board).clickMenuItem(R.id.action_pen);
		assertPen("normalpen", "ff000000", 2);
		board.findViewById(R.id.c07).performClick();
		assertPen("normalpen", "ff45c56b", 2);
		stroke(5, 35, 10); // green on page 1, which is black but for its red corner

		shadowOf(board).clickMenuItem(R.id.action_add);
		assertEquals("newpage", data().get("event").getAsString());
		// The new page is added to the list at once, as the fourth.
		assertEquals(4, pages.getCount());
		// The new page shows as blank white.
		host.await("the blank new page", () -> page.getSnapShoot().getPixel(20, 10) == 0xffffffff);
		shadowOf(board).clickMenuItem(R.id.action_about); // these two send nothing
		shadowOf(board).clickMenuItem(R.id.action_brush);
		stroke(5, 35, 20); // the next command: the page was added once
		list.performItemClick(null, 0, 0);
		JsonObject go = data();
		assertEquals("goto", go.get("event").getAsString());
		// Page numbers sent to the PC count from 1: the first row is page 1.
		assertEquals(1, go.get("page_number").getAsInt());
		host.await("page 1 with its stroke", () -> {
			Bitmap shown = page.getSnapShoot(); // saved as JPEG: near colours
			return Color.red(shown.getPixel(0, 0)) > 0xf0 && Color.green(shown.getPixel(0, 0)) < 0x10
					&& Color.green(shown.getPixel(20, 10)) > 0x80;
		});
		// Page 1 was saved to disk as 1.jpg with its stroke; the added page is 4.jpg.
		assertTrue(new java.io.File(pages.mImages.get(0).getmImagePath()).length() > 0);
		assertEquals("1.jpg", new java.io.File(pages.mImages.get(0).getmImagePath()).getName());
		assertEquals("4.jpg", new java.io.File(pages.mImages.get(3).getmImagePath()).getName());
		list.performItemClick(null, 3, 3);
		// Row 3 is page 4, which got the stroke at y 20, so its pixel there has little red.
		assertEquals(4, data().get("page_number").getAsInt());
		host.await("the new page with its stroke", () -> Color.red(page.getSnapShoot().getPixel(20, 20)) < 0x80);

		// The folder of the page pictures, kept to check where a new blank picture is put.
		java.io.File folder = new java.io.File(pages.mImages.get(1).getmImagePath()).getParentFile();
		new java.io.File(pages.mImages.get(1).getmImagePath()).delete(); // page 2 has lost its picture
		// Deleting row 0 while page 2's file is gone leaves three pages, with page2.png first.
		contextMenu(list, 0, board.getString(R.string.context_menu_delete));
		assertEquals(3, pages.getCount());
		assertTrue(pages.mImages.get(0).getmImagePath().endsWith("page2.png"));
		contextMenu(list, 1, board.getString(R.string.context_menu_delete_all));
		// Delete all leaves a single page with an empty path.
		assertEquals(1, pages.getCount());
		assertEquals("", pages.mImages.get(0).getmImagePath());
		list.performItemClick(null, 0, 0); // the empty page gets a blank picture beside the others
		assertEquals(folder, new java.io.File(pages.mImages.get(0).getmImagePath()).getParentFile());
	}

	/** Long-presses a page in the list and chooses an entry of its context menu. */
	private void contextMenu(ListView list, int position, String entry) {
		// Measured and laid out so the list builds its row views; without this, getChildAt has no
		// row to press.
		list.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 150, 600);
		// The long press shows the context menu as an AlertDialog, and its entries are matched by
		// their text.
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(entry)) {
				items.performItemClick(null, i, i);
				// Pumps so the menu's work is done before the caller checks the list.
				host.pump();
				return;
			}
		}
		throw new AssertionError("no " + entry + " in the context menu");
	}

	@Test
	public void drawersOpenFromTheirOwnSides() throws Exception {
		sync();
		MultiDirectionSlidingDrawer left = board.findViewById(R.id.LeftSlidingDrawer);
		MultiDirectionSlidingDrawer right = board.findViewById(R.id.RightSlidingDrawer);
		// The left drawer starts open and the right one closed; choosing the pen opens the right
		// one.
		assertTrue(left.isOpened());
		assertFalse(right.isOpened());
		shadowOf(board).clickMenuItem(R.id.action_pen);
		assertTrue(right.isOpened());
		for (View drawer : new View[] { left, right }) {
			// A fixed 480 by 800 layout, so the edges can be compared.
			drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			drawer.layout(0, 0, 480, 800);
		}
		View leftHandle = left.getChildAt(0), leftContent = left.getChildAt(1);
		// The left content sits at the left edge with its handle just right of it; the right
		// drawer mirrors this, with content ending at 480 and the handle just left of it.
		assertEquals(0, leftContent.getLeft());
		assertEquals(leftContent.getRight(), leftHandle.getLeft());
		View rightHandle = right.getChildAt(0), rightContent = right.getChildAt(1);
		assertEquals(480, rightContent.getRight());
		assertEquals(rightContent.getLeft(), rightHandle.getRight());

		shadowOf(board).clickMenuItem(R.id.action_arrow);
		// Arrow closes the right drawer and hides its handle.
		assertFalse(right.isOpened());
		assertEquals(View.GONE, rightHandle.getVisibility());
	}

	@Test
	public void syncAgainAndBackLeaveThePcInArrowMode() throws Exception {
		sync();
		shadowOf(board).clickMenuItem(R.id.action_sync);
		assertEquals("sync", data().get("event").getAsString());
		// Back sends arrow and then stop, and finishes the screen.
		board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("arrow", data().get("event").getAsString());
		assertEquals("stop", data().get("event").getAsString());
		assertTrue(board.isFinishing());
	}

	@Test
	public void nothingArrivingIn5sClosesTheBoard() throws Exception {
		// No pages, so nothing arrives after the sync.
		pc.pages = null;
		IPBoardActivity empty = Robolectric.buildActivity(IPBoardActivity.class).setup().get();
		// Sleeps past the five seconds without pumping; the await's pumps then run whatever became
		// due meanwhile.
		Thread.sleep(5000);
		host.await("the timeout", empty::isFinishing);
		// The board reports the timeout with the sync_error_timeout toast.
		assertEquals(empty.getString(R.string.sync_error_timeout), ShadowToast.getTextOfLatestToast());
	}
}
