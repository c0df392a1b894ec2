/*
 * Shows one order's dishes, total and shop phone, and pays it from the account balance. onCreate
 * loads the details through initHttp with what 1. The pay button calls initHttp with what 2.
 * handleMessage routes the result to showOrder or paid by that flag. phone is set by showOrder and
 * later read by paid, so payment only passes a phone once the details have loaded.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.Order.Cai;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.AsyncWorkHandler;
import cn.solvetia.utils.HttpGetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：显示订单的菜品和总价，用帐户余额支付
 */
public class Activity_Orders_Payment_action extends Activity {
	private List<Cai> caiLists = new ArrayList<Cai>();
	private ListView listView;
	private TextView activity_orders_payment_action_exit, activity_orders_payment_title,
			activity_orders_payment_action_price, activity_orders_payment_action_phone,
			activity_orders_payment_action_fukuan;
	private ProgressDialog progressDialog;
	private MyAdapter myAdapter;
	/**
	 * orderid comes from the intent and userid from the userInfo preferences; both go into the
	 * detail and pay requests.
	 */
	private String orderid, userid, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_payment_action);
		MyApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.activity_orders_payment_action_list);
		activity_orders_payment_action_exit = (TextView) findViewById(R.id.activity_orders_payment_action_exit);
		activity_orders_payment_title = (TextView) findViewById(R.id.activity_orders_payment_title);
		activity_orders_payment_action_price = (TextView) findViewById(R.id.activity_orders_payment_action_price);
		activity_orders_payment_action_phone = (TextView) findViewById(R.id.activity_orders_payment_action_phone);
		activity_orders_payment_action_fukuan = (TextView) findViewById(R.id.activity_orders_payment_action_fukuan);

		orderid = getIntent().getStringExtra("orderid");
		activity_orders_payment_title.setText(getIntent().getStringExtra("title"));
		userid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", "");
		myAdapter = new MyAdapter(getApplicationContext());
		listView.setAdapter(myAdapter);

		activity_orders_payment_action_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 付款
		activity_orders_payment_action_fukuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("userid", userid));
				parameters.add(new BasicNameValuePair("orderid", orderid));
				// Sends userid and orderid as parameters. The detail request instead puts them in
				// the query string with an empty parameter list.
				initHttp("http://www.shop-service.example/app/sfapp.php?action=pay", parameters, 2);
			}
		});
		// 订单详情
		initHttp("http://www.shop.example/app/sfapp.php?action=order_des&userid=" + userid + "&orderid=" + orderid,
				new ArrayList<NameValuePair>(), 1);
	}

	/**
	 * 发送请求：what 为1是订单详情，为2是付款结果
	 */
	private void initHttp(final String url, final List<NameValuePair> parameters, final int what) {
		// Shared by both request kinds; a second call replaces the dialog held in the field.
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		new AsyncWorkHandler() {
			@Override
			public Object excute(Map<String, String> map) {
				return new HttpGetHelper().getHttpHelper(url, parameters);
			}

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// A null result shows a failure toast for either request and changes nothing else.
				if (msg.obj == null) {
					Toast.makeText(Activity_Orders_Payment_action.this, "访问失败", Toast.LENGTH_SHORT).show();
				} else if (what == 1) {
					showOrder(msg.obj.toString());
				} else {
					paid(msg.obj.toString());
				}
			}
		}.doWork(new HashMap<String, String>());
	}

	// 显示订单的菜品、总价和商家电话
	private void showOrder(String result) {
		// Expects {"par_phone":..,"cai":{"zong_price":..,"cai":[{"title","price","quantity"}]}}.
		// If a key is missing, parsing stops there; what was set before remains shown.
		caiLists.clear();
		try {
			JSONObject order = new JSONObject(result);
			phone = order.getString("par_phone");
			activity_orders_payment_action_phone.setText("商家电话：" + phone);
			JSONObject cai = order.getJSONObject("cai");
			activity_orders_payment_action_price.setText("￥ " + cai.getString("zong_price") + " 元");
			JSONArray jsonArray = cai.getJSONArray("cai");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				Cai cai2 = new Cai();
				cai2.setTitle(temp.getString("title"));
				cai2.setPrice(temp.getString("price"));
				cai2.setQuantity(temp.getString("quantity"));
				caiLists.add(cai2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myAdapter.notifyDataSetChanged();
	}

	private void paid(String result) {
		// Only the exact replies "success" and "nomoney" get their own handling; any other text
		// counts as a failed payment.
		if (result.equals("success")) {
			// 支付成功，带上商家电话去预约
			Intent intent = new Intent(this, Activity_Payment_Yes.class);
			// Null if the details never loaded.
			intent.putExtra("OrderPhone", phone);
			startActivity(intent);
			// Finished so that going back does not return to an order that is already paid.
			finish();
		} else if (result.equals("nomoney")) {
			Toast.makeText(this, "余额不足，请先充值", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_orders_payment_action_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.activity_orders_payment_action_item_name);
			TextView quantity = (TextView) convertView.findViewById(R.id.activity_orders_payment_action_item_quantity);
			TextView price = (TextView) convertView.findViewById(R.id.activity_orders_payment_action_item_price);
			name.setText(caiLists.get(position).getTitle());
			// Quantity and price are shown as received, for example "2 份" and "￥12".
			quantity.setText(caiLists.get(position).getQuantity() + " 份");
			price.setText("￥" + caiLists.get(position).getPrice());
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
