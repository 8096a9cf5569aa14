/*
 * Test application that creates a ServiceBluetooth through Robolectric and registers the binder
 * from its onBind for binds to that component, before the app's own startup runs.
 */
package com.obbero.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.obbero.application.MyApplication;

import org.robolectric.Robolectric;

/**
 * The app as it starts, except that its bindService of ServiceBluetooth gets the service's own
 * binder (Robolectric hands a bound connection a null binder unless told which one to give).
 */
public class LockTestApplication extends MyApplication {
	@Override
	public void onCreate() {
		ServiceBluetooth service = Robolectric.setupService(ServiceBluetooth.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, ServiceBluetooth.class),
				service.onBind(new Intent(this, ServiceBluetooth.class)));
		// super.onCreate comes last, so the binder is registered before any bind made while the
		// app starts.
		super.onCreate();
	}
}
