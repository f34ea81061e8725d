/*
 * Stand-in for the VoIP demo's ThreadPoolManager: each task added is run on a
 * worker thread, where it is handed to the OnTaskDoingLinstener's doTaskBackGround.
 */
package com.voice.demo.tools.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared instance runs each added task on a daemon thread from a cached pool and hands it to
 * the listener that was set when addTask ran.
 */
public class ThreadPoolManager {

	public interface OnTaskDoingLinstener {
		void doTaskBackGround(ITask iTask);
	}

	private static ThreadPoolManager instance;

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadPoolManager");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile OnTaskDoingLinstener onTaskDoingLinstener;

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void setOnTaskDoingLinstener(OnTaskDoingLinstener listener) {
		this.onTaskDoingLinstener = listener;
	}

	public void addTask(final ITask iTask) {
		final OnTaskDoingLinstener listener = onTaskDoingLinstener;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.doTaskBackGround(iTask);
			}
		});
	}
}
