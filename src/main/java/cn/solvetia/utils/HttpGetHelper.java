/*
 * Wraps HttpManager for one-shot requests. Each call builds a new HttpManager for the URL, submits
 * the parameters and returns the response string, or null when any exception is caught and
 * printed.
 */
package cn.solvetia.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpGetHelper {

	/**
	 * Sends an empty parameter list, and any exception, IOException included, is caught here.
	 */
	public String getHttpHelper(String strUrl) throws IOException {
		String result = null;
		try {
			HttpManager hm = new HttpManager(strUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			result = hm.submitRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getHttpHelper(String strUrl, List<NameValuePair> params) {
		String result = null;
		try {
			HttpManager hm = new HttpManager(strUrl);
			result = hm.submitRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


}
