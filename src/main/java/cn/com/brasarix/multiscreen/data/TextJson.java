/*
 * Carries text for the PC; data is set only by the constructor.
 */
package cn.com.brasarix.multiscreen.data;

/**
 * Text body: the text to type on the PC.
 */
public class TextJson extends BaseJson {
	private String data;

	public TextJson(String data) {
		this.data = data;
	}
}
