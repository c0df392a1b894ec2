/*
 * Shows the details of one paid order and lets the user call the merchant, open its map position,
 * ask for a refund, book, or review. onCreate reads the order id and title from the launching
 * intent and the user id from the userInfo preferences, then calls initHttp. initHttp fetches the
 * order on a worker thread and posts the response body to handler, which fills the views, rebuilds
 * caiLists and sets each button by the consumed flag. partner_id and fenshu are set only during
 * that parse, and the click listeners read them later, so they hold values only after a successful
 * load.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.Order.Cai;
import cn.solvetia.myapplication.MyApplication;

import java.io.IOException;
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
import org.json.JSONTokener;

/**
 * 已支付订单---订单详情
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class Activity_Orders_Payment_des extends Activity {
	// Dish rows of the current order, shared by the parse in handler and by MyAdapter; it is
	// cleared and refilled on every successful load.
	List<Cai> caiLists = new ArrayList<Cai>();
	private TextView activity_orders_payment_des_pinglun, activity_orders_payment_des_tuikuang,
	activity_orders_payment_des_yuyue, activity_orders_payment_des_exit, activity_orders_payment_des_id, 
	activity_orders_payment_des_phone, activity_orders_payment_des_ass, activity_orders_payment_des_state,
	activity_orders_payment_des_pay_id, activity_orders_payment_des_price ,activity_orders_payment_des_renshu,
	activity_orders_payment_des_time,activity_orders_payment_des_neirong,activity_orders_payment_des_par_lat,
	activity_orders_payment_des_par_lng,activity_orders_payment_action_shuaxin;
	private ListView listView;
	private ProgressDialog progressDialog;
	// partner_id and fenshu stay null until the first response is parsed; the refund and review
	// screens receive whatever they hold at click time.
	private String orderid, zhifu, title, fenshu, userid, partner_id;
	private SharedPreferences preferences;
	private ImageView activity_orders_payment_des_exit1,activity_orders_payment_des_map,activity_orders_payment_des_daphone;
	MyAdapter myAdapter;
	// Binds views and fixed click listeners, then loads the order. The refund, booking and review
	// listeners are attached later by the parse, because they depend on the consumed flag.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_payment_des);
		MyApplication.getInstance().addActivity(this);
	
		activity_orders_payment_des_price = (TextView) findViewById(R.id.activity_orders_payment_des_price);
		activity_orders_payment_des_phone = (TextView) findViewById(R.id.activity_orders_payment_des_phone);
		activity_orders_payment_des_ass = (TextView) findViewById(R.id.activity_orders_payment_des_ass);
		
		activity_orders_payment_des_id = (TextView) findViewById(R.id.activity_orders_payment_des_id);
		activity_orders_payment_des_state = (TextView) findViewById(R.id.activity_orders_payment_des_state);
		activity_orders_payment_des_par_lat = (TextView) findViewById(R.id.activity_orders_payment_des_par_lat);
		activity_orders_payment_des_par_lng = (TextView) findViewById(R.id.activity_orders_payment_des_par_lng);
		
		activity_orders_payment_des_pay_id = (TextView) findViewById(R.id.activity_orders_payment_des_payid);
		activity_orders_payment_des_exit = (TextView) findViewById(R.id.activity_orders_payment_des_exit);
		activity_orders_payment_des_exit1 = (ImageView) findViewById(R.id.activity_orders_payment_des_exit1);
		activity_orders_payment_des_daphone = (ImageView) findViewById(R.id.activity_orders_payment_des_daphone);
		activity_orders_payment_des_yuyue = (TextView) findViewById(R.id.activity_orders_payment_des_yuyue);
		activity_orders_payment_des_tuikuang = (TextView) findViewById(R.id.activity_orders_payment_des_tuikuang);
		activity_orders_payment_des_pinglun = (TextView) findViewById(R.id.activity_orders_payment_des_pinglun);
		activity_orders_payment_des_map = (ImageView) findViewById(R.id.activity_orders_payment_des_map);
		
		activity_orders_payment_des_renshu = (TextView) findViewById(R.id.activity_orders_payment_des_renshu);
		activity_orders_payment_des_time = (TextView) findViewById(R.id.activity_orders_payment_des_time);
		activity_orders_payment_des_neirong = (TextView) findViewById(R.id.activity_orders_payment_des_neirong);
		
		activity_orders_payment_action_shuaxin = (TextView) findViewById(R.id.activity_orders_payment_action_shuaxin);
		
		listView = (ListView) findViewById(R.id.activity_orders_payment_des_list);

		activity_orders_payment_des_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The refresh button repeats the whole request, showing a new progress dialog each time.
		activity_orders_payment_action_shuaxin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initHttp();
			}
		});

		activity_orders_payment_des_exit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 在地图上显示商家位置
		activity_orders_payment_des_map.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Latitude and longitude are read back from hidden text views that the parse
				// filled, so before a load they hold the layout's initial text.
				final String lat = activity_orders_payment_des_par_lat.getText().toString();
				final String lng = activity_orders_payment_des_par_lng.getText().toString();
				Intent intent3=new Intent(Activity_Orders_Payment_des.this, Activity_MerchantsCureentCity.class);
				intent3.putExtra("lat", lat);
				intent3.putExtra("lng", lng);
				// The map opens only when the latitude text is non-empty and not the literal text
				// "null", which is what getString gives for a JSON null.
				if(lat!=null&&!lat.equals("")&&!lat.equals("null")){
					startActivity(intent3);
				}
				
			}
		});
				
		activity_orders_payment_des_daphone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phone = activity_orders_payment_des_phone.getText().toString();
				// Same guard as the map button: an empty or "null" phone text starts no dialer.
				if (!"".equals(phone) && !"null".equals(phone)) {
					Intent intent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					startActivity(intent);
				}
				
			}
		});
		orderid = getIntent().getStringExtra("orderid");
		zhifu = getIntent().getStringExtra("zhifu");
		title = getIntent().getStringExtra("title");
		// userid falls back to an empty string when no user is stored, and that empty value is
		// still sent in the query.
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		// One adapter instance serves every reload; it reads caiLists directly rather than holding
		// a copy.
		myAdapter = new MyAdapter(getApplicationContext());
		initHttp();
	}

	// Shows a blocking progress dialog, then runs the request on a new thread so the network call
	// stays off the main thread. Only a 200 response reaches handler with what 1; an IOException
	// sends what 3, which shows the timeout toast.
	private void initHttp() {
		progressDialog = ProgressDialog.show(Activity_Orders_Payment_des.this, "提示", "数据加载中...",
				false);
		new Thread(new Runnable() {
			@Override
			public void run() {
			    StringBuffer sBuffer = new StringBuffer();
			    // The query carries the action name, the user id and the order id; the POST has no
			    // body.
			    sBuffer.append("http://www.shop.example/app/sfapp.php?action=order_des&userid=").append(userid).append("&orderid=").append(orderid);
				HttpPost post = new HttpPost(sBuffer.toString());
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					// For 404, 500 and any other non-200 code, the dialog is closed and nothing is
					// sent to handler, so the user sees no message and the views keep their
					// previous content.
					switch (code) {
					case 200:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
						break;
					case 404:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					case 500:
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
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}
	// Runs on the main thread because it is created there, so it alone touches the views. It
	// closes the dialog first for every message, then acts on what: 1 parses the order body, 3
	// shows a timeout toast.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Clearing before parsing keeps a refresh from appending rows to the previous
				// list.
				caiLists.clear();
				String name = msg.obj.toString();
				JSONTokener jsonParser = new JSONTokener(name);
				try {
					// A getString for a missing key throws JSONException, which ends the parse at
					// that point, so views set earlier keep their new text and later ones keep the
					// old.
					JSONObject person = (JSONObject) jsonParser.nextValue();
					activity_orders_payment_des_phone.setText(person.getString("par_phone"));
					activity_orders_payment_des_ass.setText(person.getString("par_address"));
					activity_orders_payment_des_id.setText(person.getString("id"));
					activity_orders_payment_des_pay_id.setText(person.getString("cou_id"));
					activity_orders_payment_des_state.setText(person.getString("cou_secret"));
					activity_orders_payment_des_par_lat.setText(person.getString("par_lat"));
					activity_orders_payment_des_par_lng.setText(person.getString("par_lng"));
					String cou_consume=person.getString("cou_consume");
					// Y means the coupon was used: review is shown and the refund and booking
					// buttons are greyed out with no listener. N shows the active refund and
					// booking buttons and hides review. Any other value leaves the buttons as the
					// layout or an earlier load set them.
					if(cou_consume.equals("Y")){
						activity_orders_payment_des_pinglun.setVisibility(View.VISIBLE);
						activity_orders_payment_des_yuyue.setText("  已经预约  ");
						activity_orders_payment_des_yuyue.setBackgroundResource(R.drawable.btnbackun);
						activity_orders_payment_des_tuikuang.setText(" 不可退款  ");
						activity_orders_payment_des_tuikuang.setBackgroundResource(R.drawable.btnbackun);
						// 已消费：不能再退款和预约
						activity_orders_payment_des_tuikuang.setOnClickListener(null);
						activity_orders_payment_des_yuyue.setOnClickListener(null);
						// partner_id is assigned further down in this same parse, so it is set by
						// the time the user can click.
						activity_orders_payment_des_pinglun.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Activity_Orders_Payment_des.this,
										Activity_Review_My.class);
								intent.putExtra("partner_id", partner_id);
								intent.putExtra("userid", userid);
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}
						});
					}else if(cou_consume.equals("N")){
						activity_orders_payment_des_pinglun.setVisibility(View.GONE);
						activity_orders_payment_des_yuyue.setText("  我要预约  ");
						activity_orders_payment_des_yuyue.setBackgroundResource(R.drawable.btnbacken);
						activity_orders_payment_des_tuikuang.setText(" 申请退款  ");
						activity_orders_payment_des_tuikuang.setBackgroundResource(R.drawable.btnbacken);
						activity_orders_payment_des_tuikuang.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Activity_Orders_Payment_des.this,
										Activity_Refund.class);
								intent.putExtra("title", title);
								intent.putExtra("fenshu", fenshu);
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}
						});
						// Booking only opens the dialer with the merchant phone, using the same
						// empty and "null" guard as the phone icon.
						activity_orders_payment_des_yuyue.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								final String phone = activity_orders_payment_des_phone.getText().toString();
								if (!"".equals(phone) && !"null".equals(phone)) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse("tel:" + phone));
									startActivity(intent);
								}
							}
						});
					}
					String renshu = person.getString("yd_renshu");
					String text = person.getString("yd_content");
					String time = person.getString("yd_time");
					// Each of the three booking fields gets a placeholder text when the server
					// sends an empty string.
					if (TextUtils.isEmpty(renshu)) {
						activity_orders_payment_des_renshu.setText("无预定人数");
					} else {
						activity_orders_payment_des_renshu.setText(renshu + " 人");
					}
					if (TextUtils.isEmpty(time)) {
						activity_orders_payment_des_time.setText("无预定时间");
					} else {
						try {
							SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// yd_time is in seconds and is scaled to milliseconds before
							// formatting; for example "60" becomes 60000. A non-numeric value is
							// caught here, and the time view keeps its previous text.
							String date2 = sdf2.format(Long.parseLong(time) * 1000);
							activity_orders_payment_des_time.setText(date2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.isEmpty(text)) {
						activity_orders_payment_des_neirong.setText("无预定留言");
					} else {
						activity_orders_payment_des_neirong.setText(text);
					}
					partner_id = person.getString("partner_id");
					String cai = person.getString("cai");
					// The cai field is itself a JSON string: it decodes to an object with
					// zong_price and another string field, also named cai, that holds the array of
					// dishes.
					JSONObject arr = new JSONObject(cai);
					activity_orders_payment_des_price.setText("￥ "+arr.getString("zong_price") + " 元");
					String cai1 = arr.getString("cai");
					JSONArray jsonArray = new JSONArray(cai1);
					// 订单的总份数，退款时传过去
					int fen = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						Cai cai2 = new Cai();
						cai2.setTitle(temp.getString("title"));
						cai2.setTeam_price(temp.getString("team_price"));
						cai2.setPrice(temp.getString("price"));
						cai2.setQuantity(temp.getString("quantity"));
						caiLists.add(cai2);
						// Quantities are summed for the refund screen; rows with "2" and "3" give
						// fenshu "5".
						fen += Integer.parseInt(temp.getString("quantity"));
					}
					fenshu = String.valueOf(fen);
					// The refresh is queued through handler1, so notifyDataSetChanged runs after
					// this message finishes; setting the adapter below already makes the list read
					// the new rows.
					handler1.sendEmptyMessage(1);
					listView.setAdapter(myAdapter);
					// Must come after setAdapter, since the height is computed from the adapter's
					// rows.
					setListViewHeightBasedOnChildren(listView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(Activity_Orders_Payment_des.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	// Sizes the list to show every row at once, so it needs no scrolling of its own. It builds and
	// measures each row, sums the heights and adds one divider between each pair. For example,
	// three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. With no adapter set, the
	// height is left unchanged.
	public static void setListViewHeightBasedOnChildren(ListView listView) { // 设置listview的高度
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Passing null makes the adapter inflate a fresh row just for measuring; it is
				// never attached to the list.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(listView.getWidth(), 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
			listView.setLayoutParams(params);
		}
	}

	// Only tells the adapter that caiLists changed; the message contents are ignored.
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		}
	};
	// Shows one dish per row with its name, its unit price after a ￥ sign, and its quantity
	// followed by 份. Positions map straight to indexes in caiLists.
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return caiLists.size();
		}
		@Override
		public Object getItem(int position) {
			return caiLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; all three text views are set on every call, so
			// no old text stays visible.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_orders_payment_des_item,
						null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.activity_orders_payment_des_item_name);
			TextView price = (TextView) convertView.findViewById(R.id.activity_orders_payment_des_item_price);
			TextView quantity = (TextView) convertView.findViewById(R.id.activity_orders_payment_des_item_quantity);
			title.setText(caiLists.get(position).getTitle());
			price.setText("￥" + caiLists.get(position).getPrice());
			quantity.setText(caiLists.get(position).getQuantity() + " 份");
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
