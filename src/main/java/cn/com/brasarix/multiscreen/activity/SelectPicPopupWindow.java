/*
 * A small activity with three buttons. The first two start the camera or the gallery for a result,
 * and any other click finishes with no result. onActivityResult turns what comes back into the
 * reply for this activity's own caller and always finishes, so each opening gives at most one
 * picture.
 */
package cn.com.brasarix.multiscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.com.brasarix.ipboardsoftware.util.BitMapUtils;
import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MsgConstant;

/**
 * Chooses the photo to upload: "take a photo" returns the path of the picture taken as extra
 * "imgPath"; "choose from gallery" returns the picked picture's Uri as data; cancel returns
 * nothing.
 */
public class SelectPicPopupWindow extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which button a result belongs to.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_window);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result sets nothing, so the caller sees RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
				// the camera hands back the picture taken; it is kept as a file to upload
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				// A timestamped name gives each photo its own file in the temporary folder.
				String path = MsgConstant.TEMPDIR + "/photo_" + System.currentTimeMillis() + ".jpg";
				BitMapUtils.saveToSdCard(path, photo);
				setResult(RESULT_OK, new Intent().putExtra("imgPath", path));
			} else if (requestCode == PICK_PHOTO) {
				setResult(RESULT_OK, new Intent().setData(data.getData()));
			}
		}
		finish();
	}
}
