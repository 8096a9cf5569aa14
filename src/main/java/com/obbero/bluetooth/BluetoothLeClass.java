/*
 * Wraps one BluetoothGatt connection to a lock and turns its GATT callbacks into four optional
 * listeners. The order it needs is initialize(), then connect(address). After OnConnectListener,
 * call onDiscoverServices(); after OnServiceDiscoverListener, get the service from
 * getSupportedGattService(), enable notifications and write through writeCharacteristic. Any
 * disconnect, requested or not, closes the GATT object inside the callback before
 * OnDisconnectListener runs, so the next connect() opens a new GATT.
 */
package com.obbero.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Describe: 低功耗蓝牙（BLE）连接地锁: 连接、搜索服务、打开通知、写数据，事件通过监听回调
 */
public class BluetoothLeClass {
    private final static String TAG = "BluetoothLeClass";

    /**
     * 地锁的串口服务，写特征 6e400002，通知特征 6e400003
     */
    public final static UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * 打开通知用的描述符
     */
    public final static UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    public BluetoothLeClass(Context c) {
        mContext = c;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    /**
     * Android invokes these on a Bluetooth binder thread, not the main thread, so listeners must
     * post any UI work themselves.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the listener is told; service discovery is left to it via onDiscoverServices().
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mOnConnectListener != null)
                    mOnConnectListener.onConnect(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close() runs first, so mBluetoothGatt is already null when the listener fires,
                // and a later connect() to the same address goes through connectGatt again instead
                // of gatt.connect().
                close();
                if (mOnDisconnectListener != null)
                    mOnDisconnectListener.onDisconnect(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, or one with no listener set, is only logged; the status never
            // reaches a caller.
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null)
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * Must succeed before connect(), which refuses to run while mBluetoothAdapter is null. Repeat
     * calls reuse the cached manager but read the adapter again; returns false when the device has
     * no adapter.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * 连接结果通过 OnConnectListener / OnDisconnectListener 回调
     */
    public boolean connect(final String address) {
        // Rejects the call without touching the current connection; checkBluetoothAddress accepts
        // only uppercase colon-separated form such as 00:11:22:AA:BB:CC.
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address: " + address);
            return false;
        }
        // 同一设备的连接还在，直接重连
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // The result only says the request was accepted; the outcome still arrives through
            // onConnectionStateChange.
            return mBluetoothGatt.connect();
        }
        // A GATT for a different address is closed first, so at most one connection is held.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct connection attempt instead of waiting for the device to
        // appear.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * 断开后在 onConnectionStateChange 里 close，并回调 OnDisconnectListener
     */
    public void disconnect() {
        if (mBluetoothGatt == null)
            return;
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null)
            return;
        // After close() this object gets no more GATT callbacks, so calling it directly skips
        // OnDisconnectListener.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * 搜索服务，完成后回调 OnServiceDiscoverListener
     */
    public void onDiscoverServices() {
        if (mBluetoothGatt == null)
            return;
        mBluetoothGatt.discoverServices();
    }

    public BluetoothGattService getSupportedGattService() {
        if (mBluetoothGatt == null)
            return null;
        // Null when not connected, when discovery has not finished, or when the device lacks this
        // service.
        return mBluetoothGatt.getService(UUID_SERVICE);
    }

    /**
     * 打开或关闭通知（同时写描述符 00002902）
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Needs an open connection and a characteristic that carries the 00002902 descriptor.
        // Setting the flag locally only lets Android pass notifications on; the lock sends them
        // only after the descriptor write.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The write completes asynchronously, and Android runs one GATT operation at a time, so a
        // characteristic write issued before it finishes can be refused.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The command bytes must already be set on the characteristic; the result comes back
        // through OnDataAvailableListener.onCharacteristicWrite.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }
}
