/*
 * Carries one shortcut name, which ControlTest expects under data.data, such as copy.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Shortcut body: the shortcut's name (desktop, copy, undo ...).
 */
public class ShortcutJson extends BaseJson {
	private String data;

	public void setData(String data) {
		this.data = data;
	}
}
