/*
 * Remote control screen for paging and pen tools on a BTX presentation. Each button press or
 * cover-flow tap sets an event on the shared PPTRequestJson, wraps it in a ControlJson of type
 * "btx" and serializes it with Gson into one reused ACTION_CTRL intent that starts MyService.
 * onCreate first sends a "sync". PPTReceiver then handles three broadcasts: page info rebuilds the
 * page list with placeholder images, per-page broadcasts swap in real images, and page turning
 * moves the selection. The file list is shared with the adapter, so every change is followed by
 * notifyDataSetChanged.
 */
package cn.com.brasarix.multiscreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.adapter.BtxImageAdapter;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.ControlJson;
import cn.com.brasarix.multiscreen.data.PPTRequestJson;
import cn.com.brasarix.multiscreen.ui.BtxFlow;
import cn.com.brasarix.multiscreen.util.LogUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * BTX的翻页与画笔控制界面
 */
public class BTXActivity extends BaseActivity {

	private final String TAG = "BTXActivity";
	private BtxImageAdapter imageAdapter;
	/**
	 * Backs the adapter with one entry per page; the entry for page n is at index n - 1.
	 */
	private List<File> files;
	private RelativeLayout titlebar;
	private TextView tv_title;
	private BtxFlow flow;
	private Button btn_newpage;
	private Button btn_pre;
	private Button btn_next;
	private Button btn_goto;
	private Button btn_normalpen;
	private Button btn_transpen;
	private Button btn_eraser;
	private Button btn_sync;
	private Button btn_stop;
	/**
	 * One intent is reused for every request; each send overwrites its "json" extra.
	 */
	private Intent intent;
	private PPTReceiver mReceiver;
	private Gson gson;
	private ControlJson controlJson;
	private PPTRequestJson pptJson;
	private int mPageCount;
	/**
	 * Zero-based index of the selected page in the flow.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btx);
		findViews();
		setParams();
		addListeners();
		mReceiver = new PPTReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MsgConstant.ACTION_BTX);
		filter.addAction(MsgConstant.ACTION_PAGE_TURNING);
		filter.addAction(MsgConstant.ACTION_PAGE_INFO);
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		// Runs after setParams has created these objects and after the receiver is registered, so
		// replies to the first sync can be received.
		controlJson.setType("btx");
		pptJson.setEvent("sync");
		controlJson.setData(pptJson);
		intent.putExtra("json", gson.toJson(controlJson));
		startService(intent);
		
		flow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				pptJson.setEvent("goto");
				// Flow positions start at 0 and pages at 1, so tapping position 2 sends goto page
				// 3.
				pptJson.setPage_number(position + 1);
				controlJson.setData(pptJson);
				intent.putExtra("json", gson.toJson(controlJson));
				startService(intent);
			}
		});
	}

	private void findViews() {
		titlebar = (RelativeLayout) findViewById(R.id.titlebar_btxctrl);
		tv_title = (TextView) titlebar.findViewById(R.id.tv_title);
		flow = (BtxFlow) findViewById(R.id.coverflow);
		btn_newpage = (Button) findViewById(R.id.btn_newpage);
		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_goto = (Button) findViewById(R.id.btn_goto);
		btn_normalpen = (Button) findViewById(R.id.btn_normalpen);
		btn_transpen = (Button) findViewById(R.id.btn_transpen);
		btn_eraser = (Button) findViewById(R.id.btn_eraser);
		btn_sync = (Button) findViewById(R.id.btn_sync);
		btn_stop = (Button) findViewById(R.id.btn_stop);
	}

	private void setParams() {
		tv_title.setText("BTX控制");
		controlJson = new ControlJson();
		pptJson = new PPTRequestJson();
		gson = new Gson();
		files = new ArrayList<File>();
		intent = new Intent(this, MyService.class);
		intent.setAction(MsgConstant.ACTION_CTRL);
		imageAdapter = new BtxImageAdapter(this, files);
		flow.setAdapter(imageAdapter);
		// The list is still empty at this point; pages appear only after a page-info broadcast.
		flow.setSelection(0, true);
		flow.setBackgroundColor(Color.TRANSPARENT);
		flow.setAnimationDuration(1000);
	}

	private void addListeners() {
		btn_newpage.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_goto.setOnClickListener(this);
		btn_normalpen.setOnClickListener(this);
		btn_transpen.setOnClickListener(this);
		btn_eraser.setOnClickListener(this);
		btn_sync.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_newpage:
			pptJson.setEvent("newpage");
			break;
		case R.id.btn_pre:
			pptJson.setEvent("pre");
			break;
		case R.id.btn_next:
			pptJson.setEvent("next");
			break;
		case R.id.btn_goto:
			pptJson.setEvent("goto");
			// The goto button always requests page 1.
			pptJson.setPage_number(1);
			break;
		case R.id.btn_normalpen:
			pptJson.setEvent("normalpen");
			break;
		case R.id.btn_transpen:
			pptJson.setEvent("transpen");
			break;
		case R.id.btn_eraser:
			pptJson.setEvent("eraser");
			break;
		case R.id.btn_sync:
			pptJson.setEvent("sync");
			break;
		case R.id.btn_stop:
			pptJson.setEvent("stop");
			break;

		default:
			break;
		}
		controlJson.setData(pptJson);
		intent.putExtra("json", gson.toJson(controlJson));
		startService(intent);
		// BaseActivity's onClick does nothing.
		super.onClick(view);
	}

	class PPTReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(MsgConstant.ACTION_BTX)) {
					File file = new File(intent.getStringExtra("filePath"));
					int page_num = intent.getIntExtra("page_num", -1);
					LogUtils.i(TAG, "page_num --> " + page_num);
					// -1 means the extra was missing. Numbers above the list size are ignored,
					// including every page before page info has arrived. With 5 pages, page 5
					// replaces index 4 and page 6 is dropped.
					if (page_num == -1 || page_num > files.size()) {
						return;
					}
					// A page_num of 0 would give index -1; the exception this throws is caught
					// below and only printed.
					files.set(page_num - 1, file);
					imageAdapter.notifyDataSetChanged();
				} else if (intent.getAction().equals(MsgConstant.ACTION_PAGE_INFO)) {
					tv_title.setText(intent.getStringExtra("file_name"));
					// A missing page_count gives 0, which leaves the list empty.
					mPageCount = intent.getIntExtra("page_count", 0);
					// The broadcast index is one-based: index 3 selects position 2.
					mPosition = intent.getIntExtra("page_current_index", -1) - 1;
					files.clear(); // a new sync lists the pages anew
					for(int i = 0; i < mPageCount; i++) {
						// Each page shows loading.png from the app's files directory until an
						// ACTION_BTX broadcast replaces it.
						files.add(new File(getFilesDir().getAbsolutePath() + "/loading.png"));
					}
					flow.setSelection(mPosition);
					imageAdapter.notifyDataSetChanged();
				} else if (intent.getAction().equals(MsgConstant.ACTION_PAGE_TURNING)) {
					mPosition = intent.getIntExtra("page_current_index", -1) - 1;
					// The range check keeps the selection inside the current list; out-of-range
					// turns are ignored.
					if(mPosition >= 0 && mPosition < files.size()) {
						flow.setSelection(mPosition);
					}
				}
			} catch (Exception e) {
				// Any failure here, such as a broadcast without an action or file path, is printed
				// and the broadcast is dropped.
				e.printStackTrace();
			}
		}
	}
}
