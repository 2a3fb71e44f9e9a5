package cn.com.brasarix.multiscreen.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.control.MyService;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds every live BaseActivity. Each one is added in onCreate and removed in onDestroy.
	 */
	public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		sAllActivitys.add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sAllActivitys.remove(this);
	}

	@Override
	public void onClick(View view) {
		
	}
	
	public void finishAll() {
		for (Activity activity : sAllActivitys) {
			activity.finish();
		}
		sAllActivitys.clear();
	}
	
	/**
	 * Sets the dialog's private "mShowing" flag, looked up on the superclass of its runtime class.
	 * Cleared, it keeps the dialog open after a button is pressed; set again, the dialog closes as
	 * usual. If the lookup or write throws, the exception is only printed.
	 */
	protected static void setDialogShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exit() {
		Intent intent = new Intent(this, MyService.class);
		intent.setAction(MsgConstant.ACTION_EXIT);
		startService(intent);
		finishAll();
		// The service is told to exit first, then all screens finish, and then the process ends,
		// so nothing after exit() runs.
		System.exit(0);
	}

}
