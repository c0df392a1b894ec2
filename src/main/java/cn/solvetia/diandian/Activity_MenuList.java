/*
 * Shows one partner's menu and lets the user build an order from it. intentHttp fetches the menu
 * as JSON on a background thread, and handler parses it on the main thread into list, one Person
 * per category, each holding its Cai dishes. The dishes of the selected category are copied into
 * listCais. Images are downloaded on another thread into imageMap and repainted through handler1.
 * The plus and minus buttons change a Cai's num and post message 2, which rebuilds listCais2 and
 * the count and total labels; the order button then passes listCais2 to Activity_MenuConfirm.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.entity.menulist.Cai;
import cn.solvetia.entity.menulist.Person;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.Const;
import cn.solvetia.utils.RowImages;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单列表界面
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class Activity_MenuList extends Activity {
	// 点名字段
	String nameString;
	// 左边listview
	ListView listView1;
	// 右边listview
	ListView listView2;
	// 加载对话框
	private ProgressDialog progressDialog;
	// 菜单(cai)
	private Cai cai = null;
	// 菜系(person)
	private Person person = null;
	// 转化菜系对象的集合
	private List<Person> list = new ArrayList<Person>();
	// 某一个菜系的情况
	private List<Cai> listCais = new ArrayList<Cai>();
	// 要传输的数据
	private List<Cai> listCais2 = new ArrayList<Cai>();
	// 返现图片
	private Map<Integer, Bitmap> imageMap = new HashMap<Integer, Bitmap>();
	// 适配器1
	private MyAdapter myAdapter;
	// 适配器2
	private MyAdapter2 myAdapter2;
	// 记录选中的哪一个停菜系
	private String caiNameString;
	// 记录点中的那一个菜系的下标
	private int index = 0;
	// 总是还有几份
	int fenshu = 0;
	// 总的钱是多少
	double zongjia = 0.0;
	// 份数和总价
	private TextView activity_menulist_duoshao, activity_menulist_price;
	// 点菜
	private TextView activity_menulist_btn;
	// 退出，刷新
	private TextView activity_menulist_exit, activity_menulist_shuaxin;
	// 记录本地的dianming
	String dianming = null;
	// 记录那个电话号码过来的
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call below, or every lookup returns
		// null.
		setContentView(R.layout.activity_menulist);
		// 加入活动管理
		MyApplication.getInstance().addActivity(this);

		// 菜系名字
		listView1 = (ListView) findViewById(R.id.activity_menu_list_list1);
		// 菜
		listView2 = (ListView) findViewById(R.id.activity_menu_list_list2);
		// 几份菜
		activity_menulist_duoshao = (TextView) findViewById(R.id.activity_menulist_duoshao);
		// 钱
		activity_menulist_price = (TextView) findViewById(R.id.activity_menulist_price);
		// 点菜
		activity_menulist_btn = (TextView) findViewById(R.id.activity_menulist_btn);
		// 退出
		activity_menulist_exit = (TextView) findViewById(R.id.activity_menulist_exit);
		// 刷新
		activity_menulist_shuaxin = (TextView) findViewById(R.id.activity_menulist_shuaxin);
		// 判断是否点名那里传过来的数据
		dianming = getIntent().getStringExtra("dianming");
		// phone and dianming are only read here and forwarded unchanged to the confirm screen when
		// the order is placed.
		phone = getIntent().getStringExtra("phone");
		System.out.println("menulist:"+phone);

		/**
		 * 退出响应事件
		 */
		activity_menulist_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 销毁当前界面
				Activity_MenuList.this.finish();
			}
		});

		/**
		 * 刷新
		 */
		activity_menulist_shuaxin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refresh empties every collection and repaints both lists before requesting
				// again, so old rows and pictures vanish while the dialog is shown.
				list.clear();
				listCais.clear();
				listCais2.clear();
				imageMap.clear();
				myAdapter.notifyDataSetChanged();
				myAdapter2.notifyDataSetChanged();
				// 份数和总价也从0开始
				fenshu = 0;
				zongjia = 0;
				activity_menulist_duoshao.setText(fenshu + " 件");
				activity_menulist_price.setText(zongjia + " 元");
				intentHttp();
			}
		});

		// 传递过来数据
		partner_id = getIntent().getStringExtra("partner_id");
		// Both adapters and partner_id must exist before intentHttp, because the request URL uses
		// partner_id and the reply handler binds these adapters.
		myAdapter = new MyAdapter(getApplicationContext());
		myAdapter2 = new MyAdapter2(getApplicationContext());

		// 联网请求
		intentHttp();

		// 点击事件
		listView1.setOnItemClickListener(new OnItemClickListener() {

			// A click on the already selected category changes nothing; any other category
			// replaces listCais with that category's dishes and starts a new image download.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 记录点中
				index = position;
				// 选中的那个西欧项
				TextView name = (TextView) view.findViewById(R.id.activity_menulist_item1_name);
				// 提取出来、
				String cainame = name.getText().toString();
				// 看一下是不是同一个
				if (caiNameString.equals(cainame)) {
					// 让一切失效
				} else {
					// 取出
					caiNameString = name.getText().toString();
					// 把集合情况
					listCais.clear();
					// imageMap is read by row position in MyAdapter2, so the previous category's
					// pictures must go or they would appear beside the new dishes.
					imageMap.clear();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getName().equals(caiNameString)) {
							for (int j = 0; j < list.get(i).list.size(); j++) {
								// Message 1 is posted once per dish added, and each one repaints
								// both lists.
								listCais.add(list.get(i).list.get(j));
								// 把listincis里的数据演示出来
								handler1.sendEmptyMessage(1);
							}
							// 加载图片（这个菜系的菜）
							final List<Cai> cais = new ArrayList<Cai>(listCais);
							// The download thread walks the copy cais, so a later clear of
							// listCais by another click does not change which URLs this thread
							// fetches.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 传递进来然后，显示图片
									for (int j = 0; j < cais.size(); j++) {
										// getHttpBitmap blocks on the network and may return null,
										// which is why it is called on this worker thread and not
										// on the main thread.
										RowImages.put(handler1, listCais, imageMap, cais.get(j), getHttpBitmap(cais.get(j).getImage()));
										// 把listincis里的数据演示出来
										handler1.sendEmptyMessage(1);

									}
								}
							}).start();
						}
					}
				}
			}
		});
		// 点菜
		activity_menulist_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dishes lowered back to "0" are dropped; after a removal i-- makes the element
				// that shifted into slot i get checked too, e.g. [A:0, B:0] removes A at i=0, i
				// goes to -1 then 0, and B is removed.
				for (int i = 0; i < listCais2.size(); i++) {
					// 把补购买的菜硝去
					if (listCais2.get(i).getNum().equals("0")) {
						listCais2.remove(listCais2.get(i));
						// 删除后下一项移到当前下标
						i--;
					}
				}
				// 请汁的点菜内容为空，直接提示
				if (listCais2.size() == 0) {
					Toast.makeText(Activity_MenuList.this, "您还没有点菜哦", Toast.LENGTH_SHORT).show();
				} else {
					// The intent carries the dishes under "list", the count under "in" and the
					// unrounded zongjia under "d", all as extras; the count and total travel as
					// strings.
					Intent intent = new Intent();
					// 启动点菜界面
					intent.setClass(Activity_MenuList.this, Activity_MenuConfirm.class);
					Bundle bundle = new Bundle();
					// 传菜品数据
					bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) listCais2);
					// 传几份菜
					intent.putExtra("in", fenshu + "");
					// 传钱数
					intent.putExtra("d", zongjia + "");
					// 传partner_id
					intent.putExtra("partnerid", partner_id);
					intent.putExtra("dianming", dianming);
					intent.putExtra("phone", phone);
					intent.putExtras(bundle);
					startActivity(intent);

				}

			}
		});
	}

	/**
	 * 请求网络于获取菜单数据
	 */
	private void intentHttp() {
		// 加载对话框
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);

		// 开启网络请求
		new Thread(new Runnable() {

			// Runs off the main thread, so the result goes back through handler as a Message
			// instead of touching views here.
			@Override
			public void run() {
				// 用post得到json数据，然后拆包
				HttpPost request = new HttpPost("http://www.diancan.example/app/sfapp.php?action=cai_list&partnerid=" + partner_id);
				// 获取数据然后传递

				try {
					// 创建请求网络对象
					HttpClient httpClient = new DefaultHttpClient();
					// 请求网络
					HttpResponse httpResponse = httpClient.execute(request);
					// 获取网络网络状态
					int code = httpResponse.getStatusLine().getStatusCode();
					// Only status 200 delivers data (what=1 with the body text). 404 and 500 post
					// their own codes, which handler only uses to close the dialog. Any other
					// status closes the dialog from here.
					switch (code) {
					case HttpStatus.SC_OK: // 200
						// 提数据
						HttpEntity entity = httpResponse.getEntity();
						// 转化
						String result = EntityUtils.toString(entity);
						// 封装数据
						Message msg = new Message();
						// 具体内容
						msg.obj = result;
						msg.what = 1;
						// 传递出去
						handler.sendMessage(msg);
						break;
					case HttpStatus.SC_NOT_FOUND: // 404
						handler.sendEmptyMessage(HttpStatus.SC_NOT_FOUND);
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR: // 500
						handler.sendEmptyMessage(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						break;
					default:
						// 这里也要干掉加载框
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
				} catch (IOException e) {
					// Network failure posts what=3, which handler shows as a timeout toast.
					e.printStackTrace();
					// 数据访问失败
					handler.sendEmptyMessage(3);
					// 这里也要干掉加载框
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}

			}
		}).start();
	}

	// Runs on the main thread. Every message first closes the dialog, so codes without a case,
	// such as 404 and 500, end there.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 消除加载框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// 得到数据
				String result = msg.obj.toString();
				// 清空集合数据
				list.clear();
				// 清空返现集合数据
				imageMap.clear();
				// 解析
				listCais.clear();
				// 对数据操作
				try {
					// The reply must be an array of objects with "name" and "cai". The "cai" value
					// is read as text and parsed again as an array of objects with image, id,
					// title, team_price and num.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// 创建菜系Person
						person = new Person();
						// 取出最外层的数据名
						String name = jsonObject.getString("name");
						// 取出最外城的剩下的数字
						String caiString = jsonObject.getString("cai");
						// 赋入person中
						person.setName(name);
						// 创建菜单集合
						List<Cai> Cais = new ArrayList<Cai>();
						// json解析第二节数据
						JSONArray jArray = new JSONArray(caiString);
						// Each dish becomes a new Cai. These same objects are later shared by
						// listCais and listCais2, so a count change on one shows in all.
						for (int j = 0; j < jArray.length(); j++) {
							// 创建对象以一列表示
							cai = new Cai();
							// 解析存入对象
							JSONObject job = (JSONObject) jArray.get(j);
							// 赋值给对象
							cai.setImage(job.getString("image"));
							cai.setId(job.getString("id"));
							cai.setTitle(job.getString("title"));
							cai.setTeam_price(job.getString("team_price"));
							cai.setNum(job.getString("num"));
							// 把对象一条信息添加进去
							Cais.add(cai);
						}
						// 把Cai集合放到person中
						person.setList(Cais);
						// 把Person对象放到Person集合中
						list.add(person);
					}

					// 右边按钮存的有数据
					caiNameString = list.size() > 0 ? list.get(0).getName() : "";
					// 第一次进去的时候默认选第一个（没有菜系时不选）
					index = 0;
					// Only the first category (i < 1) is copied into listCais. With no categories
					// the loop does nothing and caiNameString is "".
					for (int i = 0; i < 1 && i < list.size(); i++) {
						for (int j = 0; j < list.get(i).list.size(); j++) {
							listCais.add(list.get(i).list.get(j));

						}
					}

					// 绑定数据
					listView1.setAdapter(myAdapter);
					// Adapters are bound on every successful reply, which also repaints both lists
					// with the freshly parsed data.
					listView2.setAdapter(myAdapter2);

					// Same pattern as in the category click: the image thread iterates a snapshot
					// of the first category's dishes.
					final List<Cai> cais = new ArrayList<Cai>(listCais);
					new Thread(new Runnable() {

						@Override
						public void run() {

							for (int i = 0; i < cais.size(); i++) {

								RowImages.put(handler1, listCais, imageMap, cais.get(i), getHttpBitmap(cais.get(i).getImage()));
								handler1.sendEmptyMessage(1);

							}

						}
					}).start();
				} catch (JSONException e) {
					// On malformed JSON whatever was parsed before the error stays in list, and on
					// a first load the adapters are never bound.
					e.printStackTrace();
				}

				break;
			// 超时加载信息
			case 3:
				Toast.makeText(Activity_MenuList.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * @param url
	 *            将url转换为bitmap
	 * 
	 * @return
	 */
	public Bitmap getHttpBitmap(String url) {

		// Returns null when the URL does not parse, when the connection or read throws, or when
		// BitmapFactory cannot decode the stream; callers must accept a null bitmap.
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
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// 设置超时连接时间
			conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
			// 是否打开输入流
			conn.setDoInput(true);
			// 连接
			conn.connect();
			// The stream is closed only when decoding returns normally; an IOException skips the
			// close.
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 适配器1
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Rows come straight from list, so this adapter must only be notified after list has
		 * changed.
		 */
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
			// A new row view is inflated on every call and convertView is ignored, so each row
			// starts with the plain background and only the row at index gets the highlight.
			View view = getLayoutInflater().inflate(R.layout.activity_menulist_item1, null);
			// 设置背景
			view.setBackgroundResource(R.color.list_itme);
			TextView name = (TextView) view.findViewById(R.id.activity_menulist_item1_name);
			name.setText(list.get(position).getName());
			// 把选中的整个条目背景修改
			if (position == index) {
				view.setBackgroundResource(R.color.menulist_item);
			}
			return view;
		}

	}

	/**
	 * 适配器2
	 */
	class MyAdapter2 extends BaseAdapter {
		/**
		 * Rows come from listCais; imageMap is looked up with the same row position.
		 */
		LayoutInflater inflater = null;

		public MyAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listCais.size();
		}

		@Override
		public Object getItem(int position) {
			return listCais.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflating a fresh view each time also means fresh click listeners, each capturing
			// this row's id and num TextViews.
			View view = LayoutInflater.from(Activity_MenuList.this).inflate(R.layout.activity_menulist_item2, null);
			// id
			final TextView id = (TextView) view.findViewById(R.id.activity_menulist_item2_id);
			// 名字
			final TextView name = (TextView) view.findViewById(R.id.activity_menulist_item2_name);
			// 价格
			final TextView price = (TextView) view.findViewById(R.id.activity_menulist_item2_price);
			// 份数
			final TextView num = (TextView) view.findViewById(R.id.activity_menulist_item2_num);
			// 图片
			ImageView image = (ImageView) view.findViewById(R.id.activity_menulist_item2_iamge);
			// 加载图片
			if (imageMap.get(position) == null) {
				// Rows without a downloaded bitmap show the default drawable as background
				// instead.
				image.setBackgroundResource(R.drawable.dd_log);
			} else {
				image.setImageBitmap(imageMap.get(position));
			}
			// 赋值
			name.setText(listCais.get(position).getTitle());
			price.setText("￥ " + listCais.get(position).getTeam_price());
			id.setText(listCais.get(position).getId());
			// The shown count is the Cai's own num. Since Cai objects are shared with list, a
			// count survives switching categories and back.
			num.setText(listCais.get(position).getNum());
			// 减
			final LinearLayout jian = (LinearLayout) view.findViewById(R.id.activity_menulist_item2_jian);
			// 加
			final LinearLayout jia = (LinearLayout) view.findViewById(R.id.activity_menulist_item2_jia);
			// 减号的点击实间处理
			jian.setOnClickListener(new OnClickListener() {

				// The dish is found by the id text of this row, and the current count is read from
				// the num TextView, not from the object. For example "2" becomes "1"; at 0 the
				// click returns without change.
				@Override
				public void onClick(View v) {
					// 得到这都选中的哪一行的id
					String idsString = id.getText().toString();
					// 匹配，同一个菜
					for (int i = 0; i < listCais.size(); i++) {
						if (listCais.get(i).getId().equals(idsString)) {
							// 取出等下减少的
							int n = Integer.parseInt(num.getText().toString());
							if (n == 0) {
								return;
							} else {
								// 算出减以后的数目
								String m = (n - 1) + "";
								// 把减以后的数目赋值给对象
								listCais.get(i).setNum(m);
								// 通知改变
								handler1.sendEmptyMessage(2);
							}
						}
					}

				}
			});
			// 加号的点击实间处理
			jia.setOnClickListener(new OnClickListener() {

				// Same lookup as the minus button with no upper bound, e.g. "0" becomes "1". Every
				// entry in listCais with a matching id is updated.
				@Override
				public void onClick(View v) {
					// 得到这都选中的哪一行的id
					String idsString = id.getText().toString();
					// 匹配，同一个菜
					for (int i = 0; i < listCais.size(); i++) {
						if (listCais.get(i).getId().equals(idsString)) {
							// 取出等下增加的
							int n = Integer.parseInt(num.getText().toString());
							// 算出加以后的数目
							String m = (n + 1) + "";
							// 把加以后的数目赋值给对象
							listCais.get(i).setNum(m);
							// 通知改变
							handler1.sendEmptyMessage(2);
						}
					}
				}
			});

			return view;
		}
	}

	// 通知更改
	Handler handler1 = new Handler() {
		// Message 1 only repaints. Message 2 repaints and then rebuilds the order and its totals.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 加载listincis而已
			case 1:
				myAdapter.notifyDataSetChanged();
				myAdapter2.notifyDataSetChanged();
				break;
			case 2:
				// 把数字刷新
				myAdapter.notifyDataSetChanged();
				myAdapter2.notifyDataSetChanged();
				// 同名的怎么一个一个删除掉
				// 把0份菜过滤掉
				// 拿到数据，遍历出来有的
				for (int i = 0; i < listCais.size(); i++) {
					// Every dish of the shown category with a nonzero count is appended. Dishes
					// chosen earlier from other categories stay in listCais2 because it is never
					// cleared here.
					if (!listCais.get(i).getNum().equals("0")) {
						listCais2.add(listCais.get(i));
					}
				}

				// 应该这样去重复。。
				Set<Cai> set = new HashSet<Cai>();
				// Duplicates are removed by Cai equality while keeping first-seen order; an object
				// re-added by the loop above is always equal to itself, so it collapses to one
				// entry.
				List<Cai> newList = new ArrayList<Cai>();
				for (Iterator<Cai> iter = listCais2.iterator(); iter.hasNext();) {
					Cai element = iter.next();
					if (set.add(element))
						newList.add(element);
				}
				listCais2.clear();
				listCais2.addAll(newList);

				// Totals are recomputed from scratch. For example 2 × 12.5 plus 1 × 8 gives fenshu
				// 3 and zongjia 33.0, shown as "33.0 元". Zero-count entries still in listCais2 are
				// skipped. The labels are set inside the loop, so they only change when listCais2
				// is not empty.
				fenshu = 0;
				zongjia = 0;
				// 把份数和价格算出来显示
				for (int j = 0; j < listCais2.size(); j++) {
					// 把数目为0 的设出去
					if ("0".equals(listCais2.get(j).getNum())) {
					} else {
						// 得到份数
						int o = Integer.parseInt(listCais2.get(j).getNum());
						// 份数累加
						fenshu = fenshu + o;
						// 得到单价
						double d1 = Double.parseDouble(listCais2.get(j).getTeam_price());
						// 钱累加
						zongjia = zongjia + o * d1;
					}
					// 四舍五入钱
					double f1 = new BigDecimal(zongjia).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					// 设置几份
					activity_menulist_duoshao.setText(fenshu + " 件");
					// 设置钱
					activity_menulist_price.setText(f1 + " 元");

				}

				// Message 2 is the only place where listCais2 grows; the order button later
				// removes entries whose count went back to "0".
				break;
			default:
				break;
			}
		};
	};

	// 商户的id
	private String partner_id;

	// 界面销毁时关掉加载框，它的窗口不留在销毁的界面上
	@Override
	protected void onDestroy() {
		// The dialog may still be showing if the activity closes before the reply arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
