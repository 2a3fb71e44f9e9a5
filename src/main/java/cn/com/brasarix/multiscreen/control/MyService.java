/*
 * Runs in the background as both a bound and a started service: it finds servers on the local
 * network by UDP broadcast, logs into one over TCP, and relays control commands, page images,
 * pushed files and uploads between that server and the app's screens. onCreate starts a UDP
 * listener and sends a first announcement. onStartCommand dispatches intents by action. A login
 * path opens the TCP socket, stores its output stream in the shared outStream field, and starts a
 * TCPServerThread that reads framed packets through packet(). Results go back to the UI as
 * broadcasts, while login outcomes and disconnects pass through mHandler so app state changes on
 * the main thread. Socket writes from onStartCommand and onDestroy queue on the single-thread
 * sender, and each file transfer opens its own socket on a new thread.
 */
package cn.com.brasarix.multiscreen.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import cn.com.brasarix.multiscreen.activity.AlertActivity;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.bean.TCPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UDPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UserBean;
import cn.com.brasarix.multiscreen.data.LoginJson;
import cn.com.brasarix.multiscreen.data.PPTResponseJson;
import cn.com.brasarix.multiscreen.util.IpV4Util;
import cn.com.brasarix.multiscreen.util.LogUtils;
import cn.com.brasarix.multiscreen.util.TransUtils;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

	private final String TAG = MyService.class.getSimpleName();
	/**
	 * Created lazily by the first UDPClientThread run and reused by later runs and by onDestroy
	 * for the final down broadcast.
	 */
	private DatagramSocket udpClientSocket; // for sending broadcasts
	/**
	 * Filled by UDPServerThread from server setup broadcasts and emptied on refresh or on any down
	 * broadcast; getServer hands out this same live list.
	 */
	private List<UserBean> servers; // The server list
	private String loginName; // username
	/**
	 * One shared packet whose message type is changed in place: UDPClientThread leaves it as
	 * refresh, UDPServerThread sets it back to setup, and onDestroy sets it to down, so what is
	 * sent depends on the last writer.
	 */
	private static UDPMsgProtocol udpMsgProtocol; // for UDP broadcast
	private UDPMsgProtocol msg;
	/**
	 * Address of the server in use; login sets it, file-transfer sockets connect to it, and down
	 * broadcasts are matched against it.
	 */
	private String mIpAddress; // server ip
	private int port; // server port
	private Socket tcpSocket;
	private String workStatus; // login status
	/**
	 * Checked only between receives, so clearing it stops the UDP listener after its next packet.
	 */
	private boolean udpServerThreadLife = true;
	/**
	 * Checked at the top of every TCPServerThread loop; logout clears it briefly and onDestroy
	 * clears it for good.
	 */
	private boolean tcpServerThreadLife = true;
	private InputStream inStream;
	private OutputStream outStream;
	private Gson gson;
	private MyApp app;
	/**
	 * These four fields are set by control intents in onStartCommand and read by TCPServerThread:
	 * stop halts page downloads, the two first-page flags let only the first response start work,
	 * and type picks folder and broadcast action.
	 */
	private boolean stopReceiveFiles = false;
	private boolean isFirstPageInfo = true; 
	private boolean isFirstPageMarks = true; 
	private String type;
	private SharedPreferences mPrefs;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(); // socket writes, in order, off the main thread

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every binder returns this same service instance.
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// get username
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Brand and model form the host name announced with the nickname in every UDP packet.
		String hostName = Build.BRAND + " " + Build.MODEL;
		loginName = mPrefs.getString("nickname", "Raichu");
		String data = new UserBean(loginName, hostName).getData();
		// The static packet is replaced here, so a later service instance takes it over.
		udpMsgProtocol = new UDPMsgProtocol();
		udpMsgProtocol.setData(data);
		servers = new ArrayList<UserBean>();
		app = (MyApp) getApplication();
		gson = new Gson();
		// The cached pool runs the long-lived listener and the one-shot announcement concurrently;
		// the pool itself is not kept.
		ExecutorService exec = Executors.newCachedThreadPool();
		UDPClientThread client = new UDPClientThread();
		UDPServerThread server = new UDPServerThread();
		exec.execute(server);
		exec.execute(client);
		// Created here, before any upload intent can arrive, because the field is declared without
		// an initializer.
		sendFilePaths = new ArrayList<String>();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the sticky service, so nothing is
		// dispatched then.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();			
			if (action.equals(MsgConstant.ACTION_LOGIN)) {
				// The login type is stored on the app even when it matches neither branch; then no
				// connection is made.
				int loginType = intent.getIntExtra("login", -1);
				app.setLoginType(loginType);
				if (loginType == MsgConstant.LOGIN_PASSWORD) {
					// Closes any current connection first so the previous reader thread ends
					// before a new one starts.
					logout();
					UserBean user = (UserBean) intent.getParcelableExtra("user");
					String password = intent.getStringExtra("password");
					TCPMsgProtocol tcpMsgProtocol = new TCPMsgProtocol();
					LoginJson loginJson = new LoginJson();
					loginJson.setLogin_type("password");
					loginJson.setPassword(password);
					loginJson.setUser_name(loginName);
					loginJson.setUser_type("teacher");					
					tcpMsgProtocol.setData(gson.toJson(loginJson));
					// Set before connecting so mHandler can record it as the server address once
					// the login response succeeds.
					mIpAddress = user.getIpAddress();
					new TCPClientThread(mIpAddress, user.getPort(), tcpMsgProtocol).start();
				} else if (loginType == MsgConstant.LOGIN_TOKEN) {
					logout();
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
					String s_ipAddress = Formatter.formatIpAddress(dhcpInfo.ipAddress);
					String s_netMask = Formatter.formatIpAddress(dhcpInfo.netmask);
					String[] uri = intent.getStringExtra("uri").split(":");
					int length = uri.length;
					final ArrayList<String> localIps = new ArrayList<String>();
					final ArrayList<String> otherIps = new ArrayList<String>();
					// addresses in the local segment are tried first
					for (int i = 0; i < length; i++) {
						if(uri[i].contains(".")){
							// Addresses in the phone's own subnet, judged by its DHCP address and
							// netmask, go into localIps; the rest go into otherIps.
							if (IpV4Util.checkSameSegment(s_ipAddress, uri[i], IpV4Util.getIpV4Value(s_netMask))) {
								localIps.add(uri[i]);
							} else {
								otherIps.add(uri[i]);
							}
						}
					}
					final String port = uri[length - 2];
					final String token = uri[length - 1];
					final TCPMsgProtocol tcpMsgProtocol = new TCPMsgProtocol();
					LoginJson loginJson = new LoginJson();
					loginJson.setLogin_type("token");					
					loginJson.setUser_name(loginName);
					loginJson.setUser_type("teacher");
					loginJson.setToken(token);
					tcpMsgProtocol.setData(gson.toJson(loginJson));
					// Runs off the main thread because each connect can block for up to 3 seconds
					// per address.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean isConned = false;
							for (String ip : localIps) {
								Socket socket = null;
								try {
									socket = new Socket();
									SocketAddress socketAddress = new InetSocketAddress(ip, Integer.valueOf(port));
									// With n candidates every attempt can take up to 3000 ms, so n
									// failed addresses cost about 3n seconds.
									socket.connect(socketAddress, 3000);
									isConned = true;
									mIpAddress = ip;
									outStream = socket.getOutputStream();
									InputStream inputStream = socket.getInputStream();
									// The reader thread is started before the login packet is
									// written; the login reply comes back through it and becomes
									// handler message 1 or -1.
									new Thread(new TCPServerThread(inputStream)).start();
									outStream.write(tcpMsgProtocol.getBytes());
									outStream.flush();
								} catch (Exception e) {
									e.printStackTrace();
									try {
										socket.close();
									} catch (Exception e2) {
										e2.printStackTrace();
									}
									continue;
								}
								// Reached only after a successful connect and write; a failure
								// skips it through continue and tries the next address.
								break;
							}

							// Addresses outside the subnet are tried only when no local address
							// connected.
							if (!isConned) {
								for (String ip : otherIps) {
									Socket socket = null;
									try {
										socket = new Socket();
										SocketAddress socketAddress = new InetSocketAddress(ip, Integer.valueOf(port));
										socket.connect(socketAddress, 3000);
										mIpAddress = ip;
										outStream = socket.getOutputStream();
										InputStream inputStream = socket.getInputStream();
										new Thread(new TCPServerThread(inputStream)).start();
										outStream.write(tcpMsgProtocol.getBytes());
										outStream.flush();
										break;
									} catch (Exception e) {
										e.printStackTrace();
										try {
										socket.close();
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									}
								}
							}
						}
					}).start();
				}
			} else if (action.equals(MsgConstant.ACTION_CTRL)) {// Turn pages and control playback operations
				// Every control message carries the CTRL command; the JSON is passed through as
				// the caller built it.
				final TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
				msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_CTRL));
				String json = intent.getStringExtra("json");
				// Flags are chosen by substring with stop tested first: play and sync re-arm the
				// first-page flags so the next CTRL response starts a fresh download, and pick the
				// PPT or BTX handling.
				if (json.contains("stop")) {
					stopReceiveFiles = true;
				} else if (json.contains("play")) {
					stopReceiveFiles = false;
					isFirstPageInfo = true;
					isFirstPageMarks = true;
					type = MsgConstant.ACTION_PPT;
				} else if (json.contains("sync")) {
					stopReceiveFiles = false;
					isFirstPageInfo = true;
					isFirstPageMarks = true;
					type = MsgConstant.ACTION_BTX;
				}
				LogUtils.i(TAG, json);
				msgProtocol.setData(json);
				// The write is queued on sender; if it fails the streams are closed and message 2
				// opens the disconnect dialog.
				sender.execute(new Runnable() {
					@Override
					public void run() {
						try {
							outStream.write(msgProtocol.getBytes());
							outStream.flush();
						} catch (Exception e) {
							e.printStackTrace();
							try {
								outStream.close();						
								inStream.close();
							} catch(Exception e1) {
								e1.printStackTrace();
							}
							mHandler.sendEmptyMessage(2);
						}
					}
				});

			} else if (action.equals(MsgConstant.ACTION_REFRESH)) {
				// The list is emptied before re-announcing, so it is rebuilt only from servers
				// that answer again.
				servers.clear();
				new Thread(new UDPClientThread()).start();
			} else if (action.equals(MsgConstant.ACTION_EXIT)) {
				// Stopping the service leads to onDestroy, which sends the logout and down
				// packets.
				stopSelf();
			} else if (action.equals(MsgConstant.ACTION_UPLOAD)) {
				TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
				msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_UPLOAD_REQ));
				String json = intent.getStringExtra("json");
				msgProtocol.setData(json);
				// Paths are kept until the server answers UPLOAD_REQ with a port; clearing first
				// means only this request's files are sent.
				sendFilePaths.clear();
				sendFilePaths.addAll(intent.getStringArrayListExtra("data"));
				sendMessage(msgProtocol.getBytes());

			} else if (action.equals(MsgConstant.ACTION_REFRESH_RESPONSE)) {
				TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
				// Marked as a response because it answers the server's REFRESH request, which
				// TCPServerThread turns into this intent.
				msgProtocol.setPackage_type((byte) MsgConstant.JL_RESPONSE_TYPE);
				msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_REFRESH));
				JSONObject o = new JSONObject();
				try {
					o.put("user_name", mPrefs.getString("nickname", "Raichu"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msgProtocol.setData(o.toString());
				sendMessage(msgProtocol.getBytes());
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the live list that the UDP listener thread keeps changing.
	 */
	public List<UserBean> getServer() {
		return servers;
	}

	public void setMsg(UDPMsgProtocol msg) {
		this.msg = msg;
	}	

	/**
	 * Connects to the server
	 */
	private void connectServer() {
		// Create a connection to the server
		try {
			tcpSocket = new Socket(mIpAddress, port);
			inStream = tcpSocket.getInputStream();
			outStream = tcpSocket.getOutputStream();
		} catch (SocketException ex1) {
			ex1.printStackTrace();
			workStatus = "FAILURE";
		} catch (SocketTimeoutException ex2) {
			ex2.printStackTrace();
			workStatus = "FAILURE";
		} catch (Exception ex3) {
			ex3.printStackTrace();
			workStatus = "FAILURE";

		}
	}

	public void closeConnection() {

	}

	/**
	 * Queued on sender behind any earlier write; a failure is only printed, unlike the control
	 * path, which also shows the disconnect dialog.
	 */
	private void sendMessage(final byte[] msg) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					outStream.write(msg);
					outStream.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Where UDP packets go: the "broadcast_address" setting, by default the whole network. */
	private InetAddress broadcastAddress() throws IOException {
		return InetAddress.getByName(mPrefs.getString("broadcast_address", "255.255.255.255"));
	}

	/**
	 * Broadcasting to all
	 */
	class UDPClientThread implements Runnable {

		@Override
		public void run() {
			// Broadcasting to all
			try {
				if (udpClientSocket == null) {
					udpClientSocket = new DatagramSocket();
				}
				DatagramPacket udpClientPacketLogin = new DatagramPacket(udpMsgProtocol.getBytes(), udpMsgProtocol.getBytes().length,
						broadcastAddress(), MsgConstant.JL_UDP_PORT);
				udpClientSocket.send(udpClientPacketLogin);
				// get server list
				udpMsgProtocol.setMsgType(MsgConstant.JL_REFRESH_BROADCAST);
				DatagramPacket udpClientPacketRefresh = new DatagramPacket(udpMsgProtocol.getBytes(), udpMsgProtocol
						.getBytes().length, broadcastAddress(), MsgConstant.JL_UDP_PORT);
				udpClientSocket.send(udpClientPacketRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * refresh server list
	 */
	class UDPServerThread implements Runnable {
		/**
		 * Datagrams longer than 512 bytes are cut to this size on receive.
		 */
		byte buffer[] = new byte[512];

		@Override
		public void run() {
			DatagramPacket udpServerPacket = new DatagramPacket(buffer, buffer.length);
			try {
				// Created unbound so address reuse can be set before bind, which is the only time
				// it takes effect.
				DatagramSocket udpServerSocket = new DatagramSocket(null);
				udpServerSocket.setReuseAddress(true);
				udpServerSocket.bind(new InetSocketAddress(MsgConstant.JL_UDP_PORT));
				while (udpServerThreadLife) {
					try {
						LogUtils.i(TAG, "Listening at UDP(44187)....");
						// receive shrinks the packet length to the last datagram's size, so it is
						// reset before each receive.
						udpServerPacket.setLength(buffer.length);
						udpServerSocket.receive(udpServerPacket);
						UDPMsgProtocol udpMsgProtocol = new UDPMsgProtocol(udpServerPacket.getData());
						// Packets with another protocol version are dropped.
						if (udpMsgProtocol.getVersion() == MsgConstant.JL_PROTOCOL_VERSION) {
							// A server's setup broadcast: its address comes from the packet
							// source, not the payload, and contains keeps a server from being
							// listed twice.
							if (udpMsgProtocol.getPackageType() == MsgConstant.JL_PACKET_SERVER && udpMsgProtocol.getMsgType() == MsgConstant.JL_SETUP_BROADCAST) {
								UserBean user = new UserBean(udpMsgProtocol.getData());
								user.setIpAddress(udpServerPacket.getAddress().getHostAddress());
								if (!servers.contains(user)) {
									servers.add(user);
								}
								sendBroadcast(new Intent(MsgConstant.ACTION_REFRESH));
								LogUtils.i(TAG, user.toString());
							}
							// A server asking for refresh is answered by switching the shared
							// packet back to setup and broadcasting again.
							if (udpMsgProtocol.getPackageType() == MsgConstant.JL_PACKET_SERVER && udpMsgProtocol.getMsgType() == MsgConstant.JL_REFRESH_BROADCAST) {
								MyService.udpMsgProtocol.setMsgType((byte) MsgConstant.JL_SETUP_BROADCAST);
								new Thread(new UDPClientThread()).start();
							}
							// Any server's down broadcast empties the whole list; the dialog
							// appears only when the sender is the server currently in use.
							if (udpMsgProtocol.getPackageType() == MsgConstant.JL_PACKET_SERVER && udpMsgProtocol.getMsgType() == MsgConstant.JL_DOWN_BROADCAST) {
					
								servers.clear();
								sendBroadcast(new Intent(MsgConstant.ACTION_REFRESH));
								if (mIpAddress.equals(udpServerPacket.getAddress().getHostAddress())) {
									mHandler.sendEmptyMessage(2);
									System.out.println("JL_DOWN_BROADCAST");
								}
							}
						}
					} catch (Exception e) {
						// Errors for one packet are caught here so the listener keeps running.
						e.printStackTrace();
					}
				}
				// Reached only after the flag is cleared and one more receive returns.
				udpServerSocket.disconnect();
				udpServerSocket.close();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * TCP thread get message
	 */
	class TCPServerThread extends Thread {
		private InputStream inputStream;

		public TCPServerThread(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public void run() {
			byte buffer[] = new byte[12];
			while (tcpServerThreadLife) {
				try {
					int readSize = inputStream.read(buffer, 0, buffer.length);
					// A read of -1 means the peer closed the stream, so this thread ends.
					if (readSize < 0) {
						break; // the connection is closed
					}
					if (readSize > 0) { 
						TCPMsgProtocol tcpMsgProtocol = new TCPMsgProtocol(packet(buffer, inputStream));						
						// Response or request processing
						if (tcpMsgProtocol.getPackage_type() == MsgConstant.JL_RESPONSE_TYPE) {
							short cmd_type = TransUtils.bytes2short(tcpMsgProtocol.getCmd_type());
							if (cmd_type == MsgConstant.JL_CMD_LOGIN) { // login response
								// Login succeeds only when ret_code is 0; a missing ret_code
								// counts as -1 and reports failure.
								if (new JSONObject(tcpMsgProtocol.getData()).optInt("ret_code", -1) == 0) {
									mHandler.sendEmptyMessage(1);
								} else {
									mHandler.sendEmptyMessage(-1);
								}
							} else if (cmd_type == MsgConstant.JL_CMD_CTRL) {
								// Receive data display interface
								LogUtils.i(TAG, tcpMsgProtocol.getData());
								final PPTResponseJson pptjson = gson.fromJson(tcpMsgProtocol.getData(), PPTResponseJson.class);
								if (pptjson.getRet_code() == 0) {
									// Only the first good CTRL response after play or sync starts
									// the page download; later ones are just logged.
									if (isFirstPageInfo) {
										isFirstPageInfo = false;
										final int page_count = pptjson.getPage_count();
										Intent infoIntent = new Intent(MsgConstant.ACTION_PAGE_INFO);
										infoIntent.putExtra("page_count", page_count);
										infoIntent.putExtra("file_id", pptjson.getFile_id());
										infoIntent.putExtra("file_name", pptjson.getFile_name());		
										if (type.equals(MsgConstant.ACTION_BTX)) {
											JSONObject jo = new JSONObject(tcpMsgProtocol.getData());
											// BTX responses also carry doc_struct, forwarded as a
											// JSON string.
											infoIntent.putExtra("doc_struct", jo.optJSONObject("doc_struct").toString());
										}
										infoIntent.putExtra("page_current_index", pptjson.getPage_current_index());
										sendBroadcast(infoIntent);
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// Pages come over a separate socket on the port from
													// the response; each has a 12-byte header, a JSON
													// sub-header of sub_len bytes, then data_len bytes
													// of file.
													Socket recvSocket = new Socket(mIpAddress, pptjson.getPort());
													InputStream recvInStream = recvSocket.getInputStream();
													DataInputStream in = new DataInputStream(recvInStream);
													BufferedOutputStream out = null;
													// The stop flag is checked once per page, so a page
													// already started still finishes.
													for (int i = 0; i < page_count && !stopReceiveFiles; i++) {
														byte recvHead[] = new byte[12];
														int readSize = recvInStream.read(recvHead, 0, recvHead.length);														
														if (readSize > 0) {
															TCPMsgProtocol recvMsgProtocol = new TCPMsgProtocol(recvHead, 0);
															byte sub_data[] = new byte[TransUtils.bytes2short(recvMsgProtocol.getSub_len())];
															recvInStream.read(sub_data, 0, sub_data.length);
															JSONObject jsonObject = new JSONObject(new String(sub_data, "UTF-8"));
															LogUtils.i(TAG, jsonObject.toString());
															int data_len = TransUtils.Bytes2Dec(recvMsgProtocol.getData_len());
															byte data[] = new byte[2048];
															File targetFile = null;
															if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
																// PPT pages go to the temporary folder, BTX pages to
																// a folder named by file_id under the base folder,
																// and anything else to the base folder itself.
																String foldername = MsgConstant.JLMSDIR;
																if (type.equals(MsgConstant.ACTION_PPT)) {
																	foldername = MsgConstant.TEMPDIR;
																} else if(type.equals(MsgConstant.ACTION_BTX)) {
																	File baseFolder = new File(MsgConstant.JLMSDIR);
																	File idFolder = new File(baseFolder, String.valueOf(pptjson.getFile_id()));
																	// The canonical-path check keeps the id folder
																	// strictly under the base; an id that resolves
																	// elsewhere throws, which ends the whole download
																	// through the outer catch.
																	if (!idFolder.getCanonicalPath().startsWith(baseFolder.getCanonicalPath() + File.separator)) {
																		throw new IOException("Invalid file_id: " + pptjson.getFile_id());
																	}
																	foldername = MsgConstant.JLMSDIR + "/" + pptjson.getFile_id();
																}
																File folder = new File(foldername);
																if (folder == null || !folder.exists()) {
																	System.out.println("创建目录");
																	if (!folder.mkdirs()) {
																		System.out.println("创建目录失败");
																	}
																}
																// only the last path segment, so the file stays inside the folder
																targetFile = new File(folder + "/" + new File(jsonObject.getString("file_name")).getName());
																try {
																	if (!targetFile.exists()) {
																		targetFile.createNewFile();	
																	}																	
																} catch (Exception e) {
																	System.out.println("创建文件失败" + e.getStackTrace()+ e.getMessage());
																}
															}
															out = new BufferedOutputStream(new FileOutputStream( targetFile));

															int len = -1;
															// Each read asks for at most the smaller of what
															// remains and 2048, e.g. data_len 5000 reads 2048,
															// 2048, then 904.
															while (data_len > 0) {
																len = in.read(data,0,data_len < data.length ? data_len : data.length);
																data_len -= len;
																if (len == -1) {
																	break;
																} else {
																	out.write(data, 0, len);
																	out.flush();
																}
															}
															out.close();
															LogUtils.i(TAG, "filePath ->>" + targetFile.getPath());															
															Intent pageIntent = new Intent();															
															// The page broadcast uses the current type as its
															// action; only PPT pages carry ppt_mark.
															if (type.equals(MsgConstant.ACTION_BTX)) {
																pageIntent.setAction(MsgConstant.ACTION_BTX);
															} else if(type.equals(MsgConstant.ACTION_PPT)) {
																pageIntent.setAction(MsgConstant.ACTION_PPT);
																pageIntent.putExtra("ppt_mark", jsonObject.getString("ppt_mark"));
															}
															pageIntent.putExtra("filePath", targetFile.getPath());
															pageIntent.putExtra("page_num", jsonObject.getInt("page_num"));
															sendBroadcast(pageIntent);
														}
													}
													if (out != null) {
														out.close();
													}
													in.close();
													recvInStream.close();
													recvSocket.close();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								}
							} else if (cmd_type == MsgConstant.JL_CMD_UPLOAD_REQ) {
								// The server answers the upload request with a port under data,
								// and the files then go over a new socket to it.
								JSONObject jobj = new JSONObject(tcpMsgProtocol.getData());
								JSONObject obj = jobj.optJSONObject("data");
								final int sendPort = obj.optInt("port");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Socket sendSocket = new Socket(mIpAddress, sendPort);
											// This local stream hides the shared field; headers go
											// straight to the socket and file bytes through a
											// DataOutputStream over the same stream, so each
											// header precedes its file.
											OutputStream outStream = sendSocket.getOutputStream();
											FileInputStream reader = null;
											DataOutputStream out = new DataOutputStream(outStream);
											// One protocol object is reused; its sub-header and
											// data length are overwritten for every file.
											TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
											msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_UPLOAD_REQ));
											for (String path : sendFilePaths) {
												File file = new File(path);
												JSONObject jsonObject = new JSONObject();
												try {
													jsonObject.put("file_name", file.getName());
												} catch (JSONException e) {
													e.printStackTrace();
												}
												msgProtocol.setSub_head_data(jsonObject.toString());
												// The file size is sent as an int, broadcast first
												// as the total, then each chunk's byte count as
												// progress, then a per-file OK and a final FINISH.
												int length = (int) file.length();
												Intent fileSizeIntent = new Intent(MsgConstant.BROADCAST_FILE_SIZE);
												fileSizeIntent.putExtra("length", length);
												sendBroadcast(fileSizeIntent);
												msgProtocol.setData_len(TransUtils.int2bytes(length));
												outStream.write(msgProtocol.getHeadBytes());
												reader = new FileInputStream(file);
												int bufferSize = 2048;
												byte[] buf = new byte[bufferSize];
												int read = -1;
												while (true) {
													read = reader.read(buf, 0, buf.length);
													if (read == -1)
														break;
													out.write(buf, 0, read);
													Intent fileProgressIntent = new Intent(MsgConstant.BROADCAST_FILE_PROGRESS);
													fileProgressIntent.putExtra("read", read);
													sendBroadcast(fileProgressIntent);
												}
												out.flush();
												reader.close();
												Intent fileFinishIntent = new Intent(MsgConstant.BROADCAST_FILE_OK);
												sendBroadcast(fileFinishIntent);
											}											
											Intent fileFinishIntent = new Intent(MsgConstant.BROADCAST_FILE_FINISH);
											sendBroadcast(fileFinishIntent);
											out.close();
											if (reader != null) {
												reader.close();
											}
											outStream.close();
											sendSocket.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						} else if (tcpMsgProtocol.getPackage_type() == MsgConstant.JL_REQUEST_TYPE) {
							int cmd_type = TransUtils.bytes2short(tcpMsgProtocol.getCmd_type());
							JSONObject jsonObject = new JSONObject(tcpMsgProtocol.getData());
							if (cmd_type == MsgConstant.JL_CMD_CTRL) {
								// Receive data display interface
								int req_code = jsonObject.getInt("req_code");
								LogUtils.i(TAG, "req_code:" + req_code);
								if (req_code == 11) {
									if (isFirstPageMarks) {										
										isFirstPageMarks = false;
										// The value is discarded, but a missing page_count throws
										// and the whole packet is skipped by the outer catch.
										jsonObject.getInt("page_count");
										int page_current_index = jsonObject.getInt("page_current_index");
										ArrayList<String> ppt_marks = new ArrayList<String>();
										try {
											// A missing mark array is caught here, so the
											// broadcast still goes out with an empty list.
											JSONArray jsonArray = jsonObject.getJSONArray("ppt_mark");
											for (int i = 0; i < jsonArray.length(); i++) {
												ppt_marks.add(i, jsonArray.optString(i));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Intent pptIntent = new Intent(MsgConstant.ACTION_PAGE_TURNING);
										pptIntent.putExtra("page_current_index", page_current_index);
										pptIntent.putStringArrayListExtra("ppt_mark", ppt_marks);
										sendBroadcast(pptIntent);
									}
								} else if (req_code == 12) { // Flip the page
									int page_current_index = jsonObject.getInt("page_current_index");
									Intent pptIntent = new Intent(MsgConstant.ACTION_PAGE_TURNING);
									pptIntent.putExtra("page_current_index", page_current_index);
									sendBroadcast(pptIntent);
								} else if (req_code == 13) {
									int page_current_index = jsonObject.getInt("page_current_index");
									Intent pptIntent = new Intent(MsgConstant.ACTION_PAGE_TURNING);
									pptIntent.putExtra("page_current_index", page_current_index);
									sendBroadcast(pptIntent);
								}
							} else if (cmd_type == MsgConstant.JL_CMD_PUSH) {
								// A file push gives a port and file count; files arrive with the
								// same framing as pages and are saved to the push folder, one
								// broadcast per file.
								if (jsonObject.getString("type").equals("file")) {
									JSONObject object = jsonObject.getJSONObject("data");
									final int recvFilePort = object.getInt("port");
									final int fileCount = object.getInt("file_count");
									System.out.println("data:" + object);
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Socket recvSocket = new Socket(mIpAddress, recvFilePort);
												InputStream recvInStream = recvSocket.getInputStream();
												DataInputStream in = new DataInputStream(recvInStream);
												BufferedOutputStream out = null;
												for (int i = 0; i < fileCount; i++) {
													byte recvHead[] = new byte[12];
													int readSize = recvInStream.read(recvHead, 0, recvHead.length);
													if (readSize > 0) {
														TCPMsgProtocol recvMsgProtocol = new TCPMsgProtocol(recvHead, 0);
														byte sub_data[] = new byte[TransUtils.bytes2short(recvMsgProtocol.getSub_len())];
														recvInStream.read(sub_data, 0, sub_data.length);
														JSONObject jsonObject = new JSONObject(new String(sub_data, "UTF-8"));
														LogUtils.i(TAG, jsonObject.toString());
														int data_len = TransUtils.Bytes2Dec(recvMsgProtocol.getData_len());
														byte data[] = new byte[2048];
														File targetFile = null;
														if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
															String foldername = MsgConstant.PUSHDIR;
															File folder = new File(foldername);
															if (folder == null || !folder.exists()) {
																System.out.println("创建目录");
																if (!folder.mkdirs()) {
																	System.out.println("创建目录失败");
																}
															}
															// only the last path segment, so the file stays inside the folder
															targetFile = new File(folder + "/" + new File(jsonObject.getString("file_name")).getName());
															try {
																if (!targetFile.exists()) {
																	targetFile.createNewFile();
																}	
															} catch (Exception e) {
																System.out.println("创建文件失败"+ e.getStackTrace()+ e.getMessage());
															}
														}
														out = new BufferedOutputStream( new FileOutputStream(targetFile));
														int len = -1;
														while (data_len > 0) {
															len = in.read(data, 0, data_len < data.length ? data_len: data.length);
															data_len -= len;
															if (len == -1) {
																break;
															} else {
																out.write(data, 0, len);
																out.flush();
															}
														}
														out.close();
														LogUtils.i(TAG, "filePath ->>" + targetFile.getPath());
														sendBroadcast(new Intent(MsgConstant.ACTION_RECEIVED_FILE));
													}
												}
												if (out != null) {
													out.close();
												}
												in.close();
												recvInStream.close();
												recvSocket.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							} else if (cmd_type == MsgConstant.JL_CMD_REFRESH) {
								// The reply is routed through onStartCommand so it is written
								// through the sender queue like other outgoing packets.
								Intent nameIntent = new Intent(MyService.this,MyService.class);					
								nameIntent.setAction(MsgConstant.ACTION_REFRESH_RESPONSE);					
								MyService.this.startService(nameIntent);
							}
						}
						Log.d(TAG, tcpMsgProtocol.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();					
					// Only IO errors end the reader; JSON or other errors drop the packet and
					// reading continues.
					if (e instanceof IOException) {
						break; // the connection is closed
					}
				}
			}
		}
	}

	/**
	 * tcp client thread sending requests
	 */
	class TCPClientThread extends Thread {
		private TCPMsgProtocol msgProtocol = null;
		private String ipAddress;
		private int port;

		public TCPClientThread(String ipAddress, int port, TCPMsgProtocol msgProtocol) {
			this.msgProtocol = msgProtocol;
			this.ipAddress = ipAddress;
			this.port = port;
		}

		public void run() {
			Socket socket = null;
			try {
				socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
				socket.connect(socketAddress, 3000);
				outStream = socket.getOutputStream();
				InputStream inputStream = socket.getInputStream();
				new Thread(new TCPServerThread(inputStream)).start();
				outStream.write(msgProtocol.getBytes());
				outStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
				try {
				socket.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns header, sub-header and data as one array, e.g. sub_len 20 and data_len 3000 give
	 * 12+20+3000 = 3032 bytes, with data read in chunks of at most 1024; on an IO error it returns
	 * what was gathered so far.
	 */
	private byte[] packet(byte buf[], final InputStream inStream) {
		List<Byte> byteArray = new ArrayList<Byte>();
		for (int i = 0; i < buf.length; i++) {
			byteArray.add(buf[i]);
		}	
		try {
			TCPMsgProtocol tmpProtocol = new TCPMsgProtocol(buf, 0);
			int sub_len = TransUtils.bytes2short(tmpProtocol.getSub_len());
			if (sub_len > 0) {
				byte[] sub_data = new byte[sub_len];
				inStream.read(sub_data, 0, sub_len);
				for (int i = 0; i < sub_data.length; i++) {
					byteArray.add(sub_data[i]);
				}
			}
			int data_len = TransUtils.Bytes2Dec(tmpProtocol.getData_len());
			byte[] data = new byte[1024];
			while (data_len > 0) {
				int len = inStream.read(data, 0, data_len < data.length ? data_len : data.length);
				if (len == -1) {
					break;
				} else {
					for (int i = 0; i < len; i++) {
						byteArray.add(data[i]);
					}
					data_len -= len;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		int size = byteArray.size();
		Byte[] result = new Byte[size];
		result = byteArray.toArray(result);
		return toPrimitive(result);
	}

	/**
	 * Unboxes the collected bytes one by one into a plain byte array.
	 */
	private byte[] toPrimitive(Byte[] array) {
		byte[] result = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	/**
	 * disconnect from the oversized screen
	 */
	private void logout() {
		if (app.isLogin()) {
			// Turn off receiving threads
			tcpServerThreadLife = false;
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (tcpSocket != null) {
					tcpSocket.close();
				}
				// The login flag is cleared and the reader flag restored only when every close
				// succeeded.
				app.setLogin(false);
				tcpServerThreadLife = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The logout packet, stream closing and down broadcast are queued behind any pending
		// writes, and shutdown still lets the queued task run.
		final TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
		msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_LOGOUT));
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (outStream != null) {
						outStream.write(msgProtocol.getBytes());
						outStream.flush();
					}
					tcpServerThreadLife = false;
					udpServerThreadLife = false;
					if (null != inStream) {
						inStream.close();
					}
					if (null != outStream) {
						outStream.close();
					}
					udpMsgProtocol.setMsgType(MsgConstant.JL_DOWN_BROADCAST);
					DatagramPacket udpClientPacketRefresh = new DatagramPacket(
							udpMsgProtocol.getBytes(),
							udpMsgProtocol.getBytes().length,
							broadcastAddress(), MsgConstant.JL_UDP_PORT);
					udpClientSocket.send(udpClientPacketRefresh);
					udpClientSocket.disconnect();
					udpClientSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		sender.shutdown();
	}

	/**
	 * Created while the service is constructed, so it handles messages on the main thread: 1
	 * records a successful login with mIpAddress, -1 broadcasts failure, and 2 opens the
	 * disconnect dialog unless one is already showing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				app.setLogin(true);
				app.setServerAddress(mIpAddress);
				sendBroadcast(new Intent(MsgConstant.TAG_SUCCEED));				
				break;
			case -1:				
				sendBroadcast(new Intent(MsgConstant.TAG_FAILURE));				
				break;
			case 2:
				if (!app.isDialogShow()) {
					Intent dialogIntent = new Intent(getBaseContext(), AlertActivity.class);
					// Needed because the activity is started from the application context, not
					// from an activity.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(dialogIntent);
				}
				break;
			}
		}
	};
	/**
	 * Written by the upload intent and read later by the upload thread once the server sends its
	 * port.
	 */
	private ArrayList<String> sendFilePaths;

	/**
	 * Lets clients bound in the same process call this service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}
	
}
