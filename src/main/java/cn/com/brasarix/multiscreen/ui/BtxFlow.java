/*
 * A Gallery that adds no behaviour; its one constructor is the two-argument form the layout
 * inflater calls for a view declared in XML.
 */
package cn.com.brasarix.multiscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The whiteboard screen's strip of page pictures.
 */
public class BtxFlow extends Gallery {

	public BtxFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
