/*
 * Holds the caller's list itself, not a copy, so changes to it show after notifyDataSetChanged.
 * Each item is a File and each view an ImageView.
 */
package cn.com.brasarix.multiscreen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.brasarix.multiscreen.util.ImagesFileUtil;

import java.io.File;
import java.util.List;

/**
 * Gallery adapter: one picture per file, fitted into the gallery.
 */
public class CoverImageAdapter extends BaseAdapter {

	private Context context;
	private List<File> files;

	public CoverImageAdapter(Context context, List<File> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView. The picture is decoded from its
		// file again on every call, with no cache.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setImageBitmap(ImagesFileUtil.getBitmapFromFile(files.get(position)));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return view;
	}
}
