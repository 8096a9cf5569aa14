/*
 * Names the requests LockUtil can build and the reply kinds read from lock frames; reply names
 * carry a RE_ prefix or a Y/N suffix for success or failure.
 */
package com.obbero.bluetooth;

/**
 * Describe: 发给地锁的命令和地锁回复的种类（Y 成功 / N 失败）
 */
public enum CommandType {
    /** 升起地锁 */
    UP,
    /** 降下地锁 */
    DOWN,
    /** 查询电量 */
    POWER,
    /** 查询升降状态 */
    SHENG_JIANG_STATE,
    /** 校时 */
    CHECK_TIME_COMMAND,

    RE_BIND_Y,
    RE_BIND_N,
    RE_UNBIND_Y,
    RE_UNBIND_N,
    RE_REQUEST_COMMAND_Y,
    RE_REQUEST_COMMAND_N,
    RE_UP_Y,
    RE_UP_N,
    RE_DOWN_Y,
    RE_DOWN_N,
    /** 当前状态为升 */
    RE_SHENG_JIANG_STATE_Y,
    /** 当前状态为降 */
    RE_SHENG_JIANG_STATE_N,
    CHECK_TIME_Y,
    CHECK_TIME_N,
    /** 电量，数值在广播的 "power" 里 */
    RE_POWER
}
