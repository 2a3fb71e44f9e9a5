/*
 * Adds nothing to Gallery; the sole constructor takes the attribute set, so the view can be
 * inflated from a layout.
 */
package cn.com.brasarix.multiscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The slide show's strip of page pictures.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
