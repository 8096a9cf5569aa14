// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine. calculateDriveRoute plans a route once the device has a GPS fix (the last
 * known one, or else the next one); startNavi starts guidance along it. There is no road data here,
 * so the route itself is not kept. Listeners hear of each step on the main thread.
 */
public class AMapNavi {

	/** Route strategy: the default (fastest) driving route. */
	public static final int DrivingDefault = 0;
	/** Navigation type: real guidance from GPS. */
	public static final int GPSNaviMode = 1;

	private static AMapNavi sInstance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	/** A route has been planned, and not stopped since. */
	private boolean routed;

	private AMapNavi(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * One engine per application (a new application, as each Robolectric test has, gets its own).
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (sInstance == null || sInstance.context != context.getApplicationContext()) {
			sInstance = new AMapNavi(context);
		}
		return sInstance;
	}

	/**
	 * The listener hears onInitNaviSuccess once it is added.
	 */
	public void addAMapNaviListener(final AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onInitNaviSuccess();
				}
			}
		});
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param to        the end point is the last one; not used
	 * @param wayPoints not used
	 * @param strategy  not used
	 * @return false when there is no GPS to fix the start (onCalculateRouteFailure follows)
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix != null) {
				// Only the presence of a fix is checked and its coordinates are never read, while
				// the real engine begins the drive route at the device's position.
				planRoute();
			} else {
				locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						planRoute();
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
			}
			return true;
		} catch (SecurityException | IllegalArgumentException e) {
			// no location permission, or no GPS provider
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
						listener.onCalculateRouteFailure();
					}
				}
			});
			return false;
		}
	}

	private void planRoute() {
		routed = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
	}

	/**
	 * @return false when no route has been planned
	 */
	public boolean startNavi(final int naviType) {
		if (!routed) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onStartNavi(naviType);
				}
			}
		});
		return true;
	}

	/**
	 * Ends guidance and forgets the route.
	 */
	public void stopNavi() {
		routed = false;
	}
}
