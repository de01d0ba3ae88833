package org.zalrotec.spongyjones.driver.utils.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * The thread on which preview frames are handed to the decode handler.
 */
public class DecodeThread extends Thread {

	private final Handler decodeHandler;
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(Handler decodeHandler) {
		this.decodeHandler = decodeHandler;
	}

	public Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				decodeHandler.handleMessage(message);
				return true;
			}
		});
		ready.countDown();
		Looper.loop();
	}
}
