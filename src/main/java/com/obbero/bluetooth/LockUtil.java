/*
 * Builds lock frames as uppercase hex text: getComand picks the command byte, toHex turns text
 * into byte values, and frame adds the header, length and checksum.
 */
package com.obbero.bluetooth;

/**
 * Describe: 生成发给地锁的命令帧（十六进制字符串，帧格式见 BluetoothConfig）
 */
public class LockUtil {

    /**
     * @param param 升、降、电量、升降状态: 绑定的手机号（以 ASCII 发送）；校时: 12 位十六进制时间 yyMMddHHmmss
     */
    public String getComand(String param, CommandType type) {
        switch (type) {
            case UP:
                return frame(0x01, toHex(param));
            case DOWN:
                return frame(0x02, toHex(param));
            case SHENG_JIANG_STATE:
                return frame(0x03, toHex(param));
            case CHECK_TIME_COMMAND:
                // The time is already hex, so it is used as given; frame reads it in pairs, so it
                // must have even length.
                return frame(0x05, param);
            case POWER:
                return frame(0x06, toHex(param));
            default:
                throw new IllegalArgumentException("not a command: " + type);
        }
    }

    private String toHex(String s) {
        StringBuilder sb = new StringBuilder();
        // Each character of a phone number becomes one byte, e.g. "13" gives "3133".
        for (byte b : s.getBytes()) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private String frame(int cmd, String data) {
        // Example: data "31" with command 0x01 gives len 1+2=3 and sum 3+1+0x31=0x35, so the frame
        // is 48593E03013135.
        int len = data.length() / 2 + 2;
        int sum = len + cmd;
        for (int i = 0; i < data.length(); i += 2) {
            sum += Integer.parseInt(data.substring(i, i + 2), 16);
        }
        return String.format("48593E%02X%02X%s%02X", len, cmd, data, sum & 0xFF);
    }
}
