// 替身：友盟分享SDK不在可用的仓库里。openShare 把设定的分享内容交给 Android 自己的分享选择器
// (ACTION_SEND)；各平台的登录授权只是空的替身。
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocialService {
	private String shareContent;
	private Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void openShare(Activity activity, boolean forceStatic) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** 分享平台的设置：没有平台登录，所以没有授权回调 */
	public static class Config {

		public void setSsoHandler(UMSsoHandler handler) {
		}

		/**
		 * Always null, since setSsoHandler keeps nothing; Umeng returns the handler registered for
		 * that request code.
		 */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}

		public void setPlatformOrder(SHARE_MEDIA... platforms) {
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
			return new UMWXHandler();
		}

		public void openQQZoneSso() {
		}

		public void openSinaSso() {
		}

		public void openTencentWBSso() {
		}
	}
}
