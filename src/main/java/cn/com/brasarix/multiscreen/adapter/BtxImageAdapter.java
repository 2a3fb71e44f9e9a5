/*
 * Adds nothing of its own: every view comes from CoverImageAdapter, one fitted picture per file.
 */
package cn.com.brasarix.multiscreen.adapter;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Gallery adapter for the whiteboard pages: shows each page's picture as the slide show does.
 */
public class BtxImageAdapter extends CoverImageAdapter {

	public BtxImageAdapter(Context context, List<File> files) {
		super(context, files);
	}
}
