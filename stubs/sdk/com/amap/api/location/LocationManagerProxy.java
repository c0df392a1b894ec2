// 替身：仓库里的高德定位包没有应用用到的 LocationManagerProxy 接口；这里把定位请求交给 Android 的
// LocationManager，收到的位置包成 AMapLocation 交给监听者。
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private LocationManager locationManager;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener proxy = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, proxy);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, proxy);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener proxy = listeners.remove(listener);
		if (proxy != null) {
			locationManager.removeUpdates(proxy);
		}
	}

	public void destory() {
		for (LocationListener proxy : listeners.values()) {
			locationManager.removeUpdates(proxy);
		}
		listeners.clear();
	}
}
