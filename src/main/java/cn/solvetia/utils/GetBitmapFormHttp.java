/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns null when connecting,
 * reading or decoding fails.
 */
package cn.solvetia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片，失败时返回null
 */
public class GetBitmapFormHttp {

	public Bitmap returnBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Const.CONNECT_TIMEOUT);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so that case also reaches the
			// caller as null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
