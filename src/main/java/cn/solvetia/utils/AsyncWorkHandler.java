/*
 * Runs excute on a new thread per doWork call and hands its result to handleMessage on the main
 * thread as msg.obj.
 */
package cn.solvetia.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

/**
 * 在后台线程执行excute，结果作为Message的obj交给主线程的handleMessage
 */
public abstract class AsyncWorkHandler extends Handler implements AsyncWorkIF {

	public AsyncWorkHandler() {
		// Bound to the main looper, so handleMessage can touch views whichever thread created the
		// handler.
		super(Looper.getMainLooper());
	}

	public void doWork(final Map<String, String> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = obtainMessage();
				// Whatever excute returns, including null, is delivered as msg.obj.
				msg.obj = excute(map);
				sendMessage(msg);
			}
		}).start();
	}
}
