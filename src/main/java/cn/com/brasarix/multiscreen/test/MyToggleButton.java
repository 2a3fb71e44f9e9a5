/*
 * ToggleButton that also carries a command string, which stays empty until setCommand is called;
 * the attribute-taking constructors call initialize, an empty hook, while the one-argument
 * constructor skips it.
 */
package cn.com.brasarix.multiscreen.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class MyToggleButton extends ToggleButton {
	private String cmd = "";

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public MyToggleButton(Context context) {
		super(context);
	}

	public String getCommand() {
		return cmd;
	}

	public void initialize(Context context, AttributeSet attrs) {

	}

	public void setCommand(String command) {
		cmd = command;
	}
}
