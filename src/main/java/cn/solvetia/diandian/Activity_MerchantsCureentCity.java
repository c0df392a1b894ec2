/*
 * Reads the "lat" and "lng" string extras of the launching Intent, marks that point with the life
 * drawable and centres the camera on it at zoom 16. The embedded MapView gets each lifecycle
 * callback forwarded from the activity.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.solvetia.myapplication.MyApplication;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * 商家位置：以传入的经纬度为中心显示地图并标出商家
 */
public class Activity_MerchantsCureentCity extends Activity {
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.map_title_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.Map_map);
		// The map view needs the activity's onCreate and saved state forwarded before its map is
		// used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// A missing extra makes parseDouble throw NullPointerException and a non-numeric one
		// throws NumberFormatException, so either fails onCreate.
		LatLng latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lng")));
		aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.life)));
		// moveCamera jumps to the point without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
