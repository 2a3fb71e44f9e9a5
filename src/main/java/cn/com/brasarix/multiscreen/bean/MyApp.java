/*
 * Keeps these values only in fields of the single Application object. Every screen sees the same
 * values while the process lives, and they start over (false, zero, null) when the process
 * restarts.
 */
package cn.com.brasarix.multiscreen.bean;

import android.app.Application;

/**
 * State shared by the screens and MyService: login state, the chosen server, its address and password, the
 * screen size and the size of the whiteboard page in use.
 */
public class MyApp extends Application {

	private boolean isLogin = false;
	private boolean isDialogShow = false;
	private int loginType;
	/**
	 * The chosen server, null until setUserBean is called.
	 */
	private UserBean user;
	private String password;
	private String serverAddress;
	private int mWidth;
	private int mHeight;
	private float sx;
	private float sy;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isDialogShow() {
		return isDialogShow;
	}

	public void setDialogShow(boolean isDialogShow) {
		this.isDialogShow = isDialogShow;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public UserBean getUserBean() {
		return user;
	}

	public void setUserBean(UserBean user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Pairs with setmWidth, just as getScreenY pairs with setmHeight.
	 */
	public int getScreenX() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getScreenY() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public float getSx() {
		return sx;
	}

	public float getSy() {
		return sy;
	}

	/**
	 * sx and sy are always set together and read separately.
	 */
	public void setSxSy(float sx, float sy) {
		this.sx = sx;
		this.sy = sy;
	}
}
