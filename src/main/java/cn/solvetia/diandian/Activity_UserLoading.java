/*
 * Login screen that prefills the account box from the saved "username" and checks that both boxes
 * are filled. It then posts the account and password to the login action on a worker thread while
 * a progress dialog is up. The handler, on the main thread, closes the dialog and parses the reply
 * into a User. On success it stores the profile fields plus the typed account and password in
 * "userInfo" and opens Activity_UserInfo, which reads them back to refresh the balance. The
 * username and password fields are captured when the login button is tapped; both the worker and
 * the handler read them afterwards.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
public class Activity_UserLoading extends Activity {
	private TextView tvBtn_login;
	private TextView tv_username, tv_password;
	private TextView tvBtn_find_password; // 找回密码
	private TextView tvBtn_register_user; // 注册用户
	private TextView userloding_home;
	private TextView userloding_settings;
	private ProgressDialog progressDialog; // 用来显示加载进度
	private ImageView login_clear_name;// 帐号后面的图标
	private ImageView login_show_pwd;// 密码后面的图标
	/**
	 * Filled from the input boxes at the moment of the tap. The handler saves these typed values
	 * under "name" and "password", not the username from the server reply.
	 */
	String username; // 用户名
	String password; // 密码
	/**
	 * Starts at 0 with the password hidden; each tap on login_show_pwd flips it between 0 and 1
	 * along with the icon and input type.
	 */
	int showPassword = 0; // 1：密码以明文显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userloading);
		MyApplication.getInstance().addActivity(this);
		tv_username = (TextView) findViewById(R.id.login_username);
		tv_password = (TextView) findViewById(R.id.login_password);
		login_clear_name = (ImageView) findViewById(R.id.login_clear_name);
		login_show_pwd = (ImageView) findViewById(R.id.login_show_pwd);
		// 获取储存在手机上的用户数据
		SharedPreferences preferences = Activity_UserLoading.this
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		//获取储存在用户信息上的帐号先用来填充登陆界面的帐号框
		String usernameString = preferences.getString("username", "");
		// Prefill happens only when a name was saved earlier, so the box keeps any layout default
		// otherwise.
		if (!TextUtils.isEmpty(usernameString)) {
			tv_username.setText(usernameString);
		}

		tvBtn_login = (TextView) findViewById(R.id.tvBtn_login);
		userloding_home = (TextView) findViewById(R.id.userloding_home);
		userloding_settings = (TextView) findViewById(R.id.userloding_settings);

		tvBtn_login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Read at tap time, so each attempt uses what is in the boxes right then.
				username = tv_username.getText().toString();
				password = tv_password.getText().toString();
				login();
			}
		});

		login_clear_name.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_username.setText("");
					}
				});

		// 设置点击密码后面的按钮实现密码的隐藏和显示
		login_show_pwd.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first tap sets 1 and a visible-password input type with the mima2
						// icon. The next tap resets to 0 and to class text with password
						// variation, with the mima icon.
						if (showPassword == 0) {
							showPassword++;
							login_show_pwd.setBackgroundResource(R.drawable.mima2);
							tv_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							showPassword = 0;
							login_show_pwd.setBackgroundResource(R.drawable.mima);
							tv_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						}
					}
				});
		// 返回首页
		userloding_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity_UserLoading.this, Activity_Home.class);
				startActivity(intent);
				finish();
			}
		});

		// 点击进入设置选项
		userloding_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity_UserLoading.this, Activity_UserSettings.class);
				startActivity(intent);
				finish();
			}
		});

		tvBtn_find_password = (TextView) findViewById(R.id.tvBtn_find_password);
		tvBtn_register_user = (TextView) findViewById(R.id.tvBtn_register_user);

		tvBtn_find_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		tvBtn_register_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is not finished here, so pressing back from registration returns to
				// the login form.
				Intent intent = new Intent(Activity_UserLoading.this, Activity_UserRegister.class);
				startActivity(intent);
			}
		});
		// 点击找回密码使按钮
		tvBtn_find_password.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent().setClass(Activity_UserLoading.this, Activity_UserLoadings_Pass.class));
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the dialog for every reply kind, including
			// failures.
			if (progressDialog != null) {
				progressDialog.dismiss();      // 关闭加载进度对话框
			}
			switch (msg.what) {      
			case 1:
				String result = msg.obj.toString();
				System.out.println(result);
				Gson gson = new Gson();
				User user = gson.fromJson(result, User.class);
				// A userid of the string "null" marks rejected credentials; the boxes keep their
				// text for another try, and nothing is saved.
				if (user.getUserid().equals("null")) {
					Toast.makeText(Activity_UserLoading.this, "帐号和密码不匹配", Toast.LENGTH_SHORT).show();
				} else {
					// 获取储存在手机上的用户数据（把登陆时的用户帐号和密码保存在本地用来实现，余额的实时加载）帐号和密码使用的唯一key（简单来说就是当前的用户帐号）
					SharedPreferences preferences = Activity_UserLoading.this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("username", user.getUsername());
					editor.putString("userid", user.getUserid());
					editor.putString("grade", user.getGrade());
					editor.putString("money", user.getMoney());
					editor.putString("mobile", user.getMobile());
					editor.putString("shoucang", user.getShoucang());
					
					// Activity_UserInfo reads these two keys to log in again and reload the
					// balance each time it opens.
					editor.putString("name", username);
					editor.putString("password", password);
					//保存用户个人信息完毕
					editor.commit();//提交保存数据
					startActivity(new Intent(Activity_UserLoading.this, Activity_UserInfo.class));
					finish();
				}
				break;
			case 404:
				Toast.makeText(Activity_UserLoading.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(Activity_UserLoading.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Activity_UserLoading.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	/**
	 * Checks the account before the password, so at most one toast appears and no request is sent
	 * until both are non-empty.
	 */
	protected void login() {
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(Activity_UserLoading.this, "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(Activity_UserLoading.this, "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// Shown before the thread starts. Every path below either posts to handler, which
			// dismisses it, or dismisses it directly.
			progressDialog = ProgressDialog.show(Activity_UserLoading.this,
					"提示", "数据加载中...", false);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// 先拼装好请求路径
					final StringBuffer urlpath = new StringBuffer(
							"http://www.backend.example/app/sfapp.php?action=login");

					HttpPost post = new HttpPost(urlpath.toString());

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("username", username));
					parameters.add(new BasicNameValuePair("password", password));

					try {

						HttpEntity entity = new UrlEncodedFormEntity(
								parameters);

						post.setEntity(entity);

						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(post);
						// 得到请求码
						int status = response.getStatusLine().getStatusCode();
						switch (status) {
						case 200: {
							// 获取服务器返回内容
							HttpEntity httpEntity = response.getEntity();
							// 将返回内容转换成String类型的数据
							String result = EntityUtils.toString(httpEntity);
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

						// Other statuses post no message, so the dialog is closed here, and the
						// user sees no toast.
						default:
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				}
			}).start();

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
