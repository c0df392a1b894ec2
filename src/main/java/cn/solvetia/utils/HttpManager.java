/*
 * Sends form parameters as a UTF-8 encoded POST to the one URL given at construction and returns
 * the response body as text. Any status other than 200 gives null, while network failures
 * propagate as IOException.
 */
package cn.solvetia.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 以POST提交参数，返回服务器的内容；状态码不是200时返回null
 */
public class HttpManager {
	private String url;

	public HttpManager(String url) {
		this.url = url;
	}

	public String submitRequest(List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// A fresh client is built on every call, carrying the connect and read timeouts from Const
		// that are set just below.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Const.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), Const.SO_TIMEOUT);
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		// UTF-8 applies only when the response declares no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
