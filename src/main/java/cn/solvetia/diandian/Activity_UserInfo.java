/*
 * Shows the signed-in user's name and balance from the "userInfo" shared preferences, then
 * refreshes the balance by posting the saved account and password to the login action on a
 * background thread. The worker hands either the reply body or a status code to the handler. The
 * handler runs on the main thread, parses the body with Gson into a User, writes the new money
 * back into the same preferences and redraws the balance. name and pwd are read in onCreate before
 * initHttp starts the thread, so the request sends those stored values. Every navigation tap
 * starts another screen and finishes this one.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.diandian.UserSettings.Activity_UserSettings;
import cn.solvetia.entity.user.User;
import cn.solvetia.myapplication.MyApplication;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class Activity_UserInfo extends Activity implements View.OnClickListener {

	private TextView userinfo_username, userinfo_money, userinfo_splashcode;
	private ImageView userinfo_payment_order, userinfo_pending_payment_orders, userinfo_account_setup, userinfo_collection;
	private TextView home_buttom_merchant,home_buttom_more;
	/**
	 * Both are read from the "name" and "password" keys, which Activity_UserLoading writes after a
	 * good login and Activity_UserPssAlter rewrites after a password change; the worker thread in
	 * initHttp sends them as the login form.
	 */
	private String name,pwd;//用户帐号，密码(登陆界面保存在本地的）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		MyApplication.getInstance().addActivity(this);
		userinfo_username = (TextView) findViewById(R.id.userinfo_username);
		userinfo_money = (TextView) findViewById(R.id.userinfo_money);
		userinfo_splashcode = (TextView) findViewById(R.id.userinfo_splashcode);
		userinfo_payment_order = (ImageView) findViewById(R.id.userinfo_payment_order);
		userinfo_pending_payment_orders = (ImageView) findViewById(R.id.userinfo_pending_payment_orders);
		userinfo_account_setup = (ImageView) findViewById(R.id.userinfo_account_setup);
		userinfo_collection = (ImageView) findViewById(R.id.userinfo_collection);
		home_buttom_more = (TextView) findViewById(R.id.home_buttom_more);
		home_buttom_merchant = (TextView) findViewById(R.id.home_buttom_merchant);
		//获取储存在手机上的用户数据
		SharedPreferences preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = preferences.getString("username", "");
		name=preferences.getString("name","");//帐号
		pwd=preferences.getString("password","");//密码
		// Money is kept as a string; the empty default means no balance was ever saved, which the
		// branch below shows as 0.
		String money = preferences.getString("money", "");
		
		userinfo_username.setText(username);
		if (!TextUtils.isEmpty(money)) {
			// 对金额保留2位小数
			double d = Double.parseDouble(money);
			// The value is rounded to two places half-up and turned back into a double, so
			// trailing zeros are lost: "3.456" shows as 3.46, while "10" shows as "账户余额：10.0元".
			BigDecimal bgd = new BigDecimal(d);
			d = bgd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			userinfo_money.setText("账户余额：" + d + "元");
		} else {
			// Without a saved balance nothing is parsed, so a fresh install shows 0 until the
			// refresh reply arrives.
			userinfo_money.setText("账户余额：0元");
		}
		userinfo_splashcode.setText(username + ","+"欢迎您使用点点订餐");
		//设置监听器
		home_buttom_merchant.setOnClickListener(this);
		home_buttom_more.setOnClickListener(this);
		//支付成功订单
		userinfo_payment_order.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_UserInfo.this, Activity_Orders_Payment_ok.class));
				finish();
			}
		});
		//待支付订单
		userinfo_pending_payment_orders.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_UserInfo.this, Activity_Orders_PaymentNo.class));
				finish();
			}
		});
		//帐号管理
		userinfo_account_setup.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_UserInfo.this, Activity_UserinfoManager.class));
				finish();
			}
		});
		//菜品收藏
		userinfo_collection.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(Activity_UserInfo.this, Activity_Collction.class));
				finish();
				
			}
		});
		// Runs last because the handler writes into userinfo_money, which must already be bound
		// above.
		initHttp();//自动加载帐号余额；
	}
	/**
	 * Sends the stored credentials to the login action and reports through handler: what 1 carries
	 * the body, what 404 and 500 mirror the status, and what 3 marks an IOException.
	 */
	private void initHttp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 先拼装好请求路径
				final StringBuffer urlpath = new StringBuffer(
						"http://www.backend.example/app/sfapp.php?action=login");
				HttpPost post = new HttpPost(urlpath.toString());
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("username", name));
				parameters.add(new BasicNameValuePair("password", pwd));
				try {
					HttpEntity entity = new UrlEncodedFormEntity(parameters);
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();      // 得到请求码
					switch (status) {
					case 200: {
						HttpEntity httpEntity = response.getEntity();       // 获取服务器返回内容
						String result = EntityUtils.toString(httpEntity);       // 将返回内容转换成String类型的数据
						Message msg = handler.obtainMessage(1, result);
						handler.sendMessage(msg);
					}
					break;
					case 404:
						handler.sendEmptyMessage(404);
						break;
					case 500:
						handler.sendEmptyMessage(500);
						break;

					// Any other status posts nothing, so the cached balance stays on screen with
					// no message.
					default:
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();  //服务器返回的数据
				Gson gson = new Gson();
				User user = gson.fromJson(result, User.class);
				// 保存的帐号和密码已经登录不上（如密码在别处改了），余额不变
				if (user.getUserid().equals("null")) {
					Toast.makeText(Activity_UserInfo.this, "帐号和密码不匹配", Toast.LENGTH_SHORT).show();
					// Leaving here skips the preferences write, so the last saved balance stays
					// both on disk and on screen.
					break;
				}
				// 获取储存在手机上的用户数据
				SharedPreferences preferences = Activity_UserInfo.this
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Saving the new money lets the next onCreate show it at once, before its own
				// refresh returns.
				editor.putString("money", user.getMoney());  //提交到手机保存
				editor.commit();

				// 保存两位数，格式化
				double d = Double.parseDouble(user.getMoney());
				BigDecimal b = new BigDecimal(d);
				d = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

				userinfo_money.setText("账户余额：" + d + "元");
				break;
			case 404:
				Toast.makeText(Activity_UserInfo.this, "连接服务器失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(Activity_UserInfo.this, "服务器内部错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Activity_UserInfo.this, "访问超时",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		// Only the two bottom-bar views use this shared listener. The merchant tab just finishes,
		// which returns to whatever screen lies beneath in the back stack.
		switch (v.getId()) {
		case R.id.home_buttom_merchant:
			finish();
			 
			break;
		case R.id.home_buttom_more:
			startActivity(new Intent().setClass(this, Activity_UserSettings.class));
			finish();

			break;

		default:
			break;
		}

	}

}
