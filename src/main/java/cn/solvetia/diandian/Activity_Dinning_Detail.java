/*
 * Shows one merchant's detail page. onCreate reads partner_id from the launching Intent and the
 * saved userid, starts a background POST for the merchant record, then binds the views. The JSON
 * reply reaches handler on the main thread, which fills the shared map, the texts and the favorite
 * icon, sets the share text, and passes work on to handler1. A second thread downloads the
 * merchant image and the recommended-dish images into imageMap and imgMap, and message 2 then
 * shows them in the grid; the comment array arrives as message 4. Clicks later read map to dial,
 * open the location page or open the order page, and the favorite toggle posts again and reports
 * back through message 3.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.custom.MyGridView;
import cn.solvetia.entity.user.Pinlun;
import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.Const;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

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
import org.json.JSONTokener;

/**
 * HandlerLeak is suppressed because handler and handler1 are anonymous inner Handlers that hold
 * the activity; UseSparseArrays is suppressed because imgMap uses Integer keys.
 */
@SuppressLint({"UseSparseArrays","HandlerLeak"})
public class Activity_Dinning_Detail extends Activity implements View.OnClickListener{

	//商家的外卖或团购的主键ID
	private String partner_id;
	private TextView Activity_Dinning_Detail_exitt;//退出当前Activity
	private TextView Activity_Dinning_Detail_title;//名称
	private TextView Activity_Dinning_Detail_jieshao;//简介
	private TextView Activity_Dinning_Detail_phone;//电话
	private TextView Activity_Dinning_Detail_didian;//商家地址
	private TextView Activity_Dinning_Detail_Btndiancan;//点餐按钮   --  或团购按钮
	private ImageView Activity_Dinning_Detail_shoucang;//收藏的图标
	private ImageView Activity_Dinning_Detail_fenxiang;
	private ImageView Activity_Dinning_Detail_image;//商家的图片
	//打电话按钮
	private ImageView Activity_Dinning_Detail_daphone;
	private ImageView Activity_Dinning_Detail_didiantu;//地点图按钮
	private TextView activity_dinning_detail_evaluation;//评论-查看评论-按钮
	private String dianming = null;	//商家店名   --  产品名称
	private LinearLayout Activity_Dinning_Detail_linerLayout;	
	private TextView Activity_Dinning_Detail_username1;//评论一的用户名
	private TextView Activity_Dinning_Detail_username2;//评论二的用户名
	private TextView Activity_Dinning_Detail_username3;//评论三的用户名
	private TextView Activity_Dinning_Detail_neirong1;//评论一的内容
	private TextView Activity_Dinning_Detail_neirong2;//评论二的内容
	private TextView Activity_Dinning_Detail_neirong3;//评论三的内容
	private RatingBar Activity_Dinning_Detail_pingfen1;//评论一的评分
	private RatingBar Activity_Dinning_Detail_pingfen2;//评论二的评分
	private RatingBar Activity_Dinning_Detail_pingfen3;//评论三的评分
	
	boolean isChange = true;

	// Holds the merchant picture under the single key image; the download thread fills it and
	// handler1 message 2 reads it.
	private Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	// Recommended-dish bitmaps keyed by their index in the tuijian array, so grid position n
	// matches liststring element n; a value is null when its download failed.
	private Map<Integer, Bitmap> imgMap = new HashMap<Integer, Bitmap>();
	private GridViewAdapter gridViewAdapter;
	private MyGridView gridView;
	// Text fields copied from the merchant JSON (id, lat, lng, shoucang, url, phone, appjieshao);
	// onClick reads phone, lat and lng from here, so these stay absent until message 1 has been
	// handled.
	private Map<String,String> map =new HashMap<String, String>();
	// Dish names appended in tuijian order alongside imgMap; the adapter draws rows only while
	// both hold the same number of entries.
	List<String> liststring = new ArrayList<String>();
	
	private SharedPreferences preferences;
	private String userid;
	
	// One loading dialog shared by both requests; each new request replaces the reference, and the
	// handler paths and onDestroy dismiss whichever instance is current.
	private ProgressDialog progressDialog;
	// Parsed comments; at most the first three reach the three fixed comment rows.
	List<Pinlun> listPinlun = new ArrayList<Pinlun>();
	// Set in message 1 to the intro, a newline and the url; openSSO uses it as the moments title,
	// so it is still null if sharing opens before the data arrives.
	String uMcontext;//友盟分享要分享的内容
	//友盟分享相关内容
    //以下是使用微信分享所需的参数
    String appID = "YOUR_WX_APP_ID";
    // 替换成自己申请的APPID
    String contentUrl = "http://www.umeng.com/social";
    int height=0;
    // Single share controller used to register SSO handlers, hold the share content, route
    // onActivityResult callbacks and open the share panel.
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dining_detail);
		MyApplication.getInstance().addActivity(this);
		Activity_Dinning_Detail_fenxiang = (ImageView)findViewById(R.id.Activity_Dinning_Detail_fenxiang);
		gridView = (MyGridView)findViewById(R.id.Activity_Dinning_Detail_gridview);
		// The adapter is created now but attached to the grid only when message 2 arrives.
		gridViewAdapter = new GridViewAdapter(getApplicationContext());
		
		Intent intent = getIntent();
		// Null when the caller put no extra; string concatenation then writes the text null into
		// the request URLs.
		partner_id = intent.getStringExtra("partner_id");
		
		preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An empty string means not logged in; the favorite click checks for this before posting.
		userid = preferences.getString("userid", "");
		// The request starts before init binds the views, but its reply is handled on the main
		// thread only after onCreate returns, and by then init has assigned every field the
		// handlers use.
		initHttp();
		init();
		Activity_Dinning_Detail_fenxiang.setOnClickListener(this);
	}

	/**
	 * 查询单个商家的详细信息
	 */
	private void initHttp() {
		// The last argument false makes the dialog non-cancelable, so it stays up until a handler
		// or a failed-status path dismisses it.
		progressDialog = ProgressDialog.show(Activity_Dinning_Detail.this, "提示", "数据加载中...",false);
		new Thread(
				new Runnable() {
					public void run() {
						StringBuffer sBuffer = new StringBuffer();
						//点击店铺之前传一个partner_id的值
						sBuffer.append("http://www.server.example/app/sfapp.php?action=partner_show&userid=").append(userid+"&partnerid="+ partner_id);
						// All parameters go in the query string; the POST carries no body.
						HttpPost post = new HttpPost(sBuffer.toString());
						try {
							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(post);
							// Only status 200 forwards the body; 404, 500 and every other status
							// just dismiss the dialog from this worker thread and send no message
							// to the UI.
							int code = response.getStatusLine().getStatusCode();
							switch (code) {
								case 200:
									HttpEntity httpEntity = response.getEntity();
									// The whole body is read as one string and reaches handler as
									// message 1, with the text in obj.
									String result = EntityUtils.toString(httpEntity);
									Message msg = new Message();
									msg.obj = result;
									msg.what = 1;
									handler.sendMessage(msg);
									break;
								case 404:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
								case 500:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
								default:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
							}
						} catch (IOException e) {
							e.printStackTrace();
							//访问超时handler
							handler.sendEmptyMessage(3);
							// The dialog is dismissed here as well as in handleMessage for message
							// 3; whichever runs second finds it already dismissed.
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					}
				}).start();
	}
	
	// Runs on the main thread: message 1 carries the merchant JSON text and message 3 signals a
	// failed request; any other what is ignored.
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the loading dialog, including ones with an unknown what.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				//数据清空
				map.clear();
				// Clearing before parsing keeps a repeated load from mixing old values with new
				// ones.
				imageMap.clear();
				imgMap.clear();
				//获得信息
				String name = msg.obj.toString();
				// nextValue is cast to JSONObject, so a reply that is an array or plain text
				// throws ClassCastException, which the generic catch below absorbs, and the page
				// stays unfilled.
				JSONTokener jsonParser = new JSONTokener(name);
				JSONObject person;
				try {
					person =(JSONObject)jsonParser.nextValue();
					// getString throws JSONException when a key is missing, and every later step
					// in this block is then skipped, including the view updates, the image thread
					// and the comments.
					map.put("id", person.getString("id"));//获得id
					map.put("lat", person.getString("lat"));//获得lat
					map.put("lng", person.getString("lng"));//获得lng
					map.put("shoucang", person.getString("shoucang"));//获得shoucang
					map.put("url", person.getString("url")); //获得url
					map.put("phone", person.getString("phone")); //获得phone
					map.put("appjieshao", person.getString("appjieshao"));//网站上的简介
					
		    		//分享Sina
		    		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		    		//分享QQ
		    		mController.getConfig().setSsoHandler(new QZoneSsoHandler(Activity_Dinning_Detail.this));
		    		//分享腾讯微博
		    		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		    		//分享的内容：简介和url
				    mController.setShareContent(map.get("appjieshao")+"\n"+map.get("url"));
					// Holds the same text as the share content for openSSO; for example, intro
					// Noodles and url u give Noodles, a newline, then u.
					uMcontext = map.get("appjieshao")+"\n"+map.get("url");
					Activity_Dinning_Detail_title.setText(person.getString("title"));
					Activity_Dinning_Detail_jieshao.setText(person.getString("appjieshao"));
					Activity_Dinning_Detail_phone.setText("电话:"+person.getString("phone"));
					Activity_Dinning_Detail_didian.setText("地址:"+person.getString("address"));
					// Kept for the order button, which forwards it as the dianming extra.
					dianming = person.getString("title");
					
					//根据用户看是否收藏显示不同的图标
					if("Y".equals(person.getString("shoucang"))){
						//当前点餐页面处于收藏的状态
						Activity_Dinning_Detail_shoucang.setImageResource(R.drawable.collection);
					}else{
						//当前点餐页面处于未收藏的状态
						Activity_Dinning_Detail_shoucang.setImageResource(R.drawable.shoucangno);
					
					}
					//后台线程加载商家图片和推荐菜品的图片
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Runs off the main thread and uses the person object parsed
								// above; getHttpBitmap blocks for each image, so N dishes mean N+1
								// sequential downloads.
								imageMap.put("image", getHttpBitmap(person.get("image").toString()));
								//推荐菜品列表
								String tuijian = person.getString("tuijian");
								// tuijian must be a string holding a JSON array; if it is missing
								// or unparseable the catch still posts message 2, so the merchant
								// image shows with an empty grid.
								JSONArray arr = new JSONArray(tuijian);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jObject = arr.getJSONObject(i);
									// Key i lines up with the i-th name added next; for example,
									// two dishes give keys 0 and 1 and two names.
									imgMap.put(i, getHttpBitmap(jObject.getString("img")));
									liststring.add(jObject.getString("name"));
								}
								// After a complete loop the sizes match, so message 2 follows the
								// last download.
								if(imgMap.size() == liststring.size()){
									handler1.sendEmptyMessage(2);
								}	
							} catch (JSONException e) {
								e.printStackTrace();
								// 没有推荐菜品时也显示商家图片
								handler1.sendEmptyMessage(2);
							}
						}
					}).start();
					
					//评论信息
					String pinglunString = person.getString("pinglun");
					// Treats the literal text null, an empty string and an empty array [] as no
					// comments and hides the whole comment block.
					if(pinglunString.equals("null")||pinglunString.equals("")||pinglunString==null||pinglunString.equals("[]")){
						//没有评论信息  ---- 就把此评论隐藏
						Activity_Dinning_Detail_linerLayout.setVisibility(View.GONE);
					}else{
						// Parsing the comments is handed to handler1 as message 4, on the same
						// main thread.
						Message msg1 = new Message();
						msg1.obj = pinglunString;
						msg1.what = 4;
						handler1.sendMessage(msg1);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				case 3:
					Toast.makeText(Activity_Dinning_Detail.this, "访问超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};
	
	// Main-thread handler for the second stage: 2 draws the images, 3 reports the favorite toggle
	// reply, 4 fills the comment rows and 6 shows the timeout toast for the favorite request.
	Handler handler1 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 2:
					// Attaching the adapter only now means getCount first reads imgMap after the
					// downloads have finished.
					gridView.setAdapter(gridViewAdapter);
					// Sets a null bitmap when the merchant image download failed, which leaves the
					// image view empty.
					Activity_Dinning_Detail_image.setImageBitmap(imageMap.get("image"));
					gridViewAdapter.notifyDataSetChanged();
					break;
				case 3:
					String string = msg.obj.toString();
					// A reply of exactly shoucang shows the favorite icon and quxiao the plain
					// one; any other body changes neither the icon nor shows a toast.
					if(string.equals("shoucang")){
						Toast.makeText(Activity_Dinning_Detail.this, "已添加收藏", Toast.LENGTH_SHORT).show();
						Activity_Dinning_Detail_shoucang.setImageResource(R.drawable.collection);
					}else if(string.equals("quxiao")){
						Activity_Dinning_Detail_shoucang.setImageResource(R.drawable.shoucangno);
						Toast.makeText(Activity_Dinning_Detail.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					}
				break;
				case 6:
					Toast.makeText(Activity_Dinning_Detail.this, "访问超时", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					try {
						
						String name1 = msg.obj.toString();
						// Comment text from message 4 is parsed here; a malformed array is caught
						// below and leaves the rows as laid out.
						JSONArray arr = new JSONArray(name1);
						for (int i = 0; i < arr.length(); i++) {
							Pinlun pinlun = new Pinlun();
							JSONObject jsonObject = (JSONObject) arr.get(i);
							// optString yields an empty string for absent keys, so missing fields
							// never throw here.
							String username = jsonObject.optString("username");
							String conten = jsonObject.optString("conten");
							String fen = jsonObject.optString("fen");
							String time = jsonObject.optString("time");
							pinlun.setUsername(username);
							pinlun.setConten(conten);
							// 没有评分的评论按0分显示
							pinlun.setFen(TextUtils.isEmpty(fen) ? "0" : fen);
							pinlun.setTime(time);
							listPinlun.add(i, pinlun);
						}
						//设置评论内容上，遍历集合里的数据 
						if(listPinlun.size()==1){
							//只有一条评论的时候
							Activity_Dinning_Detail_username1.setText(listPinlun.get(0).getUsername());
							// Only lists of one to three comments map to rows; with four or more,
							// no branch of this chain fills anything. fen is never empty at this
							// point, so, for example, fen 4 rates 4.0 stars and a missing fen
							// rates 0.
							String pingfenString1 = listPinlun.get(0).getFen();
							float f1 = Float.parseFloat(pingfenString1);
							Activity_Dinning_Detail_pingfen1.setRating(f1);
							Activity_Dinning_Detail_neirong1.setText(listPinlun.get(0).getConten());
						}else if(listPinlun.size()==2){
							//添加两条评论的时候
							Activity_Dinning_Detail_username1.setText(listPinlun.get(0).getUsername());
							String pingfenString1 = listPinlun.get(0).getFen();
							float f1 = Float.parseFloat(pingfenString1);
							Activity_Dinning_Detail_pingfen1.setRating(f1);
							Activity_Dinning_Detail_neirong1.setText(listPinlun.get(0).getConten());
							//评论二显示
							Activity_Dinning_Detail_username2.setText(listPinlun.get(1).getUsername());
							String pingfenString2 = listPinlun.get(1).getFen();
							Activity_Dinning_Detail_neirong2.setText(listPinlun.get(1).getConten());
							float f2 = Float.parseFloat(pingfenString2);
							Activity_Dinning_Detail_pingfen2.setRating(f2);
						}else if(listPinlun.size()==3){
							//添加三条评论的时候
							Activity_Dinning_Detail_username1.setText(listPinlun.get(0).getUsername());
							String pingfenString1 = listPinlun.get(0).getFen();
							float f1 = Float.parseFloat(pingfenString1);
							Activity_Dinning_Detail_pingfen1.setRating(f1);
							Activity_Dinning_Detail_neirong1.setText(listPinlun.get(0).getConten());
							
							//评论二显示
							Activity_Dinning_Detail_username2.setText(listPinlun.get(1).getUsername());
							String pingfenString2 = listPinlun.get(1).getFen();
							Activity_Dinning_Detail_neirong2.setText(listPinlun.get(1).getConten());
							float f2 = Float.parseFloat(pingfenString2);
							Activity_Dinning_Detail_pingfen2.setRating(f2);
							
							//评论三显示
							Activity_Dinning_Detail_username3.setText(listPinlun.get(2).getUsername());
							String pingfenString3 = listPinlun.get(2).getFen();
							float f3 = Float.parseFloat(pingfenString3);
							Activity_Dinning_Detail_pingfen3.setRating(f3);
							Activity_Dinning_Detail_neirong3.setText(listPinlun.get(2).getConten());
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				default:
					break;
			}
		}

	};

	/**
	 * 全部初始化
	 *      点餐界面的所有组件的初始化
	 **/
	private void init() {
		// Each id must exist in activity_dining_detail; findViewById returns null for an absent
		// id, and the listener registrations below would then throw.
		Activity_Dinning_Detail_exitt = (TextView)findViewById(R.id.Activity_Dinning_Detail_exitt);
		Activity_Dinning_Detail_title = (TextView)findViewById(R.id.Activity_Dinning_Detail_title);
		Activity_Dinning_Detail_jieshao = (TextView)findViewById(R.id.Activity_Dinning_Detail_jieshao);
		Activity_Dinning_Detail_phone = (TextView)findViewById(R.id.Activity_Dinning_Detail_phone);
		Activity_Dinning_Detail_didian = (TextView)findViewById(R.id.Activity_Dinning_Detail_didian);
		Activity_Dinning_Detail_Btndiancan = (TextView)findViewById(R.id.Activity_Dinning_Detail_Btndiancan);
		Activity_Dinning_Detail_shoucang = (ImageView)findViewById(R.id.Activity_Dinning_Detail_shoucang );
		Activity_Dinning_Detail_image = (ImageView)findViewById(R.id.Activity_Dinning_Detail_image);
		Activity_Dinning_Detail_daphone = (ImageView)findViewById(R.id.Activity_Dinning_Detail_daphone);
		Activity_Dinning_Detail_didiantu = (ImageView)findViewById(R.id.Activity_Dinning_Detail_didiantu);
		activity_dinning_detail_evaluation = (TextView)findViewById(R.id.activity_dinning_detail_evaluation);
		Activity_Dinning_Detail_username1 = (TextView)findViewById(R.id.Activity_Dinning_Detail_username1);
		Activity_Dinning_Detail_username2 = (TextView)findViewById(R.id.Activity_Dinning_Detail_username2);
		Activity_Dinning_Detail_username3 = (TextView)findViewById(R.id.Activity_Dinning_Detail_username3);
		Activity_Dinning_Detail_pingfen1 = (RatingBar)findViewById(R.id.Activity_Dinning_Detail_pingfen1);
		Activity_Dinning_Detail_pingfen2 = (RatingBar)findViewById(R.id.Activity_Dinning_Detail_pingfen2);
		Activity_Dinning_Detail_pingfen3 = (RatingBar)findViewById(R.id.Activity_Dinning_Detail_pingfen3);
		Activity_Dinning_Detail_neirong1 = (TextView)findViewById(R.id.Activity_Dinning_Detail_neirong1);
		Activity_Dinning_Detail_neirong2 = (TextView)findViewById(R.id.Activity_Dinning_Detail_neirong2);
		Activity_Dinning_Detail_neirong3 = (TextView)findViewById(R.id.Activity_Dinning_Detail_neirong3);
		Activity_Dinning_Detail_linerLayout = (LinearLayout)findViewById(R.id.Activity_Dinning_Detail_linerLayout);
		
		
		// Back, dial, order and location share the activity's onClick, which switches on the view
		// id; favorite and evaluation use their own listeners.
		Activity_Dinning_Detail_exitt.setOnClickListener(this);
		Activity_Dinning_Detail_daphone.setOnClickListener(this);
		Activity_Dinning_Detail_Btndiancan.setOnClickListener(this);
		Activity_Dinning_Detail_didiantu.setOnClickListener(this);
		//收藏的点击事件
		Activity_Dinning_Detail_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断userid是否为空值，如果为空值就跳入到登录页面
				if(TextUtils.isEmpty(userid)){
					//跳入登录页面
					Toast.makeText(Activity_Dinning_Detail.this, "请先登录", Toast.LENGTH_SHORT).show();
					// After starting login, finish removes this page from the back stack.
					Activity_Dinning_Detail.this.startActivity(new Intent(Activity_Dinning_Detail.this,Activity_UserLoading.class));
					Activity_Dinning_Detail.this.finish();
				}else{
					// The icon changes only when the server's reply arrives as handler1 message 3,
					// not at the moment of the click.
					initHttpShoucang();
				}
			}
		});
		//   评论-查看评论-按钮的点击事件
		activity_dinning_detail_evaluation.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				//跳转到评论的页面
				Intent intent = new Intent(Activity_Dinning_Detail.this,Activity_Evaluation.class);
				// The evaluation page receives the same partner_id under the same extra name.
				intent.putExtra("partner_id", partner_id);
				startActivity(intent);
				}
			});
	}
	
	/**
	 * 收藏或取消收藏当前商家
	 */
	protected void initHttpShoucang() {
		// Replaces the shared progressDialog reference with a new dialog for this request.
		progressDialog = ProgressDialog.show(Activity_Dinning_Detail.this, "提示", "数据加载中...",false);
		new Thread(
				new Runnable() {
					public void run() {
						StringBuffer sBuffer = new StringBuffer();
						//加载用户的userid和要收藏商家的partner_id再进行收藏
						sBuffer.append("http://www.server.example/app/sfapp.php?action=addshoucang&userid=").append(userid+"&teamid="+ partner_id);
						// The same request is sent whether or not the merchant is already a
						// favorite; the reply text decides which icon is shown.
						HttpPost post = new HttpPost(sBuffer.toString());
						try {
							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(post);
							int code = response.getStatusLine().getStatusCode();
							switch (code) {
								case 200:
									HttpEntity httpEntity = response.getEntity();
									String result = EntityUtils.toString(httpEntity);
									Message msg = new Message();
									msg.obj = result;
									// The body goes to handler1 as message 3, where it is compared
									// with shoucang and quxiao.
									msg.what = 3;
									handler1.sendMessage(msg);
									break;
								case 404:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
								case 500:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
								default:
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									break;
							}
						} catch (IOException e) {
							e.printStackTrace();
							// A network failure uses what 6, the timeout toast in handler1.
							handler1.sendEmptyMessage(6);
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					}
				}).start();
	}

	// Grid adapter over two collections owned by the activity: imgMap for pictures and liststring
	// for names.
	public class GridViewAdapter extends BaseAdapter{
		private Context mContext;
		LayoutInflater inflater = null;
		/**
		 * The inflater comes from the application context passed in onCreate.
		 */
		public GridViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The row count follows imgMap, so the grid stays empty until images have been stored.
			return imgMap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a data object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows and inflates only new ones.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dining_detail_item, null);
			}
			// Rows are filled only when pictures and names pair up; otherwise a recycled row keeps
			// its previous content.
			if (imgMap.size() == liststring.size()) {
				ImageView imageView = (ImageView)convertView.findViewById(R.id.activity_dining_detail_item_image);
				TextView textView = (TextView)convertView.findViewById(R.id.activity_dining_detail_item_name);
				// position is autoboxed to Integer, matching the keys the loader put.
				imageView.setImageBitmap(imgMap.get(position));
				textView.setText(liststring.get(position));
			}
			return convertView;
		}
	}	
		// Downloads and decodes one image synchronously, so it must run off the main thread; it
		// returns null for a malformed URL, an I/O error, or data BitmapFactory cannot decode.
		public Bitmap getHttpBitmap(String url) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// A malformed URL leaves myFileUrl null, so the method returns null without
			// connecting.
			if (myFileUrl == null) {
				return bitmap;
			}

			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				// Only the connect timeout comes from Const.CONNECT_TIMEOUT; reading uses the
				// connection's default timeout.
				conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
				conn.setDoInput(true);// 设置输入, 可用于服务端读入数据, 默认为true
				conn.connect();// 建立连接
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}
	    
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    /**使用SSO授权必须添加如下代码 */
		    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		    // Only request codes that match a registered SSO handler are forwarded to it; all
		    // others are ignored here.
		    if(ssoHandler != null){
		       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		    }
		}
		private void openSSO() {
			// Fixes the order of platforms shown in the share panel.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.RENREN,
					SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.GOOGLEPLUS,SHARE_MEDIA.EMAIL,SHARE_MEDIA.TENCENT,SHARE_MEDIA.GENERIC);
			//设置微信朋友圈分享内容
			UMWXHandler circleHandler=mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl);
			// The moments title is uMcontext, which is null before the merchant data arrives.
			circleHandler.setCircleTitle(uMcontext);
			//设置分享QQ
			mController.getConfig().openQQZoneSso();
			//设置分享新浪微博
			mController.getConfig().openSinaSso();
			//设置分享腾讯微博
			mController.getConfig().openTencentWBSso();
			
			// Shows the share panel; what gets shared is the text set through setShareContent in
			// message 1.
			mController.openShare(this, false);
		}
		
		@Override
		public void onClick(View v) {
			// The ids handled here must match the views registered with this listener in init and
			// onCreate.
			switch (v.getId()) {
			case R.id.Activity_Dinning_Detail_exitt:
				// 退出当前activity界面
				this.finish();
				break;
			case R.id.Activity_Dinning_Detail_fenxiang:
			     
				openSSO();
				break;
			case R.id.Activity_Dinning_Detail_daphone:
				//打电话按钮，没有电话时不处理
				if(map.get("phone")==null||map.get("phone").equals("")||map.get("phone").equals("null")){
				}else{
					// ACTION_DIAL opens the dialer with the number filled in and places no call
					// itself, so no call permission is needed.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+map.get("phone")));
					startActivity(intent);
				}
				break;
			case R.id.Activity_Dinning_Detail_didiantu:
				// lat and lng are passed as strings exactly as the server sent them, and the
				// intent is built before the check below.
				Intent intent3 =new Intent(Activity_Dinning_Detail.this,Activity_MerchantsCureentCity.class);
				intent3.putExtra("lat", map.get("lat"));
				intent3.putExtra("lng", map.get("lng"));
				//没有经纬度时不跳转
				if(map.get("lng")==null||map.get("lng").equals("")||map.get("lng").equals("null")){
				}else{
					// Only lng is checked; lat is forwarded as it is.
					startActivity(intent3);
				}
				break;
			case R.id.Activity_Dinning_Detail_Btndiancan:
				//点餐按钮
				preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// userid is read again from preferences instead of reusing the onCreate value, so
				// a login made since then is picked up.
				userid = preferences.getString("userid", "");
				// Treats the literal text null and the empty string as not logged in.
				if(userid.equals("null")||userid.equals("")||userid==null){
					startActivity(new Intent(this, Activity_UserLoading.class));
				}else{
					Intent intent2 =new Intent(this, Activity_MenuList.class);
					intent2.putExtra("partner_id",partner_id);
					intent2.putExtra("dianming", dianming);
					intent2.putExtra("phone", map.get("phone"));
					startActivity(intent2);
					// This page closes after opening the menu, while the not-logged-in branch
					// keeps it open under the login screen.
					Activity_Dinning_Detail.this.finish();
				}
				break;
			default:
				break;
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
