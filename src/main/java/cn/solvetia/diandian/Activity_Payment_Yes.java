/*
 * Offers two choices: dial the phone number passed in the "OrderPhone" extra, or go to
 * Activity_Home and close this screen.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.solvetia.myapplication.MyApplication;

public class Activity_Payment_Yes extends Activity implements View.OnClickListener {

	private Button payment_yes_now;
	private Button payment_yes_later;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_yes);

		MyApplication.getInstance().addActivity(this);

		payment_yes_now = (Button) findViewById(R.id.payment_yes_now);
		payment_yes_later = (Button) findViewById(R.id.payment_yes_later);
		payment_yes_now.setOnClickListener(this);
		payment_yes_later.setOnClickListener(this);
		phone = getIntent().getStringExtra("OrderPhone");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_yes_now:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call; if
			// the extra is missing, the text becomes "tel:null".
			Uri uri = Uri.parse("tel:" + phone);
			Intent call = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(call);
			break;
		case R.id.payment_yes_later:
			startActivity(new Intent().setClass(Activity_Payment_Yes.this,
					Activity_Home.class));
			// finish removes this screen, so Back from home does not return here.
			finish();
			break;

		default:
			break;
		}
	}

}
