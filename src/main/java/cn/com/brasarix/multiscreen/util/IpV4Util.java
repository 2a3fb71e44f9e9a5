/*
 * Packs dotted addresses into ints, so that two of them can be compared under a netmask.
 */
package cn.com.brasarix.multiscreen.util;

/**
 * Dotted IPv4 addresses as ints, and whether two addresses share a network.
 */
public class IpV4Util {

	/** "192.168.1.2" gives 0xC0A80102. */
	public static int getIpV4Value(String ip) {
		// split takes a regular expression, so the dot is escaped; with fewer than four parts,
		// parts[i] throws ArrayIndexOutOfBoundsException.
		String[] parts = ip.split("\\.");
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (Integer.parseInt(parts[i]) & 0xff);
		}
		return value;
	}

	/** True when both addresses fall in the same network under the mask (an int as above). */
	public static boolean checkSameSegment(String ip1, String ip2, int mask) {
		return (getIpV4Value(ip1) & mask) == (getIpV4Value(ip2) & mask);
	}
}
