// 替身：友盟分享SDK不在可用的仓库里；平台登录授权不做任何事。
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
	}
}
