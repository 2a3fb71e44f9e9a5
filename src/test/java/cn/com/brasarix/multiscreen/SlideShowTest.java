/*
 * Drives PPTActivity and BTXActivity against a running PcServer that serves three pages with
 * notes, and checks both the commands the PC logs and what the screens show. Each test starts with
 * a fresh server and a login through Host, and stops the server afterwards. Commands are read in
 * the order the server printed them, through data and event, which each take the next ctrl line. A
 * test that doesn't care about a command still has to read it to reach the next one.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.brasarix.multiscreen.activity.BTXActivity;
import cn.com.brasarix.multiscreen.activity.PPTActivity;
import cn.com.brasarix.multiscreen.bean.MsgConstant;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** The slide show and the BTX screen. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

	private PcServer pc;
	private Host host;

	@Before
	public void login() throws Exception {
		// Password and token for the server; its pages folder holds page1..page3, each with a
		// note.
		pc = Host.server("123456", "t");
		pc.pages = Host.pages(3);
		host = new Host();
		// Runs the full login through the main menu and the server list, so every test starts
		// logged in.
		host.login(pc);
	}

	@After
	public void stopServer() {
		// Stops the server that the setup started, so the next test gets a fresh one.
		pc.stop();
	}

	private JsonObject data() throws InterruptedException {
		// Blocks until the server prints its next command, failing after ten seconds, and returns
		// that command's data object.
		return host.awaitCommand(pc).getAsJsonObject("data");
	}

	private String event() throws InterruptedException {
		return data().get("event").getAsString();
	}

	private PPTActivity play() throws Exception {
		PPTActivity ppt = Robolectric.buildActivity(PPTActivity.class).setup().get();
		Gallery flow = ppt.findViewById(R.id.coverflow);
		// Three pages with the third named page3.png means all of them arrived, in order.
		host.await("three pages", () -> flow.getCount() == 3
				&& ((File) flow.getItemAtPosition(2)).getName().equals("page3.png"));
		return ppt;
	}

	private void assertPage(PPTActivity ppt, int page) throws InterruptedException {
		Gallery flow = ppt.findViewById(R.id.coverflow);
		TextView mark = ppt.findViewById(R.id.tv_mark);
		TextView current = ppt.findViewById(R.id.tv_right);
		// Gallery positions start at 0 while the label counts from 1, so page 2 is position 1 and
		// shows "2 / 3".
		host.await("page " + page, () -> flow.getSelectedItemPosition() == page - 1
				&& current.getText().toString().equals(page + " / 3"));
		// Checked only after the wait, since the note follows the page change.
		assertEquals("note " + page, mark.getText().toString());
	}

	@Test
	public void playBringsThePagesAndNotesAndPrevNextMoveThePc() throws Exception {
		PPTActivity ppt = play();
		// Opening the screen sends play first.
		assertEquals("play", event());
		assertEquals(pc.pages.getName(), ((TextView) ppt.findViewById(R.id.tv_title)).getText().toString());
		Gallery flow = ppt.findViewById(R.id.coverflow);
		for (int i = 0; i < 3; i++) {
			File page = (File) flow.getItemAtPosition(i);
			// Each received page is stored in MsgConstant.TEMPDIR and matches its source file byte
			// for byte.
			assertEquals(new File(MsgConstant.TEMPDIR), page.getParentFile());
			assertArrayEquals(Files.readAllBytes(new File(pc.pages, "page" + (i + 1) + ".png").toPath()),
					Files.readAllBytes(page.toPath()));
		}
		assertPage(ppt, 1);

		ppt.findViewById(R.id.btn_next).performClick();
		assertEquals("next", event());
		assertPage(ppt, 2);
		ppt.findViewById(R.id.btn_prev).performClick();
		assertEquals("prev", event());
		assertPage(ppt, 1);
		ppt.findViewById(R.id.btn_stop).performClick();
		assertEquals("stop", event());

		ppt.findViewById(R.id.btn_paly).performClick(); // a play again lists each page once
		assertEquals("play", event());
		// Waits until the server reports the pages sent, and one pump then delivers them; the list
		// must still hold three, not six.
		host.awaitLog(pc, "pages sent");
		host.pump();
		assertEquals(3, flow.getCount());
	}

	@Test
	public void gotoChecksTheNumberThenMovesThere() throws Exception {
		PPTActivity ppt = play();
		// Reads off the play command, so the next data call sees the goto.
		event();
		// An empty entry is an error, and with three pages both 4 and 0 are out of range; none of
		// them sends a command.
		String[][] cases = { { "", ppt.getString(R.string.pptctrl_toast_goto_error) },
				{ "4", ppt.getString(R.string.pptctrl_toast_goto_oor) },
				{ "0", ppt.getString(R.string.pptctrl_toast_goto_oor) } };
		for (String[] c : cases) {
			ppt.findViewById(R.id.btn_goto).performClick();
			// The number is typed into the dialog's dialog_password field.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.dialog_password)).setText(c[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The pump delivers the toast before it is read.
			host.pump();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		ppt.findViewById(R.id.btn_goto).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_password)).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		// This is the first command after play, which shows the rejected numbers sent nothing.
		JsonObject go = data();
		assertEquals("goto", go.get("event").getAsString());
		assertEquals(3, go.get("page_number").getAsInt());
		assertPage(ppt, 3);
	}

	@Test
	public void markModeSendsTouchesAsMouseMoves() throws Exception {
		PPTActivity ppt = play();
		event();
		View layer = ppt.findViewById(R.id.layout_mark_point);
		// Turning marking on sends mark_on; touches on the mark layer then reach the PC as mouse
		// down, move and up, in that order.
		ppt.findViewById(R.id.btn_mark).performClick();
		assertEquals("mark_on", event());
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 10, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 10, 0));
		for (String type : new String[] { "down", "move", "up" }) {
			JsonObject mouse = data();
			assertEquals(type, mouse.get("mouse_type").getAsString());
		}
		((Gallery) ppt.findViewById(R.id.coverflow)).performItemClick(null, 1, 1); // a page, still marking
		// Choosing a page while marking still sends a ppt goto.
		JsonObject go = host.awaitCommand(pc);
		assertEquals("ppt", go.get("type").getAsString());
		assertEquals("goto", go.getAsJsonObject("data").get("event").getAsString());
		ppt.findViewById(R.id.btn_mark).performClick();
		assertEquals("mark_off", event());
		// This down comes after marking is off, so it must send nothing.
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ppt.findViewById(R.id.btn_home).performClick();
		assertEquals("mark_off", event()); // the next command: the touch after mark off sent none
		assertEquals("stop", event());
		// Home also closes the screen.
		assertTrue(ppt.isFinishing());
	}

	@Test
	public void receivedPagesAndPageChangesOutsideTheShowAreIgnored() throws Exception {
		PPTActivity ppt = play();
		Gallery flow = ppt.findViewById(R.id.coverflow);
		File[] before = { (File) flow.getItemAtPosition(0), (File) flow.getItemAtPosition(1),
				(File) flow.getItemAtPosition(2) };
		// A real image path, so only a missing or bad number can make the screen refuse it.
		String stray = new File(pc.pages, "page1.png").getPath();
		String page = "cn.com.brasarix.multiscreen.PPT";
		// Page 4 of 3, a path with no page number, and a page number with no path: all three are
		// ignored.
		ppt.sendBroadcast(new Intent(page).putExtra("filePath", stray).putExtra("page_num", 4));
		ppt.sendBroadcast(new Intent(page).putExtra("filePath", stray)); // no page number
		ppt.sendBroadcast(new Intent(page).putExtra("page_num", 2)); // no file
		// Indices count from 1, so 0 and 4 lie outside the three pages.
		for (int index : new int[] { 0, 4 }) {
			ppt.sendBroadcast(new Intent(MsgConstant.ACTION_PAGE_TURNING).putExtra("page_current_index", index));
		}
		ppt.sendBroadcast(new Intent(MsgConstant.ACTION_PAGE_TURNING)); // no index
		host.pump();
		for (int i = 0; i < 3; i++) {
			// The same File objects in the same places: no broadcast replaced a page.
			assertEquals(before[i], flow.getItemAtPosition(i));
		}
		assertPage(ppt, 1);
	}

	@Test
	public void pagesShowTheLoadingPictureUntilTheyArrive() throws Exception {
		pc.pages = null; // the PC sends no page
		PPTActivity ppt = Robolectric.buildActivity(PPTActivity.class).setup().get();
		// The info alone builds the gallery: two entries, with current index 2 shown as "2 / 2".
		ppt.sendBroadcast(new Intent(MsgConstant.ACTION_PAGE_INFO).putExtra("file_name", "talk.ppt")
				.putExtra("page_count", 2).putExtra("page_current_index", 2));
		host.pump();
		Gallery flow = ppt.findViewById(R.id.coverflow);
		assertEquals(2, flow.getCount());
		File loading = new File(ppt.getFilesDir(), "loading.png");
		assertTrue(loading.length() > 0); // copied from the assets by the main menu
		// Both places hold the loading picture until real pages come.
		assertEquals(loading, flow.getItemAtPosition(0));
		assertEquals(loading, flow.getItemAtPosition(1));
		assertEquals("2 / 2", ((TextView) ppt.findViewById(R.id.tv_right)).getText().toString());
	}

	@Test
	public void btxScreenSyncsAndEachButtonReachesThePc() throws Exception {
		BTXActivity btx = Robolectric.buildActivity(BTXActivity.class).setup().get();
		Gallery flow = btx.findViewById(R.id.coverflow);
		// The BTX pages must arrive before the sync command is read.
		host.await("three pages", () -> flow.getCount() == 3
				&& ((File) flow.getItemAtPosition(2)).getName().equals("page3.png"));
		// BTX pages are stored in the btx folder under MsgConstant.JLMSDIR, not in the slide
		// show's TEMPDIR.
		assertEquals(new File(MsgConstant.JLMSDIR, "btx"), ((File) flow.getItemAtPosition(0)).getParentFile());
		assertEquals("sync", event());
		// ids and events line up: each button's click must produce its event as the next command.
		int[] ids = { R.id.btn_newpage, R.id.btn_pre, R.id.btn_next, R.id.btn_goto, R.id.btn_normalpen,
				R.id.btn_transpen, R.id.btn_eraser, R.id.btn_sync, R.id.btn_stop };
		String[] events = { "newpage", "pre", "next", "goto", "normalpen", "transpen", "eraser", "sync", "stop" };
		for (int i = 0; i < ids.length; i++) {
			btx.findViewById(ids[i]).performClick();
			JsonObject command = host.awaitCommand(pc);
			assertEquals("btx", command.get("type").getAsString());
			assertEquals(events[i], command.getAsJsonObject("data").get("event").getAsString());
		}

		btx.findViewById(R.id.btn_sync).performClick(); // a sync again lists each page once
		host.awaitLog(pc, "pages sent");
		host.pump();
		// As with play, a second sync keeps three pages.
		assertEquals(3, flow.getCount());
	}
}
