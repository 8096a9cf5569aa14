// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine. calculateDriveRoute plans from the device's GPS fix (the last known one,
 * or else the next one) to the last point given; startNavi starts guidance along the planned
 * route. Listeners hear of each step on the main thread.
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
	private AMapNaviPath naviPath;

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
	 * @param to        the end point is the last one
	 * @param wayPoints not used
	 * @param strategy  not used
	 * @return false when there is no GPS to fix the start (onCalculateRouteFailure follows)
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		final NaviLatLng end = to.get(to.size() - 1);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix != null) {
				planRoute(fix, end);
			} else {
				locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						planRoute(location, end);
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

	private void planRoute(Location fix, NaviLatLng end) {
		float[] distance = new float[1];
		Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), end.getLatitude(), end.getLongitude(), distance);
		naviPath = new AMapNaviPath(new NaviLatLng(fix.getLatitude(), fix.getLongitude()), end, Math.round(distance[0]));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/**
	 * @return false when no route has been planned
	 */
	public boolean startNavi(final int naviType) {
		if (naviPath == null) {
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
		naviPath = null;
	}
}
