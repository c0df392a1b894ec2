/*
 * Shows the signed-in user's unpaid orders, fetched from the server as a JSON array, and lets the
 * user open an order to pay it or swipe it away to delete it. Network work runs on plain threads.
 * Those threads post results to handler (the order list, a timeout, or a delete reply) or to
 * handler1 (a redraw only). Both handlers run on the main thread and own the list and image state.
 * list holds each order's JSON text in row order, and image holds bitmaps keyed by the same
 * positions, so every change to one must keep the other aligned. A delete flows from swipe to
 * animation to confirm dialog to initHttp2 to handler case 4, with index carrying the row across
 * those steps.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 未付款
 * 
 */
@SuppressLint("HandlerLeak")
public class Activity_Orders_PaymentNo extends Activity {

	private ListView listView;
	private TextView orders_payment_no_exit;
	private TextView orders_payment_no_shuxin;
	private TextView orders_payment_no_text;
	private ImageView orders_payment_no_exit1;
	
	// --相关的变量
	private ProgressDialog progressDialog; // 进度条
	private SharedPreferences preferences;//保存用户信息
	private String userid;
	private List<String> list = new ArrayList<String>();// 订单的JSON文本
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Bitmap> image = new HashMap<Integer, Bitmap>();// 订单图片，按位置保存
	MyAdapter myAdapter ;
	boolean isChange = true;
	
	// 程序Handler
	Handler handler = new Handler() {

		// Runs on the main thread and dismisses the dialog first for every message, so whichever
		// request finished, its progress dialog closes. what 1 carries the order list body, 3 a
		// network failure, and 4 the delete reply.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if(progressDialog!=null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				// The old rows are dropped before parsing, so on a JSONException the list stays
				// empty rather than mixing old and new orders.
				list.clear();
				try {
					// An empty JSON array is matched as the exact text "[]". The adapter is still
					// notified so cleared rows disappear, and the placeholder text stays visible.
					if(msg.obj.toString().equals("[]")){
						Toast.makeText(Activity_Orders_PaymentNo.this, "您还没有待付款的订单", Toast.LENGTH_SHORT).show();
						myAdapter.notifyDataSetChanged();
					}else{
						
						orders_payment_no_text.setVisibility(View.GONE);
						final JSONArray jArray = new JSONArray(msg.obj.toString());
						// 这里是存文字内容
						for (int i = 0; i < jArray.length(); i++) {
							// Each element is stored as its own JSON string, and getView parses it
							// again for its row.
							list.add(jArray.get(i).toString());
						}
						
						// 后台加载每个订单的图片，在主线程里按订单现在的位置保存
						final List<String> rows = new ArrayList<String>(list);
						// rows is a copy of list taken on the main thread before the loader
						// starts, so rows.get(i) still names the order fetched at index i even if
						// a refresh or a delete changes list meanwhile.
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject object;
									try {
										object = new JSONObject(jArray.get(i)
												.toString());
										// Images load one by one in array order, and getHttpBitmap
										// may return null. RowImages.put receives the row's text
										// from the snapshot together with handler1, list and
										// image.
										RowImages.put(handler1, list, image, rows.get(i), getHttpBitmap((String) object.get("image")));
										// A redraw is requested after every image, so each picture
										// appears as soon as it is fetched rather than after the
										// whole batch.
										handler1.sendEmptyMessage(1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						// The adapter is attached once list is filled. It reads list and image
						// directly, so no data is handed to it.
						listView.setAdapter(myAdapter);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:// URL错误或服务器无响应
				Toast.makeText(Activity_Orders_PaymentNo.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if(msg.obj.toString().equals("delsuccess")){
					// index is the row set when the swipe animation ended, and it must still match
					// the row the user confirmed.
					list.remove(index);
					// 后面的图片随订单上移一位
					for (int i = index; i < list.size(); i++) {
						image.put(i, image.get(i + 1));
					}
					image.remove(list.size());
					handler1.sendEmptyMessage(1);
					Toast.makeText(Activity_Orders_PaymentNo.this, "删除订单成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Activity_Orders_PaymentNo.this, "删除订单失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only asks the adapter to redraw. Background threads send to it so that view updates happen
	 * on the main thread.
	 */
	Handler handler1 = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		};
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_payment_no);
		
		MyApplication.getInstance().addActivity(this);
		
		orders_payment_no_exit = (TextView) findViewById(R.id.orders_payment_no_exit);
		orders_payment_no_shuxin = (TextView) findViewById(R.id.orders_payment_no_shuxin);
		orders_payment_no_exit1 = (ImageView)findViewById(R.id.orders_payment_no_exit1);
		listView = (ListView) findViewById(R.id.orders_payment_no_listview);
		orders_payment_no_text = (TextView)findViewById(R.id.orders_payment_no_text);
		
		// Both the text and the image back buttons open the user info screen and close this one.
		orders_payment_no_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(Activity_Orders_PaymentNo.this,Activity_UserInfo.class));
				Activity_Orders_PaymentNo.this.finish();
			}
		});
		
		orders_payment_no_exit1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Activity_Orders_PaymentNo.this,Activity_UserInfo.class));
				Activity_Orders_PaymentNo.this.finish();	
			}
		});
		
		orders_payment_no_shuxin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Bitmaps are keyed by position, so they are cleared along with the rows.
				// Otherwise old pictures would show beside new orders at the same positions.
				list.clear();
				image.clear();
				myAdapter.notifyDataSetChanged();
				initHttp();
			}
		});
		
		// The adapter must exist before initHttp runs, since handler uses it when the reply
		// arrives.
		myAdapter = new MyAdapter(getApplicationContext());
		
		// 读取保存的用户ID
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE); 
		userid = preferences.getString("userid", "");
		
		// 网络请求
		initHttp();
		
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order id and title are read back from the tapped row's views, which getView
				// filled from that row's JSON.
				TextView tv_id = (TextView)view.findViewById(R.id.orders_payment_no_item_id);
				TextView tv_title = (TextView)view.findViewById(R.id.orders_payment_no_item1);
				Intent intent = new Intent(Activity_Orders_PaymentNo.this,Activity_Orders_Payment_action.class);
				intent.putExtra("orderid", tv_id.getText().toString());
				intent.putExtra("title", tv_title.getText().toString());
				startActivity(intent);
			}
			
		});
	}
	
	private void initHttp() {

		// The dialog cannot be cancelled. It closes when handler gets any message, on a non-200
		// status, or on an IOException.
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);// 弹出进度条
		new Thread(new Runnable() {
			public void run() {
				HttpPost request = new HttpPost(
						"http://www.shop-server.example/app/sfapp.php?action=unpay&userid="+userid);
				
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// 发生http请求返回HttpResponse对象
					HttpResponse response = httpClient.execute(request);
					int code = response.getStatusLine().getStatusCode();

					// Only status 200 delivers data. 404, 500 and other codes just close the
					// dialog and leave the list as it was, with no message to the user.
					switch (code) {
					case 200:// 正常返回
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what =1;
						handler.sendMessage(msg);
						break;
					case 404:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					case 500:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					case 0:
						if(progressDialog!=null)
							progressDialog.dismiss();
						Toast.makeText(Activity_Orders_PaymentNo.this, "其他错误", Toast.LENGTH_SHORT).show();
						break;
					default:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(progressDialog!=null)
						progressDialog.dismiss();
					// Posts what 3 so that the timeout toast is shown on the main thread.
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Draws each order row from list and image, and turns horizontal drags on a row into either a
	 * tap or a delete swipe.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		// 按下时的X坐标，-1表示未按下
		private float positonX = -1;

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
			// Rows are recycled, so every view below is reset for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_orders_payment_no_item, null);
			}
			ImageView entry_image = (ImageView) convertView
					.findViewById(R.id.orders_payment_no_item);
			final TextView partner_id = (TextView) convertView
					.findViewById(R.id.orders_payment_no_item_id);
			final TextView entry_title = (TextView) convertView
					.findViewById(R.id.orders_payment_no_item1);
			TextView entry_appjieshao = (TextView) convertView
					.findViewById(R.id.orders_payment_no_item2);
			TextView btn_text = (TextView)convertView.findViewById(R.id.orders_payment_no_item_zhifu); 
			final TextView idTextView = (TextView)convertView.findViewById(R.id.activity_paymentno_id);
			
			try {
				JSONObject jsonObject = new JSONObject(list.get(position));
				// Setting the bitmap to null keeps a recycled row from showing the previous
				// order's picture while this row's image is still loading.
				if (image.get(position) == null) {
					entry_image.setImageBitmap(null);
					entry_image.setBackgroundResource(R.drawable.dd_log);
				} else {
					entry_image.setImageBitmap(image.get(position));
				}
				// The id goes into two views: partner_id feeds the pay intent, and idTextView
				// feeds the delete dialog through the swipe handlers.
				partner_id.setText(jsonObject.getString("id"));
				entry_title.setText(jsonObject.getString("title"));
				entry_appjieshao.setText(jsonObject.getString("appjieshao"));
				idTextView.setText(jsonObject.getString("id"));
				btn_text.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_Orders_PaymentNo.this,Activity_Orders_Payment_action.class);
						intent.putExtra("orderid", partner_id.getText().toString());
						intent.putExtra("title", entry_title.getText().toString());
						startActivity(intent);
				
					}
					
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Returning true consumes the touch, so the ListView's own click never fires. A tap is
			// instead replayed with performItemClick.
			convertView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						positonX = event.getX();
						break;

					case MotionEvent.ACTION_UP:
						// A release within 50 pixels of the press counts as a tap. For example,
						// pressed at x=100 and released at x=130, the difference is -30, which
						// opens the payment screen.
						if (positonX - event.getX() < 50
								&& positonX - event.getX() > -50) {
							// 没有滑动就是点击，打开支付
							listView.performItemClick(v, position, position);
						}
						positonX = -1;
						break;

					case MotionEvent.ACTION_MOVE:
						// A move past 80 pixels counts as a swipe. For example, pressed at x=300
						// and moved to x=210, the difference is 90, which starts the left delete
						// animation.
						if ((positonX - event.getX()) > 80) {
							leftMoveEvent(v,position);
						} else if ((positonX - event.getX()) < -80) {
							rightMoveEvent(v,position);
						}
						break;

					default:
						break;
					}
					return true;
				}

			});
			
			
			return convertView;
		}

	}

	
	/**
	 * Row of the order pending deletion, -1 until a swipe ends. handler case 4 removes this row
	 * when the server confirms.
	 */
	private int index = -1;
	/**
	 * 向右滑动时播放删除动画，结束后弹出删除确认框
	 * 
	 */
	private void rightMoveEvent(final View item,final int position) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.delete_to_right);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView id = (TextView)item.findViewById(R.id.activity_paymentno_id);
				// The row is remembered only when the animation ends, just before the confirm
				// dialog opens.
				index = position;
				initDig(id.getText().toString());
			}
		});
		item.startAnimation(animation);
	}
	
	
	/**
	 * 弹出提示框
	 */
	private void initDig(final String id){
		// Cancel does nothing. The neutral confirm button sends the delete request with the id
		// read from the row.
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("您确定要删除这个未付款的订单吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNeutralButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						initHttp2(id);
					}
				}).create();
		alertDialog.show();
	}
	
	/**
	 * Deletes one order for the saved user. A 200 reply body goes to handler as what 4, where only
	 * the exact text "delsuccess" counts as success.
	 */
	protected void initHttp2(final String id){
		progressDialog = ProgressDialog.show(this, "提示", "正在删除中...", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append("http://www.shop-server.example/app/sfapp.php?action=delorder&userid=").append(userid+"&orderid="+id);
				HttpPost request = new HttpPost(sBuffer.toString());
				HttpClient httpClient;
				HttpResponse response;
				try {
					httpClient = new DefaultHttpClient();
					response = httpClient.execute(request);
					int code = response.getStatusLine().getStatusCode();
					// As in initHttp, non-200 statuses only close the dialog, and the row stays in
					// the list.
					switch (code) {
					case 200:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						final Message msg = new Message();
						msg.obj = result;
						msg.what = 4;
						handler.sendMessage(msg);
						break;
					case 404:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					case 500:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					default:
						if(progressDialog!=null)
							progressDialog.dismiss();
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * 向左滑动时播放删除动画，结束后弹出删除确认框
	 * 
	 */
	private void leftMoveEvent(final View item,final int position) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.delete_to_left);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView id = (TextView)item.findViewById(R.id.activity_paymentno_id);
				index = position;
				initDig(id.getText().toString());
			}
		});
		item.startAnimation(animation);
	}

	

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 */
	public Bitmap getHttpBitmap(String url) {
		// Returns null when the URL is malformed, the connection fails or the stream cannot be
		// decoded, and getView then shows the placeholder drawable.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Only a connect timeout is set. The only caller shown is the image loader thread, so
			// this blocking read stays off the main thread.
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

	// 界面销毁时关掉加载框，它的窗口不留在销毁的界面上
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
