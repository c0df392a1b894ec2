/*
 * Registers a new account. rigister checks the agreement box, the phone and the two password
 * fields on the UI thread, then a worker thread POSTs mobile and pass as a form to the server's
 * zhuce action. The worker reports through the handler with codes 1 (response body), 404, 500 or 3
 * (I/O failure). The handler, built on the main thread, closes the progress dialog and shows the
 * outcome. progressDialog is shared by rigister, the worker, the handler and onDestroy, and each
 * dismisses it when non-null; only a "success" body closes the screen.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
 * 类描述：用户注册页面
 * 
 */

@SuppressLint("HandlerLeak")
public class Activity_UserRegister extends Activity {
	/**
	 * 手机号码输入框,密码输入，重复密码输入框,退出按钮,注册按钮,协议按钮，复选框
	 */
	private EditText et_phone, et_password, et_password_repeat;
	private TextView register_exitt, userregister;
	private CheckBox checkBox;
	/**
	 * The view with id register_login acts as the submit control, and its click runs rigister.
	 */
	private TextView tvBtn_register;

	/**
	 * 加载progressDialog
	 * */

	private ProgressDialog progressDialog;

	/***
	 * 获取handler，判断网络访问是否成功
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread because the Handler was created there, so toasts and finish are
		// allowed. The dialog is dismissed first for every code, so it does not outlive a reply.
		public void handleMessage(android.os.Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
	// The worker in rigister sets these codes: 404 and 500 echo the HTTP status, 3 means an
	// IOException, and 1 carries the body string in obj.
	case 404:
		Toast.makeText(Activity_UserRegister.this, "服务器访问失败", Toast.LENGTH_SHORT).show();
		break;
	case 500:
		Toast.makeText(Activity_UserRegister.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
		break;
	case 3:
		Toast.makeText(Activity_UserRegister.this, "访问超时", Toast.LENGTH_SHORT).show();
		break;
	case 1:
		// obj is set only with code 1. The body is compared verbatim, so any extra whitespace
		// around the server's word lands in the final else.
		String json = msg.obj.toString();
		if (json.equals("wrong")) {
			Toast.makeText(Activity_UserRegister.this, "注册失败", Toast.LENGTH_SHORT).show();
		}else if(json.equals("exist")){
			Toast.makeText(Activity_UserRegister.this, "注册失败", Toast.LENGTH_SHORT).show();
		}else if(json.equals("success")){
			Toast.makeText(Activity_UserRegister.this, "注册成功", Toast.LENGTH_SHORT).show();
			// Only success leaves the screen; on failure the entered fields stay for another try.
			finish();
		}else {
			Toast.makeText(Activity_UserRegister.this, "不知道啥", Toast.LENGTH_SHORT).show();
		}
		
	}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister);
		
		//将本Activity保存到MyApplication中
		MyApplication.getInstance().addActivity(this);
		
		et_phone = (EditText) this.findViewById(R.id.register_phone);
		et_password = (EditText) this.findViewById(R.id.register_password);
		et_password_repeat = (EditText) this
				.findViewById(R.id.register_password_repeat);
		register_exitt = (TextView) this.findViewById(R.id.register_exitt);
		checkBox = (CheckBox) this.findViewById(R.id.register_check);
		userregister = (TextView) this.findViewById(R.id.userregister);
		tvBtn_register = (TextView) this.findViewById(R.id.register_login);
		/**
		 * 实现【退出】按钮
		 */
		register_exitt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		/**
		 * 【注册】按钮
		 * */
		tvBtn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				rigister();
			}

		});

		/***
		 * 注册【同意条款】
		 */
		userregister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(
						Activity_UserRegister.this,
						Activity_UserRegister_Agreement.class));
			}
		});

	}

	/***
	 * 注册网络请求
	 * */

	protected void rigister() {
		// The checks run in this order and stop at the first failure, so an unchecked box is
		// reported even when every field is empty.
		if (!checkBox.isChecked()) {
			Toast.makeText(this, "\u036c同意条款", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
			Toast.makeText(this, "电话号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(et_password.getText().toString())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(et_password_repeat.getText().toString())) {
			Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!et_password.getText().toString()
				.equals(et_password_repeat.getText().toString()) ) {
			// Reached when both passwords are non-empty but differ, e.g. abc123 versus abc124. The
			// comparison is exact, so case and spaces count.
			Toast.makeText(this, "两次密码输入不匹配", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// The last argument makes the dialog non-cancelable, so it stays until the handler,
			// the worker's default or catch branch, or onDestroy dismisses it.
			progressDialog = ProgressDialog.show(this, "提示", "数据加载中...",
					false);
			// The network call runs off the main thread, and its results come back only as handler
			// messages.
			new Thread(new Runnable() {

				@Override
				public void run() {
					StringBuffer urlpath = new StringBuffer("http://www.server.example/app/sfapp.php");
					urlpath.append("?action=zhuce");
					// 提供Post方式的请求
					HttpPost httpPost = new HttpPost(urlpath.toString());
					// 定义Post方式请求所要传递的参数
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The field text is read when the thread runs, not when the button was
					// clicked.
					parameters.add(new BasicNameValuePair("mobile", et_phone
							.getText().toString()));
					parameters.add(new BasicNameValuePair("pass", et_password
							.getText().toString()));
					// 创建编码对象
					HttpEntity entity;
					try {
						// Encodes the pairs as mobile=...&pass=... and, with no charset argument,
						// uses the library default ISO-8859-1.
						entity = new UrlEncodedFormEntity(parameters);
						// 设置编码
						httpPost.setEntity(entity);
						// 使用Post方式访问
						HttpClient client = new DefaultHttpClient();
						// 获取并读取服务器的响应
						HttpResponse response = client.execute(httpPost);
						// Only 200, 404 and 500 produce a message; any other status just closes
						// the dialog, with no toast.
						int state = response.getStatusLine().getStatusCode();
						switch (state) {
						case 200:
							// 获取服务器响应的数据
							HttpEntity respEntity = response.getEntity();
							// The whole body is read into one string and handed over as obj.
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
						// Timeouts, refused connections and failed body reads all end here as code
						// 3.
						handler.sendEmptyMessage(3);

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
