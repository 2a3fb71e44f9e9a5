/*
 * Carries one mouse event; ControlTest reads mouse_type and key_type back under data, so a left
 * press gives "down left". Primitive fields left unset stay 0.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Mouse event body. Field names are the JSON keys.
 */
public class MouseJson extends BaseJson {
	private String mouse_type; // down, move or up
	private String key_type; // left or right
	private float x;
	private float y;
	private long timestamp;

	public void setMouse_type(String mouse_type) {
		this.mouse_type = mouse_type;
	}

	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
