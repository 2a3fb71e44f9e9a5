/*
 * Turns taps detected by an Android GestureDetector into mouse clicks sent to MyService. Each
 * click is a left-button down followed by an up. For each step, the state is written into one
 * shared MouseJson and wrapped in a ControlJson of type mouse. That envelope is serialized with
 * Gson into the json extra of a reused Intent with ACTION_CTRL, and startService is called.
 * Scroll, fling, press and down events are only logged and fall back to the superclass results.
 */
package cn.com.brasarix.multiscreen.intf;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.ControlJson;
import cn.com.brasarix.multiscreen.data.MouseJson;
import cn.com.brasarix.multiscreen.util.LogUtils;

import com.google.gson.Gson;

/**
 * 手势
 *
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final String TAG = "MyGestureListener";
	private Context mContext;
	private ControlJson controlJson;
	private MouseJson mouseJson;
	private Gson gson;
	private Intent intent;

	/**
	 * Builds the reusable objects once, so every later send mutates the same instances and
	 * overwrites the json extra each time.
	 */
	public MyGestureListener(Context context) {
		this.mContext = context;
		controlJson = new ControlJson();
		controlJson.setType("mouse");
		mouseJson = new MouseJson();
		gson = new Gson();
		intent = new Intent(mContext, MyService.class);
		intent.setAction(MsgConstant.ACTION_CTRL);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogUtils.i(TAG, "onSingleTapUp:" + e.getAction());
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		LogUtils.i(TAG, "onScroll:" + e1.getAction() + "--" + e2.getAction());
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtils.i(TAG, "onFling:" + e1.getAction() + "--" + e2.getAction());
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogUtils.i(TAG, "onShowPress:" + e.getAction());
		super.onShowPress(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogUtils.i(TAG, "onDown:" + e.getAction() + ", Point:"
				+ e.getPointerCount());
		return super.onDown(e);
	}

	/**
	 * A double tap sends two down/up pairs, which is four service starts in order, so the receiver
	 * sees two left clicks. GestureDetector does not call onSingleTapConfirmed for a tap that
	 * becomes a double tap, so this path alone produces those clicks.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		LogUtils.i(TAG, "onDoubleTap:" + e.getAction());
		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("down");
		controlJson.setData(mouseJson);
		// The payload is turned into a string here, before the next step changes the shared
		// MouseJson.
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);

		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("up");
		controlJson.setData(mouseJson);
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);
		
		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("down");
		controlJson.setData(mouseJson);
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);

		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("up");
		controlJson.setData(mouseJson);
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		LogUtils.i(TAG, "onDoubleTapEvent:" + e.getAction());
		return super.onDoubleTapEvent(e);
	}

	/**
	 * Runs only once the detector rules out a second tap, and sends a single down/up pair.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		LogUtils.i(TAG, "onSingleTapConfirmed:" + e.getAction());
		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("down");
		controlJson.setData(mouseJson);
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);
		
		mouseJson.setKey_type("left");
		mouseJson.setMouse_type("up");
		controlJson.setData(mouseJson);
		intent.putExtra("json", gson.toJson(controlJson));
		mContext.startService(intent);
		return super.onSingleTapConfirmed(e);
	}
}
