/*
 * Searches merchants by name: the search button posts the typed text to a server on a worker
 * thread, and the HTTP status is passed as a message code to the main-thread handler. On success
 * the handler parses the JSON array into Businesses rows for the adapter, then starts a second
 * worker thread that downloads each row's image. After each download, handler1 refreshes the list.
 * The list, map, name and progressDialog fields are shared by the click listeners, both threads,
 * the handler and the adapter, and map is keyed by row position, so it is cleared together with
 * list whenever a new result arrives.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.custom.CustomListView;
import cn.solvetia.entity.DiQu.Businesses;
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
 * HandlerLeak covers the anonymous Handler subclasses below; UseSparseArrays covers the HashMap
 * keyed by Integer.
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class Activity_MerSearch extends Activity{
	private TextView activity_mersearch_exit;
	private EditText activity_mersearch_text;
	private TextView activity_mersearch_goto;
	private CustomListView listView;
	private MyAdapter myAdapter;
	// Adapter data source; it is cleared and refilled only inside handler case 1, which runs on
	// the main thread.
	private List<Businesses> list = new ArrayList<Businesses>();
	// Scratch reference for parsing; every loop pass assigns a new object before filling it, so
	// rows already added are not overwritten.
	private Businesses businesses;
	// Row position to downloaded bitmap; a position with no entry gives null in getView, so that
	// row shows no image yet.
	private Map<Integer, Bitmap> map=new HashMap<Integer,Bitmap>();
	// Last searched text; the worker thread in initHttp reads this field to build the request, so
	// it must be assigned before initHttp is called.
	private String name;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mersearch);
		
		MyApplication.getInstance().addActivity(this);
		
		/**初始化控件**/
		activity_mersearch_exit = (TextView) findViewById(R.id.activity_mersearch_exit);
		activity_mersearch_text = (EditText) findViewById(R.id.activity_mersearch_text);
		activity_mersearch_goto = (TextView) findViewById(R.id.activity_mersearch_goto);
		listView = (CustomListView) findViewById(R.id.activity_mersearch_listView);
		myAdapter=new MyAdapter(getApplicationContext());
		listView.setAdapter(myAdapter);
		
		/**退出**/
		activity_mersearch_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**转至**/
		activity_mersearch_goto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				name= activity_mersearch_text.getText().toString();
				// isEmpty only rejects the empty string, so text made of spaces is still sent to
				// the server.
				if(TextUtils.isEmpty(name)) {
					Toast.makeText(Activity_MerSearch.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					initHttp();
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Reads the partner id that getView wrote into the row, so a row with an empty id
				// opens no detail screen.
				TextView partner_id=(TextView)view.findViewById(R.id.activity_mersearch_item_id);
				if(!TextUtils.isEmpty(partner_id.getText().toString())){
					Intent intent = new Intent(Activity_MerSearch.this,Activity_Dinning_Detail.class);
					intent.putExtra("partner_id", partner_id.getText().toString());
					startActivity(intent);
				}
			}
		});
	}
	/**加载数据**/
	protected void initHttp() {
		// The dialog cannot be cancelled by the user; it stays up until the handler receives a
		// message or the activity is destroyed.
		progressDialog = ProgressDialog.show(this, "提示", "数据加载中...",false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer urlpath = new StringBuffer("http://www.shop-server.example/app/sfapp.php?action=search");
				HttpPost post = new HttpPost(urlpath.toString());
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The single form field "name" is URL-encoded as UTF-8, so non-ASCII search text
				// reaches the server intact.
				BasicNameValuePair bnv=new BasicNameValuePair("name", name);
				parameters.add(bnv);
				try {
					HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);//执行post
					int code = response.getStatusLine().getStatusCode();
					// Only a 200 response carries a body to the handler; 404 and 500 become toast
					// codes, and any other status sends no message at all.
					switch (code) {
					case 200:
						HttpEntity httpEntity = response.getEntity();
						String result = EntityUtils.toString(httpEntity);
						Message msg = handler.obtainMessage(1,result);
						handler.sendMessage(msg);
						break;
					case 404:
						handler.sendEmptyMessage(404);
						break;
					case 500:
						handler.sendEmptyMessage(500);
						break;
					default:
						if (progressDialog != null) progressDialog.dismiss();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, whether a timeout or an unreachable host, becomes code 3,
					// which the handler reports as a timeout.
					handler.sendEmptyMessage(3);
					if (progressDialog != null) progressDialog.dismiss();
				}
			}
		}).start();
	}
	/**下载图片**/
	public Bitmap getHttpBitmap(String url) {
	    // Returns null when the URL is malformed, the connection fails or the data is not an
	    // image; it blocks, so it is only called from a worker thread here.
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
	        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	        // Const.CONNECT_TIMEOUT gives a 60-second limit for opening the connection.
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
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	      public void handleMessage(Message msg) {
	    	  // Dismissing before the switch means every message code closes the dialog, including
	    	  // codes with no case.
	    	  if (progressDialog != null) progressDialog.dismiss();
	        switch (msg.what) {
	        case 1:
	        	// Clearing both together keeps map keys from pointing at rows of an earlier
	        	// search.
	        	list.clear();
	        	map.clear();
	              final String name=msg.obj.toString();
	              // Only the exact text "[]" counts as no result; an empty array with surrounding
	              // whitespace goes to the parse branch and yields zero rows.
	              if(name.equals("[]")) {
	            	  Toast.makeText(Activity_MerSearch.this, "没有搜索到", Toast.LENGTH_SHORT).show();
	            	  myAdapter.notifyDataSetChanged();
	              }else {
	            	  try {
	        			final JSONArray jsonArray = new JSONArray(name);	        			
	        			for (int i = 0; i < jsonArray.length(); i++) {
	        				businesses = new Businesses();
							JSONObject json = (JSONObject) jsonArray.get(i);
							// getString throws JSONException when a key is missing, which ends
							// parsing at that element.
							String id=json.getString("id");
							String title=json.getString("title");
							String image=json.getString("image");
							String appjieshao=json.getString("appjieshao");
							businesses.setId(id);
							businesses.setTitle(title);
							businesses.setImage(image);
							businesses.setAppjieshao(appjieshao);
							list.add(businesses);
	        			}
	        			myAdapter.notifyDataSetChanged();
	        			// Bitmaps are fetched off the main thread only after the list holds every
	        			// row, and stored on the main thread under the row's position while this
	        			// search's rows are still listed; a newer search drops them.
	        			final List<Businesses> rows = new ArrayList<Businesses>(list);
	        			new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Walks jsonArray by the same index as rows, so rows.get(i)
									// matches element i; images download one after another, not in
									// parallel.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject js = (JSONObject) jsonArray.get(i);
										RowImages.put(handler1, list, map, rows.get(i), getHttpBitmap(js.getString("image")));
										// One refresh per image, so a search returning five
										// merchants redraws the list five times as their pictures
										// arrive.
										handler1.sendEmptyMessage(1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
	        		} catch (JSONException e) {
	        			e.printStackTrace();
	        		}
	              }
	            break;
	        case 404:
	        	Toast.makeText(Activity_MerSearch.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
	        	break;
	        case 500:
	        	Toast.makeText(Activity_MerSearch.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
	        	break;
	        case 3:
	        	Toast.makeText(Activity_MerSearch.this, "访问超时", Toast.LENGTH_SHORT).show();
	        	break;
	        }
	      }
	};
	/**数据源**/
	class MyAdapter extends BaseAdapter {
	    LayoutInflater inflater = null;
	    public MyAdapter(Context context) {
	      inflater = LayoutInflater.from(context);
	    }
	    public int getCount() {
	      return list.size();
	    }
	    public Object getItem(int position) {
	      return list.get(position);
	    }
	    public long getItemId(int position) {
	      // The row position doubles as the item id.
	      return position;
	    }
	    @Override
	    public View getView(final int position, View convertView,ViewGroup parent) {
	    	// Each call inflates a new row view; the passed-in convertView is not reused.
	    	convertView = LayoutInflater.from(Activity_MerSearch.this).inflate(R.layout.activity_mersearch_item, null);
	    	ImageView image = (ImageView) convertView.findViewById(R.id.activity_mersearch_item_image);
			TextView id =(TextView)convertView.findViewById(R.id.activity_mersearch_item_id);
	    	TextView title =(TextView)convertView.findViewById(R.id.activity_mersearch_item_title);
	    	TextView appjieshao =(TextView)convertView.findViewById(R.id.activity_mersearch_item_appjieshao);
	    	
	    	// A null bitmap here clears the image, so rows whose download has not finished or
	    	// failed stay blank.
	    	image.setImageBitmap(map.get(position));
	    	id.setText(list.get(position).getId());
	    	title.setText(list.get(position).getTitle());
	    	appjieshao.setText(list.get(position).getAppjieshao());
	      return convertView;
	    }
	}	
	/**实时加载数据**/
	Handler handler1 = new Handler() {
		// The message contents are ignored; every message just makes the adapter re-read list and
		// map.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myAdapter.notifyDataSetChanged();
		}
	};

	// 界面销毁时关掉加载框，它的窗口不留在销毁的界面上
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
