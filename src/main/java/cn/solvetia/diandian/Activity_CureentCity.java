/*
 * Shows the current city, loads every city from the server into a list, and saves the one the user
 * taps. The name is saved for the home title and the id for the map. onCreate wires the views and
 * starts initHttp. initHttp fetches on a background thread and fills the shared list on the main
 * thread. MyAdapter reads that same list, so notifyDataSetChanged must follow each refill.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.DiQu.DiQu;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.AsyncWorkHandler;
import cn.solvetia.utils.Const;
import cn.solvetia.utils.HttpGetHelper;
import cn.solvetia.utils.SharePreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市：列出全部城市，选中的城市名保存给首页标题使用
 */
public class Activity_CureentCity extends Activity {
	private TextView cureent_city_exit;
	private TextView cureent_city_cureentposition;
	private ListView listView;
	/**
	 * Shared by initHttp, which fills it, and MyAdapter, which reads it; it is only touched on the
	 * main thread.
	 */
	private List<DiQu> list = new ArrayList<DiQu>();
	private MyAdapter myAdapter;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cureentcity);
		MyApplication.getInstance().addActivity(this);
		cureent_city_exit = (TextView) findViewById(R.id.cureent_city_exit);
		cureent_city_cureentposition = (TextView) findViewById(R.id.cureent_city_cureentposition);
		listView = (ListView) findViewById(R.id.cureent_city_cureentposition_list);
		// 当前城市
		SharedPreferences pre = getSharedPreferences("cureent", 0);
		// Shows an empty name if no city was ever chosen, because the default is the empty string.
		cureent_city_cureentposition.setText("当前城市：" + pre.getString("CureentCity", ""));
		cureent_city_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myAdapter = new MyAdapter(getApplicationContext());
		listView.setAdapter(myAdapter);
		// 选中城市：城市名给首页标题，城市id给地图
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.activity_cureentCity_item_name);
				TextView cityid = (TextView) view.findViewById(R.id.activity_cureentCity_item_id);
				getSharedPreferences("cureent", 0).edit()
						.putString("CureentCity", name.getText().toString()).commit();
				// The id comes from a row TextView that getView fills, so it always matches the
				// tapped name.
				new SharePreference(Activity_CureentCity.this).setCityInfo("cityid", cityid.getText().toString());
				finish();
			}
		});
		initHttp();
	}

	// 获取全部城市
	private void initHttp() {
		// Not cancelable, so the user waits until handleMessage dismisses it.
		progressDialog = ProgressDialog.show(this, "提示", Const.LOADING, false);
		new AsyncWorkHandler() {
			@Override
			public Object excute(Map<String, String> map) {
				return new HttpGetHelper().getHttpHelper(
						"http://www.shop-service.example/app/sfapp.php?action=all", new ArrayList<NameValuePair>());
			}

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// A null result means the request failed; the list keeps its old contents.
				if (msg.obj == null) {
					Toast.makeText(Activity_CureentCity.this, "访问失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Cleared first so a reload replaces the cities instead of appending duplicates.
				list.clear();
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// Each entry needs cityid and cityname. If one is missing, the loop stops,
						// but the cities already added stay and are shown below.
						list.add(new DiQu(obj.getString("cityid"), obj.getString("cityname")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myAdapter.notifyDataSetChanged();
			}
		}.doWork(new HashMap<String, String>());
	}

	// 城市列表适配器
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
				// Rows are inflated only when no recycled view is given; a reused row is simply
				// refilled.
				convertView = inflater.inflate(R.layout.activity_cureentcity_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.activity_cureentCity_item_name);
			TextView id = (TextView) convertView.findViewById(R.id.activity_cureentCity_item_id);
			name.setText(list.get(position).getAreaname());
			id.setText(list.get(position).getAreaid());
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
