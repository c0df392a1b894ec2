package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：列出点好的菜，填写人数和留言后提交订单
 */
@SuppressLint("HandlerLeak")
public class Activity_MenuConfirm extends Activity {
	private ListView listView;
	private TextView activity_menuconfirm_exit, activity_menuconfirm_duoshao, activity_menuconfirm_price,
			activity_menuconfirm_gotoprice;
	private EditText activity_menuconfirm_rennem, activity_menuconfirm_neirong;
	private ProgressDialog progressDialog;
	// 点好的菜
	private List<Cai> list = new ArrayList<Cai>();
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

		List<Cai> cais = getIntent().getParcelableArrayListExtra("list");
		list.addAll(cais);
		partnerid = getIntent().getStringExtra("partnerid");
		dianming = getIntent().getStringExtra("dianming");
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
		progressDialog = ProgressDialog.show(this, "提示", "正在提交订单...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("http://www.shop-service.example/app/sfapp.php?action=order");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("userid", userid));
				parameters.add(new BasicNameValuePair("partnerid", partnerid));
				parameters.add(new BasicNameValuePair("cai", cai.toString()));
				parameters.add(new BasicNameValuePair("renshu", renshu));
				parameters.add(new BasicNameValuePair("neirong", neirong));
				try {
					post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						String result = EntityUtils.toString(response.getEntity());
						handler.sendMessage(handler.obtainMessage(1, result));
					} else {
						handler.sendEmptyMessage(code);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();
				if (result.equals("wrong")) {
					Toast.makeText(Activity_MenuConfirm.this, "提交订单失败", Toast.LENGTH_SHORT).show();
				} else {
					// 返回的是新订单号，去支付
					Intent intent = new Intent(Activity_MenuConfirm.this, Activity_Orders_Payment_action.class);
					intent.putExtra("orderid", result);
					intent.putExtra("title", dianming);
					startActivity(intent);
					finish();
				}
				break;
			case 3:
				Toast.makeText(Activity_MenuConfirm.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(Activity_MenuConfirm.this, "访问失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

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
			price.setText("￥ " + list.get(position).getTeam_price());
			num.setText(" x " + list.get(position).getNum());
			return convertView;
		}
	}
}
