/*
 * Carries an image path, a thumbnail bitmap and an integer id, and can be passed through a Parcel.
 * Only the path crosses the Parcel: writeToParcel writes just that string and CREATOR rebuilds an
 * instance from it. As a result, the thumbnail and id arrive as null and 0.
 */
package cn.com.brasarix.ipboardsoftware.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SaveStatus implements Parcelable {

	private String mImagePath = "";
	private Bitmap mThumb = null;
	private int mId = 0;

	public SaveStatus() {
	}

	public SaveStatus(String mImagePath, Bitmap mThumb, int id) {
		this.mImagePath = mImagePath;
		this.mThumb = mThumb;
		this.mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getmImagePath() {
		return mImagePath;
	}

	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public Bitmap getmThumb() {
		return mThumb;
	}

	public void setmThumb(Bitmap mThumb) {
		this.mThumb = mThumb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read exactly the fields written here, in the same order, so adding
		// a field means changing both sides.
		dest.writeString(mImagePath);
	}

	public static final Parcelable.Creator<SaveStatus> CREATOR = new Parcelable.Creator<SaveStatus>() {

		@Override
		public SaveStatus createFromParcel(Parcel source) {
			SaveStatus saveStatus = new SaveStatus();
			saveStatus.mImagePath = source.readString();
			return saveStatus;
		}

		@Override
		public SaveStatus[] newArray(int size) {
			return new SaveStatus[size];
		}
	};

	@Override
	public String toString() {
		return "SaveStatus [mImagePath=" + mImagePath + ", mId=" + mId + "]";
	}

	
}
