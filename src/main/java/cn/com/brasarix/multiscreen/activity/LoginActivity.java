/*
 * Lists the servers found by a network scan and logs in to one, all through MyService. refresh()
 * shows a progress dialog, asks the service to scan, and arms a one-shot 3000 ms timeout. The
 * service answers with broadcasts, which ServiceReceiver turns into handler messages, so every
 * list or dialog change runs on the main thread. Tapping a server, or confirming the password
 * dialog, stores the server and password on the application object and sends a login intent; a QR
 * scan result sends a token login instead. Success opens MainActivity and closes this screen;
 * failure opens a password dialog.
 */
package cn.com.brasarix.multiscreen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.adapter.ServerListAdapter;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.bean.UDPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UserBean;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.mining.app.zxing.scan.MipcaActivityCapture;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务器列表界面 1.扫描服务器
 * */
public class LoginActivity extends BaseActivity {
	private final String TAG = LoginActivity.class.getSimpleName();
	private final String PREFERENCE = "pwd.xml";
	private Button btn_refresh, btn_scan, btn_main;
	private ListView server_listview;

	private final static int SCANNING_REQUEST_CODE = 1;
	/**
	 * Handler message codes (1, 2, -1 and NOTFOUND 0). handleMessage switches on them, so they
	 * must stay distinct from each other. SCANNING_REQUEST_CODE also equals 1, but it is only used
	 * for activity results.
	 */
	private final int REFRESH = 1;
	private final int SUCCEED = 2;
	private final int FAILURE = -1;
	/**
	 * Sent only by the timer task in refresh(), never by a broadcast, 3 s after each scan.
	 */
	private final int NOTFOUND = 0;

	/**
	 * Stays null until the asynchronous bind in setParams completes. The item click and the
	 * REFRESH case call it without a check, so they rely on the connection having arrived first.
	 */
	private MyService mService;
	private boolean isBindService = false;// 是否绑定服务
	private ProgressDialog progressDialog;// 进度对话框
	private ServerListAdapter adapter;
	private ServiceReceiver mReceiver;
	/**
	 * The same list object the adapter was built with. It is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged sees the new rows.
	 */
	private List<UserBean> servers = new ArrayList<UserBean>();
	private UDPMsgProtocol udpMsgProtocol;
	private SharedPreferences sp;
	private MyApp app;

	/**
	 * Guards against arming a second timeout while one is pending. refresh sets it false when it
	 * schedules the task, and the NOTFOUND case sets it back to true.
	 */
	private boolean isTaskFinish = true;
	/**
	 * Stays true until a non-empty password is confirmed in the dialog. From then on, every
	 * FAILURE also shows the wrong-password toast.
	 */
	private boolean isFirstLogin = true;
	private Timer mTimer;
	private TimerTask mTask;

	private String loginName;// 本机名
	private String hostName;// 本机品牌和机型
	private int mPosition;// 被点击的列表项

	private boolean isToken = false;// 是否开启扫描二维码界面

	private AlertDialog alertDialog;// 密码对话框

	private Animation shakeAnimation;

	private RelativeLayout titlebar;
	private TextView tb_tv_login;

	/** 启动MyService并与之绑定 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MyService.LocalBinder binder = (MyService.LocalBinder) service;
			mService = binder.getService();
			isBindService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBindService = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(LoginActivity.this);
		// Falls back to "Raichu" when no nickname is stored. This name and the device brand and
		// model form the client info sent with each login.
		loginName = preferences.getString("nickname", "Raichu");
		hostName = Build.BRAND + " " + Build.MODEL;

		findViews();
		setParams();
		addListeners();

		if (servers.size() == 0) {
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟数据统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟数据统计
		// isToken is true after the scan button opened the QR screen, so returning from it starts
		// no network scan; only the refresh button clears it. On first launch servers is still
		// empty here, so a second scan request follows the one from onCreate, without a second
		// timer because isTaskFinish is already false.
		if (servers.size() == 0 && !isToken) {
			refresh();
		}
	}

	private void findViews() {
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_main = (Button) findViewById(R.id.btn_main);
		server_listview = (ListView) findViewById(R.id.list_server);
		progressDialog = new ProgressDialog(this);

		titlebar = (RelativeLayout) findViewById(R.id.titlebar_login);

		tb_tv_login = (TextView) titlebar.findViewById(R.id.tv_title);
	}

	private void setParams() {
		mReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MsgConstant.ACTION_REFRESH);
		filter.addAction(MsgConstant.TAG_SUCCEED);
		filter.addAction(MsgConstant.TAG_FAILURE);
		// All three actions come from MyService, and RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering them. The receiver stays registered until onDestroy.
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		Intent intent = new Intent(this, MyService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		adapter = new ServerListAdapter(this, servers);
		server_listview.setAdapter(adapter);
		progressDialog.setMessage(getString(R.string.login_scanning));

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

		tb_tv_login.setText(R.string.main_login);

		// Holds the last password confirmed in the dialog under "pwd". A server tap falls back to
		// "123456" when none is stored.
		sp = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		app = (MyApp) getApplication();
		
	}

	private void addListeners() {
		btn_refresh.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		btn_main.setOnClickListener(this);

		server_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder rows added on REFRESH have an empty address, so tapping them
				// does nothing.
				if (servers.get(position).getIpAddress().equals("")) {
					return;
				}
				mPosition = position;
				// 拼凑客户端信息
				UserBean user = new UserBean(loginName, hostName);
				String pwd = sp.getString("pwd", "123456");
				// The client info goes to the service through setMsg. The target server and
				// password go both onto the application object and into the intent extras.
				udpMsgProtocol = new UDPMsgProtocol();
				udpMsgProtocol.setData(user.getData());
				mService.setMsg(udpMsgProtocol);
				app.setUserBean(servers.get(mPosition));
				app.setPassword(pwd);
				Intent intent = new Intent(LoginActivity.this, MyService.class);
				intent.setAction(MsgConstant.ACTION_LOGIN);
				intent.putExtra("login", MsgConstant.LOGIN_PASSWORD);
				intent.putExtra("user", servers.get(position));
				intent.putExtra("password", pwd);
				startService(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
	 
		case R.id.btn_scan:
			isToken = true;
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.btn_refresh:
			isToken = false; 
			refresh();
			break;
		case R.id.btn_main:
			Intent intentMain = new Intent(this, MainActivity.class);
			startActivity(intentMain);
			finish();
			break;
		}
	}

	public class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MsgConstant.ACTION_REFRESH.equals(action)) {
				// The receiver only forwards a message code; all UI work happens in mHandler.
				mHandler.sendEmptyMessage(REFRESH);
			} else if (MsgConstant.TAG_SUCCEED.equals(action)) {
				mHandler.sendEmptyMessage(SUCCEED);
			} else if (MsgConstant.TAG_FAILURE.equals(action)) {
				mHandler.sendEmptyMessage(FAILURE);
			}
		}
	}

	/**
	 * Created on the main thread with no Looper argument, so it is tied to the main looper.
	 * NOTFOUND, posted from the timer's thread, is therefore handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				servers.clear();
				servers.addAll(mService.getServer());
				// Three placeholder rows with an empty address, all the same object, follow the
				// real servers. For example, 2 servers give 5 rows, and positions 2 to 4 do
				// nothing when tapped.
				UserBean tmp = new UserBean("", "");
				tmp.setIpAddress("");
				for (int i = 0; i < 3; i++) {
					servers.add(tmp);
				}
				adapter.notifyDataSetChanged();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			case SUCCEED:
				app.setDialogShow(false);
				ToastUtils.showToast(LoginActivity.this,
						getString(R.string.login_succeed), Toast.LENGTH_SHORT);
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				// MainActivity reads the login flag from the application object in onCreate and
				// onNewIntent, so it sees the state the service set.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case FAILURE:
				// The dialog opens only when the last tapped row is a real server. The size check
				// keeps get(mPosition) off an empty list.
				if (servers.size() > 0
						&& !servers.get(mPosition).getIpAddress().equals("")) {
					View layout = LoginActivity.this.getLayoutInflater()
							.inflate(R.layout.dialog_password, null);
					final EditText field_password = (EditText) layout
							.findViewById(R.id.dialog_password);
					alertDialog = new AlertDialog.Builder(LoginActivity.this)
							.setTitle(R.string.login_dialog_title)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(layout)
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
								 
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String password = field_password.getText().toString().trim();
											// A blank or whitespace-only entry is refused with a
											// shake and a toast. Being a positive button, the
											// dialog still closes, and the user must tap the
											// server again.
											if(password!=null&&!password.equals("")){
												isFirstLogin = false;
												UserBean user = new UserBean(
														loginName, hostName);
												udpMsgProtocol = new UDPMsgProtocol();
												udpMsgProtocol.setData(user
														.getData());
												mService.setMsg(udpMsgProtocol);
												app.setUserBean(servers
														.get(mPosition));
												app.setPassword(password);
												Intent intent = new Intent(
														LoginActivity.this,
														MyService.class);
												intent.setAction(MsgConstant.ACTION_LOGIN);
												intent.putExtra("login", MsgConstant.LOGIN_PASSWORD);
												intent.putExtra(
														"user",
														servers.get(mPosition));
												intent.putExtra("password",
														password);
												startService(intent);
												SharedPreferences.Editor editor = sp
														.edit();
												editor.putString("pwd",
														password);
												// The confirmed password becomes the default that
												// the item click reads back for later taps.
												editor.commit();
											}else{
												field_password.startAnimation(shakeAnimation);
												ToastUtils.showToast(LoginActivity.this, getString(R.string.login_toast_pwdempty), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
											}
										}
									})
							.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).show();
					// Touching outside no longer closes the dialog; the buttons or the back key
					// still do.
					alertDialog.setCanceledOnTouchOutside(false);
				}
				// The first failure, made with the stored or default password, only opens the
				// dialog. Once a typed password has been sent, each failure also warns that the
				// password was wrong.
				if (!isFirstLogin)
					ToastUtils.showToast(LoginActivity.this,
							getString(R.string.login_toast_pwdwrong), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
				break;
			case NOTFOUND:
				isTaskFinish = true;
				// The dialog is still up when no server answered the scan.
				boolean notFound = progressDialog.isShowing();
				// isShowing was captured before this dismiss, because afterwards it would read
				// false and the toast below could never appear.
				try{
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// No not-found toast is shown while the application reports a login.
				if(!app.isLogin() && notFound)
					ToastUtils.showToast(LoginActivity.this,
							getString(R.string.login_notfound),
							Toast.LENGTH_SHORT);
				// Both the timer and the task are dropped. A cancelled TimerTask cannot be
				// scheduled again and a cancelled Timer accepts no tasks, so refresh builds new
				// ones next time.
				mTimer.cancel();
				mTimer = null;
				mTask.cancel();
				mTask = null;
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if the connection came up, then clears the flag so a repeat call does
		// nothing.
		if (isBindService) {
			unbindService(mConnection);
			isBindService = false;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mTimer is non-null only while a timeout is pending, because NOTFOUND nulls it.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * 处理扫描二维码的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Intent serviceIntent = new Intent(LoginActivity.this,
						MyService.class);
				serviceIntent.setAction(MsgConstant.ACTION_LOGIN);
				serviceIntent.putExtra("login", MsgConstant.LOGIN_TOKEN);
				// The scanner's text under "result" is passed on unparsed, as the "uri" extra of a
				// token login.
				serviceIntent.putExtra("uri", bundle.getString("result"));
				startService(serviceIntent);
			}
			break;
		}
	}

	/**
	 * Every call shows the dialog and sends a scan request, but it arms the timeout only when none
	 * is pending. Pressing refresh twice within 3000 ms sends two scans and produces one NOTFOUND.
	 */
	private void refresh() {
		progressDialog.show();
		Intent intentRefresh = new Intent(LoginActivity.this, MyService.class);
		intentRefresh.setAction(MsgConstant.ACTION_REFRESH);
		startService(intentRefresh);
		if (isTaskFinish) {
			if (mTask == null) {
				mTask = new TimerTask() {
					@Override
					public void run() {
						// The handler tells whether a REFRESH broadcast came within 3000 ms.
						mHandler.sendEmptyMessage(NOTFOUND);
					}
				};
			}
			if (mTimer == null) {
				// A daemon timer thread, so it does not keep the process alive.
				mTimer = new Timer(true);
			}
			if (mTimer != null && mTask != null) {
				// One-shot delay; run() executes once on the timer's own thread.
				mTimer.schedule(mTask, 3000);// 3秒后开始执行
				isTaskFinish = false;
			}
		}
	}
}
