/*
 * Runs the app's activities under Robolectric against PcServer instances in the same process. The
 * tests cover the main menu's login gate, server discovery on the login screen, password and token
 * logins, the reconnect dialog and the nickname sent at login. Each test reads what the PC saw
 * from that server's log, checking lines such as the login lines by how they end. Every server
 * comes from server(), so stopServers stops it even when an assertion fails.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.brasarix.multiscreen.activity.AlertActivity;
import cn.com.brasarix.multiscreen.activity.ControlActivity;
import cn.com.brasarix.multiscreen.activity.IPBoardActivity;
import cn.com.brasarix.multiscreen.activity.LoginActivity;
import cn.com.brasarix.multiscreen.activity.MainActivity;
import cn.com.brasarix.multiscreen.activity.PPTActivity;
import cn.com.brasarix.multiscreen.activity.SettingsActivity;
import cn.com.brasarix.multiscreen.test.SendFile;

import com.mining.app.zxing.scan.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** Main menu, finding servers, logins, reconnect, settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * Holds every server this test started, so that none outlives its test.
	 */
	private final List<PcServer> servers = new ArrayList<PcServer>();

	/**
	 * Records the server before returning it, so that a later failing assertion still leaves it
	 * for stopServers.
	 */
	private PcServer server(String password, String token) throws Exception {
		PcServer server = Host.server(password, token);
		servers.add(server);
		return server;
	}

	@After
	public void stopServers() {
		for (PcServer server : servers) {
			server.stop();
		}
	}

	@Test
	public void menuNeedsLoginThenOpensScreensAndBackTwiceExits() throws Exception {
		PcServer pc = server("123456", "t");
		Host host = new Host();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] gated = { R.id.btn_pcctrl, R.id.btn_pptctrl, R.id.btn_ipctrl, R.id.btn_resc };
		for (int id : gated) {
			main.findViewById(id).performClick();
			assertNull(shadowOf(host.app).getNextStartedActivity());
			assertEquals(main.getString(R.string.main_login_first), ShadowToast.getTextOfLatestToast());
			assertNotNull(main.findViewById(R.id.btn_login).getAnimation());
		}
		main.findViewById(R.id.btn_setting).performClick();
		host.next(SettingsActivity.class);

		// From here on, main is the menu that host.login hands back.
		main = host.login(pc).get();
		Class<?>[] screens = { ControlActivity.class, PPTActivity.class, IPBoardActivity.class, SendFile.class };
		for (int i = 0; i < gated.length; i++) {
			main.findViewById(gated[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		}

		// The same down event serves both presses; only the second may finish the menu.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		java.util.Set<String> seen = new java.util.HashSet<String>(); // TCP and UDP: in either order
		// The set keeps what earlier checks drained from the log, so the two lines count even when
		// they show up in different checks.
		host.await("the logout packet and the down announcement", () -> {
			pc.log.drainTo(seen);
			return seen.contains("logout") && seen.contains("down from 127.0.0.1");
		});
	}

	@Test
	public void refreshListsEachServerAndSaysNotFoundWhenNoneAnswers() throws Exception {
		Host host = new Host();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		host.await("not found", () -> login.getString(R.string.login_notfound)
				.equals(ShadowToast.getTextOfLatestToast()));

		PcServer one = server("a", "t");
		PcServer two = server("b", "t");
		login.findViewById(R.id.btn_refresh).performClick();
		ListView list = login.findViewById(R.id.list_server);
		host.awaitRow(list, one.port);
		host.awaitRow(list, two.port);
	}

	@Test
	public void wrongPasswordAsksForOneAndTheTypedOneLogsIn() throws Exception {
		PcServer pc = server("secret", "t");
		Host host = new Host();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ListView list = login.findViewById(R.id.list_server);
		int row = host.awaitRow(list, pc.port);
		// performItemClick needs the row's position; the id argument gets the same value.
		list.performItemClick(null, row, row);
		assertTrue(host.awaitLog(pc, "login password").endsWith("refused")); // the default 123456
		host.await("the password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_password) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertEquals(login.getString(R.string.login_toast_pwdempty), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.dialog_password)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.await("login", host.app::isLogin);
		assertEquals("secret", login.getSharedPreferences("pwd.xml", 0).getString("pwd", null));
	}

	@Test
	public void scannedCodeLogsInByToken() throws Exception {
		PcServer pc = server("p", "tok3n");
		Host host = new Host();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.btn_scan).performClick();
		// The recorded request is handed back to receiveResult, so each result is matched to it.
		Intent scan = shadowOf(login.get()).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

		shadowOf(login.get()).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "127.0.0.1:" + pc.port + ":wrong"));
		assertTrue(host.awaitLog(pc, "login token").endsWith("refused"));
		assertFalse(host.app.isLogin());

		shadowOf(login.get()).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "127.0.0.1:" + pc.port + ":tok3n"));
		assertTrue(host.awaitLog(pc, "login token").endsWith("accepted"));
		host.await("login", host.app::isLogin);
	}

	@Test
	public void lostConnectionOffersReconnectWithTheSameUser() throws Exception {
		PcServer pc = server("123456", "t");
		Host host = new Host();
		host.login(pc);
		pc.down();
		host.await("the reconnect dialog", () -> {
			// peek does not remove the intent, so it is still there for host.next below.
			Intent i = shadowOf(host.app).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(AlertActivity.class.getName());
		});
		AlertActivity alert = host.next(AlertActivity.class).get();
		alert.findViewById(R.id.btn_reconnect).performClick();
		host.await("reconnected", alert::isFinishing);
		assertTrue(host.awaitLog(pc, "login password").endsWith("accepted"));

		// the PC closes the connection: the service stops reading it
		pc.stop();
		// The check holds only once no live thread has a stack frame of MyService$TCPServerThread.
		host.await("the reading thread to end", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getClassName().endsWith("MyService$TCPServerThread")));

		// a send that fails opens it too; exit closes it
		host.app.setDialogShow(false);
		Intent control = new Intent(host.app, cn.com.brasarix.multiscreen.control.MyService.class)
				.setAction("cn.com.brasarix.multiscreen.CONTROL").putExtra("json", "{}");
		// onStartCommand runs again at each check, so sends keep being tried until the alert
		// appears.
		host.await("the reconnect dialog", () -> {
			host.service.onStartCommand(control, 0, 99);
			Intent i = shadowOf(host.app).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(AlertActivity.class.getName());
		});
		alert = host.next(AlertActivity.class).get();
		alert.findViewById(R.id.btn_exit).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void nicknameFromSettingsIsTheNameThePcSees() throws Exception {
		PcServer pc = server("123456", "t");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		EditTextPreference nickname = (EditTextPreference) settings.findPreference("nickname");
		assertEquals("Raichu", nickname.getText());
		nickname.setText("Pikachu");
		Host host = new Host();
		host.login(pc);
		assertTrue(host.awaitLog(pc, "login password").contains(" Pikachu "));
	}
}
