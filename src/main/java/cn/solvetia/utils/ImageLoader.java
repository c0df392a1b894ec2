/*
 * Resolves an image URL to a Bitmap through three tiers, stopping at the first that yields one.
 * First comes a process-wide memory map, then a PNG file named after the URL's hash code in a
 * cache directory, and last a network download that is written back to that file. Any Bitmap found
 * is put in the memory map, so later calls for the same URL return that same object.
 */
package cn.solvetia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载：先找内存，再找文件缓存，最后从网络下载并存入文件缓存
 */
public class ImageLoader {
	/**
	 * Static, so every loader instance shares it; nothing in this class ever removes an entry.
	 */
	private static Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(FileManager.getSaveFilePath());
		// mkdirs is false when the folder already exists, so isDirectory decides whether the
		// folder is usable before falling back to the app's cache directory.
		if (!cacheDir.mkdirs() && !cacheDir.isDirectory()) {
			cacheDir = context.getCacheDir();
		}
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// Also reached when the cached file exists but fails to decode, which sends the request to
		// the network.
		if (bitmap == null) {
			bitmap = new GetBitmapFormHttp().returnBitmap(url);
			if (bitmap != null) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					// Saved as PNG whatever format was downloaded; a failed write only loses the
					// file copy, and the Bitmap is still cached in memory and returned.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
