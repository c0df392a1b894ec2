/*
 * Shows a paged list of businesses filtered by city, area and sort order, along with the menus
 * that change those filters. Each page request runs on a new thread and posts its JSON, or a
 * failure code, to handler on the main thread. handler appends rows to list and starts another
 * thread that fetches each row's picture into image, keyed by row position, while handler1 redraws
 * the list. After each page that parses, httpInit2 reloads the area tree for the area popup.
 * Choosing an area or sort, or pulling to refresh, clears list and image and asks for page 1.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;
import cn.solvetia.diandian.UserSettings.Activity_UserSettings;
import cn.solvetia.entity.DiQu.Businesses;
import cn.solvetia.entity.DiQu.DiQu;
import cn.solvetia.entity.DiQu.PaiXu;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.view.XListView;
import cn.solvetia.utils.Const;
import cn.solvetia.utils.RowImages;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's pull-to-refresh and load-more listener, the click listener for every header
 * and footer button, and an alias/tag callback whose result is ignored.
 */
public class Activity_Home extends Activity implements XListView.IXListViewListener,
		View.OnClickListener, TagAliasCallback {

	// ============
	// 自定义控件
	private ImageView home_title_map;
	private XListView listView;
	private MyAdapter myAdapter;
	private TextView home_buttom_more;
	private TextView home_title_maploc;
	private ImageView home_map;
	private ImageView home_search;
	private TextView home_class_business;
	private TextView home_class_default;
	private TextView home_buttom_my;

	// ============
	// Map集合和List集合
	private List<DiQu> listDiQus = new ArrayList<DiQu>();
	/**
	 * Reused by handler3, which creates a new instance for each area entry it adds.
	 */
	private DiQu diQu = null;

	// 初始化自定义列表使用到的变量
	private String cityid = "0";
	/**
	 * The start values "0" for quyu and attrid are the ids of the first entry in the area list and
	 * the sort list.
	 */
	private String quyu = "0";
	// 页码
	private int page = 1;
	/**
	 * Set from refreshCnt on each pull-to-refresh.
	 */
	private int start = 0;
	// 排序
	private String attrid = "0";
	/**
	 * Holds one bitmap per position in list; it is cleared wherever list is cleared, so a position
	 * never points at another business's picture.
	 */
	private Map<Integer, Bitmap> image = new HashMap<Integer, Bitmap>();
	// ===============================================
	private List<Businesses> list = new ArrayList<Businesses>();
	// ===============================================

	private String userid;

	private String currentCity;
	private SharedPreferences pre;
	private SharedPreferences preferences;
	// 真机地区下拉菜单的宽度
	int ClassWidth = 0;
	// 屏幕高度
	int height = 0;
	// 用于检测地区点击事件
	private String diquName = "";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_RECEIVED_ACTION = "cn.solvetia.diandian.MESSAGE_RECEIVED_ACTION";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MyApplication.getInstance().addActivity(this);

		// 按钮初始化
		home_buttom_my = (TextView) findViewById(R.id.home_buttom_my);
		home_buttom_more = (TextView) findViewById(R.id.home_buttom_more);
		home_title_maploc = (TextView) findViewById(R.id.home_title_maploc);
		home_map = (ImageView) findViewById(R.id.home_map);
		home_search = (ImageView) findViewById(R.id.home_search);
		home_class_business = (TextView) findViewById(R.id.home_class_business);
		home_class_default = (TextView) findViewById(R.id.home_class_default);
		home_title_map = (ImageView) findViewById(R.id.home_title_map);

		// 按钮事件监听
		home_buttom_more.setOnClickListener(this);
		home_title_maploc.setOnClickListener(this);
		home_title_map.setOnClickListener(this);
		home_map.setOnClickListener(this);
		home_search.setOnClickListener(this);
		home_class_business.setOnClickListener(this);
		home_class_default.setOnClickListener(this);
		home_buttom_my.setOnClickListener(this);

		// 获取到真机的像素值
		WindowManager wm = this.getWindowManager();
		// The popup menus use a third of this height; for example, 1920 gives 640.
		height = wm.getDefaultDisplay().getHeight();
		// ========================================

		httpInit(cityid, quyu, attrid, String.valueOf(page));

		// 初始化自定义列表
		listView = (XListView) findViewById(R.id.home_list);
		// The first page is requested just above, before the list and adapter exist. Its reply is
		// handled by handler on the main thread only after onCreate returns, so both are set by
		// then.
		myAdapter = new MyAdapter(getApplicationContext());
		listView.setAdapter(myAdapter);

		// 对自定义列表进行必要的初始化
		listView.setAdapter(myAdapter);
		// Turns on the load-more footer, which calls onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// 监听布局完成,获取到home_class_business下拉按钮的宽度
		vto = home_class_business.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so ClassWidth follows the button's current width.
				ClassWidth = home_class_business.getMeasuredWidth();
			}
		});
		// =============================================================================

		// 点击listView中item事件的监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Only a row whose partner id text is non-empty opens the detail screen, and it
				// passes that id along.
				TextView partner_id = (TextView) view
						.findViewById(R.id.home_list_item_partner_id);
				// 当点击item的时候,判断他是不是真的点击到了
				if (!TextUtils.isEmpty(partner_id.getText().toString())) {
					Intent intent = new Intent(Activity_Home.this,
							Activity_Dinning_Detail.class);
					intent.putExtra("partner_id", partner_id.getText()
							.toString());
					startActivity(intent);
				}
			}
		});
	}

	// 回到首页时显示所选的城市
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a city picked on the city screen shows in the
		// title.
		InitCity();
	}

	private void InitCity() {
		pre = getSharedPreferences("cureent", 0);
		// A missing or empty saved city leaves the title and currentCity unchanged.
		if (pre.getString("CureentCity", "") != null
				&& !pre.getString("CureentCity", "").equals("")) {
			home_title_maploc.setText(currentCity = pre.getString(
					"CureentCity", ""));
		}
	}

	// 初始化页面JSON数据
	private void httpInit(final String cityid, final String quyu,
			final String attrid, final String page) {

		// Network calls cannot run on the main thread, so each request gets its own thread;
		// results reach the UI only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				StringBuffer stringBuffer = new StringBuffer();
				// With the start values, the query ends in cityid=0&quyu=0&attrid=0&page=1.
				stringBuffer
						.append(
								"http://www.shop-service.example/app/sfapp.php?action=partner&cityid=")
						.append(cityid).append("&quyu=").append(quyu)
						.append("&attrid=").append(attrid + "&page=")
						.append(page);
				HttpPost post = new HttpPost(stringBuffer.toString());
				HttpClient client;
				HttpResponse resp;

				try {
					client = new DefaultHttpClient();
					resp = client.execute(post);
					int code = resp.getStatusLine().getStatusCode();
					// A 200 passes the body as message 1. Other codes only show a toast here.
					switch (code) {
					case 200:
						HttpEntity httpEntity = resp.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
						break;
					case 404:
						showToast("没有找到网页");
						break;
					case 500:
						showToast("服务器内部异常");
						break;

					default:
						showToast("访问失败");
						break;
					}
					// Any non-200 also sends message 2, so the spinners stop and a raised page
					// number goes back down.
					if (code != 200) {
						handler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure sends message 3, which shows a timeout toast and then runs
					// the same steps as message 2.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	// 获取全部地区数据
	private void httpInit2() {

		// On failure it only shows a toast, so listDiQus keeps its previous contents.
		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpPost post = new HttpPost(
						"http://www.shop-service.example/app/sfapp.php?action=all");
				HttpClient client;
				HttpResponse resp;
				try {
					client = new DefaultHttpClient();
					resp = client.execute(post);
					int code = resp.getStatusLine().getStatusCode();
					switch (code) {
					case 200:
						HttpEntity httpEntity = resp.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						handler3.sendMessage(msg);

						break;
					case 404:
						showToast("没有找到网页");
						break;
					case 500:
						showToast("服务器内部异常");
						break;

					default:
						showToast("访问失败");
						break;
					}

				} catch (IOException e) {
					e.printStackTrace();
					showToast("访问失败");
				}
			}
		}).start();

	}

	// 在主线程中显示提示
	private void showToast(final String text) {
		// Toasts must be shown on the main thread, and both request threads call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Activity_Home.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// handler接收到消息获取到JSON数据并且解析之后转成字符串传给Businesses
	Handler handler = new Handler() {
		// Created during construction on the main thread, so handleMessage runs there and can
		// touch list and the views.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// The body of a successful page: a JSON array of businesses with id, title, image
				// and appjieshao.
				final String name = msg.obj.toString();
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(name);
					// The exact text "[]" marks the end of the data; it shows a toast and stops
					// the loading footer.
					if (!name.equals("[]")) {
						// 本页第一行的位置，本页的图片按它保存
						final int first = list.size();
						for (int i = 0; i < jsonArray.length(); i++) {

							Businesses businesses = new Businesses();
							// A missing key throws JSONException, which keeps the rows already
							// added and jumps to the catch below.
							JSONObject json = (JSONObject) jsonArray.get(i);
							String id = json.getString("id");
							String title = json.getString("title");
							String image = json.getString("image");
							String appjieshao = json.getString("appjieshao");

							businesses.setId(id);
							businesses.setTitle(title);
							businesses.setImage(image);
							businesses.setAppjieshao(appjieshao);

							list.add(businesses);

						}
						// 本页的行；图片到达时按它们现在的位置保存
						final List<Businesses> rows = new ArrayList<Businesses>(list.subList(first, list.size()));
						// Pictures are downloaded one after another off the main thread. For
						// example, a page of 10 appended to 10 rows covers positions 10 through
						// 19.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Each bitmap is stored on the main thread under its row's
									// position; a row that an area, sort or refresh has cleared
									// since gets none.
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject js = (JSONObject) jsonArray
												.get(j);
										RowImages.put(handler1, list, image, rows.get(j),
												getHttpBitmap(js.getString("image")));
										// Each picture triggers a redraw as soon as it is stored,
										// instead of waiting for the whole page.
										handler1.sendEmptyMessage(1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(Activity_Home.this, "没有更多数据",
								Toast.LENGTH_SHORT).show();
						onLoad();
					}
					// Stops refresh and load-more in both branches, then redraws so the text rows
					// show before any picture arrives.
					onLoad();
					handler1.sendEmptyMessage(1);
					// 加载地区下拉列表数据
					httpInit2();

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure stops the spinners but leaves page as it is.
					onLoad();
				}
				break;
			case 3:
				Toast.makeText(Activity_Home.this, "访问超时",
						Toast.LENGTH_SHORT).show();
				// 请求失败：停止刷新和加载，没加载到的页下次再请求
			case 2:
				onLoad();
				// Page never goes below 1. For example, a failed load of page 3 sets it back to 2,
				// so the next load-more asks for 3 again.
				if (page > 1) {
					page--;
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 用来接收全部地区的JSON数据并且解析成地区列表
	 * */

	Handler handler3 = new Handler() {
		// Turns the area tree into the flat list that MyAdapter3 shows in the area popup.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listDiQus.clear();
				String name = msg.obj.toString();
				// The first entry, id "0", selects all areas.
				listDiQus.add(new DiQu("0", "全部地区"));
				try {
					JSONArray jsonArray = new JSONArray(name);
					JSONObject obj = null;
					String value = null;
					// Only areas one level below each city become entries; the level under those
					// is read and dropped.
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = jsonArray.getJSONObject(i);
						// 得到城市的的id和Name
						value = obj.getString("cityid");
						obj.getString("cityname");
						// 地区信息
						obj = jsonArray.getJSONObject(i);
						String subarea = obj.getString("subarea");
						// The text "NULL" marks a city or area with no sub-areas.
						if (!subarea.equals("NULL") && subarea != null) {
							JSONArray aryTemp = new JSONArray(subarea);
							for (int j = 0; j < aryTemp.length(); j++) {
								diQu = new DiQu();
								obj = aryTemp.getJSONObject(j);
								String areaid = obj.getString("areaid");
								String areaname = obj.getString("areaname");
								diQu.setAreaid(areaid);
								diQu.setAreaname(areaname);
								listDiQus.add(diQu);

								String subarea2 = obj.getString("subarea");
								if (!subarea2.equals("NULL") && subarea2 != null) {
									JSONArray aryTemp2 = new JSONArray(
											subarea2);
									for (int k = 0; k < aryTemp2.length(); k++) {
										obj = aryTemp2.getJSONObject(k);
										obj.getString("areaid");
										obj.getString("areaname");
										obj.getString("subarea");
									}
								}
							}
						}
					}
					// cityid becomes the id of the last city in the array. With an empty array,
					// value stays null and so does cityid.
					cityid = value;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		};
	};

	// 接收到图片做更新处理
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// Any message just redraws the business list from list and image.
			myAdapter.notifyDataSetChanged();
		}
	};

	/** 
	 * 传递元素是一个URL路径进来,将会把一个URL对应的图片转成BItmap类型图片
	 * 
	 * @param url
	 *            需要转为图片的URL路径
	 * @return 转成的Bitmap图片返回
	 * */
	public Bitmap getHttpBitmap(String url) {
		// Blocks on the network, so it is only called from a worker thread.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A malformed URL returns null, and the adapter then shows the default logo.
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Connect timeout comes from Const; a failed connection or read also returns null.
			conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null if the data is not an image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_map:
			startActivity(new Intent().setClass(this, Activity_Map.class));
			break;
		case R.id.home_search:
			startActivity(new Intent().setClass(this, Activity_MerSearch.class));
			break;
		// The map icon and the city name both open the city picker.
		case R.id.home_title_map:
			startActivity(new Intent().setClass(this, Activity_CureentCity.class));
			break;
		case R.id.home_title_maploc:
			startActivity(new Intent().setClass(this, Activity_CureentCity.class));
			break;
		// 点击地区按钮
		case R.id.home_class_business:
			// Builds a new popup on every tap, filled from the current listDiQus.
			View contentView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.pop, null);
			contentView.setBackgroundColor(Color.WHITE);
			final PopupWindow popupWindow = new PopupWindow(
					findViewById(R.id.mainLayout), home_class_business.getWidth(), height / 3);
			popupWindow.setContentView(contentView);
			ListView listView = (ListView) contentView.findViewById(R.id.list);
			MyAdapter3 adapter = new MyAdapter3(getApplicationContext());
			listView.setAdapter(adapter);

			// 为地区列表设置点击事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView textView = (TextView) view
							.findViewById(R.id.simple_list_item1_text);
					String nameString = textView.getText().toString();
					// 判断用户每次点击的是不是一样的地区,
					if (!nameString.equals(diquName)) {
						// 如果是不一样的地区,将会直接通过该次点击将diquName改成用户点击的地区名
						diquName = nameString;
						TextView textView1 = (TextView) view
								.findViewById(R.id.simple_list_item1_id);
						final String idString = textView1.getText().toString();
						TextView dTextView = (TextView) findViewById(R.id.home_class_business);
						// 设置显示按钮上面的地区名
						dTextView.setText(nameString);
						// Clearing both collections and redrawing before the request keeps stale
						// rows and pictures from showing under the new area.
						list.clear();
						image.clear();
						myAdapter.notifyDataSetChanged();
						page = 1;
						// 设置QUYU,当初始化httpInit(ciyid,quyu,attrid,page)的时候才知道传入哪个参数回去查找
						quyu = idString;
						// The area id is passed here directly, and is also kept in quyu for later
						// pages and refreshes.
						httpInit(cityid, idString, attrid, String.valueOf(page));
						popupWindow.dismiss();
					}
				}
			});
			// Lets the popup take focus, so the back key closes it.
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(home_class_business);
			// A touch that reaches the content view itself, outside the list rows, closes the
			// popup.
			popupWindow.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View view, MotionEvent event) {
							popupWindow.setFocusable(false);
							popupWindow.dismiss();
							return true;
						}
					});

			break;
		// 点击排序按钮
		case R.id.home_class_default:
			// Same layout and rules as the area popup, filled with the fixed sort options.
			View contentView2 = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.popr, null);
			contentView2.setBackgroundColor(Color.WHITE);
			final PopupWindow popupWindow2 = new PopupWindow(
					findViewById(R.id.mainLayout), home_class_default.getWidth(), height / 3);
			popupWindow2.setContentView(contentView2);
			ListView listView2 = (ListView) contentView2
					.findViewById(R.id.list2);
			MyAdapter4 adapter2 = new MyAdapter4(getApplicationContext());
			listView2.setAdapter(adapter2);

			// 为排序列表设置点击事件
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					TextView textView = (TextView) view
							.findViewById(R.id.simple_list_item2_text);
					String nameString = textView.getText().toString();
					TextView idView = (TextView) view
							.findViewById(R.id.simple_list_item2_id);
					String idString = idView.getText().toString();
					TextView dTextView = (TextView) findViewById(R.id.home_class_default);
					// 设置显示按钮上面的排序名
					dTextView.setText(nameString);
					if (attrid != idString) {
						list.clear();
						image.clear();
						myAdapter.notifyDataSetChanged();
						page = 1;
						attrid = idString;
						// The trimmed id is sent, while attrid keeps the untrimmed text for later
						// requests.
						httpInit(cityid, quyu, idString.trim(), String.valueOf(page));
						popupWindow2.dismiss();
					}
				}
			});
			popupWindow2.setFocusable(true);
			popupWindow2.showAsDropDown(home_class_default);
			popupWindow2.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View view, MotionEvent event) {
							popupWindow2.setFocusable(false);
							popupWindow2.dismiss();
							return true;
						}
					});

			break;
		case R.id.home_buttom_my:
			preferences = getSharedPreferences("userInfo", 0);
			userid = preferences.getString("userid","");
			// An empty userid or the literal text "null" counts as logged out and opens the login
			// screen.
			if (userid.equals("null") || userid.equals("")) {
				startActivity(new Intent().setClass(this,
						Activity_UserLoading.class));
			}else {
				startActivity(new Intent(this, Activity_UserInfo.class));
			}
			break;
		case R.id.home_buttom_more:
			startActivity(new Intent().setClass(this,
					Activity_UserSettings.class));
			break;
		default:
			break;
		}
	}

	// 商户列表适配器
	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call and does not reuse convertView.
			View view = LayoutInflater.from(Activity_Home.this).inflate(
					R.layout.activity_home_item, null);
			ImageView image1 = (ImageView) view.findViewById(R.id.home_list_item);
			TextView id = (TextView) view.findViewById(R.id.home_list_item_partner_id);
			TextView title = (TextView) view.findViewById(R.id.home_list_item_text1);
			TextView appjieshao = (TextView) view.findViewById(R.id.home_list_item_text2);
			// Rows whose picture has not arrived, or failed to load, show the default logo as
			// background.
			if (image.get(position) == null) {
				image1.setBackgroundResource(R.drawable.dd_log);
			} else {
				image1.setImageBitmap(image.get(position));
			}
			id.setText(list.get(position).getId());
			title.setText(list.get(position).getTitle());
			appjieshao.setText(list.get(position).getAppjieshao());
			return view;
		}
	}

	// 控制返回键退出
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	// 关掉退出用的计时器线程
	@Override
	protected void onDestroy() {
		// Ends the timer's own thread when the screen is destroyed.
		tExit.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both back and home open the exit dialog and consume the key, so the default handling does
		// not close the screen behind the question.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// The exit dialog is the only way this screen closes through these keys.
			showExitAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitAlert() {
		CharSequence stringValue = getString(R.string.hello_world);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(stringValue)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Confirming exits through MyApplication and then ends the process
								// with System.exit(0).
								MyApplication.getInstance().exit();
								MyApplication.getInstance().onLowMemory();
								System.exit(0);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
	}

	// 停止刷新并设置刷新时间
	private void onLoad() {
		// Stops both the header and footer spinners and stamps the header with the current time.
		Calendar c = Calendar.getInstance();
		long mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1 below; for example, March gives 2 and shows
		// 3.
		long mMonth = c.get(Calendar.MONTH);
		long mDay = c.get(Calendar.DAY_OF_MONTH);
		long mHour = c.get(Calendar.HOUR_OF_DAY);
		long mMinute = c.get(Calendar.MINUTE);
		listView.stopRefresh();
		listView.stopLoadMore();
		// Numbers are not padded, so 9:05 shows as "9 : 5".
		listView.setRefreshTime(mYear + "年" + (mMonth + 1) + "月" + mDay + "日 "+ mHour + " : " + mMinute);

	}

	// =============================================================
	// listView中的点击下拉动作事件
	private static int refreshCnt = 0;
	/**
	 * Holds the observer for the area button's layout listener set in onCreate.
	 */
	ViewTreeObserver vto;

	@Override
	public void onRefresh() {
		// refreshCnt is static, so the count carries across instances of this screen.
		start = ++refreshCnt;
		list.clear();
		image.clear();
		myAdapter.notifyDataSetChanged();
		// A refresh always starts again at page 1 with the current city, area and sort.
		page = 1;
		httpInit(cityid, quyu, attrid, String.valueOf(page));
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request, e.g. after page 1 loads, the next load
		// asks for page 2; the handler lowers it again if the request fails.
		page++;
		httpInit(cityid, quyu, attrid, String.valueOf(page));
	}

	class MyAdapter3 extends BaseAdapter {
		LayoutInflater inflater = null;

		public MyAdapter3(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listDiQus.size();
		}

		@Override
		public Object getItem(int position) {
			return listDiQus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, so both text views are always set again below.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.simple_list_item1, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.simple_list_item1_text);
			TextView id = (TextView) convertView.findViewById(R.id.simple_list_item1_id);
			// The id text view carries the area id that the click listener reads back.
			text.setText(listDiQus.get(position).getAreaname());
			id.setText(listDiQus.get(position).getAreaid());

			return convertView;
		}
	}

	// 排序列表适配器
	class MyAdapter4 extends BaseAdapter {

		private List<PaiXu> paiList = new ArrayList<PaiXu>();
		LayoutInflater inflater = null;

		public MyAdapter4(Context context) {
			inflater = LayoutInflater.from(context);
			// These ids are what attrid sends. "0" matches the start value, so it is the sort in
			// effect before any pick.
			paiList.add(new PaiXu("0", "默认排序"));
			paiList.add(new PaiXu("1", "最近距离"));
			paiList.add(new PaiXu("2", "消费最低"));
			paiList.add(new PaiXu("3", "消费最高"));
			paiList.add(new PaiXu("4", "最新商户"));

		}

		@Override
		public int getCount() {
			return paiList.size();

		}

		@Override
		public Object getItem(int position) {
			return paiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_list_item2, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.simple_list_item2_text);
			TextView id = (TextView) convertView.findViewById(R.id.simple_list_item2_id);
			text.setText(paiList.get(position).getName());
			id.setText(paiList.get(position).getId());
			return convertView;
		}
	}
	// ======================================================================

	public static boolean isForeground = false;

	/**
	 * The alias/tag result is ignored; the status code is not checked.
	 */
	@Override
	public void gotResult(int statusCode, String alias, Set<String> tags) {
	}

}
