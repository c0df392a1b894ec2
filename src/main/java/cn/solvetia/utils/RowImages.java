/*
 * Records a row's downloaded image from a worker thread by posting to the handler's thread. There,
 * the row's current index is looked up and the Bitmap is stored under it.
 */
package cn.solvetia.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * 列表图片按行的位置保存
 */
public class RowImages {

	/**
	 * 在 handler 的线程（主线程）里把 row 的图片放到它现在的位置；列表清空重载后不在列表里的行不放
	 */
	public static <T> void put(Handler handler, final List<T> list, final Map<Integer, Bitmap> images,
			final T row, final Bitmap bitmap) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The index is taken when the post runs, not when the download began. A row that
				// has moved gets the image at its new index, and a row no longer present (indexOf
				// gives -1) is dropped.
				int position = list.indexOf(row);
				if (position >= 0) {
					images.put(position, bitmap);
				}
			}
		});
	}
}
