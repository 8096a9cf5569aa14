/*
 * Bound service that owns one BLE link object and turns its callbacks into app broadcasts. onBind
 * builds the BluetoothLeClass, attaches four listeners and initializes it. Clients then call
 * connect(), disconnect() and sendMsg() through the returned binder. A connect starts service
 * discovery, and discovery enables notifications and broadcasts BLUETOOTH_CONNECTED. Each notified
 * value is hex-encoded and matched in notifyDelWithMsg to a REPLY_MESSAGE broadcast. The static
 * isConnected flag gates sendMsg, and onDestroy expects onBind to have run first.
 */
package com.obbero.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obbero.utils.Utils;

import java.util.UUID;

/**
 * Describe: 蓝牙服务
 */
public class ServiceBluetooth extends Service {
    public static final String ACTION = "com.beta.easypark.bluetoothservice";

    /**
     * Broadcast actions sent by this service. REPLY_MESSAGE carries a CommandType under the "msg"
     * extra and, for RE_POWER, an int under "power".
     */
    public static final String BLUETOOTH_CONNECTED = "com.beta.broadcast.bluetooth_connected";
    public static final String BLUETOOTH_NOT_CONNECTED = "com.beta.broadcast.bluetooth_not_connected";
    public static final String REPLY_MESSAGE = "com.beta.broadcast.reply_message";
    public static final String NOT_LOCK = "com.beta.broadcast.bluetooth.not_lock";

    /**
     * Returned from onBind so a bound client can call getService() and reach this instance's
     * public methods directly.
     */
    public class BluetoothBinder extends Binder {
        public ServiceBluetooth getService() {
            return ServiceBluetooth.this;
        }
    }

    private BluetoothBinder mBinder = new BluetoothBinder();

    /**
     * Static, so every instance reads and writes the same flag. It is set true in onConnect and
     * false on disconnect or destroy, and sendMsg drops messages while it is false.
     */
    public static boolean isConnected = false;


    /**
     * Created in onBind. Every method that uses it, onDestroy included, throws
     * NullPointerException if onBind has not run first.
     */
    private BluetoothLeClass mBLE;

    public BluetoothLeClass.OnConnectListener mOnConnectListener = new BluetoothLeClass.OnConnectListener() {
        @Override
        public void onConnect(BluetoothGatt gatt) {
            Log.e("Easy_Park", "lian jie on connectlistener");
            // The flag turns true at link-up, before service discovery has finished, while
            // BLUETOOTH_CONNECTED is only broadcast once discovery completes.
            isConnected = true;

            Log.e("Easy_Park", "蓝牙连接成功");
            // Asks the link object to discover services; the service lookup in mOnServiceDiscover
            // depends on this step.
            mBLE.onDiscoverServices();
        }
    };

    public BluetoothLeClass.OnDisconnectListener mOnDisconnectListener = new BluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            Log.e("Easy_Park", "lian jie on disconnectlistener");
            isConnected = false;

            // With the address cleared, connect() passes null until BluetoothConfig.bindAddress is
            // set again.
            BluetoothConfig.bindAddress = null;

            // The link object is initialized again, the same call onBind makes before the first
            // connect.
            mBLE.initialize();

            sendBroadcast(new Intent().setAction(BLUETOOTH_NOT_CONNECTED));

            Log.e("Easy_Park", "蓝牙连接失败");
        }
    };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            Log.e("Easy_Park", "discover services finished");

            Log.e("Easy_Park", "服务搜索成功");

            // Enable notifications on the notify characteristic
            mBLE.setCharacteristicNotification(mBLE.getSupportedGattService()
                    .getCharacteristic(
                            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")), true);

            // Broadcast only after the notification request is made, so this action marks the
            // point where both characteristic lookups can succeed.
            sendBroadcast(new Intent().setAction(BLUETOOTH_CONNECTED));
        }
    };

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        // Not an override; forwards to mOnServiceDiscover so that both listener objects react the
        // same way if it is called.
        public void onServiceDiscover(BluetoothGatt gatt) {
            mOnServiceDiscover.onServiceDiscover(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored. A successful read is only logged and never reaches
            // notifyDelWithMsg.
            if (status != BluetoothGatt.GATT_SUCCESS)
                return;

            Log.e("EasyPark", "onCharRead " + gatt.getDevice().getName()
                    + " read "
                    + characteristic.getUuid().toString() + " -> "
                    + Utils.bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.e("EasyPark", "onCharacteristicChanged "
                    + gatt.getDevice().getName()
                    + " read "
                    + characteristic.getUuid().toString() + " -> "
                    + Utils.bytesToHexString(characteristic.getValue()));

            // Every notified value reaches notifyDelWithMsg as a hex string. This is the only path
            // in this class from device data to REPLY_MESSAGE broadcasts.
            notifyDelWithMsg(Utils
                    .bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Writes are only logged, whatever the status, so sendMsg gets no result back.
            Log.e("EasyPark", "onCharWrite " + status + " "
                    + gatt.getDevice().getName() + " write "
                    + characteristic.getUuid().toString() + " -> "
                    + Utils.bytesToHexString(characteristic.getValue()));
        }
    };


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Easy_Park", "Service onbind");

        IntentFilter intentFilter = new IntentFilter();
        // Paired with unregisterReceiver in onDestroy; destroying the service without a prior
        // onBind makes that call throw IllegalArgumentException.
        registerReceiver(broadcastReceiver, intentFilter);

        // The four listeners are set before initialize(), so they are in place before any
        // connect() a client makes through the returned binder. A new link object is made on each
        // onBind call.
        mBLE = new BluetoothLeClass(this);
        mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        mBLE.setOnDataAvailableListener(mOnDataAvailable);
        mBLE.setOnConnectListener(mOnConnectListener);
        mBLE.setOnDisconnectListener(mOnDisconnectListener);
        mBLE.initialize();

        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Easy_Park", "Service onStartCommand");

        // Only logs; the default start behaviour is kept.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e("Easy_Park", "Service onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        // close() ends the link without a disconnect callback, so the flag is reset here
        mBLE.close();
        isConnected = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Matches a hex reply in three steps: first an exact key in BluetoothConfig.ReplyMsg, then two
     * fixed prefixes. An exact match therefore always wins over a prefix, and input that matches
     * none of them sends nothing.
     */
    public void notifyDelWithMsg(String currMsg) {
        // Upper-casing makes the match ignore the case of the hex digits, since the prefixes below
        // are uppercase.
        currMsg = currMsg.toUpperCase();

        if (BluetoothConfig.ReplyMsg.containsKey(currMsg)) {

            Intent intent = new Intent();
            intent.setAction(REPLY_MESSAGE);

            // Each case sends the CommandType constant of the same name as the "msg" extra. An
            // enum travels as a Serializable, so receivers read it with getSerializableExtra. A
            // looked-up value with no case here sends nothing.
            switch (BluetoothConfig.ReplyMsg.get(currMsg)) {
                case RE_BIND_N:
                    intent.putExtra("msg", CommandType.RE_BIND_N);
                    sendBroadcast(intent);
                    break;
                case RE_UNBIND_Y:
                    intent.putExtra("msg", CommandType.RE_UNBIND_Y);
                    sendBroadcast(intent);
                    break;
                case RE_UNBIND_N:
                    intent.putExtra("msg", CommandType.RE_UNBIND_N);
                    sendBroadcast(intent);
                    break;
                case RE_REQUEST_COMMAND_Y:
                    intent.putExtra("msg", CommandType.RE_REQUEST_COMMAND_Y);
                    sendBroadcast(intent);
                    break;
                case RE_REQUEST_COMMAND_N:
                    intent.putExtra("msg", CommandType.RE_REQUEST_COMMAND_N);
                    sendBroadcast(intent);
                    break;
                case RE_UP_Y:
                    intent.putExtra("msg", CommandType.RE_UP_Y);
                    sendBroadcast(intent);
                    break;
                case RE_UP_N:
                    intent.putExtra("msg", CommandType.RE_UP_N);
                    sendBroadcast(intent);
                    break;
                case RE_DOWN_Y:
                    intent.putExtra("msg", CommandType.RE_DOWN_Y);
                    sendBroadcast(intent);
                    break;
                case RE_DOWN_N:
                    intent.putExtra("msg", CommandType.RE_DOWN_N);
                    sendBroadcast(intent);
                    break;
                case RE_SHENG_JIANG_STATE_N:
                    intent.putExtra("msg", CommandType.RE_SHENG_JIANG_STATE_N);
                    sendBroadcast(intent);
                    break;
                case RE_SHENG_JIANG_STATE_Y:
                    intent.putExtra("msg", CommandType.RE_SHENG_JIANG_STATE_Y);
                    sendBroadcast(intent);
                    break;
                case CHECK_TIME_N:
                    intent.putExtra("msg", CommandType.CHECK_TIME_N);
                    sendBroadcast(intent);
                    break;
                case CHECK_TIME_Y:
                    intent.putExtra("msg", CommandType.CHECK_TIME_Y);
                    sendBroadcast(intent);
                    break;

            }
        } else if (currMsg.startsWith("48593E10AA59")) {

            Intent intent = new Intent();
            intent.setAction(REPLY_MESSAGE);

            intent.putExtra("msg", CommandType.RE_BIND_Y);
            sendBroadcast(intent);

        } else if (currMsg.startsWith("48593E060650")) {
            Intent intent = new Intent();
            intent.setAction(REPLY_MESSAGE);

            // Example: for "48593E060650010805", charAt(13), charAt(15) and charAt(17) are 1, 8
            // and 5, giving a power of 185. A message shorter than 18 characters throws
            // StringIndexOutOfBoundsException, and a hex letter in those positions makes
            // Integer.valueOf throw NumberFormatException.
            intent.putExtra("msg", CommandType.RE_POWER);
            // Power level digits are taken from the low nibbles of three hex bytes
            intent.putExtra("power", Integer.valueOf(currMsg.charAt(13) + "" + currMsg.charAt(15) + "" + currMsg.charAt(17)));
            sendBroadcast(intent);

        }
    }



    /**
     * Uses whatever BluetoothConfig.bindAddress holds, and the disconnect listener sets it to
     * null.
     */
    public void connect() {
        mBLE.connect(BluetoothConfig.bindAddress);
    }

    public void disconnect() {
        mBLE.disconnect();
    }

    /**
     * Converts the hex string to bytes with Utils.hex2Bytes1 and writes them to the write
     * characteristic. While isConnected is false the message is dropped silently, and the
     * characteristic lookup needs service discovery to have finished.
     */
    public void sendMsg(String msg) {
        if (isConnected) {
            Log.e("EasyPark", "=======sendMsg");

            BluetoothGattCharacteristic mBLECharacteristic = mBLE
                    .getSupportedGattService().getCharacteristic(
                            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
            mBLECharacteristic.setValue(Utils.hex2Bytes1(msg));
            mBLE.writeCharacteristic(mBLECharacteristic);
        }
    }
}
