/*
 * Shows the server's password recovery page in a WebView.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solvetia.myapplication.MyApplication;

/**
 * 找回密码：显示服务器上的找回密码页面
 */
public class Activity_UserLoadings_Pass extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userloadings_pass);
		MyApplication.getInstance().addActivity(this);
		WebView webView = (WebView) findViewById(R.id.webView_userloading_pass);
		// With a WebViewClient set, links on the page load inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.shop-service.example/app/findpass.html");
	}
}
