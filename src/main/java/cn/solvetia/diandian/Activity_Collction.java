/*
 * Shows the signed-in user's saved favorites as a list, lets them open a favorite, and lets them
 * remove one favorite or all of them. Every request runs on a new thread, while the handlers get
 * the results and then change the list, the image map and the adapter on the main thread. The list
 * is loaded as JSON rows, then each row's picture is downloaded in the background and the list
 * redraws after each one. Removing one favorite starts with a sideways swipe and ends in the
 * listHandler, which keeps list positions and image keys lined up.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the three handlers are anonymous inner classes that hold the
 * activity.
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class Activity_Collction extends Activity {

	private ListView listView;
	// Raw JSON text of each favorite, where the index in this list is the row position the adapter
	// draws.
	private List<String> list = new ArrayList<String>();
	private SharedPreferences preferences;
	private String userid;
	private ProgressDialog progressDialog;
	// Downloaded pictures keyed by row position, not by favorite, so any change to list order must
	// shift these keys the same way.
	private Map<Integer, Bitmap> image = new HashMap<Integer, Bitmap>();
	boolean isChange = true;
	private TextView collction_exitt;
	private TextView collction_cancel;
	private TextView conllection_text;
	// Position of the row being deleted, which stays -1 until a swipe animation ends, and which
	// listHandler case 4 reads after the server replies.
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		MyApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.conllection_list);
		collction_exitt = (TextView) findViewById(R.id.collction_exitt);
		collction_cancel = (TextView) findViewById(R.id.collction_cancel);
		conllection_text = (TextView) findViewById(R.id.conllection_text);
		collction_exitt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Collction.this,
						Activity_UserInfo.class));
				Activity_Collction.this.finish();
			}
		});
		collction_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initCancel();
			}
		});
		// Built before initHttp so that the adapter already exists when the response handler sets
		// it on the list.
		myAdapter = new MyAdapter(getApplicationContext());
		preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Sent as the userid query parameter in every request below.
		userid = preferences.getString("userid", "");
		initHttp();
		// 点击跳转
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The favorite's id is read back from the row's own TextView, which getView filled
				// from the JSON partner_id field.
				TextView partner_id = (TextView) view
						.findViewById(R.id.activity_collection_partner_id);
				Intent intent = new Intent(Activity_Collction.this,
						Activity_Dinning_Detail.class);
				intent.putExtra("partner_id", partner_id.getText().toString());
				startActivity(intent);

			}
		});
	}

	// An empty list only shows a toast, so no request is sent when there is nothing to delete.
	protected void initCancel() {
		if (list.size() == 0) {
			Toast.makeText(this, "您没有可以删除的收藏", Toast.LENGTH_SHORT).show();
		} else {
			// Only the 确定 button does anything, and it starts the delete-all request, while the
			// other button just closes the dialog.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setMessage("您确定要删除所有收藏吗？")
					.setNegativeButton("111",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CancelHttp();
								}
							}).create();
			alertDialog.show();
		}
	}

	// Sends the delete-all request off the main thread, and only a 200 reply reaches
	// cancelHandler, which clears the list.
	protected void CancelHttp() {
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append(
						"http://www.shop.example/app/sfapp.php?action=delshoucang&userid=")
						.append(userid);
				HttpPost post = new HttpPost(sBuffer.toString());
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					// Any non-200 status only closes the progress dialog, with no toast and no
					// change to the list.
					switch (code) {
					case HttpStatus.SC_OK:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						cancelHandler.sendMessage(msg);
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					case HttpStatus.SC_NOT_FOUND:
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
					// An IOException, such as a failed connection, becomes message 3, which shows
					// the timeout toast.
					cancelHandler.sendEmptyMessage(3);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();

	}

	// Created on the main thread, so handleMessage runs there and can touch the list and the
	// views.
	Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// The reply body is not checked, so any 200 reply empties the local list.
				list.clear();
				Toast.makeText(Activity_Collction.this, "删除成功", Toast.LENGTH_SHORT).show();
				try {
					new Thread(new Runnable() {

						@Override
						public void run() {
							isChange = false;
							adapterHandler.sendEmptyMessage(1);
						}
					}).start();
					// Setting the adapter again on the now empty list redraws it with no rows.
					listView.setAdapter(myAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(Activity_Collction.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// Loads the favorites list, showing a blocking progress dialog until a handler or an error
	// path dismisses it.
	private void initHttp() {
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append(
						"http://www.shop.example/app/sfapp.php?action=showshoucang&userid=")
						.append(userid);
				HttpPost post = new HttpPost(sBuffer.toString());
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					switch (code) {
					case HttpStatus.SC_OK:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						listHandler.sendMessage(msg);
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					case HttpStatus.SC_NOT_FOUND:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;

					case 0:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(Activity_Collction.this, "你还没有收藏哦", Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					listHandler.sendEmptyMessage(3);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	// Handles the list reply (1), a network failure (3) and the single-delete reply (4) sent by
	// initHttp2.
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				list.clear();
				try {
					// Parsing comes first, so a body that is not a JSON array throws here and
					// leaves the list cleared and empty.
					final JSONArray jArray = new JSONArray((String) msg.obj);
					// Compares the raw reply text, so only the exact body "[]" counts as having no
					// favorites.
					if (msg.obj.equals("[]")) {
						Toast.makeText(Activity_Collction.this, "您还没有收藏哦", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The placeholder text is hidden only when there is at least one favorite.
						conllection_text.setVisibility(View.GONE);
						for (int i = 0; i < jArray.length(); i++) {
							list.add(jArray.get(i).toString());
						}
						// 图片在主线程里按收藏现在的位置保存
						final List<String> rows = new ArrayList<String>(list);
						// The loop downloads each row's picture in turn on this worker thread, so
						// images show up one by one after the rows are already drawn.
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < jArray.length(); i++) {
									try {
										JSONObject object = new JSONObject(
												jArray.get(i).toString());
										// Passes the handler, the live list, the image map, the
										// row text from the snapshot taken before the thread
										// began, and the downloaded bitmap, which is null if the
										// download failed.
										RowImages.put(adapterHandler, list, image, rows.get(i), getHttpBitmap((String) object
												.get("image")));
										// Asks for a redraw after each picture, so three favorites
										// cause three refreshes.
										adapterHandler.sendEmptyMessage(1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
						// The rows show at once with the logo placeholder, before any picture has
						// arrived.
						listView.setAdapter(myAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(Activity_Collction.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			// Only a body of exactly "quxiao" removes the row. Any other reply leaves the list as
			// it was.
			case 4:
				if (msg.obj.toString().equals("quxiao")) {
					// Needs index to be set by a swipe. For example, with rows A,B,C and index 1,
					// B is removed, image 1 takes image 2, and then key 2 is removed, leaving two
					// keys.
					list.remove(index);
					// 后面的图片随收藏上移一位
					for (int i = index; i < list.size(); i++) {
						image.put(i, image.get(i + 1));
					}
					image.remove(list.size());
					adapterHandler.sendEmptyMessage(1);
					Toast.makeText(Activity_Collction.this, "删除收藏成功", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	// Shared by every setAdapter call, so list and image changes only show after
	// notifyDataSetChanged or setAdapter.
	MyAdapter myAdapter;

	// Reads straight from the activity's list and image map, and positions and ids are the same as
	// list indexes.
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
			// The id is just the position, so it shifts when a row above it is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused, so every field, including the picture, is set again below for the
			// new position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_collection_item, null);
			}
			ImageView entry_image = (ImageView) convertView
					.findViewById(R.id.activity_collection_item);
			TextView partner_id = (TextView) convertView
					.findViewById(R.id.activity_collection_partner_id);
			TextView entry_title = (TextView) convertView
					.findViewById(R.id.activity_collection_item1);
			TextView entry_appjieshao = (TextView) convertView
					.findViewById(R.id.activity_collection_item2);
			try {
				JSONObject jsonObject = new JSONObject(list.get(position));
				// A position with no picture yet gets its old bitmap cleared and the logo set, so
				// a reused row never shows another favorite's picture.
				if (image.get(position) == null) {
					entry_image.setImageBitmap(null);
					entry_image.setBackgroundResource(R.drawable.dd_log);
				} else {
					entry_image.setImageBitmap(image.get(position));
				}
				partner_id.setText(jsonObject.getString("partner_id"));
				entry_title.setText(jsonObject.getString("title"));
				entry_appjieshao.setText(jsonObject.getString("appjieshao"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Swiping an item left or right asks to delete it
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Tracks one gesture per row. Down records x, move checks the swipe distance,
					// and up either treats it as a tap or resets.
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						positonX = event.getX();
						break;

					case MotionEvent.ACTION_MOVE:
						// Example: down at x=300 and a move to x=210 gives 90, which is over 80,
						// so the row slides left, while a move to x=390 gives -90 and it slides
						// right.
						if (positonX - event.getX() > 80) {
							leftMoveEvent(v, position);
						} else if (positonX - event.getX() < -80) {
							rightMoveEvent(v, position);
						}
						break;

					// An up event less than 50 px from the down point counts as a tap, so down at
					// 300 and up at 270 opens the item.
					case MotionEvent.ACTION_UP:
						if (positonX - event.getX() < 50
								&& positonX - event.getX() > -50) {
							// 没有滑动就是点击，打开商家
							listView.performItemClick(v, position, position);
						}
						positonX = -1;
						break;

					}
					// Returning true takes every touch on the row, so the ListView never sees the
					// tap itself, which is why the tap above calls performItemClick by hand.
					return true;
				}
			});
			return convertView;
		}

		/**
		 * A single start x for all rows, since it is a field of the adapter and not of each view,
		 * and -1 marks that no gesture is in progress.
		 */
		private float positonX = -1;
	}

	// Plays the slide-right animation and only asks to confirm once it ends, so the row visibly
	// slides before the dialog opens.
	private void rightMoveEvent(final View item, final int position) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.delete_to_right);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView id = (TextView) item
						.findViewById(R.id.activity_collection_partner_id);
				// The position is stored before the dialog because the server reply handled in
				// listHandler has no other way to know which row to remove.
				index = position;
				initDig(id.getText().toString());
			}
		});
		item.startAnimation(animation);
	}

	// Same as rightMoveEvent, but with the slide-left animation.
	private void leftMoveEvent(final View item, final int position) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.delete_to_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView id = (TextView) item
						.findViewById(R.id.activity_collection_partner_id);
				index = position;
				initDig(id.getText().toString());
			}
		});
		item.startAnimation(animation);
	}

	// Ignores msg.what, so any message, including 6 from a failed delete, just redraws the list.
	Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		}
	};

	// Confirms deleting one favorite. 确定 sends the request with the id taken from the swiped row.
	private void initDig(final String id) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定要删除这个收藏吗？")
				.setNegativeButton("111", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNeutralButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						initHttp2(id);
					}
				}).create();
		alertDialog.show();
	}

	// Sends the single-favorite request with both userid and the favorite's id as teamid, and its
	// 200 reply goes to listHandler as message 4.
	protected void initHttp2(final String id) {
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append(
						"http://www.shop.example/app/sfapp.php?action=addshoucang&userid=")
						.append(userid + "&teamid=" + id);
				HttpPost post = new HttpPost(sBuffer.toString());
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					switch (code) {
					case HttpStatus.SC_OK:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = new Message();
						msg.obj = result;
						// Uses what 4 so that listHandler treats the reply as a single delete and
						// not a list load.
						msg.what = 4;
						listHandler.sendMessage(msg);
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					case HttpStatus.SC_NOT_FOUND:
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
					// On failure only a redraw is requested, and no toast is shown.
					adapterHandler.sendEmptyMessage(6);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();

	}

	// 下载图片
	public Bitmap getHttpBitmap(String url) {
		// Downloads and decodes one picture on the calling thread, so it must not run on the main
		// thread. It returns null when the URL is malformed, the connection fails, or the data
		// can't be decoded.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A malformed URL was logged above and leaves myFileUrl null, so the method returns null
		// without connecting.
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// Only the connect phase has a time limit here, and no read timeout is set.
			conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, and that null is passed on
			// just like a failed download.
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
