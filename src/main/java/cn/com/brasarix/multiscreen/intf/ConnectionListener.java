/*
 * Callback pair for reporting that a connection was established or dropped.
 */
package cn.com.brasarix.multiscreen.intf;

/**
 * 连接接口
 */
public interface ConnectionListener {
	public void onDisconnected();

	public void onConnected();
}
