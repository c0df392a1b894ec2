/*
 * Shows merchants as markers on an AMap map. adddata takes the list from the "data" intent extra
 * or, failing that, fetches it for the stored city id. Its handleMessage then drops entries
 * without coordinates, builds list_mark in step with list_m, sets up the map and draws one marker
 * per merchant. Info windows show a merchant's title, snippet and image, matched by marker title.
 * Tapping a window opens Activity_Dinning_Detail with that merchant's id. The activity also serves
 * as the map's location source and forwards the MapView lifecycle calls.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.doman.MapInfo;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.AsyncWorkHandler;
import cn.solvetia.utils.GetBitmapFormHttp;
import cn.solvetia.utils.HttpGetHelper;
import cn.solvetia.utils.ImageLoader;
import cn.solvetia.utils.SharePreference;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Map extends Activity implements AMap.OnMapLoadedListener,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, LocationSource, View.OnClickListener {

	private LocationManagerProxy mAMapLocationManager;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Holds one position per entry of list_m, at the same index, once handleMessage has filtered
	 * the list; drawMarkers relies on this match.
	 */
	private List<LatLng> list_mark = new ArrayList<LatLng>();
	private HttpGetHelper helper = new HttpGetHelper();
	private MapInfo map = new MapInfo();
	private List<MapInfo> list_m = new ArrayList<MapInfo>();
	private String cityid;
	/**
	 * Image URLs are taken from list_m before entries without coordinates are removed. Their
	 * indices can therefore differ from list_m, and getInfoWindow uses only index 0 as a fallback.
	 */
	private String[] url_img = null;

	/*
	 * 默认的地图中心经纬度
	 */
	double lat = 36.6057572672;
	double lng = 114.5500490693;
	private TextView map_title_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		MyApplication.getInstance().addActivity(this);
		mapView = (MapView) findViewById(R.id.Map_map);
		map_title_return = (TextView) findViewById(R.id.map_title_return);
		map_title_return.setOnClickListener(this);

		// The map view must get onCreate before mapView.getMap() is called in init.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		adddata();

	}

	private void adddata() {

		AsyncWorkHandler asyncAutoQueryHandler = new AsyncWorkHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public Object excute(Map<String, String> params) {
				// A list passed in by the caller is used as is, and no request is made.
				List<MapInfo> list = (List<MapInfo>) getIntent()
						.getSerializableExtra("data");
				if (list != null) {
					list_m = list;
					url_img = getimgurl(list_m);
				} else {
					SharePreference sp = new SharePreference(Activity_Map.this);
					// 获取城市id

					cityid = sp.getCityInfo("cityid");

					String url = "http://api.example/app/sfapp.php?action=map&cityid=" + cityid;
					try {

						String str = helper.getHttpHelper(url);

						// An empty or null body leaves list_m as the empty list. A non-null, empty
						// list is then returned, so handleMessage still sets up the map with no
						// markers.
						if (str != null && !"".equals(str)) {
							list_m = map.getMapInfo(str);
							url_img = getimgurl(list_m);
						}
					} catch (IOException e) {

						e.printStackTrace();
						// Returns null on a fetch failure. Map setup in handleMessage only runs
						// when msg.obj is non-null.
						return null;
					}
				}
				return list_m;
			}

			@Override
			public void handleMessage(Message msg) {
				// 数据读取停止后结束进度
				Activity_Map.this.removeDialog(3);

				if (msg.obj != null) {
					for (int i = 0; i < list_m.size(); i++) {

						// Entries without a latitude or longitude are dropped so that
						// list_mark.get(i) and list_m.get(i) refer to the same merchant in
						// drawMarkers.
						if (TextUtils.isEmpty(list_m.get(i).getLat()) || TextUtils.isEmpty(list_m.get(i).getLng())) {
							list_m.remove(i);
							// 删除后下一项移到当前位置，需重新检查
							i--;
						} else {
							// The coordinates are stored as strings. LatLng takes latitude first,
							// so lat is passed before lng.
							String lng = list_m.get(i).getLng();
							String lat = list_m.get(i).getLat();
							LatLng latLng = new LatLng(Double.valueOf(lat),
									Double.valueOf(lng));
							list_mark.add(latLng);

						}
					}

					// init must run after list_mark is complete, because setUpMap draws the
					// markers from it right away.
					init();
					// Centres the map on the default coordinates at zoom level 13. onMapLoaded may
					// then move the camera to the first marker.
					LatLng mLatLng = new LatLng(lat, lng);
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,
							13));

				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		asyncAutoQueryHandler.doWork(params);
		// Opens the wait dialog through onCreateDialog(3) right after the work is started.
		showDialog(3);

	}

	private String[] getimgurl(List<MapInfo> list) {
		String[] url = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getImage();
			url[i] = s;
		}
		return url;
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The AMap object is fetched once and reused on later calls.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setUpMap();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 设置加载地图完成监听事件
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);// 点击圈圈（window）执行的事件
		aMap.setInfoWindowAdapter(this);// 定义Information Window 适配器回调函数

		// 设置定位小蓝点的样式
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);// 设置边框的颜色
		myLocationStyle.strokeWidth(5);// 设置圆形边框的粗细大小
		aMap.setMyLocationStyle(myLocationStyle);
		LocationManagerProxy.getInstance(this);// 初始化sdk是需要传入activity对象

		// 设置地图位置变化监听接口
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示，非必须设置。
		// Turning on my-location with this activity as the LocationSource makes the map call
		// activate, which starts location updates.
		aMap.setMyLocationEnabled(true);

		addMarkersToMap();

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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {
		drawMarkers();
	}

	/**
	 * 为每个商家在地图上添加一个marker
	 */
	public void drawMarkers() {

		// Loops over list_m and reads list_mark at the same index, so both lists must have the
		// same length. Each marker gets the "life" icon after it is added.
		for (int i = 0; i < list_m.size(); i++) {
			aMap.addMarker(
					new MarkerOptions()
							.position(list_mark.get(i))
							.title(list_m.get(i).getTitle())
							.snippet("地址：" + list_m.get(i).getAppjieshao())
							.draggable(true)).setIcon(
					BitmapDescriptorFactory.fromResource(R.drawable.life));
		}

	}

	/**
	 * 设置点击马克的气泡
	 * 
	 * @param title
	 * @param text
	 * @param url
	 * @return
	 */
	public View getView(String title, String text, String url) {
		// Builds a marker bubble whose image is fetched from url through GetBitmapFormHttp, on the
		// thread that calls this method.
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		TextView text_text = (TextView) view.findViewById(R.id.marker_text);
		ImageView marker_image = (ImageView) view
				.findViewById(R.id.marker_image);
		GetBitmapFormHttp getimgfmhttp = new GetBitmapFormHttp();
		Bitmap bitmap = getimgfmhttp.returnBitmap(url);

		text_title.setText(title);
		text_text.setText(text);
		marker_image.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * 把View绘制成Bitmap
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap getViewBitmap(View view) {
		// UNSPECIFIED specs let the view measure at its natural size. layout must follow, or the
		// drawing cache would be empty.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map apply its default click handling to the marker.
		return false;
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
		if (list_mark != null && list_mark.size() > 0) {
			// The bounds hold only the first marker's point, so the camera centres on it with 7 px
			// padding.
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(list_mark.get(0)).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 7));
		}

	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {

		// Returns null because all of the bubble's content comes from getInfoWindow.
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		TextView text_text = (TextView) view.findViewById(R.id.marker_text);
		ImageView marker_image = (ImageView) view
				.findViewById(R.id.marker_image);
		marker.getId();

		ImageLoader image = new ImageLoader(this);
		// 用这个商家自己的图片
		String url = url_img[0];
		for (int i = 0; i < list_m.size(); i++) {
			if (list_m.get(i).getTitle().equals(marker.getTitle())) {
				url = list_m.get(i).getImage();
			}
		}
		Bitmap bitmap = image.getBitmap(url);
		String title = marker.getTitle();

		text_title.setText(title);
		text_text.setText(marker.getSnippet());
		marker_image.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * 监听自定义infowindow窗口的点击的
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Toast.makeText(Activity_Map.this, marker.getTitle(), Toast.LENGTH_SHORT).show();
		String id = null;
		for (int i = 0; i < list_m.size(); i++) {
			// Titles are compared without regard to case. If none match, id stays null and null is
			// passed as "partner_id".
			if (list_m.get(i).getTitle().equalsIgnoreCase(marker.getTitle())) {
				id = list_m.get(i).getId();
			}
		}
		Intent mIntent = new Intent(Activity_Map.this,
				Activity_Dinning_Detail.class);

		Bundle bundle = new Bundle();
		bundle.putString("partner_id", id);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		ProgressDialog wait_pd = null;

		switch (id) {
		case 3:

			// Only id 3 gets a dialog; any other id gets null.
			wait_pd = new ProgressDialog(this);
			wait_pd.setMessage("数据读取中,请稍候...");
			break;

		}
		return wait_pd;
	}

	private LocationSource.OnLocationChangedListener mListener;

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation and asks for network fixes every 5000 ms or
		// every 10 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Nulling the manager lets the next activate create a new one and register again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * These callbacks are required by the listener interface; fixes arrive through the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix is passed to the map only while the source is active; after deactivate, mListener
		// is null and fixes are ignored.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			aLocation.getLatitude();
			aLocation.getLongitude();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_title_return:
			finish();
			break;

		}
	}

}
