/*
 * Request payload for PPT control, holding an event string and a page number; extending BaseJson
 * lets it be placed in a ControlJson's data field.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * PPT Json
 */
public class PPTRequestJson extends BaseJson {
	private String event; // 用于PPT控制
	private int page_number; // PPT页码
	public PPTRequestJson() {

	}

	public PPTRequestJson(String event, int page_number) {
		super();
		this.event = event;
		this.page_number = page_number;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getPage_number() {
		return page_number;
	}

	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}

	@Override
	public String toString() {
		// Labels the output PPTJson rather than with the class name.
		return "PPTJson [event=" + event + ", page_number=" + page_number+ "]";
	}
}
