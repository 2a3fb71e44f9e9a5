/*
 * Converts touch points into btx mouse events and sends them to MyService. touchDown, touchMove
 * and touchUp all go through touch, which fills one reused BTXRequestJson and wraps it in a
 * ControlJson of type btx. That envelope is serialized with Gson into the Intent's json extra, and
 * startService is called.
 */
package cn.com.brasarix.multiscreen.test;

import android.content.Context;
import android.content.Intent;

import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.BTXRequestJson;
import cn.com.brasarix.multiscreen.data.ControlJson;

import com.google.gson.Gson;

/**
 * 处理触摸事件
 * 
 */
public class SendBTX {
	private final int TOUCH_DOWN = 0X01;
	private final int TOUCH_MOVE = 0X02;
	private final int TOUCH_UP = 0X03;
	private Context context;
	private BTXRequestJson btxJson;
	private ControlJson controlJson;
	private Gson gson;
	private Intent intent;

	public SendBTX(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		controlJson = new ControlJson();
		btxJson = new BTXRequestJson();
		gson = new Gson();
		controlJson.setType("btx");
		this.intent = new Intent(context, MyService.class);
		this.intent.setAction(MsgConstant.ACTION_CTRL);
	}

	/**
	 * 触摸事件
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标；坐标根据分辨率映射到 0~65535
	 */
	public void touchDown(float x, float y) {
		touch(x, y, TOUCH_DOWN);
	}
	public void touchMove(float x, float y) {
		touch(x, y, TOUCH_MOVE);
	}
	public void touchUp(float x, float y) {
		touch(x, y, TOUCH_UP);
	}
	private void touch(float x, float y, int touch) {
		// Negative or NaN coordinates become 0, since the comparison is false for them.
		if (x > 0) {
		} else {
			x = 0;
		}
		if (y > 0) {
		} else {
			y = 0;
		}
		btxJson.setEvent("mouse"); // 始终为mouse
		switch (touch) {
		case TOUCH_DOWN:
			btxJson.setMouse_type("down");
			break;
		case TOUCH_MOVE:
			btxJson.setMouse_type("move");
			break;
		case TOUCH_UP:
			btxJson.setMouse_type("up");
			break;
		default:
			break;
		}
		// Scales by the application's Sx and Sy into 0 to 65535, then caps overflow; with Sx 1920,
		// x 960 becomes 32767.5 and x 2000 becomes about 68265.6, capped to 65535.
		x = x / getApplicationContext().getSx() * 65535;
		y = y / getApplicationContext().getSy() * 65535;
		btxJson.setX(x > 65535 ? 65535 : x);
		btxJson.setY(y > 65535 ? 65535 : y);

		controlJson.setData(btxJson);
		intent.putExtra("json", gson.toJson(controlJson));
		context.startService(intent);
	}

	private MyApp getApplicationContext() {
		return (MyApp) context.getApplicationContext();
	}
}
