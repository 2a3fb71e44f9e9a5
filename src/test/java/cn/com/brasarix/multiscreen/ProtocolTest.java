/*
 * Checks the encoding both ends use: TransUtils' big-endian numbers and UTF-8 text, TCP and UDP
 * packets built, read back and refused when their length fields claim more bytes than there are,
 * IPv4 masks, and UserBean parsed from an announcement body and passed through a Parcel.
 */
package cn.com.brasarix.multiscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import cn.com.brasarix.multiscreen.bean.TCPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UDPMsgProtocol;
import cn.com.brasarix.multiscreen.bean.UserBean;
import cn.com.brasarix.multiscreen.util.IpV4Util;
import cn.com.brasarix.multiscreen.util.TransUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules both ends rest on: byte order, packets, addresses, and the announced user. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void numbersAreBigEndianAndTextIsUtf8() {
		// The high byte comes first: 0x1234 gives 0x12, then 0x34.
		assertArrayEquals(new byte[] { 0x12, 0x34 }, TransUtils.short2bytes((short) 0x1234));
		// -2 survives the trip, so bytes2short keeps the sign.
		assertEquals((short) -2, TransUtils.bytes2short(TransUtils.short2bytes((short) -2)));
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, (byte) 0xff }, TransUtils.int2bytes(0x010203ff));
		// 0x80000001 is negative as an int and still comes back unchanged.
		assertEquals(0x80000001, TransUtils.Bytes2Dec(TransUtils.int2bytes(0x80000001)));
		byte[] text = TransUtils.StringToByteArray("页a");
		// 页 takes three bytes in UTF-8 and a takes one, four in all; reading the first three gives
		// 页 back.
		assertEquals(4, text.length);
		assertEquals("页", TransUtils.ByteArraytoString(text, 3));
	}

	@Test
	public void tcpPacketRoundTripsAndRejectsBadLengths() {
		TCPMsgProtocol sent = new TCPMsgProtocol();
		sent.setPackage_type((byte) 1);
		sent.setCmd_type(TransUtils.short2bytes((short) 5));
		sent.setSub_head_data("{\"file_name\":\"页.png\"}");
		sent.setData("{\"ret_code\":0}");
		byte[] bytes = sent.getBytes();
		// Three zero bytes past the packet's own lengths change nothing.
		TCPMsgProtocol got = new TCPMsgProtocol(Arrays.copyOf(bytes, bytes.length + 3)); // trailing bytes ignored
		// The version is never set here, so the 2 comes from TCPMsgProtocol itself.
		assertEquals(2, got.getVersion());
		assertEquals(1, got.getPackage_type());
		assertEquals(5, TransUtils.bytes2short(got.getCmd_type()));
		assertEquals("{\"file_name\":\"页.png\"}", got.getSub_head_data());
		assertEquals("{\"ret_code\":0}", got.getData());

		// The two-argument constructor is used here only for its length fields.
		TCPMsgProtocol head = new TCPMsgProtocol(bytes, 0);
		assertEquals(TransUtils.StringToByteArray(sent.getSub_head_data()).length,
				TransUtils.bytes2short(head.getSub_len()));
		// {"ret_code":0} is 14 bytes of UTF-8.
		assertEquals(14, TransUtils.Bytes2Dec(head.getData_len()));

		byte[] tooLong = bytes.clone();
		// Bytes 8..11 become Integer.MAX_VALUE, a length far past the packet's end.
		System.arraycopy(TransUtils.int2bytes(Integer.MAX_VALUE), 0, tooLong, 8, 4);
		// One byte short of what the intact lengths claim.
		byte[] truncated = Arrays.copyOf(bytes, bytes.length - 1);
		for (byte[] bad : new byte[][] { tooLong, truncated }) {
			try {
				new TCPMsgProtocol(bad);
				fail("a packet shorter than its lengths was taken");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void udpPacketRoundTripsAndRejectsBadLengths() {
		byte[] bytes = new UDPMsgProtocol((byte) 2, (byte) 1, (byte) 2, (byte) 0, "服务").getBytes();
		// Zero-padded to 512 bytes, as a receive buffer would be; the length keeps the padding out
		// of the data.
		UDPMsgProtocol got = new UDPMsgProtocol(Arrays.copyOf(bytes, 512)); // as received in a buffer
		assertEquals(1, got.getPackageType());
		assertEquals(2, got.getMsgType());
		assertEquals("服务", got.getData());

		byte[] negative = bytes.clone();
		// Bytes 4..7 become -1, a negative length.
		System.arraycopy(TransUtils.int2bytes(-1), 0, negative, 4, 4);
		for (byte[] bad : new byte[][] { negative, Arrays.copyOf(bytes, bytes.length - 1) }) {
			try {
				new UDPMsgProtocol(bad);
				fail("a packet shorter than its length was taken");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void addressesCompareUnderTheMask() {
		assertEquals(0xC0A80102, IpV4Util.getIpV4Value("192.168.1.2"));
		int mask24 = IpV4Util.getIpV4Value("255.255.255.0");
		assertTrue(IpV4Util.checkSameSegment("192.168.1.2", "192.168.1.200", mask24));
		assertFalse(IpV4Util.checkSameSegment("192.168.1.2", "192.168.2.2", mask24));
		assertTrue(IpV4Util.checkSameSegment("10.1.2.3", "10.200.0.1", IpV4Util.getIpV4Value("255.0.0.0")));
	}

	@Test
	public void serverAnnouncementParsesAndTheParcelKeepsEveryField() {
		UserBean server = new UserBean("{\"user_name\":\"Room 1\",\"host_name\":\"PC\",\"port\":8000}");
		// The address is not in the JSON, so it is set separately and must survive the Parcel too.
		server.setIpAddress("127.0.0.1");
		assertEquals("Room 1", server.getName());
		assertEquals(8000, server.getPort());

		Parcel parcel = Parcel.obtain();
		server.writeToParcel(parcel, 0);
		// Rewinds before reading; otherwise createFromParcel would start past the written data.
		parcel.setDataPosition(0);
		UserBean copy = UserBean.CREATOR.createFromParcel(parcel);
		assertEquals(server.getData(), copy.getData());
		assertEquals("127.0.0.1", copy.getIpAddress());
		// The copy is equal to the original, while a different port alone makes two entries
		// differ.
		assertEquals(server, copy);

		UserBean otherPort = new UserBean("{\"user_name\":\"Room 1\",\"port\":8001}");
		otherPort.setIpAddress("127.0.0.1");
		assertNotEquals(server, otherPort);
		try {
			new UserBean("not json");
			fail("a body that is not an announcement was taken");
		} catch (IllegalArgumentException expected) {
		}
	}
}
