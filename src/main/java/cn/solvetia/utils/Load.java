/*
 * Fetches an image over HTTP in the background and shows it in the ImageView given at
 * construction. doInBackground decodes the response stream into a Bitmap, and onPostExecute then
 * sets it on the view.
 */
package cn.solvetia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Load extends AsyncTask<String, String, Bitmap>
{
	ImageView imageView;
	// 构造
	public Load(ImageView imageView)
	{
		this.imageView = imageView;
	}
	@Override
	protected Bitmap doInBackground(String... params)
	{

		// 下载网络图片
		Bitmap mBitmap = null;
		try
		{
			// 网址读取类
			URL url = new URL(params[0]);
			// 连接句柄
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 输入流
			InputStream input = conn.getInputStream();
			// Any exception is printed, leaving mBitmap null.
			mBitmap = BitmapFactory.decodeStream(input);
			input.close();
			conn.disconnect();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// Runs on the UI thread, and a failed download still passes null here.
		imageView.setImageBitmap(result);
	}
}
