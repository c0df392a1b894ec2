/*
 * Password-change form that requires the old password, the new password and a matching
 * confirmation. It then posts the old password, the new password and the saved userid to the
 * modifypass action on a worker thread under a progress dialog. The handler closes the dialog and
 * treats a body of exactly "success" as done. In that case it stores the new password under
 * "password" in "userInfo", which Activity_UserInfo sends when refreshing the balance, and closes
 * the screen. Status codes and IOExceptions map to the same message numbers as the login screen.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

@SuppressLint("HandlerLeak")
public class Activity_UserPssAlter extends Activity {
	
	private TextView find_password_login;//确定按钮
	private TextView find_password_exitt;//退出按钮
	private EditText find_old_password;//旧密码
	private EditText find_new_password;//新密码
	private EditText find_new_password2;//确认新密码
	private SharedPreferences preferences;
	private ProgressDialog progressDialog;	//进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpssalterpss);
		MyApplication.getInstance().addActivity(this);
		find_password_exitt=(TextView) findViewById(R.id.find_password_exitt);
		find_password_login=(TextView) findViewById(R.id.find_password_login);
		find_old_password=(EditText) findViewById(R.id.find_old_password);
		find_new_password=(EditText) findViewById(R.id.find_new_password);
		find_new_password2=(EditText) findViewById(R.id.find_new_password2);
		find_password_exitt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		find_password_login.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init();
			}
		});
	}
	/**
	 * Checks run in order and stop at the first failure. An empty new password is caught by the
	 * second check, so the confirmation needs no empty test of its own; new "abc" with confirm
	 * "abd" gets the mismatch toast and no request.
	 */
	protected void init() {
		
		if (TextUtils.isEmpty(find_old_password.getText().toString())) {
			Toast.makeText(this, "旧密码输入不能为空", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(find_new_password.getText().toString())) {
			Toast.makeText(this, "新密码输入不能为空", Toast.LENGTH_SHORT).show();

		} else if (!find_new_password.getText().toString().equals(find_new_password2.getText().toString())) {
			Toast.makeText(this, "两次密码输入不匹配", Toast.LENGTH_SHORT).show();

		} else{
			
			preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// The userid is saved by the login screen; with no login it is the empty string, and
			// that is sent as is.
			String userid = preferences.getString("userid", "");
			
			progressDialog = ProgressDialog.show(Activity_UserPssAlter.this,
					"提示", "数据加载中...", false);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// 先拼装好请求路径
					final StringBuffer urlpath = new StringBuffer("http://www.backend.example/app/sfapp.php?action=modifypass");

					HttpPost post = new HttpPost(urlpath.toString());

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The boxes are read on the worker thread when the form is built; "pass" is
					// the old password, "pass1" the new one, and the confirmation is not sent.
					parameters.add(new BasicNameValuePair("pass", find_old_password.getText().toString()));
					parameters.add(new BasicNameValuePair("pass1", find_new_password.getText().toString()));
					parameters.add(new BasicNameValuePair("userid", userid));
					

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

						// No message is posted for other statuses, so the dialog is closed here
						// only, without a toast.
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
						handler.sendEmptyMessage(3);
					}
				}
			}).start();

		}

	}

	/**
	 * Runs on the main thread and dismisses the dialog first, whatever the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		switch (msg.what) {
		case 1:	 
			// Plain string equality, so any other body, even "success" with a trailing newline,
			// counts as failure and keeps the screen open.
			if (msg.obj.toString().equals("success")) {
				// 保存新密码，个人中心用它刷新余额
				getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
						.putString("password", find_new_password.getText().toString()).commit();
				Toast.makeText(Activity_UserPssAlter.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(Activity_UserPssAlter.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// Codes 404 and 500 mirror the HTTP status posted by the worker; 3 comes from the
		// IOException path.
		case 404:
			Toast.makeText(Activity_UserPssAlter.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
			break;
		case 500:
			Toast.makeText(Activity_UserPssAlter.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
			break;
		case 3: 
			Toast.makeText(Activity_UserPssAlter.this, "访问超时", Toast.LENGTH_SHORT).show();
			break;
		}

	};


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
