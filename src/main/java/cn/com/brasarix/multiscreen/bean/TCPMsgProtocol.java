/*
 * Converts a message between its fields and the byte layout in the class comment: a 12-byte header
 * (version, packet type, 2-byte sub-header length, 2-byte command, 2-byte packet number, 4-byte
 * data length), then the sub-header text, then the data text. The one-argument byte constructor
 * parses a whole packet and checks the declared lengths against the array. The two-argument one
 * reads only the header and leaves both strings null. getBytes recomputes both length fields from
 * the current strings before writing. getHeadBytes recomputes only the sub-header length and
 * reuses the stored data length, so data_lens must already be set by parsing, getBytes or
 * setData_len.
 */
package cn.com.brasarix.multiscreen.bean;

import cn.com.brasarix.multiscreen.util.TransUtils;

import java.util.Date;

/**
 * TCP消息包结构（头部12个字节）：
 * --------------------------------------------------------------------------------
 * 版本：1个字节  包类型：1个字节  子协议头数据长度：2个字节  命令类型：2个字节
 * 数据包序号：2个字节  数据长度：4个字节
 * --------------------------------------------------------------------------------
 * 子协议头数据：N个字节
 * --------------------------------------------------------------------------------
 * 数据：M个字节
 * --------------------------------------------------------------------------------
 */
public class TCPMsgProtocol {


    byte version;
    byte package_type;
    /**
     * Two bytes from TransUtils.short2bytes; only indexes 0 and 1 are written into the header.
     */
    byte[] cmd_type;
    byte[] package_no;
    String sub_head_data;
    String data;
    /**
     * Cached wire length fields: set by parsing, overwritten by getBytes, and null after the
     * field-based constructors until then.
     */
    byte[] sub_lens;
    byte[] data_lens;


    /**
     * Builds a login packet whose number comes from the clock and whose strings are sample text;
     * sub_lens and data_lens stay null until getBytes runs.
     */
    public TCPMsgProtocol() {
        version = MsgConstant.JL_PROTOCOL_VERSION;
        package_type = 0;
        cmd_type = TransUtils.short2bytes((short) MsgConstant.JL_CMD_LOGIN);
        package_no = clockPackageNo();
        sub_head_data = "Hello,";
        data = "World!";
    }

    public TCPMsgProtocol(
            byte[] packages
    ) {

        // An array shorter than the 12-byte header makes these reads throw an index exception
        // before any length check.
        byte ver = packages[0];
        byte pt = packages[1];
        byte[] s_lens = new byte[2];
        System.arraycopy(packages, 2, s_lens, 0, s_lens.length);
        short s_len = TransUtils.bytes2short(s_lens);
        byte[] cmd_t = new byte[2];
        System.arraycopy(packages, s_lens.length + 2, cmd_t, 0, cmd_t.length);
        byte[] pkg_no = new byte[2];
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length, pkg_no, 0, pkg_no.length);
        byte[] d_lens = new byte[4];
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length + pkg_no.length, d_lens, 0, d_lens.length);
        int d_len = TransUtils.Bytes2Dec(d_lens);
        // The sum is 2 + 2 + 2 + 2 + 4 = 12, the fixed header size, so the sub-header starts at
        // offset 12.
        int head_len = s_lens.length + 2 + cmd_t.length + pkg_no.length + d_lens.length;
        // The long cast keeps the sum from overflowing int when d_len is near Integer.MAX_VALUE.
        // For example, with s_len 6 and d_len 6 the array needs at least 24 bytes; any bytes past
        // that are ignored. A negative s_len or d_len from the length fields is rejected here.
        if (s_len < 0 || d_len < 0 || (long) head_len + s_len + d_len > packages.length) {
            throw new IllegalArgumentException("Invalid packet length");
        }
        byte[] sub_datas = new byte[s_len];
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length + pkg_no.length + d_lens.length, sub_datas, 0, s_len);
        String sub_da = TransUtils.ByteArraytoString(sub_datas, s_len);
        byte[] datas = new byte[d_len];
        // The data starts right after the sub-header, at offset 12 + s_len.
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length + pkg_no.length + d_lens.length + s_len, datas, 0, d_len);
        String da = TransUtils.ByteArraytoString(datas, d_len);


        this.version = ver;
        this.package_type = pt;
        this.cmd_type = cmd_t;
        this.package_no = pkg_no;
        this.sub_head_data = sub_da;
        this.data = da;
        this.sub_lens = s_lens;
        this.data_lens = d_lens;


    }

    /**
     * Reads only the 12 header bytes; sub_head_data and data stay null until the setters fill
     * them.
     */
    public TCPMsgProtocol(
            byte[] packages, int length
    ) {

        byte ver = packages[0];
        byte pt = packages[1];
        byte[] s_lens = new byte[2];
        System.arraycopy(packages, 2, s_lens, 0, s_lens.length);
        byte[] cmd_t = new byte[2];
        System.arraycopy(packages, s_lens.length + 2, cmd_t, 0, cmd_t.length);
        byte[] pkg_no = new byte[2];
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length, pkg_no, 0, pkg_no.length);
        byte[] d_lens = new byte[4];
        System.arraycopy(packages, s_lens.length + 2 + cmd_t.length + pkg_no.length, d_lens, 0, d_lens.length);


        this.version = ver;
        this.package_type = pt;
        this.cmd_type = cmd_t;
        this.package_no = pkg_no;
        this.sub_lens = s_lens;
        this.data_lens = d_lens;


    }

    /**
     * @param version
     * @param package_type
     * @param cmd_type
     * @param package_no
     * @param sub_head_data
     * @param data
     */
    public TCPMsgProtocol(byte version, byte package_type, byte[] cmd_type,
                          byte[] package_no, String sub_head_data, String data) {
        // sub_lens and data_lens are left null here; getBytes derives them from the strings.
        super();
        this.version = version;
        this.package_type = package_type;
        this.cmd_type = cmd_type;
        this.package_no = package_no;
        this.sub_head_data = sub_head_data;
        this.data = data;

    }

    /**
     * @return the version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * @return the package_type
     */
    public byte getPackage_type() {
        return package_type;
    }

    /**
     * @param package_type the package_type to set
     */
    public void setPackage_type(byte package_type) {
        this.package_type = package_type;
    }

    /**
     * @return the sub_lens
     */
    public byte[] getSub_len() {
        return sub_lens;
    }

    public byte[] getCmd_type() {
        return cmd_type;
    }

    /**
     * @param cmd_type the cmd_type to set
     */
    public void setCmd_type(byte[] cmd_type) {
        this.cmd_type = cmd_type;
    }

    /**
     * @return the package_no
     */
    public byte[] getPackage_no() {
        return package_no;
    }

    /**
     * @param package_no the package_no to set
     */
    public void setPackage_no(byte[] package_no) {
        this.package_no = package_no;
    }

    /**
     * @return the data_len
     */
    public byte[] getData_len() {
        return data_lens;
    }

    /**
     * @param data_len the data_len to set
     */
    public void setData_len(byte[] data_len) {
        this.data_lens = data_len;
    }


    /**
     * @return the sub_head_data
     */
    public String getSub_head_data() {
        return sub_head_data;
    }

    /**
     * @param sub_head_data the sub_head_data to set
     */
    public void setSub_head_data(String sub_head_data) {
        this.sub_head_data = sub_head_data;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(String data) {
        this.data = data;
    }


    /**
     * 取当前系统毫秒数的低16位作为包序号
     */
    private byte[] clockPackageNo() {
        Date nowDate = new Date();
        // The short cast keeps the low 16 bits of the epoch milliseconds. For example, 1000000 ms
        // is 0xF4240, which gives 0x4240 (16960). Numbers repeat every 65536 ms, and packets built
        // in the same millisecond share one.
        return TransUtils.short2bytes((short) nowDate.getTime());


    }

    public byte[] getBytes() {


        byte[] sub_head_datas = TransUtils.StringToByteArray(sub_head_data);
        // The short cast wraps a sub-header longer than 32767 bytes into a negative length, which
        // the parsing constructor rejects.
        this.sub_lens = TransUtils.short2bytes((short) sub_head_datas.length);
        byte[] datas = TransUtils.StringToByteArray(data);
        this.data_lens = TransUtils.int2bytes(datas.length);

        // The field order matches the offsets the parsing constructor reads. The default "Hello,"
        // and "World!" give 12 + 6 + 6 = 24 bytes if each character encodes to one byte.
        byte[] heads = new byte[]{this.version, this.package_type,
                this.sub_lens[0], this.sub_lens[1],
                this.cmd_type[0], this.cmd_type[1],
                this.package_no[0], this.package_no[1],
                this.data_lens[0], this.data_lens[1], this.data_lens[2], this.data_lens[3]

        };
        // The total is the header plus both bodies, with no padding or terminator between them.
        byte[] messages = new byte[heads.length + sub_head_datas.length + datas.length];
        System.arraycopy(heads, 0, messages, 0, heads.length);
        System.arraycopy(sub_head_datas, 0, messages, heads.length, sub_head_datas.length);
        System.arraycopy(datas, 0, messages, heads.length + sub_head_datas.length, datas.length);

        return messages;
    }


    /**
     * 获取头部及子协议头的byte型数组
     */
    public byte[] getHeadBytes() {

        byte[] sub_head_datas = TransUtils.StringToByteArray(sub_head_data);
        // This updates the stored sub_lens as a side effect, just as getBytes does.
        this.sub_lens = TransUtils.short2bytes((short) sub_head_datas.length);

        // data_lens is not recomputed here, so the header carries whatever data length was last
        // parsed, built or set, even if data has changed since.
        byte[] heads = new byte[]{this.version, this.package_type,
                this.sub_lens[0], this.sub_lens[1],
                this.cmd_type[0], this.cmd_type[1],
                this.package_no[0], this.package_no[1],
                this.data_lens[0], this.data_lens[1], this.data_lens[2], this.data_lens[3]

        };
        // The data body is left out; a caller that sends this must then send exactly the number of
        // bytes given in data_lens.
        byte[] messages = new byte[heads.length + sub_head_datas.length];
        System.arraycopy(heads, 0, messages, 0, heads.length);
        System.arraycopy(sub_head_datas, 0, messages, heads.length, sub_head_datas.length);

        return messages;


    }

}
