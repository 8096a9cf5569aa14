// Stand-in for the Bluetooth parking lock device (地锁), which can't be had here; tests only.
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the parking-lock device (the Bluetooth 地锁), for tests only.
 * <p>
 * It sits at a Bluetooth address through Robolectric's Bluetooth shadows: when the app calls
 * connectGatt on that address it connects, offers the UART-like service 6e400001 (write
 * characteristic 6e400002, notify characteristic 6e400003 with its 00002902 descriptor), reads
 * each frame the app writes (ShadowBluetoothGatt.getLatestWrittenBytes) and, once notifications
 * are on, answers through the app's BluetoothGattCallback.onCharacteristicChanged. Everything the
 * lock does is posted to the main looper, so tests idle it.
 * <p>
 * Frames both ways: 48 59 3E | LEN | CMD | DATA | CS, LEN = bytes after LEN, CS = low byte of the
 * sum of LEN, CMD and DATA. CMD 01 up, 02 down, 03 state, 05 time sync (DATA = 6 bytes yy MM dd HH
 * mm ss), 06 battery; DATA of the others is the bound phone in ASCII, another phone gets
 * CMD 04 'N' (no control). Replies: CMD + 'Y'/'N' (state: 'Y' raised, 'N' lowered); battery:
 * 06 + 'P' + three ASCII digits. Frames with a wrong header or sum are ignored.
 */
public class FakeLock {
	public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final String address;
	private final String phone;
	public boolean raised = true;
	public int battery = 80;
	/** last time set by the app, 12 hex digits yyMMddHHmmss */
	public String clock;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public FakeLock(String address, String phone) {
		this.address = address;
		this.phone = phone;
	}

	/** Puts the lock in range: the next connectGatt on its address reaches it. */
	public FakeLock install() {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
				.setGattConnectionInterceptor(this::accept);
		return this;
	}

	private void accept(final BluetoothGatt gatt) {
		final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);

		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		final BluetoothGattCallback app = shadow.getGattCallback();
		final boolean[] notifying = {false};
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				notifying[0] = Arrays.equals(shadow.getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				final byte[] reply = answer(shadow.getLatestWrittenBytes());
				if (reply == null)
					return;
				handler.post(() -> {
					if (notifying[0] && shadow.isConnected() && !shadow.isClosed()) {
						notify.setValue(reply);
						app.onCharacteristicChanged(gatt, notify, reply);
					}
				});
			}
		});
		handler.post(() -> shadow.notifyConnection(address));
	}

	/** The reply frame to one written frame, or null when the lock ignores it. */
	byte[] answer(byte[] f) {
		if (f == null || f.length < 6 || f[0] != 0x48 || f[1] != 0x59 || f[2] != 0x3E
				|| (f[3] & 0xFF) != f.length - 4 || sum(f, 3, f.length - 1) != (f[f.length - 1] & 0xFF))
			return null;
		int cmd = f[4] & 0xFF;
		byte[] data = Arrays.copyOfRange(f, 5, f.length - 1);
		if (cmd == 0x05)
			return reply(cmd, setClock(data) ? "Y" : "N");
		if (!phone.equals(new String(data)))
			return reply(0x04, "N");
		switch (cmd) {
			case 0x01:
				if (raised)
					return reply(cmd, "N");
				raised = true;
				return reply(cmd, "Y");
			case 0x02:
				if (!raised)
					return reply(cmd, "N");
				raised = false;
				return reply(cmd, "Y");
			case 0x03:
				return reply(cmd, raised ? "Y" : "N");
			case 0x06:
				return reply(cmd, String.format("P%03d", battery));
			default:
				return null;
		}
	}

	private boolean setClock(byte[] t) {
		if (t.length != 6 || t[1] < 1 || t[1] > 12 || t[2] < 1 || t[2] > 31
				|| (t[3] & 0xFF) > 23 || (t[4] & 0xFF) > 59 || (t[5] & 0xFF) > 59)
			return false;
		StringBuilder sb = new StringBuilder();
		for (byte b : t)
			sb.append(String.format("%02X", b & 0xFF));
		clock = sb.toString();
		return true;
	}

	private static byte[] reply(int cmd, String data) {
		byte[] d = data.getBytes();
		byte[] f = new byte[d.length + 6];
		f[0] = 0x48;
		f[1] = 0x59;
		f[2] = 0x3E;
		f[3] = (byte) (d.length + 2);
		f[4] = (byte) cmd;
		System.arraycopy(d, 0, f, 5, d.length);
		f[f.length - 1] = (byte) sum(f, 3, f.length - 1);
		return f;
	}

	private static int sum(byte[] f, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++)
			s += f[i] & 0xFF;
		return s & 0xFF;
	}
}
