/*
 * Confirms an order before it is submitted. onCreate reads the chosen dishes, shop id, shop name,
 * count and total from the intent and lists the dishes. The submit button calls initHttp, which
 * sends user, shop, dishes, head count and message. A returned order id leads to the payment
 * screen. MyAdapter only reads the list that onCreate filled once.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.menulist.Cai;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.AsyncWorkHandler;
import cn.solvetia.utils.Const;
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
 * 确认订单：列出点好的菜，填写人数和留言后提交订单
 */
public class Activity_MenuConfirm extends Activity {
	private ListView listView;
	private TextView activity_menuconfirm_exit, activity_menuconfirm_duoshao, activity_menuconfirm_price,
			activity_menuconfirm_gotoprice;
	private EditText activity_menuconfirm_rennem, activity_menuconfirm_neirong;
	private ProgressDialog progressDialog;
	// 点好的菜
	private List<Cai> list = new ArrayList<Cai>();
	/**
	 * partnerid is sent with the order; dianming is passed on as the payment screen's title.
	 */
	private String partnerid, dianming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menuconfirm);
		MyApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.activity_menuconfirm_listview);
		activity_menuconfirm_exit = (TextView) findViewById(R.id.activity_menuconfirm_exit);
		activity_menuconfirm_duoshao = (TextView) findViewById(R.id.activity_menuconfirm_duoshao);
		activity_menuconfirm_price = (TextView) findViewById(R.id.activity_menuconfirm_price);
		activity_menuconfirm_gotoprice = (TextView) findViewById(R.id.activity_menuconfirm_gotoprice);
		activity_menuconfirm_rennem = (EditText) findViewById(R.id.activity_menuconfirm_rennem);
		activity_menuconfirm_neirong = (EditText) findViewById(R.id.activity_menuconfirm_neirong);

		// The intent must carry the "list" extra, since addAll is handed it directly. The menulist
		// Cai CREATOR rebuilds each dish.
		List<Cai> cais = getIntent().getParcelableArrayListExtra("list");
		list.addAll(cais);
		partnerid = getIntent().getStringExtra("partnerid");
		dianming = getIntent().getStringExtra("dianming");
		// Count and total are shown as the caller sent them; they are not recomputed from the
		// list.
		activity_menuconfirm_duoshao.setText(getIntent().getStringExtra("in") + " 件");
		activity_menuconfirm_price.setText(getIntent().getStringExtra("d") + " 元");
		listView.setAdapter(new MyAdapter(getApplicationContext()));

		activity_menuconfirm_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 提交订单
		activity_menuconfirm_gotoprice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initHttp();
			}
		});
	}

	private void initHttp() {
		// The empty string is sent as userid when no user is stored.
		final String userid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", "");
		final String renshu = activity_menuconfirm_rennem.getText().toString();
		final String neirong = activity_menuconfirm_neirong.getText().toString();
		// 菜品：id和份数
		final JSONArray cai = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				cai.put(new JSONObject().put("id", list.get(i).getId()).put("num", list.get(i).getNum()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", userid));
		parameters.add(new BasicNameValuePair("partnerid", partnerid));
		parameters.add(new BasicNameValuePair("cai", cai.toString()));
		parameters.add(new BasicNameValuePair("renshu", renshu));
		parameters.add(new BasicNameValuePair("neirong", neirong));
		// Each tap builds a new request and a new dialog, which replaces the one held in the
		// field.
		progressDialog = ProgressDialog.show(this, "提示", Const.SUBMITING, false);
		new AsyncWorkHandler() {
			@Override
			public Object excute(Map<String, String> map) {
				return new HttpGetHelper().getHttpHelper(
						"http://www.shop-service.example/app/sfapp.php?action=order", parameters);
			}

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (msg.obj == null) {
					Toast.makeText(Activity_MenuConfirm.this, "访问失败", Toast.LENGTH_SHORT).show();
				} else if (msg.obj.equals("wrong")) {
					Toast.makeText(Activity_MenuConfirm.this, "提交订单失败", Toast.LENGTH_SHORT).show();
				} else {
					// 返回的是新订单号，去支付
					Intent intent = new Intent(Activity_MenuConfirm.this, Activity_Orders_Payment_action.class);
					intent.putExtra("orderid", msg.obj.toString());
					intent.putExtra("title", dianming);
					startActivity(intent);
					// Finished so that going back from payment skips this already-submitted form.
					finish();
				}
			}
		}.doWork(new HashMap<String, String>());
	}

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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_menuconfirm_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.activity_menuconfirm_item_name);
			TextView price = (TextView) convertView.findViewById(R.id.activity_menuconfirm_item_price);
			TextView num = (TextView) convertView.findViewById(R.id.activity_menuconfirm_item_num);
			name.setText(list.get(position).getTitle());
			// Shows the unit price and count as the strings received, for example "￥ 12" and " x
			// 2".
			price.setText("￥ " + list.get(position).getTeam_price());
			num.setText(" x " + list.get(position).getNum());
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
