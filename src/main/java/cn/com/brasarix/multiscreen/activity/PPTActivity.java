/*
 * Remote control for a slide show played elsewhere: buttons, a cover-flow of page thumbnails and a
 * drawing overlay each turn a user action into a ControlJson message, serialise it with Gson and
 * hand it to MyService through one reused Intent. The inner receiver takes broadcasts coming back.
 * Page info resets the page count, the current index and placeholder thumbnail and note lists.
 * Page turning moves the selection, and per-page broadcasts fill in the real thumbnail and note.
 * mPosition, files and marks are shared by the click handlers and the receiver, and exitPPT sends
 * mark_off then stop before finishing.
 */
package cn.com.brasarix.multiscreen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.adapter.CoverImageAdapter;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.ControlJson;
import cn.com.brasarix.multiscreen.data.MouseJson;
import cn.com.brasarix.multiscreen.data.PPTRequestJson;
import cn.com.brasarix.multiscreen.ui.CoverFlow;
import cn.com.brasarix.multiscreen.util.LogUtils;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PPTActivity extends BaseActivity {

	private final String TAG = PPTActivity.class.getSimpleName();
	private Button btn_play, btn_stop, btn_prev, btn_next, btn_goto, btn_home,
			btn_mark;
	private TextView tv_title, tv_time, tv_current, tv_mark;
	private LinearLayout layout_mark_point;

	private PPTRequestJson pptJson; // PPT操作对象
	private ControlJson controlJson; // JSON封装对象
	private MouseJson mouseJson; // 鼠标操作对象
	private Gson gson; // GSON对象
	/**
	 * One Intent aimed at MyService with ACTION_CTRL; every send overwrites its "json" extra and
	 * starts the service again with it.
	 */
	private Intent intent;
	/**
	 * Page numbers sent in "goto" and read from broadcasts are 1-based, so they are always this
	 * plus or minus one.
	 */
	private int mPosition; // 当前位置(从0开始)
	/**
	 * Set only by the page-info broadcast; marks.size() == mPageCount is the check used everywhere
	 * that notes were laid out for this show.
	 */
	private int mPageCount; // 幻灯片总页数
	private RelativeLayout titlebar;

	private CoverFlow flow;
	private CoverImageAdapter imageAdapter; // 封面图适配器
	/**
	 * Sized to the page count by the page-info broadcast with a loading placeholder per page, then
	 * replaced page by page; the adapter shares this same list.
	 */
	private List<File> files; // 封面图文件集合
	private List<String> marks; // 笔记集合

	private boolean isMarkOn = false; // 是否在手绘状态
	private PointF lastPoint, currentPoint; // 手绘时手指移动时刻触摸点,必须为成员变量
	/**
	 * Obtained on finger down, then recycled and set to null on up or cancel, so it only exists
	 * during one stroke.
	 */
	private VelocityTracker vTracker = null;
	/**
	 * speed is the finger speed in pixels per 10 ms; dx and dy are the finger movement scaled by
	 * it and sent as mouse deltas.
	 */
	private float speed; // 手指滑动速度
	private float dx, dy; // 映射到PC端鼠标坐标

	private PPTReceiver mReceiver; // 广播接收器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppt);

		findViews();
		setParams();
		addListeners();

		// Registered before the play message below is sent, so the page-info and thumbnail
		// broadcasts that answer it reach a registered receiver.
		mReceiver = new PPTReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MsgConstant.ACTION_PPT);
		filter.addAction(MsgConstant.ACTION_PAGE_TURNING);
		filter.addAction(MsgConstant.ACTION_PAGE_INFO);
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		controlJson.setType("ppt");
		pptJson.setEvent("play");
		controlJson.setData(pptJson);
		intent.putExtra("json", gson.toJson(controlJson));
		this.startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		btn_play = (Button) findViewById(R.id.btn_paly);
		btn_stop = (Button) findViewById(R.id.btn_stop);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_goto = (Button) findViewById(R.id.btn_goto);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_mark = (Button) findViewById(R.id.btn_mark);

		tv_mark = (TextView) findViewById(R.id.tv_mark);

		titlebar = (RelativeLayout) findViewById(R.id.titlebar_pptctrl);
		tv_title = (TextView) titlebar.findViewById(R.id.tv_title);
		tv_time = (TextView) titlebar.findViewById(R.id.tv_left);
		tv_current = (TextView) titlebar.findViewById(R.id.tv_right);

		layout_mark_point = (LinearLayout) findViewById(R.id.layout_mark_point);
		flow = (CoverFlow) findViewById(R.id.coverflow);
	}

	private void setParams() {
		tv_title.setText(getString(R.string.main_pptctrl));

		controlJson = new ControlJson();
		pptJson = new PPTRequestJson();
		mouseJson = new MouseJson();
		gson = new Gson();
		lastPoint = new PointF();
		currentPoint = new PointF();
		marks = new ArrayList<String>();
		files = new ArrayList<File>();

		intent = new Intent(this, MyService.class);
		intent.setAction(MsgConstant.ACTION_CTRL);
		// The adapter reads the files list itself, so changes the receiver makes show up after
		// notifyDataSetChanged.
		imageAdapter = new CoverImageAdapter(this, files);
		flow.setAdapter(imageAdapter);
		flow.setSelection(0, true);
		flow.setBackgroundColor(Color.TRANSPARENT);
		flow.setAnimationDuration(1000);

		tv_mark.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_mark.setScrollbarFadingEnabled(false);
	}

	private void addListeners() {

		btn_play.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_goto.setOnClickListener(this);
		btn_mark.setOnClickListener(this);
		btn_home.setOnClickListener(this);

		// 画笔遮罩层触屏事件
		layout_mark_point.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 在手绘状态下才允许手写
				if (isMarkOn) {

					float x = event.getX();
					float y = event.getY();
					// Every branch below sends a mouse message, so the click handlers set the type
					// back to "ppt" before sending slide commands.
					controlJson.setType("mouse");

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mouseJson.setMouse_type("down");
						mouseJson.setKey_type("left");
						// Reuses a tracker left from an earlier stroke instead of obtaining a
						// second one.
						if (vTracker == null) {
							vTracker = VelocityTracker.obtain();
						} else {
							vTracker.clear();
						}
						vTracker.addMovement(event);
						lastPoint.set(x, y);
						break;

					case MotionEvent.ACTION_MOVE:
						vTracker.addMovement(event);
						// Velocity in pixels per 10 ms; speed is its magnitude, e.g. x 3 and y 4
						// give 5.
						vTracker.computeCurrentVelocity(10);
						speed = (float) Math.sqrt(vTracker.getXVelocity()
								* vTracker.getXVelocity()
								+ vTracker.getYVelocity()
								* vTracker.getYVelocity());
						currentPoint.set(x, y);
						long timestamp = System.currentTimeMillis();

						// With speed 5 and a 2-pixel move to the right, dx is 10: faster strokes
						// travel further on the PC side.
						dx = speed * (currentPoint.x - lastPoint.x);
						dy = speed * (currentPoint.y - lastPoint.y);
						// Keeps each delta relative to the previous move event rather than to the
						// touch-down point.
						lastPoint.set(currentPoint);

						mouseJson.setMouse_type("move");
						mouseJson.setKey_type("left");
						mouseJson.setX(dx);
						mouseJson.setY(dy);
						mouseJson.setTimestamp(timestamp);
						break;

					// Falls through into the cancel case so the tracker is released after the "up"
					// is recorded.
					case MotionEvent.ACTION_UP:
						mouseJson.setMouse_type("up");
						mouseJson.setKey_type("left");
					case MotionEvent.ACTION_CANCEL:
						vTracker.recycle();
						vTracker = null;
						break;

					}

					// Sent for every event in mark mode, including down and up, so the PC sees a
					// full press-move-release sequence.
					controlJson.setData(mouseJson);
					intent.putExtra("json", gson.toJson(controlJson));
					startService(intent);

					return true;
				}

				return false;
			}

		});

		// 封面图响应点击事件
		flow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				controlJson.setType("ppt"); // mark mode leaves it at "mouse"
				pptJson.setEvent("goto");
				// The cover-flow position is 0-based; the PC expects page numbers from 1.
				pptJson.setPage_number(position + 1);
				controlJson.setData(pptJson);
				// Notes are only shown once the page-info broadcast has created one per page;
				// otherwise get could fall outside the list.
				if (marks != null && marks.size() == mPageCount) {
					tv_mark.setText(marks.get(position));
				}
				intent.putExtra("json", gson.toJson(controlJson));
				startService(intent);
			}
		});

		// 封面图响应滑动事件
		flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// already unregistered by exitPPT()
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Set first because drawing leaves the shared message typed "mouse".
		controlJson.setType("ppt");
		switch (v.getId()) {

		case R.id.btn_paly:
			mPosition = 0; // 从头播放
			pptJson.setEvent("play");
			controlJson.setData(pptJson);
			intent.putExtra("json", gson.toJson(controlJson));
			startService(intent);
			break;

		case R.id.btn_stop:
			pptJson.setEvent("stop");
			controlJson.setData(pptJson);
			intent.putExtra("json", gson.toJson(controlJson));
			startService(intent);
			break;

		case R.id.btn_home:
			exitPPT();
			break;

		case R.id.btn_goto:
			// The number dialog reuses the password layout, switched to numeric input.
			final View layout = getLayoutInflater().inflate(
					R.layout.dialog_password, null);
			final EditText field_number = (EditText) layout
					.findViewById(R.id.dialog_password);
			field_number.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.pptctrl_dialog_title)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(layout)
					.setPositiveButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = field_number.getText()
											.toString().trim();
									if (text != null && !text.equals("")) {
										// an empty entry kept the dialog open: now it may close
										setDialogShowing(dialog, true);
										int jumpNum = 0;
										try {
											// A number too large for an int throws here and leaves
											// jumpNum at 0, which the range check below rejects.
											jumpNum = Integer.valueOf(text);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Valid pages run from 1 to the number of thumbnails; with
										// 20 pages, entering 5 selects position 4 and sends page
										// 5.
										if (jumpNum < 1
												|| jumpNum > files.size()) {
											ToastUtils
													.showToast(
															PPTActivity.this,
															getString(R.string.pptctrl_toast_goto_oor),
															Toast.LENGTH_SHORT);
										} else {
											mPosition = jumpNum - 1;

											flow.setSelection(mPosition);
											if (marks != null
													&& marks.size() == mPageCount) {
												tv_mark.setText(marks
														.get(mPosition));
											}

											pptJson.setEvent("goto");
											pptJson.setPage_number(jumpNum);
											controlJson.setData(pptJson);
											intent.putExtra("json",
													gson.toJson(controlJson));
											startService(intent);
										}
									} else {
										setDialogShowing(dialog, false);
										ToastUtils
												.showToast(
														PPTActivity.this,
														getString(R.string.pptctrl_toast_goto_error),
														Toast.LENGTH_SHORT);
									}
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setDialogShowing(dialog, true);
						}
					}).show();
			// Only the buttons close the dialog, so an empty entry cannot be dismissed by a stray
			// tap.
			alertDialog.setCanceledOnTouchOutside(false);
			break;

		case R.id.btn_prev:
			pptJson.setEvent("prev");
			controlJson.setData(pptJson);
			intent.putExtra("json", gson.toJson(controlJson));
			startService(intent);
			break;

		case R.id.btn_next:
			pptJson.setEvent("next");
			controlJson.setData(pptJson);
			intent.putExtra("json", gson.toJson(controlJson));
			startService(intent);
			break;

		case R.id.btn_mark:
			// Toggles mark mode locally and tells the PC; the touch overlay only draws while
			// isMarkOn is true.
			if (!isMarkOn) { // 开启手绘模式
				pptJson.setEvent("mark_on");
				btn_mark.setBackgroundResource(R.drawable.mark_pressed);
				isMarkOn = true;
			} else { // 关闭手绘模式
				pptJson.setEvent("mark_off");
				btn_mark.setBackgroundResource(R.drawable.mark_normal);
				isMarkOn = false;
			}

			controlJson.setData(pptJson);
			intent.putExtra("json", gson.toJson(controlJson));
			startService(intent);

			break;

		}
	}

	// 接收广播处理封面图UI刷新
	class PPTReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any failure in these branches, such as a missing extra, is caught below and only
				// logged.
				if (intent.getAction().equals(MsgConstant.ACTION_PPT)) {
					File file = new File(intent.getStringExtra("filePath"));
					int page_num = intent.getIntExtra("page_num", -1);
					LogUtils.i(TAG, "page_num --> " + page_num);
					// page_num is 1-based and must fit the list built by the page-info broadcast,
					// otherwise the update is dropped.
					if (page_num != -1 && page_num <= files.size()) {
						files.set(page_num - 1, file);
						marks.set(page_num - 1,
								intent.getStringExtra("ppt_mark"));
						// Refreshes the note on screen only when the updated page is the one
						// currently shown.
						if (page_num == mPosition + 1) {
							tv_mark.setText(marks.get(mPosition));
						}
						imageAdapter.notifyDataSetChanged();
					}
				} else if (intent.getAction().equals(
						MsgConstant.ACTION_PAGE_INFO)) {
					tv_title.setText(intent.getStringExtra("file_name"));
					mPageCount = intent.getIntExtra("page_count", 0);
					// The PC sends a 1-based index; a missing value gives -1 - 1 = -2.
					mPosition = intent.getIntExtra("page_current_index", -1) - 1;
					tv_current.setText((mPosition + 1) + " / " + mPageCount);
					files.clear(); // a new play lists the pages anew
					marks.clear();
					// Builds one placeholder thumbnail and one empty note per page so later
					// per-page broadcasts can set by index.
					for (int i = 0; i < mPageCount; i++) {
						files.add(new File(getFilesDir().getAbsolutePath()
								+ "/loading.png"));
						marks.add("");
					}
					flow.setSelection(mPosition);
					tv_mark.setText(marks.get(mPosition));
					imageAdapter.notifyDataSetChanged();
				} else if (intent.getAction().equals(
						MsgConstant.ACTION_PAGE_TURNING)) {
					// Position checks follow because the index comes from the PC and may not fit
					// the current list.
					mPosition = intent.getIntExtra("page_current_index", -1) - 1;
					if (mPosition >= 0 && mPosition < files.size()) {
						flow.setSelection(mPosition);
						if (marks != null && marks.size() == mPageCount) {
							tv_mark.setText(marks.get(mPosition));
						}
						tv_current.setText((mPosition + 1) + " / "
								+ mPageCount);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 监听返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit as the home button: it sends mark_off and stop, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPPT();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出PPT控制
	 */
	private void exitPPT() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mark_off goes before stop so drawing is switched off on the PC before the show ends.
		pptJson.setEvent("mark_off");
		controlJson.setData(pptJson);
		intent.putExtra("json", gson.toJson(controlJson));
		startService(intent);
		pptJson.setEvent("stop");
		controlJson.setData(pptJson);
		intent.putExtra("json", gson.toJson(controlJson));
		startService(intent);
		finish();
	}
}
