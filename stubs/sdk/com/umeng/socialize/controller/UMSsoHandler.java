// 替身：友盟分享SDK不在可用的仓库里；平台登录授权不做任何事。
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
