// 替身：友盟分享SDK不在可用的仓库里，这里只有应用用到的请求类型。
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
