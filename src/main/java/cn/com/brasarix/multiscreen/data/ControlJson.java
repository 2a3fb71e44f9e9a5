/*
 * Envelope that pairs a packet type string with a BaseJson payload; other classes here fill both
 * fields, then serialize the whole object with Gson and send it as one JSON string.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Json--控制类型基类
 */
public class ControlJson {
	/** 主类型 */
	private String type; // String 数据包类型
	/** 子类型 */
	private BaseJson data;

	public ControlJson() {

	}

	public ControlJson(String type, BaseJson data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BaseJson getData() {
		return data;
	}

	public void setData(BaseJson data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ControlJson [type=" + type + ", data=" + data + "]";
	}
}
