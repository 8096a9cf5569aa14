/*
 * Run from an activity: stores the default adapter in BluetoothConfig.bluetoothAdapter for later
 * use and asks the user to turn Bluetooth on only when it is off.
 */
package com.obbero.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Describe: 检查蓝牙是否打开，没有打开就请求用户打开（结果在 onActivityResult 的请求码 100）
 */
public class MyBlueToolManager {
    public static final int REQUEST_ENABLE_BT = 100;

    public static void checkBlueTooth(Activity activity) {
        BluetoothConfig.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!BluetoothConfig.bluetoothAdapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
