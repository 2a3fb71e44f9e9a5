/*
 * Shows a screen offering to reconnect or exit, driven by MyApp's stored login type. Reconnect
 * either sends a password login request with the saved user and password to MyService, or opens
 * the QR scanner and sends its scanned text as a token login. A receiver, registered in onCreate
 * and unregistered in onDestroy, turns success and failure broadcasts into handler messages.
 * Success shows a toast and closes the screen; failure shows a toast and leaves it open for
 * another try.
 */
package cn.com.brasarix.multiscreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.mining.app.zxing.scan.MipcaActivityCapture;

/**
 * 程序后台登陆异常，提示对话框
 * 显示重新连接/取消的选择对话框
 */
public class AlertActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult so that only the scanner's result starts a token login.
	 */
	private static final int SCANNING_REQUEST_CODE = 100;
	/**
	 * SUCCEED and FAILURE are the message codes the receiver posts to mHandler.
	 */
	private final int SUCCEED = 1;
	private final int FAILURE = -1;
	private Button btn_exit;
	private Button btn_reconnect;
	private MyApp app;
	private ReconnectReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		setTitle(R.string.alert_activity_title);
		findViews();
		setParams();
		addListeners();
		mReceiver = new ReconnectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MsgConstant.TAG_SUCCEED);
		filter.addAction(MsgConstant.TAG_FAILURE);
		// Only broadcasts from this app reach the receiver; this registration must stay paired
		// with the unregister in onDestroy.
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	private void findViews() {
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_reconnect = (Button) findViewById(R.id.btn_reconnect);
	}

	private void setParams() {
		app = (MyApp) getApplication();
		// Marks the app-wide dialog flag as shown for as long as this screen is up.
		app.setDialogShow(true);
	}

	private void addListeners() {
		btn_exit.setOnClickListener(this);
		btn_reconnect.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reconnect:
			// If the login type is neither password nor token, nothing is sent, but the dialog
			// flag is still cleared below.
			if(app.getLoginType() == MsgConstant.LOGIN_PASSWORD) {
				Intent intent = new Intent(this, MyService.class);
				intent.setAction(MsgConstant.ACTION_LOGIN);
				intent.putExtra("login", MsgConstant.LOGIN_PASSWORD);
				intent.putExtra("user", app.getUserBean());
				intent.putExtra("password", app.getPassword());
				startService(intent);
			} else if(app.getLoginType() == MsgConstant.LOGIN_TOKEN) {
				Intent intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
			// Cleared as soon as the attempt starts, before any success or failure broadcast
			// arrives.
			app.setDialogShow(false);
			break;
		case R.id.btn_exit:
			app.setDialogShow(true);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Intent intent = new Intent(this, MyService.class);
				intent.setAction(MsgConstant.ACTION_LOGIN);
				intent.putExtra("login", MsgConstant.LOGIN_TOKEN);
				// The scanner returns its text under "result", and it is passed on to the service
				// as "uri".
				intent.putExtra("uri", bundle.getString("result"));
				startService(intent);
			}
			break;
		}
	}
	
	@Override
	public void exit() {
		super.exit();
	}

	public class ReconnectReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MsgConstant.TAG_SUCCEED.equals(action)) {
				mHandler.sendEmptyMessage(SUCCEED);
			} else if (MsgConstant.TAG_FAILURE.equals(action)) {
				mHandler.sendEmptyMessage(FAILURE);
			}
		}
	}
	
	/**
	 * Created while the activity is being constructed, so messages are handled on the main thread,
	 * where the toasts and finish() can run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCEED:
				ToastUtils.showToast(AlertActivity.this, getString(R.string.alert_activity_reconnect_succeed), Toast.LENGTH_SHORT);
				finish();
				break;
			case FAILURE:
				ToastUtils.showToast(AlertActivity.this, getString(R.string.alert_activity_reconnect_failed), Toast.LENGTH_SHORT);
				break;
			}
		};
	};

}
