// 替身：极光推送SDK不在可用的仓库里，这里只有应用用到的回调接口。
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	public void gotResult(int statusCode, String alias, Set<String> tags);
}
