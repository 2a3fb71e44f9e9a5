package cn.com.brasarix.multiscreen.bean;

import android.os.Environment;

/**
 * Protocol codes, on-device directories and broadcast action strings. JLMSDIR is read from
 * external storage once, when the class loads, and TEMPDIR and PUSHDIR are built from it.
 */
public class MsgConstant {
    /* UDP port */
    public static final int JL_UDP_PORT = 44187;

    /* command terms */
    /**
     * Command codes. TCP packets carry them in the 2-byte command field and UDP packets in the
     * 1-byte message type.
     */
    public static final int JL_CMD_LOGIN = 0;
    public static final int JL_CMD_LOGOUT = 1;
    public static final int JL_CMD_CTRL = 2;// 事件控制指令
    public static final int JL_CMD_UPLOAD_REQ = 3;
    public static final int JL_CMD_REQUEST = 4;
    public static final int JL_CMD_PUSH = 5;
    public static final int JL_CMD_REFRESH = 6;

    /* related to package */
    /**
     * Sender of a UDP packet, in its second byte.
     */
    public static final int JL_PACKET_CLIENT = 0;
    public static final int JL_PACKET_SERVER = 1;
    /**
     * Written as the first byte of every TCP and UDP packet.
     */
    public static final int JL_PROTOCOL_VERSION = 2;

    /* related to data type */
    /**
     * Request or response, in the second byte of a TCP packet; distinct from the packet direction
     * above.
     */
    public static final int JL_REQUEST_TYPE = 0;
    public static final int JL_RESPONSE_TYPE = 1;

    /* related to login mode */
    /**
     * Login mode values; the gap at 0 is kept as is.
     */
    public static final int LOGIN_PASSWORD = 1;
    public static final int LOGIN_TOKEN = 2;

    // SD卡上的根目录
    public static final String JLMSDIR = Environment
            .getExternalStorageDirectory() + "/JLMS";
    // 临时文件存放路径
    public final static String TEMPDIR = JLMSDIR + "/.Temp";
    // Push文件存放路径
    public final static String PUSHDIR = JLMSDIR + "/Push";

    public final static String TAG_SUCCEED = "SUCCEED";
    public final static String TAG_FAILURE = "FAILURE";

    /* action about push file */
    public static final String ACTION_UPLOAD = "cn.com.brasarix.multiscreen.UPLOAD";
    public static final String ACTION_RECEIVED_FILE = "cn.com.brasarix.multiscreen.RECEIVED_FILE";

    /* action about broadcast */
    public static final int JL_SETUP_BROADCAST = 0;
    /**
     * This value and the next are bytes, while JL_SETUP_BROADCAST is an int, so casts at use sites
     * differ.
     */
    public static final byte JL_DOWN_BROADCAST = 1;
    public static final byte JL_REFRESH_BROADCAST = 2;

    /* action about refresh */
    public static final String ACTION_REFRESH = "cn.com.brasarix.multiscreen.REFRESH";
    public static final String ACTION_REFRESH_RESPONSE = "cn.com.brasarix.multiscreen.REFRESH_RESPONSE";

    /* action about exit */
    public static final String ACTION_EXIT = "cn.com.brasarix.multiscreen.EXIT";
    public static final String ACTION_DISCONNECT="cn.com.brasarix.multiscreen.DISCONNECT";

    // 登陆
    public static final String ACTION_LOGIN = "cn.com.brasarix.multiscreen.LOGIN";
    // 换页相关
    public static final String ACTION_PAGE_TURNING = "cn.com.brasarix.multiscreen.PAGE";
    // 页相关信息
    public static final String ACTION_PAGE_INFO = "cn.com.brasarix.multiscreen.INFO";
    // 控制指令
    public static final String ACTION_CTRL = "cn.com.brasarix.multiscreen.CONTROL";
    // PPT命令
    public static final String ACTION_PPT = "cn.com.brasarix.multiscreen.PPT";
    // 操作白板
    public static final String ACTION_BTX = "cn.com.brasarix.multiscreen.BTX";
    // 广播文件大小
    public static final String BROADCAST_FILE_SIZE = "cn.com.brasarix.multiscreen.filesize";
    // 广播文件下载进度
    public static final String BROADCAST_FILE_PROGRESS = "cn.com.brasarix.multiscreen.fileprogress";
    // 通知文件下载完成
    public static final String BROADCAST_FILE_FINISH = "cn.com.brasarix.multiscreen.filefinish";
    // 通知文件下载完成确认
    public static final String BROADCAST_FILE_OK = "cn.com.brasarix.multiscreen.fileok";
}
