// 替身：友盟分享SDK不在可用的仓库里；没有微信朋友圈，分享走 Android 的分享选择器。
package com.umeng.socialize.controller;

public class UMWXHandler {

	public void setCircleTitle(String title) {
	}
}
