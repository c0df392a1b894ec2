// 替身：仓库里的高德定位包没有应用用到的 LocationManagerProxy 接口；高德网络定位对应 Android 的网络定位。
package com.amap.api.location;

import android.location.LocationManager;

public class LocationProviderProxy {
	public static final String AMapNetwork = LocationManager.NETWORK_PROVIDER;
}
