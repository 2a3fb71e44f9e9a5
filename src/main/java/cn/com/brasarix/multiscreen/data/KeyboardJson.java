/*
 * Carries one keyboard event; ControlTest reads it back as the JSON array data.keys, whose first
 * entry is 97 for 'a'.
 */
package cn.com.brasarix.multiscreen.data;

import java.util.List;

/**
 * Keyboard event body: the character codes of the keys pressed.
 */
public class KeyboardJson extends BaseJson {
	private List<Integer> keys;

	public void setKeys(List<Integer> keys) {
		this.keys = keys;
	}
}
