// Stands in for the AndBase library (own code, only the members this app calls).
package com.ab.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One shared worker (a HandlerThread, so get() may show Toasts). Items run one at a time: get() on the
 * worker, then update() on the main looper; the next item's get() starts only after that update() ran.
 */
public class AbHttpQueue {
	private static AbHttpQueue instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Handler worker;

	public static synchronized AbHttpQueue getInstance() {
		if (instance == null) {
			instance = new AbHttpQueue();
		}
		return instance;
	}

	private AbHttpQueue() {
		HandlerThread thread = new HandlerThread("AbHttpQueue");
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	/** Drops the items not yet started, queues this one and returns at once. */
	public void downloadBeforeClean(AbHttpItem item) {
		worker.removeCallbacksAndMessages(null);
		download(item);
	}

	/** Queues the item behind the others and returns at once (used by the pull-to-refresh views). */
	public void download(final AbHttpItem item) {
		worker.post(new Runnable() {
			@Override
			public void run() {
				try {
					item.callback.get();
				} catch (Throwable e) {
					Log.e("AbHttpQueue", "get() failed", e);
				}
				deliver(item);
			}
		});
	}

	/** Runs update() on the main looper and waits until it has run. */
	private void deliver(final AbHttpItem item) {
		final boolean[] state = new boolean[2]; // [0] update started, [1] given up
		final CountDownLatch done = new CountDownLatch(1);
		Message msg = Message.obtain(main, new Runnable() {
			@Override
			public void run() {
				synchronized (state) {
					if (state[1]) {
						return;
					}
					state[0] = true;
				}
				try {
					item.callback.update();
				} finally {
					done.countDown();
				}
			}
		});
		msg.obj = state;
		main.sendMessage(msg);
		try {
			while (!done.await(1, TimeUnit.SECONDS)) {
				synchronized (state) {
					// The message left the main queue without running (a test host cleared the queue).
					if (!state[0] && !main.hasMessages(0, state)) {
						state[1] = true;
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
