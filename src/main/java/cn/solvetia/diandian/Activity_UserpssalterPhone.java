/*
 * Changes the phone number bound to the account. init reads the current and new numbers from the
 * two input fields and requires the new one to be 11 characters long. It then POSTs mobile,
 * mobile1 and the stored userid to the modifymobile action on a worker thread. The worker reports
 * through the main-thread handler with codes 1, 404, 500 or 3. On a "success" body the handler
 * writes the new number into userInfo and opens Activity_UserinfoManager. The field mobile1 is
 * shared by init, the worker and the handler.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.myapplication.MyApplication;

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

/***
 * 
 * 类描述：修改绑定手机号 
 *
 */
@SuppressLint("HandlerLeak")
public class Activity_UserpssalterPhone extends Activity {
	private TextView userpssalterphone_exitt, userpssalterphone_login;
	/**
	 * The first field's text is sent as the current number mobile, and the second's as the new
	 * number mobile1.
	 */
	private EditText userpssalterphone_oldpassword, userpssalterphone_newpassword;

	private SharedPreferences preferences;
	/**
	 * 加载progressDialog
	 * */

	private ProgressDialog progressDialog;

	// 获取handler，判断网络访问是否成功
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, where the Handler was created, and dismisses the dialog first
		// for every code.
		public void handleMessage(android.os.Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 404:
				Toast.makeText(Activity_UserpssalterPhone.this, "服务器连接失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 500:
				Toast.makeText(Activity_UserpssalterPhone.this, "服务器内部错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(Activity_UserpssalterPhone.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only an exact "success" body counts; anything else, including an empty body,
				// shows the failure toast.
				String json = msg.obj.toString();
				if (json.equals("success")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"userInfo", MODE_PRIVATE);
					SharedPreferences.Editor sharedpreferences1 = sharedPreferences.edit();
					// The new number is stored under both mobile and name.
					// Activity_UserinfoManager reads mobile to build the masked number.
					sharedpreferences1.putString("mobile", mobile1);
					sharedpreferences1.putString("name", mobile1);
					sharedpreferences1.commit();
					Toast.makeText(Activity_UserpssalterPhone.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					// Starts a fresh Activity_UserinfoManager, which reads preferences in onCreate
					// and so shows the new number.
					startActivity(new Intent(Activity_UserpssalterPhone.this,Activity_UserinfoManager.class));
					finish();
				} else {
					Toast.makeText(Activity_UserpssalterPhone.this, "修改失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	/**
	 * This is a field rather than a local because the handler reads it after the worker finishes.
	 * init assigns it on every click before validation, so the last click's value is the one
	 * saved.
	 */
	String mobile1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpssalterphon);
		
		// 将本Activity保存到MyApplication中
		MyApplication.getInstance().addActivity(this);
		userpssalterphone_exitt = (TextView) this.findViewById(R.id.userpssalterphone_exitt);
		userpssalterphone_oldpassword = (EditText) this.findViewById(R.id.userpssalterphone_oldpassword);
		userpssalterphone_newpassword = (EditText) this.findViewById(R.id.userpssalterphone_newpassword);
		userpssalterphone_login = (TextView) this.findViewById(R.id.userpssalterphone_login);

		/*********** 监听 ************************/
		userpssalterphone_exitt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		userpssalterphone_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				init();
			}
		});

	}

	/**
	 * 访问网络请求
	 * */

	protected void init() {
		final String mobile = userpssalterphone_oldpassword.getText().toString();
	    mobile1 = userpssalterphone_newpassword.getText().toString();
		// Only the new number is checked, and only its length: 12 digits is rejected, while the
		// current number may be empty.
		if (TextUtils.isEmpty(mobile1) || mobile1.length() != 11) {
			Toast.makeText(this, "号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// An empty userid is sent when none is stored; nothing stops the request.
		final String userid = preferences.getString("userid", "");

		// The dialog is non-cancelable and stays until the handler, the worker's default or catch
		// branch, or onDestroy closes it.
		progressDialog = ProgressDialog.show(Activity_UserpssalterPhone.this,
				"提示", "数据加载中...", false);
		// The request runs off the main thread and reports only through handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer urlpath = new StringBuffer("http://www.server.example/app/sfapp.php");
				urlpath.append("?action=modifymobile");
				// 提供Post方式的请求
				HttpPost httpPost = new HttpPost(urlpath.toString());
				// 定义Post方式请求所要传递的参数
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// mobile is captured as a final local in init, while mobile1 is read from the
				// field when the thread runs.
				parameters.add(new BasicNameValuePair("mobile", mobile));
				parameters.add(new BasicNameValuePair("mobile1", mobile1));
				parameters.add(new BasicNameValuePair("userid", userid));
				// 创建编码对象
				HttpEntity entity;
				try {
					// Encodes the three pairs as a form body with the library's default charset,
					// ISO-8859-1.
					entity = new UrlEncodedFormEntity(parameters);
					// 设置编码
					httpPost.setEntity(entity);
					// 使用Post方式访问
					HttpClient client = new DefaultHttpClient();
					// 获取并读取服务器的响应
					HttpResponse response = client.execute(httpPost);
					// Only 200, 404 and 500 send a message; other statuses just close the dialog,
					// so no toast appears.
					int state = response.getStatusLine().getStatusCode();
					switch (state) {
					case 200:
						// 获取服务器响应的数据
						HttpEntity respEntity = response.getEntity();
						String json = EntityUtils.toString(respEntity);
						Message msg = handler.obtainMessage(1, json);
						handler.sendMessage(msg);

						break;
					case 404:
						handler.sendEmptyMessage(404);
						break;
					case 500:
						handler.sendEmptyMessage(500);
						break;

					default:

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Any IOException, from a connect timeout to a failed body read, is reported
					// as code 3.
					handler.sendEmptyMessage(3);

				}
			}
		}).start();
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
