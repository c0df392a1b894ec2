/*
 * Submits a refund request for one order. onCreate shows the title and quantity passed as extras
 * and keeps the order id. The submit button calls initHttp, which rejects an empty reason and
 * otherwise posts orderid and reason as a UTF-8 form on a worker thread. handler, on the main
 * thread, closes the dialog and maps the result to toasts: "success" and "exist" close the screen,
 * while any other body keeps it open so the user can try again.
 */
package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
public class Activity_Refund extends Activity {

	private TextView activity_refund_title;
	private TextView activity_refund_fenshu;
	private EditText activity_refund_text;
	private TextView activity_refund_exit;
	private TextView activity_refund_action;
	private ImageView activity_refund_exit1;
	private ProgressDialog progressDialog;

	private String title;
	private String orderid;
	private String fenshu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);

		MyApplication.getInstance().addActivity(this);

		activity_refund_action = (TextView) findViewById(R.id.activity_refund_action);
		activity_refund_title = (TextView) findViewById(R.id.activity_refund_title);
		activity_refund_fenshu = (TextView) findViewById(R.id.activity_refund_fenshu);
		activity_refund_text = (EditText) findViewById(R.id.activity_refund_text);
		activity_refund_exit = (TextView) findViewById(R.id.activity_refund_exit);
		activity_refund_exit1 = (ImageView) findViewById(R.id.activity_refund_exit1);
		title = getIntent().getStringExtra("title");
		fenshu = getIntent().getStringExtra("fenshu");
		orderid = getIntent().getStringExtra("orderid");

		// Requires the "title" extra; a missing "fenshu" extra is shown as "null 份".
		activity_refund_title.setText(title.toString());
		activity_refund_fenshu.setText(fenshu + " 份");

		activity_refund_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		activity_refund_exit1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		activity_refund_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initHttp();

			}
		});

	}

	protected void initHttp() {
		// Read on the main thread and captured as final, so the worker thread never touches the
		// EditText.
		final String reason = activity_refund_text.getText().toString();
		// Only a zero-length reason is rejected; a reason made only of spaces is still sent.
		if (TextUtils.isEmpty(reason)) {
			Toast.makeText(Activity_Refund.this, "退款原因不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ProgressDialog.show(Activity_Refund.this, "提示",
					"数据提交中...", false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 定义需要访问的地址
					StringBuffer urlpath = new StringBuffer(
							"http://www.orders-api.example/app/sfapp.php?action=tuikuan");
					HttpPost request = new HttpPost(urlpath.toString());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("orderid", orderid));
					params.add(new BasicNameValuePair("reason", reason));
					HttpEntity entity;
					try {
						// 指定使用UTF-8编码，并设置实体对象
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						request.setEntity(entity);
						// 执行Post请求
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse;
						httpResponse = httpClient.execute(request);
						int code = httpResponse.getStatusLine().getStatusCode();
						// 404 and 500 go through handler for their own toasts; any other status
						// only closes the dialog, with no message.
						switch (code) {
						case 200:
							HttpEntity entity2 = httpResponse.getEntity();
							String string = EntityUtils.toString(entity2);
							Message msg = handler.obtainMessage(1, string);
							handler.sendMessage(msg);
							break;
						case 404:
							handler.sendEmptyMessage(404);
							break;
						case 500:
							handler.sendEmptyMessage(500);
							break;

						default:
							if (progressDialog != null)
								progressDialog.dismiss();
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (progressDialog != null)
							progressDialog.dismiss();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

	/**
	 * Also closes the progress dialog for each message, so every reported outcome ends the loading
	 * state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				String string = msg.obj.toString();
				// The body must match exactly; a response with extra whitespace or a newline falls
				// through to the failure toast.
				if (string.equals("success")) {
					Toast.makeText(Activity_Refund.this, "申请退款成功提交", Toast.LENGTH_SHORT).show();
					finish();
				} else if (string.equals("exist")) {
					Toast.makeText(Activity_Refund.this, "已申请过退款", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The screen stays open with the typed reason kept, so submitting again sends
					// a new request.
					Toast.makeText(Activity_Refund.this, "申请退款失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case 3:
				Toast.makeText(Activity_Refund.this, "访问超时", Toast.LENGTH_SHORT)
						.show();
				break;
			case 404:
				Toast.makeText(Activity_Refund.this, "连接服务器失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(Activity_Refund.this, "服务器内部错误",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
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
