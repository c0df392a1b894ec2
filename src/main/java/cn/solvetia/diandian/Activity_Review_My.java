package cn.solvetia.diandian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.myapplication.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 评价已消费的订单
 */
@SuppressLint("HandlerLeak")
public class Activity_Review_My extends Activity {
	private TextView activity_review_my_exit, avtivity_review_my_action;
	private RatingBar avtivity_review_my_ratingbar1;
	private EditText avtivity_review_my_text;
	private ProgressDialog progressDialog;
	private String partner_id, userid, orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_review_my);
		MyApplication.getInstance().addActivity(this);
		activity_review_my_exit = (TextView) findViewById(R.id.activity_review_my_exit);
		avtivity_review_my_action = (TextView) findViewById(R.id.avtivity_review_my_action);
		avtivity_review_my_ratingbar1 = (RatingBar) findViewById(R.id.avtivity_review_my_ratingbar1);
		avtivity_review_my_text = (EditText) findViewById(R.id.avtivity_review_my_text);
		partner_id = getIntent().getStringExtra("partner_id");
		userid = getIntent().getStringExtra("userid");
		orderid = getIntent().getStringExtra("orderid");
		activity_review_my_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		avtivity_review_my_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initHttp();
			}
		});
	}

	private void initHttp() {
		final String fen = String.valueOf(avtivity_review_my_ratingbar1.getRating());
		final String conten = avtivity_review_my_text.getText().toString();
		progressDialog = ProgressDialog.show(this, "提示", "数据提交中...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("http://www.shop-service.example/app/sfapp.php?action=pinglun");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("userid", userid));
				parameters.add(new BasicNameValuePair("partnerid", partner_id));
				parameters.add(new BasicNameValuePair("orderid", orderid));
				parameters.add(new BasicNameValuePair("fen", fen));
				parameters.add(new BasicNameValuePair("conten", conten));
				try {
					post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity());
						handler.sendMessage(handler.obtainMessage(1, result));
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();
				if (result.equals("success")) {
					Toast.makeText(Activity_Review_My.this, "评价成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (result.equals("exist")) {
					Toast.makeText(Activity_Review_My.this, "您已经评价过了", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Activity_Review_My.this, "评价失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Toast.makeText(Activity_Review_My.this, "访问超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(Activity_Review_My.this, "访问失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
