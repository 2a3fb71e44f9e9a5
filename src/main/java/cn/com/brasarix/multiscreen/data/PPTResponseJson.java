/*
 * Plain holder for a PPT status reply: result code, attachment id, file name, page total, current
 * page, transfer port and a list of notes. Unlike the request payload it does not extend BaseJson,
 * so it cannot be placed in a ControlJson's data field.
 */
package cn.com.brasarix.multiscreen.data;

import java.util.ArrayList;

/**
 * PPT Json
 */
public class PPTResponseJson {
	private int ret_code;
	private String file_id; // 附件Id
	private String file_name; // 当前PPT文件名字
	private int page_count; // PPT页面总数
	private int page_current_index; // 当前PPT页码
	private int port; // PPT 传输端口
	/**
	 * Notes list; it has no accessor here and is only set through the full constructor.
	 */
	private ArrayList<String> ppt_mark; // 笔记

	public PPTResponseJson() {

	}

	/**
	 * Stores the list reference as given rather than a copy, so later changes to the caller's list
	 * show through this object.
	 */
	public PPTResponseJson(int ret_code, String file_id, String file_name,
			int page_count, int page_current_index, int port, ArrayList<String> ppt_mark) {
		this.ret_code = ret_code;
		this.file_id = file_id;
		this.file_name = file_name;
		this.page_count = page_count;
		this.page_current_index = page_current_index;
		this.port = port;
		this.ppt_mark = ppt_mark;
	}

	public int getRet_code() {
		return ret_code;
	}

	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public int getPage_count() {
		return page_count;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public int getPage_current_index() {
		return page_current_index;
	}

	public void setPage_current_index(int page_current_index) {
		this.page_current_index = page_current_index;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Leaves ppt_mark out of the text.
	 */
	@Override
	public String toString() {
		return "PPTResponseJson [ret_code=" + ret_code + ", file_id=" + file_id
				+ ", file_name=" + file_name + ", page_count=" + page_count
				+ ", page_current_index=" + page_current_index + ", port="
				+ port + "]";
	}
}
