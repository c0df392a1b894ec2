/*
 * Shows the user comments for one partner, whose id comes in the "partner_id" intent extra.
 * initHttp shows a progress dialog and posts the request on a worker thread. The worker turns the
 * HTTP outcome into a handler message: what 1 with the body for 200, 404, 500, or 3 on any
 * exception. The main-thread handler then closes the dialog and parses the JSON array into Pinlun
 * entries in list. MyAdapter reads that same list, turns each score into a RatingBar value and
 * each seconds timestamp into a date through getTime.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.user.Pinlun;
import cn.solvetia.myapplication.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class Activity_Evaluation extends Activity {
	private ListView listView;
	private TextView evaluation_exit;
	MyAdapter myAdapter;
	// Only the handler appends to this list and MyAdapter reads it; both run on the main thread.
	private List<Pinlun> list = new ArrayList<Pinlun>();
	private ProgressDialog progressDialog;
	// This value is joined into the query string as is; a missing extra becomes the text "null" in
	// the URL.
	private String partner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		MyApplication.getInstance().addActivity(this);

		listView = (ListView) findViewById(R.id.evaluation_listview);
		evaluation_exit = (TextView) findViewById(R.id.evaluation_exit);
		evaluation_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is attached to the ListView only after a 200 reply, in the handler's case 1.
		myAdapter = new MyAdapter(getApplicationContext());
		partner_id = getIntent().getStringExtra("partner_id");
		initHttp(partner_id);
	}

	// 界面销毁时关掉加载框，它的窗口不留在销毁的界面上
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initHttp(String partner_id) {
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		// The partner id goes in the query string; the POST carries no body.
		final String urlpath = "http://api.example/app/sfapp.php?action=pl_show&partnerid="
				+ partner_id;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost(urlpath);

				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					// Each of the 200, 404 and 500 codes gets its own message. Any other status
					// only closes the dialog, so no toast appears and no list is shown.
					int code = response.getStatusLine().getStatusCode();
					Message msg = null;
					switch (code) {
					case 200:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						msg = new Message();
						msg.obj = result;
						msg.what = 1;
						/** 调用handler中的handlerMessage进行ui更新 */
						handler.sendMessage(msg);
						break;
					case 404:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						handler.sendEmptyMessage(404);
						break;
					case 500:
						handler.sendEmptyMessage(500);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					default:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	// The field is created while the activity is built on the main thread, so the handler runs on
	// the main looper and may touch views.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					// A body of "null", "" or "[]" means there are no comments, and the list stays
					// empty.
					String name = msg.obj.toString();
					if (name == null
							|| name.equals("null")
							|| name.equals("")
							|| name.equals("[]")) {
						Toast.makeText(Activity_Evaluation.this, "没有评论", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Each element must be an object with "username", "tiem" and "conten". A
						// missing key throws JSONException and stops the loop, but entries already
						// added stay in the list.
						JSONArray arr = new JSONArray(name);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = (JSONObject) arr.get(i);
							Pinlun pinlun = new Pinlun();
							pinlun.setUsername(jsonObject.getString("username"));
							pinlun.setTime(jsonObject.getString("tiem"));
							pinlun.setConten(jsonObject.getString("conten"));
							// 没有评分的评论按0分显示
							String fen = jsonObject.optString("fen");
							pinlun.setFen(TextUtils.isEmpty(fen) ? "0" : fen);
							list.add(pinlun);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is set even when the list is empty or parsing stopped early, so
				// whatever was parsed is shown.
				listView.setAdapter(myAdapter);
				break;
			case 3:
				Toast.makeText(Activity_Evaluation.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(Activity_Evaluation.this, "连接服务器失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 500:
				Toast.makeText(Activity_Evaluation.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 时间戳转换成日期格式字符串
	 * 
	 * @param time
	 *            精确到秒的字符串
	 * @return
	 */
	public String getTime(String time) {
		// Reads the input as whole seconds since the epoch and formats it in the device's default
		// time zone. For example, "86400" becomes 86400000 ms, the day after the epoch starts.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		String date2 = null;
		long unixLong = 0;
		try {
			// A null or non-numeric input is caught here and leaves unixLong at 0, so the epoch
			// day is returned in place of an error.
			unixLong = Long.parseLong(time) * 1000;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		date2 = sdf2.format(unixLong);
		System.out.println(date2);
		return date2;
	}

	// Adapts list to rows; it holds no data of its own and sees new entries only when getView is
	// called again.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_evaluation_item, null);
			}
			TextView username = (TextView) convertView
					.findViewById(R.id.evaluation_item_username);
			TextView conten = (TextView) convertView
					.findViewById(R.id.evaluation_item_neirong);
			RatingBar pingfen = (RatingBar) convertView
					.findViewById(R.id.evaluation_item_pingfen);
			TextView shijian = (TextView) convertView
					.findViewById(R.id.evaluation_item_shijian);
			username.setText(list.get(position).getUsername());
			conten.setText(list.get(position).getConten());
			// The score must be numeric text; the handler replaces a missing score with "0" before
			// the entry reaches here.
			float rating=Float.parseFloat(list.get(position).getFen());
			pingfen.setRating(rating);
			shijian.setText(getTime(list.get(position).getTime()));
			return convertView;
		}
	}
}
