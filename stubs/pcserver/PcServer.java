// Stand-in for the PC-side multi-screen server, which is not part of this app and is not rebuilt
// here: a small program that does the real work of each message the phone sends or reads, on
// loopback only. It announces itself over UDP, takes logins by password or token, prints every
// command it receives, streams the pictures of a folder as slide-show or whiteboard pages, takes
// uploaded files, and on command pushes files to the phone or asks its name.
//
// Run: java pcserver.PcServer [--port N] [--password P] [--token T] [--name NAME]
//        [--broadcast 127.255.255.255] [--pages DIR] [--uploads DIR] [--upload-port N]
// Then type "push FILE...", "name", "down" or "quit".
package pcserver;

import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.TCPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UDPMsgProtocol;
import cn.com.brasarix.multiscreen.util.TransUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PcServer {

	private static final int UDP_PORT = MsgConstant.JL_UDP_PORT;
	private static final int PHONE_FILE_PORT = 9999; // the phone's own file server (SendFile)

	private final Gson gson = new Gson();
	private final InetAddress loopback = InetAddress.getLoopbackAddress();

	/**
	 * start replaces 0 with the port actually bound, and announce advertises that number.
	 */
	public int port = 0; // 0: any free port
	public String password = "123456";
	public String token = "token";
	public String name = "PC";
	public String broadcast = "127.255.255.255";
	/**
	 * When this is null or lists nothing, every play or sync is answered with ret_code 1.
	 */
	public File pages; // the pictures shown as pages, with notes in same-named .txt files
	/**
	 * Relative to the working directory; receiveFiles creates it on first use.
	 */
	public File uploads = new File("uploads");
	public int uploadPort = -1; // -1: connect back to the phone; else take uploads on this port

	/** Every line printed, for a reader in the same process. */
	public final BlockingQueue<String> log = new LinkedBlockingQueue<String>();

	private DatagramSocket udpIn;
	private DatagramSocket udpOut;
	private ServerSocket tcp;
	/**
	 * Set only by an accepted login, replacing any earlier one; a refused login leaves it as it
	 * was.
	 */
	private Socket session; // the logged-in phone
	/**
	 * Every accepted socket, kept so stop can close them; guarded by its own lock because the
	 * accept thread adds while stop iterates.
	 */
	private final List<Socket> phones = new ArrayList<Socket>();
	/**
	 * Pages of the current show in name order, where a null entry is a blank page from newpage.
	 * The list is replaced, not changed in place, so a streaming thread keeps the list it was
	 * given.
	 */
	private List<File> shown = new ArrayList<File>();
	/**
	 * 1-based index of the page shown, kept within 1..shown.size() by page moves.
	 */
	private int current;
	/**
	 * Page server of the latest show, volatile because stop on the main thread reads what a serve
	 * thread set.
	 */
	private volatile ServerSocket stream;

	/**
	 * Options come in pairs: a trailing flag with no value is ignored, and an unknown flag throws
	 * before anything is bound.
	 */
	public static void main(String[] args) throws IOException {
		PcServer server = new PcServer();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
			case "--port": server.port = Integer.parseInt(value); break;
			case "--password": server.password = value; break;
			case "--token": server.token = value; break;
			case "--name": server.name = value; break;
			case "--broadcast": server.broadcast = value; break;
			case "--pages": server.pages = new File(value); break;
			case "--uploads": server.uploads = new File(value); break;
			case "--upload-port": server.uploadPort = Integer.parseInt(value); break;
			default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Console loop: "quit" or end of input stops the server, and unknown words are ignored.
		for (String line; (line = in.readLine()) != null && !line.equals("quit");) {
			// A blank line splits into one empty word, which matches no command.
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("push")) {
				List<File> files = new ArrayList<File>();
				// "push" with no paths still sends a request for zero files.
				for (String path : Arrays.asList(words).subList(1, words.length)) {
					files.add(new File(path));
				}
				server.push(files);
			} else if (words[0].equals("name")) {
				server.askName();
			} else if (words[0].equals("down")) {
				server.down();
			}
		}
		server.stop();
	}

	public void start() throws IOException {
		tcp = new ServerSocket(port, 50, loopback);
		port = tcp.getLocalPort();
		// Created unbound so SO_REUSEADDR can be set before bind, letting more than one socket on
		// the host bind this port.
		udpIn = new DatagramSocket(null);
		udpIn.setReuseAddress(true);
		udpIn.bind(new InetSocketAddress(InetAddress.getByName(broadcast), UDP_PORT));
		// Announcements leave from a separate ephemeral loopback socket with broadcast allowed.
		udpOut = new DatagramSocket(0, loopback);
		udpOut.setBroadcast(true);
		say("listening on " + loopback.getHostAddress() + ":" + port);
		daemon(new Runnable() {
			public void run() {
				listenUdp();
			}
		});
		daemon(new Runnable() {
			public void run() {
				acceptPhones();
			}
		});
	}

	/**
	 * Closing the sockets is what ends the daemon loops: receive and accept then throw, and their
	 * isClosed checks exit.
	 */
	public void stop() {
		udpIn.close();
		udpOut.close();
		closeQuietly(stream);
		closeQuietly(tcp);
		synchronized (phones) {
			for (Socket phone : phones) {
				closeQuietly(phone);
			}
		}
	}

	/**
	 * Each line goes to stdout tagged with the port, and to log, whose add never blocks, so a
	 * reader can wait for events in order.
	 */
	private void say(String line) {
		System.out.println("[pc " + port + "] " + line);
		log.add(line);
	}

	/**
	 * Daemon threads don't keep the JVM alive, so once main returns after stop, every worker ends.
	 */
	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	// ---- UDP: announcements ----

	private void listenUdp() {
		// A datagram longer than 512 bytes is cut to fit the buffer.
		byte[] buffer = new byte[512];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (!udpIn.isClosed()) {
			try {
				// receive shrinks the length to the last packet's size, so it must be reset before
				// every read.
				packet.setLength(buffer.length);
				udpIn.receive(packet);
				// Only the received bytes are parsed, not the whole buffer.
				UDPMsgProtocol msg = new UDPMsgProtocol(Arrays.copyOf(packet.getData(), packet.getLength()));
				// Only client packets are answered; any of this server's own announcements
				// arriving on the same address and port fail the package-type test.
				if (msg.getPackageType() == MsgConstant.JL_PACKET_CLIENT
						&& (msg.getMsgType() == MsgConstant.JL_SETUP_BROADCAST || msg.getMsgType() == MsgConstant.JL_REFRESH_BROADCAST)) {
					say("announce from " + packet.getAddress().getHostAddress() + " " + msg.getData());
					// A setup or a refresh is always answered with a setup broadcast carrying this
					// server's name and TCP port.
					announce((byte) MsgConstant.JL_SETUP_BROADCAST);
				} else if (msg.getPackageType() == MsgConstant.JL_PACKET_CLIENT
						&& msg.getMsgType() == MsgConstant.JL_DOWN_BROADCAST) {
					say("down from " + packet.getAddress().getHostAddress());
				}
			} catch (Exception e) {
				// Parse and network errors are printed and the loop goes on; once the socket is
				// closed, the error is expected and stays silent.
				if (!udpIn.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void announce(byte msgType) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("user_name", name);
		// host_name is always "PC", while user_name carries the configurable name.
		body.addProperty("host_name", "PC");
		body.addProperty("port", port);
		byte[] bytes = new UDPMsgProtocol((byte) MsgConstant.JL_PROTOCOL_VERSION, (byte) MsgConstant.JL_PACKET_SERVER, msgType,
				(byte) 0, body.toString()).getBytes();
		udpOut.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(broadcast), UDP_PORT));
	}

	/** Tells the phones that this server goes down. */
	public void down() throws IOException {
		say("down");
		announce(MsgConstant.JL_DOWN_BROADCAST);
	}

	// ---- TCP: logins and commands ----

	private void acceptPhones() {
		// Each phone gets its own thread, so a phone that blocks holds up neither the accept loop
		// nor the other phones.
		while (!tcp.isClosed()) {
			try {
				final Socket socket = tcp.accept();
				synchronized (phones) {
					phones.add(socket);
				}
				daemon(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Reads one packet: the 12-byte header, the sub-header and the data. */
	private static TCPMsgProtocol readPacket(DataInputStream in) throws IOException {
		// The header comes first because only it gives the lengths of the rest: with a sub length
		// of 0 and a data length of 30, the buffer becomes 12 + 0 + 30 = 42 bytes. readFully
		// throws at end of stream.
		byte[] head = new byte[12];
		in.readFully(head);
		TCPMsgProtocol h = new TCPMsgProtocol(head, 0);
		int subLen = TransUtils.bytes2short(h.getSub_len());
		int dataLen = TransUtils.Bytes2Dec(h.getData_len());
		// copyOf keeps the header at the front and zero-pads the space that the second readFully
		// then fills.
		byte[] all = Arrays.copyOf(head, 12 + subLen + dataLen);
		in.readFully(all, 12, subLen + dataLen);
		return new TCPMsgProtocol(all);
	}

	/**
	 * Reads commands until logout or an I/O error; packets with other command codes are read in
	 * full and dropped, so the stream stays aligned.
	 */
	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				TCPMsgProtocol packet = readPacket(in);
				int cmd = TransUtils.bytes2short(packet.getCmd_type());
				String data = packet.getData();
				if (cmd == MsgConstant.JL_CMD_LOGIN) {
					login(socket, gson.fromJson(data, JsonObject.class));
				} else if (cmd == MsgConstant.JL_CMD_LOGOUT) {
					say("logout");
					socket.close();
					return;
				} else if (cmd == MsgConstant.JL_CMD_CTRL) {
					say("ctrl " + data);
					control(socket, gson.fromJson(data, JsonObject.class));
				} else if (cmd == MsgConstant.JL_CMD_UPLOAD_REQ) {
					say("upload " + data);
					upload(socket, gson.fromJson(data, JsonObject.class));
				} else if (cmd == MsgConstant.JL_CMD_REFRESH) {
					// This is how the phone answers askName.
					say("name " + gson.fromJson(data, JsonObject.class).get("user_name").getAsString());
				}
			}
		} catch (IOException e) {
			// End of stream comes out of readFully as an EOFException, which ends the loop here.
			say("connection closed");
		}
	}

	/**
	 * A password login checks the password field and a token login checks the token field; any
	 * other login_type is refused. A missing field gives null, which never equals the configured
	 * string.
	 */
	private void login(Socket socket, JsonObject json) throws IOException {
		String type = json.get("login_type").getAsString();
		boolean ok = type.equals("password") ? password.equals(text(json, "password"))
				: type.equals("token") && token.equals(text(json, "token"));
		say("login " + type + " " + text(json, "user_name") + (ok ? " accepted" : " refused"));
		if (ok) {
			session = socket;
		}
		// ret_code 0 is success; a refusal says whom it refused
		JsonObject answer = new JsonObject();
		answer.addProperty("ret_code", ok ? 0 : 1);
		if (!ok) {
			answer.addProperty("ret_msg", "login refused from " + socket.getInetAddress().getHostAddress());
		}
		send(socket, MsgConstant.JL_RESPONSE_TYPE, MsgConstant.JL_CMD_LOGIN, answer.toString());
	}

	/**
	 * Returns null for an absent key, where json.get(key).getAsString() would throw.
	 */
	private static String text(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsString() : null;
	}

	private void send(Socket socket, int packageType, int cmd, String data) throws IOException {
		TCPMsgProtocol packet = new TCPMsgProtocol();
		packet.setPackage_type((byte) packageType);
		packet.setCmd_type(TransUtils.short2bytes((short) cmd));
		// Empty sub-header: command packets carry only JSON data.
		packet.setSub_head_data("");
		packet.setData(data);
		OutputStream out = socket.getOutputStream();
		// Each packet is written and flushed under the stream's lock as one write.
		synchronized (out) {
			out.write(packet.getBytes());
			out.flush();
		}
	}

	// ---- slide show and whiteboard ----

	private void control(Socket socket, JsonObject json) throws IOException {
		// Only "ppt" and "btx" are handled; any other type gets no answer.
		String type = json.get("type").getAsString();
		JsonObject data = json.getAsJsonObject("data");
		if (!type.equals("ppt") && !type.equals("btx")) {
			return;
		}
		String event = data.get("event").getAsString();
		// Both play and sync rebuild the page list and restart from page 1.
		if (event.equals("play") || event.equals("sync")) {
			show(socket, type.equals("btx"));
		} else if (event.equals("stop")) {
			// Closing the page server ends streaming before the next page, or makes a pending
			// accept fail.
			closeQuietly(stream);
		} else if (event.equals("newpage")) { // a blank page at the end, shown at once
			// A copy, so a streaming thread's list is not changed; with 3 pages, newpage gives 4
			// entries and current 4.
			shown = new ArrayList<File>(shown);
			shown.add(null);
			current = shown.size();
			turnPage(socket);
		} else if (event.equals("next") || event.equals("prev") || event.equals("pre") || event.equals("goto")) {
			// "prev" and "pre" both step back; "goto" reads page_number.
			int page = event.equals("next") ? current + 1
					: event.equals("goto") ? data.get("page_number").getAsInt() : current - 1;
			// With 4 pages, next from 4 stays 4, goto 9 gives 4, and prev from 1 stays 1; on an
			// empty list, min gives 0 and max raises it to 1.
			current = Math.max(1, Math.min(shown.size(), page));
			turnPage(socket);
		}
	}

	/** Tells the phone which page is shown now. */
	private void turnPage(Socket socket) throws IOException {
		// Sent after every page move, even one clamped to the same page.
		JsonObject request = new JsonObject();
		request.addProperty("req_code", 12);
		request.addProperty("page_current_index", current);
		send(socket, MsgConstant.JL_REQUEST_TYPE, MsgConstant.JL_CMD_CTRL, request.toString());
	}

	private void show(Socket socket, boolean whiteboard) throws IOException {
		shown = new ArrayList<File>();
		// listFiles gives null when the path is no readable folder, which leaves the show empty.
		File[] files = pages == null ? null : pages.listFiles();
		if (files != null) {
			// Sorting by name fixes the page order; only png, jpg and jpeg files count, in any
			// letter case.
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().matches("(?i).*\\.(png|jpe?g)")) {
					shown.add(f);
				}
			}
		}
		JsonObject response = new JsonObject();
		if (shown.isEmpty()) {
			response.addProperty("ret_code", 1);
			send(socket, MsgConstant.JL_RESPONSE_TYPE, MsgConstant.JL_CMD_CTRL, response.toString());
			return;
		}
		current = 1;
		// Closes any previous page server first, so only the latest show streams.
		closeQuietly(stream);
		final ServerSocket pageServer = new ServerSocket(0, 1, loopback);
		stream = pageServer;
		response.addProperty("ret_code", 0);
		response.addProperty("file_id", whiteboard ? "btx" : "ppt");
		response.addProperty("file_name", pages.getName());
		response.addProperty("page_count", shown.size());
		response.addProperty("page_current_index", current);
		response.addProperty("port", pageServer.getLocalPort());
		JsonArray marks = new JsonArray();
		JsonObject docStruct = new JsonObject();
		for (int i = 0; i < shown.size(); i++) {
			marks.add(note(shown.get(i)));
			// Page N maps to id N, e.g. "1": 1.
			docStruct.addProperty(String.valueOf(i + 1), i + 1); // page number -> page id
		}
		if (whiteboard) {
			response.add("doc_struct", docStruct);
		}
		send(socket, MsgConstant.JL_RESPONSE_TYPE, MsgConstant.JL_CMD_CTRL, response.toString());
		// A slide show then gets a request with page count, current page and notes; a whiteboard
		// gets its page map in the response instead.
		if (!whiteboard) {
			JsonObject request = new JsonObject();
			request.addProperty("req_code", 11);
			request.addProperty("page_count", shown.size());
			request.addProperty("page_current_index", current);
			request.add("ppt_mark", marks);
			send(socket, MsgConstant.JL_REQUEST_TYPE, MsgConstant.JL_CMD_CTRL, request.toString());
		}
		// Captured so a later newpage or show leaves what this thread streams unchanged.
		final List<File> files2 = shown;
		daemon(new Runnable() {
			public void run() {
				streamPages(pageServer, files2);
			}
		});
	}

	private static String note(File picture) throws IOException {
		// Strips the text after the last dot: slide1.png reads slide1.txt, and a missing file
		// gives an empty note.
		File txt = new File(picture.getParentFile(), picture.getName().replaceFirst("\\.[^.]*$", "") + ".txt");
		return txt.exists() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim() : "";
	}

	private void streamPages(ServerSocket pageServer, List<File> files) {
		// Serves exactly one connection and sends every page in order; the finally block closes
		// the server in every case.
		try (Socket phone = pageServer.accept()) {
			for (int i = 0; i < files.size() && !pageServer.isClosed(); i++) {
				JsonObject sub = new JsonObject();
				sub.addProperty("file_name", files.get(i).getName());
				sub.addProperty("page_num", i + 1);
				sub.addProperty("ppt_mark", note(files.get(i)));
				sendFile(phone.getOutputStream(), files.get(i), sub, MsgConstant.JL_CMD_CTRL);
			}
			say("pages sent: " + files.size());
		} catch (IOException e) {
			say("pages stopped");
		} finally {
			closeQuietly(pageServer);
		}
	}

	// ---- files ----

	/** Sends one file as a header with its sub-header, then its bytes. */
	private static void sendFile(OutputStream out, File file, JsonObject sub, int cmd) throws IOException {
		// The header's data length is the file's size; the whole file is read into memory and
		// written after the header.
		TCPMsgProtocol head = new TCPMsgProtocol();
		head.setPackage_type((byte) MsgConstant.JL_RESPONSE_TYPE);
		head.setCmd_type(TransUtils.short2bytes((short) cmd));
		head.setSub_head_data(sub.toString());
		head.setData_len(TransUtils.int2bytes((int) file.length()));
		out.write(head.getHeadBytes());
		out.write(Files.readAllBytes(file.toPath()));
		out.flush();
	}

	private void upload(Socket socket, JsonObject json) throws IOException {
		int count = json.getAsJsonObject("data").get("file_count").getAsInt();
		// With an upload port set, this server listens, sends its port in the answer, and takes
		// one connection for all the files.
		if (uploadPort >= 0) {
			try (ServerSocket files = new ServerSocket(uploadPort, 1, loopback)) {
				JsonObject port = new JsonObject();
				port.addProperty("port", files.getLocalPort());
				JsonObject answer = new JsonObject();
				answer.add("data", port);
				send(socket, MsgConstant.JL_RESPONSE_TYPE, MsgConstant.JL_CMD_UPLOAD_REQ, answer.toString());
				try (Socket phone = files.accept()) {
					receiveFiles(phone, count);
				}
			}
			return;
		}
		// the phone opens its file server as it sends the request: try for up to 5 s
		for (int tries = 0; tries < 50; tries++) {
			// Only a refused connection is retried, after 100 ms: 50 tries make the 5 s. Other I/O
			// errors leave upload and end this phone's serve loop.
			try (Socket phone = new Socket(socket.getInetAddress(), PHONE_FILE_PORT)) {
				receiveFiles(phone, count);
				return;
			} catch (java.net.ConnectException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// An interrupt gives up without a log line.
					return;
				}
			}
		}
		say("upload failed: the phone's file server did not answer");
	}

	private void receiveFiles(Socket phone, int count) throws IOException {
		DataInputStream in = new DataInputStream(phone.getInputStream());
		uploads.mkdirs();
		// All count files come back to back on one connection, each as a 12-byte header, a JSON
		// sub-header with file_name, then the data.
		for (int i = 0; i < count; i++) {
			byte[] head = new byte[12];
			in.readFully(head);
			TCPMsgProtocol h = new TCPMsgProtocol(head, 0);
			byte[] sub = new byte[TransUtils.bytes2short(h.getSub_len())];
			in.readFully(sub);
			String fileName = gson.fromJson(new String(sub, StandardCharsets.UTF_8), JsonObject.class)
					.get("file_name").getAsString();
			byte[] data = new byte[TransUtils.Bytes2Dec(h.getData_len())];
			in.readFully(data);
			// Only the last path component is kept, so a/b/c.png is written as uploads/c.png,
			// overwriting any file of that name.
			File target = new File(uploads, new File(fileName).getName());
			try (FileOutputStream out = new FileOutputStream(target)) {
				out.write(data);
			}
			say("received " + target.getName() + " " + data.length);
		}
	}

	/** Pushes files to the logged-in phone. */
	public void push(final List<File> files) throws IOException {
		// Opening the server before the request lets the phone connect as soon as it reads the
		// port. The files go out on a daemon thread, so the console returns at once.
		if (session == null) {
			say("no phone is logged in");
			return;
		}
		final ServerSocket pushServer = new ServerSocket(0, 1, loopback);
		JsonObject data = new JsonObject();
		data.addProperty("port", pushServer.getLocalPort());
		data.addProperty("file_count", files.size());
		JsonObject request = new JsonObject();
		request.addProperty("type", "file");
		request.add("data", data);
		send(session, MsgConstant.JL_REQUEST_TYPE, MsgConstant.JL_CMD_PUSH, request.toString());
		daemon(new Runnable() {
			public void run() {
				try (Socket phone = pushServer.accept()) {
					for (File file : files) {
						JsonObject sub = new JsonObject();
						sub.addProperty("file_name", file.getName());
						sendFile(phone.getOutputStream(), file, sub, MsgConstant.JL_CMD_PUSH);
					}
					say("pushed " + files.size());
				} catch (IOException e) {
					say("push failed: " + e);
				} finally {
					closeQuietly(pushServer);
				}
			}
		});
	}

	/** Asks the logged-in phone for its name. */
	public void askName() throws IOException {
		// The phone's answer comes back as a refresh command and is logged by its serve thread as
		// "name ...".
		if (session == null) {
			say("no phone is logged in");
			return;
		}
		send(session, MsgConstant.JL_REQUEST_TYPE, MsgConstant.JL_CMD_REFRESH, "{}");
	}
}
