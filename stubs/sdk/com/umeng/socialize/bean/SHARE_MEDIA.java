// 替身：友盟分享SDK不在可用的仓库里，这里只有应用用到的分享平台。
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, RENREN, SINA, QQ, QZONE, WEIXIN, GOOGLEPLUS, EMAIL, TENCENT, GENERIC
}
