/*
 * Converts numbers and strings to and from the bytes passed between the phone and the PC.
 */
package cn.com.brasarix.multiscreen.util;

import java.nio.charset.Charset;

/**
 * Byte order (big-endian, network order) and charset (UTF-8) shared by the phone and the PC.
 */
public class TransUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] short2bytes(short s) {
		// 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static short bytes2short(byte[] b) {
		// Each byte is masked with 0xff, so a negative byte is not sign-extended: {0xFF, 0xFE}
		// gives -2.
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	public static byte[] int2bytes(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	public static int Bytes2Dec(byte[] b) {
		// Reads only b[0] to b[3]: {0x80, 0, 0, 0} gives Integer.MIN_VALUE, and a shorter array
		// throws.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] StringToByteArray(String s) {
		return s.getBytes(UTF8);
	}

	public static String ByteArraytoString(byte[] b, int len) {
		// Decodes only the first len bytes; a UTF-8 sequence cut off at len becomes the
		// replacement character.
		return new String(b, 0, len, UTF8);
	}
}
