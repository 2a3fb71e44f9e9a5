/*
 * Main menu that opens the control screens only when the application object reports a login;
 * otherwise it shakes the login button and shows a toast beside it. On creation it starts the
 * update, feedback and analytics agents, copies the loading.png asset to internal storage once,
 * and stores the screen size on the application object. Each resume or new intent clears the
 * temporary directory. Two back presses within 2000 ms log out, tell MyService to exit and close
 * the screen.
 */
package cn.com.brasarix.multiscreen.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.test.SendFile;
import cn.com.brasarix.multiscreen.util.FileUtils;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 主界面。
 * 1.打开控制功能入口
 * 2.检测是否连接
 * */
public class MainActivity extends BaseActivity{
	
	private final String TAG = MainActivity.class.getSimpleName();
	private LinearLayout btn_login, btn_pcctrl, btn_pptctrl, btn_resc,
			btn_setting, btn_ipctrl, btn_btxctrl;
	private Animation shakeAnimation;

	/**
	 * Cached copy of the application's login flag, read in setparams and onNewIntent. It is not
	 * reread in onResume.
	 */
	private boolean isLogin;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always warns.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在任何网络情况下都进行更新
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this); // 在线更新参数
		//友盟用户反馈
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
 
        findViews();
		setparams();
		addListeners();
		/**
		 * 将loading.png拷贝到files目录下
		 * */
		copyFile("loading.png");
        
        //获取屏幕的高和宽
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);

		// Pixel size of the default display when this instance is created; later rotations do not
		// update it.
		MyApp app = (MyApp) getApplication();
		app.setmHeight(displayMetrics.heightPixels);
		app.setmWidth(displayMetrics.widthPixels);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainActivity.this);
		// Clears TEMPDIR every time this screen comes back to the foreground; onNewIntent does the
		// same.
		FileUtils.delete(new File(MsgConstant.TEMPDIR));
	}

	private void findViews() {
		btn_resc = (LinearLayout) findViewById(R.id.btn_resc);
		btn_ipctrl = (LinearLayout) findViewById(R.id.btn_ipctrl);
		btn_login = (LinearLayout) findViewById(R.id.btn_login);
		btn_pcctrl = (LinearLayout) findViewById(R.id.btn_pcctrl);
		btn_pptctrl = (LinearLayout) findViewById(R.id.btn_pptctrl);
		btn_setting = (LinearLayout) findViewById(R.id.btn_setting);
		btn_btxctrl = (LinearLayout) findViewById(R.id.btn_ipctrl);
	}

	private void setparams() {
		isLogin = ((MyApp) getApplication()).isLogin();
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	private void addListeners() {
		btn_resc.setOnClickListener(this);
		btn_ipctrl.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_pcctrl.setOnClickListener(this);
		btn_pptctrl.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		btn_btxctrl.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rereads the flag when an existing instance receives a new intent, where onCreate does
		// not run again.
		isLogin = ((MyApp) getApplication()).isLogin();
		FileUtils.delete(new File(MsgConstant.TEMPDIR));
	}

	@Override
	public void onClick(View v) {
		int[] location;
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			break;
		case R.id.btn_pcctrl:
			if (isLogin) {
				startActivity(new Intent(MainActivity.this,
						ControlActivity.class));

			} else {
				// Same prompt in each gated case: the toast is placed 20 px right of and 50 px
				// above the login button's window position. A button at (100, 800) puts the toast
				// at (120, 750).
				btn_login.startAnimation(shakeAnimation);
				location = new int[2];
				btn_login.getLocationInWindow(location);
				ToastUtils.showToast(MainActivity.this,
						getString(R.string.main_login_first),
						Toast.LENGTH_SHORT, Gravity.TOP | Gravity.LEFT,
						location[0] + 20, location[1] - 50);
			}
			break;
		case R.id.btn_ipctrl:
			if (isLogin) {
				startActivity(new Intent(MainActivity.this,
						IPBoardActivity.class));
			} else {
				btn_login.startAnimation(shakeAnimation);
				location = new int[2];
				btn_login.getLocationInWindow(location);
				ToastUtils.showToast(MainActivity.this,
						getString(R.string.main_login_first),
						Toast.LENGTH_SHORT, Gravity.TOP | Gravity.LEFT,
						location[0] + 20, location[1] - 50);
			}
			break;
		case R.id.btn_pptctrl:
			if (isLogin) {
				startActivity(new Intent(MainActivity.this, PPTActivity.class));
			} else {
				btn_login.startAnimation(shakeAnimation);
				location = new int[2];
				btn_login.getLocationInWindow(location);
				ToastUtils.showToast(MainActivity.this,
						getString(R.string.main_login_first),
						Toast.LENGTH_SHORT, Gravity.TOP | Gravity.LEFT,
						location[0] + 20, location[1] - 50);
			}
			break;
		case R.id.btn_resc:
			if (isLogin) {
				startActivity(new Intent(MainActivity.this,
						SendFile.class));
			} else {
				btn_login.startAnimation(shakeAnimation);
				location = new int[2];
				btn_login.getLocationInWindow(location);
				ToastUtils.showToast(MainActivity.this,
						getString(R.string.main_login_first),
						Toast.LENGTH_SHORT, Gravity.TOP | Gravity.LEFT,
						location[0] + 20, location[1] - 50);
			}
			break;
		case R.id.btn_setting:
			startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			break;
		}
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press, or any press more than 2000 ms after the last warning, only warns and
			// restarts the window. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500 warn
			// twice.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.showToast(MainActivity.this,
						getString(R.string.main_exit), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else { 
				((MyApp) getApplication()).setLogin(false);
				((MyApp) getApplication()).setDialogShow(false);
				// The login and dialog flags are cleared on the application object before the
				// service is told to exit.
				Intent intent = new Intent(MainActivity.this, MyService.class);
				intent.setAction(MsgConstant.ACTION_EXIT);
				startService(intent);
				finish();
			}
			// Back is consumed here; other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 拷贝文件（已经存在的，不拷贝）
	 * 到files目录下
	 * */
	private void copyFile(String filename) {
		// 获得files目录下文件
		String path = getFilesDir().getAbsolutePath();
		File file = new File(path + "/" + filename);
		boolean ret = file.exists();
		// Copies only when the file is missing, so an existing copy is never overwritten.
		if (!ret) {
			AssetManager am;
			InputStream inputStream;
			FileOutputStream fileOutputStream;
			try {
				// 获得Assets资源文件
				am = getResources().getAssets();
				// 获取每一资源文件的输入流
				inputStream = am.open(filename);
				fileOutputStream = new FileOutputStream(file);
				// 4 KB buffer. read returns the byte count, or -1 at the end, and only those len
				// bytes are written each time.
				byte[] b = new byte[1024 * 4];
				int len = 0;
				// 写文件
				while ((len = inputStream.read(b)) != -1) {
					fileOutputStream.write(b, 0, len);
				}
				fileOutputStream.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete(); // no half-copied file, so the next launch copies again
			}

		}
	}
}
