// 替身：友盟分享SDK不在可用的仓库里，这里只有应用用到的工厂方法。
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
