package cn.com.brasarix.multiscreen.bean;

import cn.com.brasarix.multiscreen.util.TransUtils;

/**
 *	JL UDP Message: packet structure
 *
 *		---------------------------------------
 *				-> byte/1 : version
 *		---------------------------------------
 *				-> byte/1 : package type (0->client / 1->server)
 *		---------------------------------------
 *				-> byte/1 : message type
 *		---------------------------------------
 *				-> byte/1 : reservation
 *		---------------------------------------
 *				-> int/4 : data length
 *		---------------------------------------
 *				-> byte array : data
 *		---------------------------------------
 */
public class UDPMsgProtocol {

    /**
     * These defaults are overwritten by every constructor.
     */
    byte version = MsgConstant.JL_PROTOCOL_VERSION;
    byte packageType = MsgConstant.JL_PACKET_CLIENT;
    byte msgType = MsgConstant.JL_CMD_LOGIN;
    byte reservation = 0;
    String data = null;

    /**
     * Null until getBytes runs or a packet is parsed.
     */
    byte[] lens;

    /**
     * 无参构造函数
     */
    public UDPMsgProtocol() {
        // A login packet from the client with an empty body.
        this((byte) MsgConstant.JL_PROTOCOL_VERSION, (byte) MsgConstant.JL_PACKET_CLIENT, (byte) MsgConstant.JL_CMD_LOGIN, (byte) 0, "");
    }

    /**
     * byte型转为实体类
     *
     * @param packages
     */
    public UDPMsgProtocol(byte[] packages
    ) {

        // The header is 8 bytes: version, type, message type, reserved byte, then the 4-byte
        // length at 4-7. An array shorter than 8 bytes fails in arraycopy before the length check.
        byte ver = packages[0];
        byte pt = packages[1];
        byte mt = packages[2];
        byte rev = packages[3];
        byte[] lens = new byte[4];

        System.arraycopy(packages, 4, lens, 0, lens.length);
        int len = TransUtils.Bytes2Dec(lens);
        // Summing in long stops a length near Integer.MAX_VALUE from wrapping past the check.
        // Extra trailing bytes are ignored.
        if (len < 0 || (long) lens.length + 4 + len > packages.length) {
            throw new IllegalArgumentException("Invalid packet length");
        }
        byte[] datas = new byte[len];
        System.arraycopy(packages, lens.length + 4, datas, 0, len);
        String da = TransUtils.ByteArraytoString(datas, len);


        this.version = ver;
        this.packageType = pt;
        this.msgType = mt;
        this.reservation = rev;
        this.data = da;
        this.lens = lens;

    }

    /**
     * 构造函数
     *
     * @param version
     * @param packageType
     * @param msgType
     * @param reservation
     * @param data
     */
    public UDPMsgProtocol(byte version, byte packageType, byte msgType, byte reservation, String data) {
        super();
        this.version = version;
        this.packageType = packageType;
        this.msgType = msgType;
        this.reservation = reservation;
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
     * @return the packageType
     */
    public byte getPackageType() {
        return packageType;
    }

    /**
     * @param packageType the packageType to set
     */
    public void setPackageType(byte packageType) {
        this.packageType = packageType;
    }

    /**
     * @return the msgType
     */
    public byte getMsgType() {
        return msgType;
    }

    /**
     * @param msgType the msgType to set
     */
    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    /**
     * @return the reservation
     */
    public byte getReservation() {
        return reservation;
    }

    /**
     * @param reservation the reservation to set
     */
    public void setReservation(byte reservation) {
        this.reservation = reservation;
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

    public byte[] getLens() {
        return this.lens;
    }


    /**
     * The length is rebuilt from data on each call, so the header always matches the body.
     */
    public byte[] getBytes() {


        byte[] datas = TransUtils.StringToByteArray(data);
        this.lens = TransUtils.int2bytes(datas.length);

        // Order must match the offsets read by the parsing constructor.
        byte[] heads = new byte[]{this.version, this.packageType,
                this.msgType, this.reservation,
                this.lens[0], this.lens[1], this.lens[2], this.lens[3]

        };
        byte[] messages = new byte[heads.length + datas.length];
        System.arraycopy(heads, 0, messages, 0, heads.length);
        System.arraycopy(datas, 0, messages, heads.length, datas.length);

        return messages;
    }
}
