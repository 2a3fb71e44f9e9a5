package cn.com.brasarix.multiscreen;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
