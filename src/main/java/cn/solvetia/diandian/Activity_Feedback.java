/*
 * Collects feedback text and a contact detail, then sends them as a UTF-8 form POST on a worker
 * thread. The worker reports through the handler: what 1 with the reply body on 200, or 404, 500,
 * or 3 on an I/O error. The handler closes the progress dialog on every message. It finishes the
 * screen only when the reply is exactly "成功".
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Activity_Feedback extends Activity implements View.OnClickListener {
	private TextView feedback_exit;
	private TextView feedback_send;
	private EditText feedback_text;
	private EditText feedback_lianxi;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this);

		feedback_exit = (TextView) findViewById(R.id.feedback_exit);
		feedback_send = (TextView) findViewById(R.id.feedback_send);
		feedback_text = (EditText) findViewById(R.id.feedback_text);
		feedback_lianxi = (EditText) findViewById(R.id.feedback_lianxi);
		feedback_exit.setOnClickListener(this);
		feedback_send.setOnClickListener(this);
	}

	/**
	 * The two fields are checked in order, text first, so only one toast appears per tap. Both
	 * values are read here on the main thread before the worker starts.
	 */
	private void initHttp() {
		final String text = feedback_text.getText().toString();
		final String lianxi = feedback_lianxi.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(lianxi)) {
			Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ProgressDialog
					.show(this, "提示", "数据加载中...", false);
			// The dialog can be dismissed with Back, which is the only way it closes when the
			// server answers with a status other than 200, 404 or 500.
			progressDialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuffer urlpath = new StringBuffer(
							"http://api.example/app/sfapp.php?action=suggest");
					HttpPost post = new HttpPost(urlpath.toString());
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The form keys are "suggestions" and "contactway".
					parameters.add(new BasicNameValuePair("suggestions", text));
					parameters.add(new BasicNameValuePair("contactway", lianxi));
					HttpEntity entity;
					try {
						entity = new UrlEncodedFormEntity(parameters, "UTF-8");
						post.setEntity(entity);
						HttpClient client = new DefaultHttpClient();
						HttpResponse response;
						response = client.execute(post);
						int code = response.getStatusLine().getStatusCode();
						switch (code) {
						case 200:
							HttpEntity httpEntity = response.getEntity();
							String result = EntityUtils.toString(httpEntity);
							// obtainMessage takes a message from the shared pool and sets what to
							// 1 and obj to the reply body.
							Message msg = handler.obtainMessage(1, result);
							handler.sendMessage(msg);
							break;
						case 404:
							handler.sendEmptyMessage(404);
							break;
						case 500:
							handler.sendEmptyMessage(500);
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}

				}
			}).start();
		}
	}

	/**
	 * Built on the main thread, so it runs on the main looper and can show toasts and call finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String name = msg.obj.toString();
				// The reply must match exactly; any other body only closes the dialog and leaves
				// the screen open.
				if (name.equals("成功")) {
					Toast.makeText(Activity_Feedback.this, "成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (name.equals("失败")) {
					Toast.makeText(Activity_Feedback.this, "失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case 404:
				Toast.makeText(Activity_Feedback.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(Activity_Feedback.this, "服务器内部错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_exit:
			finish();
			break;
		case R.id.feedback_send:
			// Each tap that passes the checks starts a new request and a new dialog.
			initHttp();
			break;
		}
	}
}
