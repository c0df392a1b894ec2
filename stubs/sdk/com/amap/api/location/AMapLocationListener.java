// 替身：仓库里的高德定位包没有应用用到的 LocationManagerProxy 接口；这里的定位交给 Android 的 LocationManager。
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	public void onLocationChanged(AMapLocation location);
}
