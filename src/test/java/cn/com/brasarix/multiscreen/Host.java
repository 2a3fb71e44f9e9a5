/*
 * Stands in for Android around MyService and the screens. The constructor points the app at a
 * loopback network, creates the service and registers its binder for bindService. pump then feeds
 * every intent that the code starts back into onStartCommand and runs the main looper. The waits
 * (await, awaitLog, awaitCommand, awaitRow) call pump on every pass, so work queued by the service
 * or by broadcasts keeps moving while a test waits. Static helpers build the PC side, a started
 * PcServer and a folder of numbered pages, and login drives the real screens from MainActivity to
 * a logged-in state.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.com.brasarix.multiscreen.activity.MainActivity;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.control.MyService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import pcserver.PcServer;

/**
 * Plays Android's part for the tests: Robolectric creates no service by itself, so the host
 * builds MyService, binds it, hands it each intent that a screen starts, destroys it when it
 * stops itself, and runs the main looper so that broadcasts and handlers are delivered.
 */
public class Host {

	public final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	public MyService service;
	/**
	 * Kept so the service can be destroyed once it stops itself; service holds the same instance
	 * that this controller built.
	 */
	private ServiceController<MyService> controller;
	/**
	 * Counts the start ids handed to onStartCommand: the first started intent gets 1, the next 2,
	 * and so on.
	 */
	private int startId;
	/**
	 * Set once the service has stopped itself and been destroyed; from then on started intents are
	 * dropped and no second destroy happens.
	 */
	private boolean destroyed;

	public Host() {
		// runs point the broadcasts at this machine
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("broadcast_address", "127.255.255.255").commit();
		// the phone's network: loopback, 127.0.0.1/8 (little-endian ints, as Android gives them)
		DhcpInfo network = new DhcpInfo();
		network.ipAddress = 0x0100007f;
		network.netmask = 0x000000ff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(network);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// create() runs the service's onCreate; the binder from onBind is then what bindService
		// returns for the MyService component, so screens that bind reach this same instance.
		controller = Robolectric.buildService(MyService.class).create();
		service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(null));
	}

	/** A folder of pictures, page1.png ..., each with its note in a same-named .txt file. */
	public static java.io.File pages(int count) throws Exception {
		// Each call makes a new temporary folder, so tests never share pages.
		java.io.File folder = java.nio.file.Files.createTempDirectory("pages").toFile();
		for (int i = 1; i <= count; i++) {
			// Widths differ (41, 42, 43 pixels) so every page file is different; only the top-left
			// pixel is set, and on page 1 it is 0xff0000, red.
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40 + i, 30, 1);
			image.setRGB(0, 0, 0xff0000 * i);
			javax.imageio.ImageIO.write(image, "png", new java.io.File(folder, "page" + i + ".png"));
			java.nio.file.Files.write(new java.io.File(folder, "page" + i + ".txt").toPath(),
					("note " + i).getBytes("UTF-8"));
		}
		return folder;
	}

	public static PcServer server(String password, String token) throws Exception {
		PcServer server = new PcServer();
		server.password = password;
		server.token = token;
		// The server is started here, so callers get it running and must stop it themselves, as
		// the tests do in their @After methods.
		server.start();
		return server;
	}

	/** Hands the started intents to the service and runs the main looper. */
	public void pump() {
		Intent intent;
		// getNextStartedService takes each intent off the queue, so an intent is delivered once;
		// intents for other components are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!destroyed && intent.getComponent().getClassName().equals(MyService.class.getName())) {
				service.onStartCommand(intent, 0, ++startId);
			}
		}
		// Checked after the queue is drained, so a stopSelf made while handling these intents
		// destroys the service within the same pump.
		if (!destroyed && shadowOf(service).isStoppedBySelf()) {
			destroyed = true;
			controller.destroy();
		}
		// idle runs the tasks already due on the main looper, which is where broadcasts and posted
		// handler work are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Ten seconds from now; the condition is checked after each pump and before the deadline,
		// so a true result on the last pass still counts, and the 20 ms sleeps let other threads
		// run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the server to print a line that starts with the given text, and returns it. */
	public String awaitLog(PcServer server, String start) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			pump();
			// Lines that don't start with the text are taken off the queue and lost, so a test
			// must wait for its lines in the order the server prints them.
			String line = server.log.poll(20, TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(start)) {
				return line;
			}
		}
		throw new AssertionError("the server never printed " + start);
	}

	/** Waits for the next control command that the server prints, and returns it as JSON. */
	public JsonObject awaitCommand(PcServer server) throws InterruptedException {
		// The prefix "ctrl " is five characters, so substring(5) leaves only the JSON: "ctrl
		// {"type":"ppt"}" gives {"type":"ppt"}.
		return new Gson().fromJson(awaitLog(server, "ctrl ").substring(5), JsonObject.class);
	}

	/** The activity that the app started last, created as Android would. */
	public <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Takes the started activity off the queue, so each call checks the next one; setup then
		// creates, starts and resumes it with that intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
				intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Logs in from the main menu through the server list, and returns the main menu. */
	public ActivityController<MainActivity> login(PcServer server) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The click starts LoginActivity through an intent, so next picks it up from the queue.
		main.get().findViewById(R.id.btn_login).performClick();
		ActivityController<cn.com.brasarix.multiscreen.activity.LoginActivity> login =
				next(cn.com.brasarix.multiscreen.activity.LoginActivity.class);
		android.widget.ListView list = login.get().findViewById(R.id.list_server);
		// The row is passed to performItemClick as both the position and the id.
		int row = awaitRow(list, server.port);
		list.performItemClick(null, row, row);
		// Waits both for the app's login flag and for the screen that the login starts; peek
		// leaves that intent queued for the next line to take.
		await("login", () -> app.isLogin() && shadowOf(app).peekNextStartedActivity() != null);
		Intent back = shadowOf(app).getNextStartedActivity();
		// The started intent goes back to the existing MainActivity through onNewIntent instead of
		// building a new one.
		main.newIntent(back);
		return main;
	}

	/** Waits for the server list to show the server on the given port, and returns its row. */
	public int awaitRow(android.widget.ListView list, int port) throws InterruptedException {
		// A one-element array because the lambda cannot assign a local; await fails before
		// returning if no row matches, so -1 is never handed back.
		int[] row = { -1 };
		await("the server in the list", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				cn.com.brasarix.multiscreen.bean.UserBean u =
						(cn.com.brasarix.multiscreen.bean.UserBean) list.getAdapter().getItem(i);
				// Rows whose IP address is still empty are passed over, even with the right port.
				if (u.getPort() == port && !u.getIpAddress().equals("")) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}
}
