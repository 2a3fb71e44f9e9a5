/*
 * Single callback for incoming data, returning a boolean to its caller.
 */
package cn.com.brasarix.multiscreen.intf;

/**
 * 接受数据
 */
public interface ReceiveListener {

	public boolean onReceive();
}
