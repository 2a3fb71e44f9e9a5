/*
 * Carries one whiteboard event: the event, page, pen colour, size, types and a touch point. It has
 * setters only. Any field never set keeps the Java default, which is null for strings and zero for
 * numbers, and renaming a field changes the key sent.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Whiteboard request body. Field names are the JSON keys.
 */
public class BTXRequestJson extends BaseJson {
	private String event;
	private int page_number;
	private String color; // ARGB in hex
	private int size;
	private String type;
	private String mouse_type;
	private float x; // 0..65535
	private float y; // 0..65535

	public void setEvent(String event) {
		this.event = event;
	}

	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMouse_type(String mouse_type) {
		this.mouse_type = mouse_type;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
