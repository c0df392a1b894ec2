/*
 * Submits a rating and text review for one order. onCreate takes partner, user and order ids from
 * the intent and wires the buttons. Tapping submit runs initHttp, which reads the rating bar and
 * text box at that moment, sends them, and maps the server's reply to a toast. Only a "success"
 * reply closes the screen; other replies leave the form for another try.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvetia.myapplication.MyApplication;
import cn.solvetia.utils.AsyncWorkHandler;
import cn.solvetia.utils.HttpGetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评价已消费的订单
 */
public class Activity_Review_My extends Activity {
	private TextView activity_review_my_exit, avtivity_review_my_action;
	private RatingBar avtivity_review_my_ratingbar1;
	private EditText avtivity_review_my_text;
	private ProgressDialog progressDialog;
	/**
	 * All three come from the intent and are sent unchanged; a missing extra is sent as null.
	 */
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
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", userid));
		parameters.add(new BasicNameValuePair("partnerid", partner_id));
		parameters.add(new BasicNameValuePair("orderid", orderid));
		// getRating returns a float, so 3.5 stars is sent as "3.5" and 4 stars as "4.0".
		parameters.add(new BasicNameValuePair("fen", String.valueOf(avtivity_review_my_ratingbar1.getRating())));
		parameters.add(new BasicNameValuePair("conten", avtivity_review_my_text.getText().toString()));
		progressDialog = ProgressDialog.show(this, "提示", "数据提交中...", false);
		new AsyncWorkHandler() {
			@Override
			public Object excute(Map<String, String> map) {
				return new HttpGetHelper().getHttpHelper(
						"http://www.shop-service.example/app/sfapp.php?action=pinglun", parameters);
			}

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (msg.obj == null) {
					Toast.makeText(Activity_Review_My.this, "访问失败", Toast.LENGTH_SHORT).show();
				} else if (msg.obj.equals("success")) {
					Toast.makeText(Activity_Review_My.this, "评价成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (msg.obj.equals("exist")) {
					Toast.makeText(Activity_Review_My.this, "您已经评价过了", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Activity_Review_My.this, "评价失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.doWork(new HashMap<String, String>());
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
