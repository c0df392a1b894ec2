/*
 * Shows the server's registration agreement page in a WebView.
 */
package cn.solvetia.diandian;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solvetia.myapplication.MyApplication;

/**
 * 注册协议：显示服务器上的协议页面
 */
public class Activity_UserRegister_Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister_agreement);
		MyApplication.getInstance().addActivity(this);
		WebView webView = (WebView) findViewById(R.id.webView_agreement_pass);
		// With a WebViewClient set, links on the page load inside this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.shop-service.example/app/agreement.html");
	}
}
