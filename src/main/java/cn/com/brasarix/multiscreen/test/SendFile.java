/*
 * Lets the user pick a photo, audio or video file and push it to a connected PC, showing upload
 * progress on a seek bar. A picked item is resolved to a file path, announced to MyService through
 * an upload intent carrying the paths and a JSON description, and a Server thread is started on a
 * fixed port. The Server waits up to five seconds for the PC to connect back, then streams each
 * file with a protocol header through sendFile. sendFile reports chunk sizes to the UI Handler,
 * which moves the seek bar. The isEnable flag is shared by the click handler, the Server loop and
 * sendFile to mark an upload in progress.
 */
package cn.com.brasarix.multiscreen.test;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.activity.BaseActivity;
import cn.com.brasarix.multiscreen.activity.SelectPicPopupWindow;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.bean.TCPMsgProtocol;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.util.ToastUtils;
import cn.com.brasarix.multiscreen.util.TransUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFile extends BaseActivity {

	/**
	 * Reused service intent with action ACTION_UPLOAD; its "data" and "json" extras are
	 * overwritten before each startService call.
	 */
	private Intent intent;
	/**
	 * Upload announcement built in setParams and completed per pick, e.g.
	 * {"type":"file","data":{"file_count":1}}; each pick replaces the "data" entry.
	 */
	private JSONObject jsonObject;
	private TextView tv_title;
	private Button btn_upload_photo;
	private Button btn_upload_audio;
	private Button btn_upload_video;
	private SeekBar seekBar;
	/**
	 * TCP port the Server thread listens on for the PC's connection back.
	 */
	public int port = 9999;
	/**
	 * True from Server start until sendFile finishes or the Server fails; while set, the photo
	 * button only shows a wait toast.
	 */
	private boolean isEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resources);

		findViews();
		setParams();
		addListeners();
	}

	private void findViews() {
		btn_upload_photo = (Button) findViewById(R.id.btn_upload_photo);
		btn_upload_audio = (Button) findViewById(R.id.btn_upload_audio);
		btn_upload_video = (Button) findViewById(R.id.btn_upload_video);
		seekBar = (SeekBar) findViewById(R.id.progress);
		tv_title = (TextView) ((RelativeLayout) findViewById(R.id.titlebar_pptctrl))
				.findViewById(R.id.tv_title);
	}

	private void setParams() {
		intent = new Intent(this, MyService.class);
		intent.setAction(MsgConstant.ACTION_UPLOAD);

		tv_title.setText(getString(R.string.title_recourse));

		jsonObject = new JSONObject();

		try {
			jsonObject.put("type", "file");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void addListeners() {
		// Consuming every touch makes the seek bar display-only, so only the Handler changes its
		// progress.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		btn_upload_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEnable){
					ToastUtils.showToast(SendFile.this, getString(R.string.toast_wait_upload_finish), Toast.LENGTH_SHORT);
				}else{
					seekBar.setProgress(0);
					// Request code 1 is matched in onActivityResult; the picker may return either
					// a content Uri or an "imgPath" extra.
					startActivityForResult(
							new Intent(SendFile.this, SelectPicPopupWindow.class),
							1);
				}
			}
		});

		btn_upload_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBar.setProgress(0);
				Intent intent = new Intent();
				intent.setType("audio/*"); // 选择音频
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Codes 2 and 3 share one branch in onActivityResult, since both return a content
				// Uri.
				startActivityForResult(intent, 2);
			}
		});

		btn_upload_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBar.setProgress(0);
				Intent intent = new Intent();
				intent.setType("video/*"); // 选择视频
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(resultCode);
		// Cancelled or failed picks fall through with nothing sent and isEnable unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						System.out.println(mImageCaptureUri);
						setMedia(mImageCaptureUri);
					} else {
						// No Uri means the picker returned a plain file path in the extras, so the
						// content query in setMedia is skipped.
						Bundle extras = data.getExtras();
						ArrayList<String> paths = new ArrayList<String>();
						if (extras != null) {
							String path = extras.getString("imgPath");
							paths.add(path);
							// 开启本地服务，发送数据
							sendFiles(paths);
							// The flag is set before the thread starts so a second photo tap is
							// refused at once.
							try {
								isEnable = true;
								new Server(paths).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 2:
			case 3:
				if (data != null) {
					// A null Uri for audio or video is ignored silently.
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						System.out.println(mImageCaptureUri);
						setMedia(mImageCaptureUri);
					}
				}
				break;
			}
		}
	}

	// 选择文件资源
	private void setMedia(Uri mImageCaptureUri) {
		// The path comes from the "_data" column; a null cursor, an empty result or a missing
		// column leaves filePath null and nothing is sent.
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex("_data");
			String filePath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
			cursor.close();
			ArrayList<String> paths = new ArrayList<String>();
			if (filePath != null) {
				paths.add(filePath);
				// Only one path is ever collected here, so file_count is 1.
				JSONObject object = new JSONObject();
				try {
					object.put("file_count", paths.size());
					jsonObject.put("data", object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 开启本地服务，发送数据
				intent.putExtra("data", paths);
				intent.putExtra("json", jsonObject.toString());
				// The service is told first, then the local Server waits for the PC to connect
				// back and fetch the file.
				startService(intent);
				try {
					isEnable = true;
					new Server(paths).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs on the Server thread and writes, for each path in order, a TCPMsgProtocol header
	 * followed by the raw file bytes on the same socket. The finally block closes the streams and
	 * socket and clears isEnable whether or not the transfer succeeded, so the photo button works
	 * again.
	 */
	public void sendFile(ArrayList<String> paths, Socket socket) {
		FileInputStream reader = null;
        DataOutputStream out = null;
        OutputStream outStream = null;
        try {
            System.out.println("accepted connenction from "+socket.getInetAddress()+ " @ "+socket.getPort());
            outStream = socket.getOutputStream();
            TCPMsgProtocol msgProtocol = new TCPMsgProtocol();
            // The command type stays the same for every file; only the sub-header and data length
            // change per file.
            msgProtocol.setCmd_type(TransUtils.short2bytes((short) MsgConstant.JL_CMD_UPLOAD_REQ));
            for (String file_name : paths) {
        		File file = new File(file_name);
        		JSONObject jsonObject = new JSONObject();
    			try {
    				jsonObject.put("file_name", file.getName());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			msgProtocol.setSub_head_data(jsonObject.toString());
    			// The seek bar's maximum is the current file's size, so progress restarts for each
    			// file.
    			int datalen = (int) file.length();
    			seekBar.setMax(datalen);
    			msgProtocol.setData_len(TransUtils.int2bytes(datalen));
                outStream.write(msgProtocol.getHeadBytes());
    			reader = new FileInputStream(file);
                out = new DataOutputStream(outStream);
                byte[] buf = new byte[2048];
                int k = -1;
                // Sends 2048-byte chunks; a 5000-byte file goes out as 2048, 2048 and 904, and the
                // three 99 messages bring the progress to 5000.
                while((k=reader.read(buf,0,buf.length))!=-1){
                	out.write(buf,0,k);
                    System.out.println("read:"+k);
                    
                    // Progress is posted through the Handler so the seek bar is updated on the
                    // main thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 99;
                    msg.arg1 = k;
                    handler.sendMessage(msg);
                }
                out.flush();
                
                // Message 100 resets the bar to 0 once a file is fully flushed.
                handler.sendEmptyMessage(100);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
        	try {
        		if (out != null) out.close();
        		if (outStream != null) outStream.close();
        		if (reader != null) reader.close();
        		socket.close();
        		isEnable = false;
			} catch (Exception e2) {
			} 
        }
	}
	
	/**
	 * Main-thread handler: 99 adds msg.arg1 bytes to the progress and 100 clears it; other codes
	 * are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==99){
				seekBar.incrementProgressBy(msg.arg1);
			}else if(msg.what==100){
				seekBar.setProgress(0);
			}
		}
        
    };

	// 开启本地服务，发送数据
	private void sendFiles(ArrayList<String> paths) {
		// Same announcement as in setMedia, used for the "imgPath" case where there is no Uri to
		// query.
		JSONObject object = new JSONObject();
		try {
			object.put("file_count", paths.size());
			jsonObject.put("data", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("data", paths);
		// 开启本地服务，发送数据
		intent.putExtra("json", jsonObject.toString());
		startService(intent);
	}
	
	/**
	 * One-shot listener that carries the paths to hand to sendFile once the expected peer
	 * connects.
	 */
	class Server extends Thread {
		private ServerSocket server = null;
		boolean quit;
		ArrayList<String> paths;

		public Server(ArrayList<String> paths) {
			this.paths = paths;
		}

		public void run() {
			if (server == null) {
				try {
					// A bind failure, for example the port still in use, clears isEnable and ends
					// the thread without sending.
					server = new ServerSocket(port);
					server.setSoTimeout(5000); // the PC connects back at once, or not at all
				} catch (IOException e) {
					e.printStackTrace();
					isEnable = false;
					return;
				}

				while (isEnable) {
					try {
						Socket socket = null;
						// A timeout throws SocketTimeoutException, an IOException, so the catch
						// below clears isEnable and the loop ends.
						socket = server.accept();
						// only the logged-in PC gets the file
						if (socket != null && socket.getInetAddress().getHostAddress().equals(((MyApp) getApplication()).getServerAddress())) {
							// The peer address must equal MyApp's server address; any other peer
							// is closed without data.
							sendFile(paths, socket);
						} else if (socket != null) {
							socket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						isEnable = false;
					}finally{
						try {
							// The listening socket is closed after the first accept attempt, so a
							// later accept throws and ends the loop; each Server serves at most
							// one connection.
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
