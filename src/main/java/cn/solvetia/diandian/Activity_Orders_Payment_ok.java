/*
 * Shows the signed-in user's orders as a list and loads each row's image afterwards. onCreate
 * reads the user id from the "userInfo" preferences and calls initHttp, which posts on a worker
 * thread and passes a 200 response body to handler as message 1. handler parses the JSON array
 * into list, attaches the adapter, and starts a second thread that downloads each image with
 * getHttpBitmap, stores it through RowImages into image, and signals handler1 to redraw. MyAdapter
 * reads list and image by row position, so both must follow the same order. Tapping a row or its
 * status label opens Activity_Orders_Payment_des with the order id, a Y/N flag and the title.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.Const;
import cn.solvetia.utils.RowImages;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class Activity_Orders_Payment_ok extends Activity {

	private SharedPreferences preferences;
	private String userid;// 用户id
	MyAdapter myAdapter;
	// Raw JSON text of each order, one string per array element; refilled on every non-empty load
	// and read by MyAdapter by position.
	private List<String> list = new ArrayList<String>();
	private ListView listView;
	// Downloaded images keyed by row position; a missing entry makes getView show the dd_log
	// placeholder instead.
	private Map<Integer, Bitmap> image = new HashMap<Integer, Bitmap>();
	// Shown by initHttp and dismissed by whichever path ends the load, by the worker thread, by
	// handler, or finally by onDestroy.
	private ProgressDialog progressDialog = null;
	private TextView orders_payment_ok_exit;
	private TextView orders_payment_ok_shuxin;
	private TextView orders_payment_ok_text;
	private ImageView orders_payment_ok_exit1;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_payment_ok);

		MyApplication.getInstance().addActivity(this);

		orders_payment_ok_exit = (TextView) findViewById(R.id.orders_payment_ok_exit);
		orders_payment_ok_shuxin = (TextView) findViewById(R.id.orders_payment_ok_shuxin);
		orders_payment_ok_exit1 = (ImageView) findViewById(R.id.orders_payment_ok_exit1);
		orders_payment_ok_text = (TextView) findViewById(R.id.orders_payment_ok_text);
		listView = (ListView) findViewById(R.id.orders_payment_ok_listview);

		orders_payment_ok_exit
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(
								Activity_Orders_Payment_ok.this,
								Activity_UserInfo.class));
						finish();
					}
				});
		orders_payment_ok_exit1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Orders_Payment_ok.this,
						Activity_UserInfo.class));
				finish();
			}
		});

		// Refresh repeats the whole load, so list is cleared and rebuilt from the new response.
		orders_payment_ok_shuxin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initHttp();
			}
		});
		myAdapter = new MyAdapter(getApplicationContext());
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// With no stored id the request is still sent, with an empty userid parameter.
		userid = preferences.getString("userid", "");

		// Must run after userid is read, because the worker thread builds the request URL from it.
		initHttp();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order id, title and status are read back from the tapped row's views rather
				// than from list.
				TextView tv_id = (TextView) view
						.findViewById(R.id.orders_payment_ok_item_id);
				TextView tv_title = (TextView) view
						.findViewById(R.id.orders_payment_ok_item1);
				TextView zhifu1 = (TextView) view
						.findViewById(R.id.orders_payment_ok_item_zhifu);
				String zhifu2 = zhifu1.getText().toString().trim();
				String zhifu = null;
				// Maps the shown label back to the server flag: getView writes "  未预约  " for N and
				// "  已预约  " for Y, and trim removes the padding before comparing. Any other text
				// leaves zhifu null.
				if (zhifu2.equals("未预约")) {
					zhifu = "N";
				}
				if (zhifu2.equals("已预约")) {
					zhifu = "Y";
				}

				Intent intent = new Intent(Activity_Orders_Payment_ok.this,
						Activity_Orders_Payment_des.class);
				intent.putExtra("orderid", tv_id.getText().toString());
				intent.putExtra("zhifu", zhifu);
				intent.putExtra("title", tv_title.getText().toString());
				startActivity(intent);
			}
		});
	}

	// Shows a non-cancelable progress dialog, then requests on a new thread. Only status 200
	// reaches handler with data; other statuses just close the dialog, and an IOException sends
	// message 3 for the timeout toast.
	private void initHttp() {
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(
						"http://www.orders-api.example/app/sfapp.php?action=pay_state&userid="
								+ userid);
				HttpResponse httpResponse;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpResponse = httpClient.execute(httpRequest);
					int httpStatus = httpResponse.getStatusLine()
							.getStatusCode();
					switch (httpStatus) {
					case 0:
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(Activity_Orders_Payment_ok.this, "错误提示",
								Toast.LENGTH_SHORT).show();
						break;
					// The body is read here, off the main thread, because EntityUtils blocks on
					// the network; it reaches the main thread as msg.obj with what 1.
					case 200:
						HttpEntity httpEntity = httpResponse.getEntity();
						String resultString = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = resultString;
						msg.what = 1;
						handler.sendMessage(msg);
						break;
					case 404:
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					case 500:
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					default:
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}
		}).start();

	}

	// Created while the activity is constructed, so it runs on the main thread, where views and
	// the adapter may be changed.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				// Only an exact "[]" body counts as no orders; list, the adapter and the
				// empty-state text are then left as they were.
				if (msg.obj.toString().equals("[]")) {
					Toast.makeText(Activity_Orders_Payment_ok.this, "没有订单",
							Toast.LENGTH_SHORT).show();
				} else {
					orders_payment_ok_text.setVisibility(View.GONE);
					// Clearing first makes a refresh replace the rows instead of appending to
					// them.
					list.clear();
					try {
						final JSONArray jArray = new JSONArray(msg.obj
								.toString());
						for (int i = 0; i < jArray.length(); i++) {
							list.add(jArray.get(i).toString());
						}

						// 图片在主线程里按订单现在的位置保存
						final List<String> rows = new ArrayList<String>(list);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Images download one at a time, and handler1 is signalled after
								// each, so rows fill in as images arrive. A JSON error skips only
								// that row, and a failed download passes a null bitmap.
								for (int i = 0; i < jArray.length(); i++) {
									try {
										JSONObject object = new JSONObject(
												jArray.get(i).toString());
										RowImages.put(handler1, list, image, rows.get(i), getHttpBitmap((String) object
												.get("image")));
										handler1.sendEmptyMessage(1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						// Attached right after the image thread starts, so rows first appear with
						// the placeholder image.
						listView.setAdapter(myAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				Toast.makeText(Activity_Orders_Payment_ok.this, "访问超时",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
	boolean isChange = true;
	// Only redraws the list; the bitmaps reach image through RowImages.put before each signal.
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		}
	};

	// Blocks on the network, so it is called from the image thread. It returns null for a
	// malformed URL, an IO failure, or data BitmapFactory cannot decode.
	public Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 地址无效时没有图片
		if (myFileUrl == null) {
			return bitmap;
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// 设置超时时间为60秒
			conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	// Builds each row from the JSON string at its position, plus the bitmap with the same key in
	// image.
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

			// Rows are recycled, so every view below is set again for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_orders_payment_ok_item, null);
			}
			ImageView entry_image = (ImageView) convertView
					.findViewById(R.id.orders_payment_ok_item);
			final TextView partner_id = (TextView) convertView
					.findViewById(R.id.orders_payment_ok_item_id);

			final TextView entry_title = (TextView) convertView
					.findViewById(R.id.orders_payment_ok_item1);
			TextView entry_appjieshao = (TextView) convertView
					.findViewById(R.id.orders_payment_ok_item2);
			final TextView zhifu1 = (TextView) convertView
					.findViewById(R.id.orders_payment_ok_item_zhifu);

			try {
				final JSONObject jsonObject = new JSONObject(list.get(position));
				// setImageBitmap(null) clears a recycled row's old bitmap so the background
				// placeholder shows through.
				if (image.get(position) == null) {
					entry_image.setImageBitmap(null);
					entry_image.setBackgroundResource(R.drawable.dd_log);
				} else {
					entry_image.setImageBitmap(image.get(position));
				}
				partner_id.setText(jsonObject.getString("id"));
				entry_title.setText(jsonObject.getString("title"));
				title = entry_title.getText().toString();
				entry_appjieshao.setText(jsonObject.getString("appjieshao"));

				final String string = jsonObject.getString("consume");
				// consume Y is shown as booked and N as not booked; onItemClick relies on these
				// exact labels to map back.
				if (string.equals("Y")) {
					zhifu1.setText("  已预约  ");
					zhifu1.setBackgroundResource(R.drawable.btnbackun);
				} else if (string.equals("N")) {
					zhifu1.setText("  未预约  ");
					zhifu1.setBackgroundResource(R.drawable.btnbacken);
				}

				// The label's own click sends the raw consume value directly, without the mapping
				// from text done in onItemClick.
				zhifu1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Activity_Orders_Payment_ok.this,
								Activity_Orders_Payment_des.class);
						intent.putExtra("orderid", partner_id.getText()
								.toString());
						intent.putExtra("zhifu", string);
						intent.putExtra("title", entry_title.getText().toString());
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	// 界面销毁时关掉加载框，它的窗口不留在销毁的界面上
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
