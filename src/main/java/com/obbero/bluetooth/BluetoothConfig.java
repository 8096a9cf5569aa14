/*
 * Static settings shared by the lock code: the address to connect to, the default adapter,
 * connection-kind flags, and a lookup from complete fixed reply frames to their CommandType.
 * Replies that carry variable data cannot be matched here, so they have no entry in the table.
 */
package com.obbero.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 蓝牙地锁的全局配置
 * <p>
 * 帧格式（命令和回复相同）: 48 59 3E ("HY>") | LEN | CMD | DATA... | CS
 * LEN = LEN 之后的字节数（CMD + DATA + CS），CS = LEN + CMD + DATA 各字节之和的低 8 位。
 * CMD: 01 升, 02 降, 03 升降状态, 04 控制权, 05 校时, 06 电量, AA 绑定, AB 解绑。
 * 回复 DATA: 59 ('Y') 成功 / 4E ('N') 失败；升降状态 Y 为升、N 为降；
 * 电量为 50 ('P') 加三位 ASCII 数字，绑定成功为 59 后跟绑定信息（这两种按前缀识别，见 ServiceBluetooth）。
 */
public class BluetoothConfig {
    /**
     * 要连接的地锁蓝牙地址
     */
    public static String bindAddress;

    /**
     * Null until MyBlueToolManager.checkBlueTooth assigns BluetoothAdapter.getDefaultAdapter().
     */
    public static BluetoothAdapter bluetoothAdapter;

    /**
     * 用户在车位控制界面发起的连接
     */
    public static final int CONNECT_CONNECT = 1;
    public static int DEFAULT_CONNECT = 0;

    /**
     * 固定的回复帧（大写十六进制）对应的回复类型
     */
    public static Map<String, CommandType> ReplyMsg = new HashMap<String, CommandType>();

    static {
        // Keys are whole frames including the checksum, so a lookup only succeeds when every
        // received byte matches.
        ReplyMsg.put("48593E0301595D", CommandType.RE_UP_Y);
        ReplyMsg.put("48593E03014E52", CommandType.RE_UP_N);
        ReplyMsg.put("48593E0302595E", CommandType.RE_DOWN_Y);
        ReplyMsg.put("48593E03024E53", CommandType.RE_DOWN_N);
        ReplyMsg.put("48593E0303595F", CommandType.RE_SHENG_JIANG_STATE_Y);
        ReplyMsg.put("48593E03034E54", CommandType.RE_SHENG_JIANG_STATE_N);
        ReplyMsg.put("48593E03045960", CommandType.RE_REQUEST_COMMAND_Y);
        ReplyMsg.put("48593E03044E55", CommandType.RE_REQUEST_COMMAND_N);
        ReplyMsg.put("48593E03055961", CommandType.CHECK_TIME_Y);
        ReplyMsg.put("48593E03054E56", CommandType.CHECK_TIME_N);
        ReplyMsg.put("48593E03AA4EFB", CommandType.RE_BIND_N);
        ReplyMsg.put("48593E03AB5907", CommandType.RE_UNBIND_Y);
        ReplyMsg.put("48593E03AB4EFC", CommandType.RE_UNBIND_N);
    }
}
