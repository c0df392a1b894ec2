/*
 * The settings screen registers itself with MyApplication and opens the feedback screen when its
 * feedback item is tapped.
 */
package cn.solvetia.diandian.UserSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solvetia.diandian.Activity_Feedback;
import cn.solvetia.diandian.R;
import cn.solvetia.myapplication.MyApplication;

/**
 * 设置（更多）界面
 */
public class Activity_UserSettings extends Activity {

	private TextView settings_feedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersettings);
		MyApplication.getInstance().addActivity(this);
		settings_feedBack = (TextView) findViewById(R.id.settings_feedBack);
		// 意见反馈
		settings_feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened over this screen without finishing it, so back returns here.
				startActivity(new Intent(Activity_UserSettings.this, Activity_Feedback.class));
			}
		});
	}
}
