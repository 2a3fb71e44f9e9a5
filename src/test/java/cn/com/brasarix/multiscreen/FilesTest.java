/*
 * Drives the SendFile screen after a login and checks the uploads the PcServer receives, the files
 * it pushes to the phone, and its name request. MediaStoreHost is registered under the media
 * authority that MediaStore's content Uris use, so each pick the app resolves is answered from its
 * static map of Uris to paths. An upload counts as received when its log line shows up and its
 * stored bytes equal the file sent. The phone's file server is watched through the class names in
 * running threads.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import cn.com.brasarix.multiscreen.activity.SelectPicPopupWindow;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.test.SendFile;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pcserver.PcServer;

/** Uploads, pushed files and the PC's name request. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/** The phone's media store, as the host gives it: a content Uri per file, with its path. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Static and never cleared, so entries stay from test to test. Since keys are numbered
		 * size() + 1, each new key is fresh.
		 */
		static final Map<Uri, String> FILES = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			if (FILES.containsKey(uri)) {
				cursor.addRow(new Object[] { FILES.get(uri) });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private PcServer pc;
	private Host host;
	private SendFile files;

	@Before
	public void openResources() throws Exception {
		pc = Host.server("123456", "t");
		// Each test gets its own empty uploads folder.
		pc.uploads = Files.createTempDirectory("uploads").toFile();
		host = new Host();
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		host.login(pc).get().findViewById(R.id.btn_resc).performClick();
		files = host.next(SendFile.class).get();
	}

	@After
	public void stopServer() {
		pc.stop();
	}

	private File media(String name, int size) throws Exception {
		// Each file gets its own temporary folder, so names can repeat. Byte i is i * 7 cut to a
		// byte (byte 37 is 259, stored as 3), so a shifted or missing chunk changes the bytes.
		File file = new File(Files.createTempDirectory("media").toFile(), name);
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), bytes);
		return file;
	}

	private Uri inMediaStore(File file, Uri collection) {
		// When FILES holds two entries, the next file becomes the collection's Uri with /3
		// appended.
		Uri uri = Uri.withAppendedPath(collection, String.valueOf(MediaStoreHost.FILES.size() + 1));
		MediaStoreHost.FILES.put(uri, file.getPath());
		return uri;
	}

	/** Waits for the PC to have the file, whole. */
	private void assertArrived(File sent) throws Exception {
		// The log line carries the name and length, as in "received picked.jpg 5000", and the
		// stored copy must match byte for byte.
		assertEquals("received " + sent.getName() + " " + sent.length(), host.awaitLog(pc, "received "));
		assertArrayEquals(Files.readAllBytes(sent.toPath()),
				Files.readAllBytes(new File(pc.uploads, sent.getName()).toPath()));
	}

	/** Waits for the phone's file server to close its port, as it does after one upload. */
	private void awaitFileServerClosed() throws InterruptedException {
		// Holds once no live thread has a stack frame of a class whose name ends in
		// SendFile$Server.
		host.await("the file server to close", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(f -> f.getClassName().endsWith("SendFile$Server")));
	}

	/** Chooses a photo in the pop-up (its button given) and hands the pop-up's answer back. */
	private void photo(int button, Intent answer) throws InterruptedException {
		awaitFileServerClosed(); // until then the button only asks to wait
		files.findViewById(R.id.btn_upload_photo).performClick();
		// Robolectric keeps every started activity here, the screens of the login too
		ShadowActivity.IntentForResult popupIntent = shadowOf(files).getNextStartedActivityForResult();
		assertEquals(SelectPicPopupWindow.class.getName(), popupIntent.intent.getComponent().getClassName());
		// The pop-up is built from the very intent SendFile started, since Robolectric only
		// records a start.
		SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, popupIntent.intent)
				.setup().get();
		popup.findViewById(button).performClick();
		// The pop-up's button asks another activity for a result. Answering it must finish the
		// pop-up, whose result is then passed back to SendFile as the answer to its own request.
		ShadowActivity.IntentForResult asked = shadowOf(popup).getNextStartedActivityForResult();
		shadowOf(popup).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		assertTrue(popup.isFinishing());
		shadowOf(files).receiveResult(popupIntent.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
	}

	@Test
	public void photosFromTheGalleryAndTheCameraAudioAndVideoReachThePc() throws Exception {
		File picked = media("picked.jpg", 5000);
		photo(R.id.btn_pick_photo,
				new Intent().setData(inMediaStore(picked, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
		assertArrived(picked);
		assertEquals(picked.length(), ((SeekBar) files.findViewById(R.id.progress)).getMax());

		Bitmap taken = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.BLUE);
		photo(R.id.btn_take_photo, new Intent().putExtra("data", taken));
		String line = host.awaitLog(pc, "received photo_");
		// The log line's second field is the stored file name.
		assertTrue(new File(pc.uploads, line.split(" ")[1]).length() > 0);

		int[] buttons = { R.id.btn_upload_audio, R.id.btn_upload_video };
		Uri[] stores = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
		for (int i = 0; i < 2; i++) {
			File sent = media(i == 0 ? "talk.mp3" : "clip.mp4", 70000);
			awaitFileServerClosed();
			ShadowToast.reset();
			files.findViewById(buttons[i]).performClick();
			Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
			shadowOf(files).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().setData(inMediaStore(sent, stores[i])));
			assertArrived(sent);
		}

		// a pick that the media store does not know sends nothing
		files.findViewById(R.id.btn_upload_audio).performClick();
		// Key 0 is never registered, because keys start at 1, so the provider returns an empty
		// cursor.
		shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "0")));
	}

	/** Counts the broadcasts of an action. */
	private AtomicInteger count(String action) {
		// The anonymous receiver can capture only effectively final locals, hence a mutable
		// counter object.
		AtomicInteger count = new AtomicInteger();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count.incrementAndGet();
			}
		}, new IntentFilter(action));
		return count;
	}

	/** Uploads an audio file that the PC takes through the service, the given upload of the test. */
	private void audioThroughTheService(AtomicInteger done, int upload) throws Exception {
		// upload is the expected total of finish broadcasts so far, since one counter serves every
		// call in a test: 1, 2, then 3.
		File sent = media("notes.mp3", 9000);
		files.findViewById(R.id.btn_upload_audio).performClick();
		shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(inMediaStore(sent, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)));
		assertArrived(sent);
		host.await("the finish broadcast", () -> done.get() == upload);
	}

	@Test
	public void uploadThroughTheServiceWhenThePcNamesAPort() throws Exception {
		pc.uploadPort = 0;
		AtomicInteger done = count(MsgConstant.BROADCAST_FILE_FINISH);
		audioThroughTheService(done, 1);

		// the phone's own file server still waits: a photo now must wait too
		files.findViewById(R.id.btn_upload_photo).performClick();
		assertEquals(files.getString(R.string.toast_wait_upload_finish), ShadowToast.getTextOfLatestToast());
		// another host that connects to it gets nothing, and it closes
		try (Socket stranger = new Socket()) {
			stranger.bind(new InetSocketAddress("127.0.0.2", 0));
			stranger.connect(new InetSocketAddress("127.0.0.1", 9999));
			assertEquals(-1, stranger.getInputStream().read());
		}
		awaitFileServerClosed();

		// when nobody connects, it gives up and closes
		audioThroughTheService(done, 2);
		awaitFileServerClosed();

		// when its port is taken, it does not start, and a photo can be chosen again
		try (ServerSocket taken = new ServerSocket(9999)) {
			audioThroughTheService(done, 3);
			awaitFileServerClosed();
			files.findViewById(R.id.btn_upload_photo).performClick();
			assertEquals(SelectPicPopupWindow.class.getName(),
					shadowOf(files).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
	}

	@Test
	public void pushedFilesLandInThePushFolderAndTheNameIsAnswered() throws Exception {
		AtomicInteger received = count(MsgConstant.ACTION_RECEIVED_FILE);
		File one = media("one.pdf", 3000);
		File two = media("two.txt", 10);
		pc.push(Arrays.asList(one, two));
		host.await("two files", () -> received.get() == 2);
		for (File f : new File[] { one, two }) {
			assertArrayEquals(Files.readAllBytes(f.toPath()),
					Files.readAllBytes(new File(MsgConstant.PUSHDIR, f.getName()).toPath()));
		}

		pc.askName();
		assertEquals("name Raichu", host.awaitLog(pc, "name "));
	}
}
