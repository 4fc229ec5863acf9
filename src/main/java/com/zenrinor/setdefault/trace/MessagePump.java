/*
 * Polls MessageTask objects on a background thread every 200 ms. When a task's check returns true,
 * the thread sends a copy of the task's message to its handler and removes the task. schedule adds
 * a task and starts a poll thread if none is running. The thread ends and clears itself once the
 * task list is empty, and the list and pollThread are guarded by the pump's monitor.
 */
package com.zenrinor.setdefault.trace;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MessagePump {
	private static MessagePump instance = null;
	private PollThread pollThread = null;
	private List<MessageTask> tasks = new ArrayList<MessageTask>();
	
	public abstract static class MessageTask {
		private Handler handler;
		protected Message message = new Message();

		/**
		 * Sends a copy of the message, so later changes to the message field do not touch the
		 * queued one. obj is cleared afterwards so the task stops holding that reference.
		 */
		final private void dispatch() {
			if (handler != null) {
				handler.sendMessage(Message.obtain(message));
				message.obj = null;
			}
		}

		public void cancel() {
			MessagePump pump = MessagePump.getInstance();
			synchronized (pump) {
				pump.tasks.remove(this);
			}
		}

		/**
		 * The handler and the what code are set before the task is added, because the poll thread
		 * may call check on it right away.
		 */
		public final void schedule(Handler handler, int what) {
			this.handler = handler;
			message.what = what;

			MessagePump pump = MessagePump.getInstance();
			pump.addTask(this);
		}

		protected abstract boolean check(Message message);
	}

	private final class PollThread extends Thread {
		public boolean stopped = false;

		public void run() {
			// The task list is copied under the lock, so check and cancel run without holding it;
			// cancel takes the lock itself.
			while (!stopped) {
				List<MessageTask> snapshot;
				synchronized (MessagePump.this) {
					if (tasks == null || tasks.isEmpty()) {
						stopped = true;
						pollThread = null;
						break;
					}
					snapshot = new ArrayList<MessageTask>(tasks);
				}

				for (int i = 0; i < snapshot.size(); i++) {
					MessageTask task = snapshot.get(i);
					try {
						if (task.check(task.message)) {
							task.dispatch();
							// A task fires at most once for each schedule call and has to be
							// scheduled again to fire again.
							task.cancel();
						}
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), e.toString());
					}
				}

				try {
					sleep(200);
				} catch (InterruptedException e) {
					Log.e(this.getClass().getSimpleName(), e.toString());
				}
			}

			// Clears pollThread only if it still refers to this thread, so a newer poll thread
			// started by addTask is not lost.
			synchronized (MessagePump.this) {
				stopped = true;
				if (pollThread == this)
					pollThread = null;
			}
		}
	}

	private MessagePump() {
	}

	public final static MessagePump getInstance() {
		if (instance == null) {
			instance = new MessagePump();
		}

		return instance;
	}

	final void addTask(MessageTask task) {
		synchronized (this) {
			if (!tasks.contains(task)) {
				tasks.add(task);
			}

			if (pollThread == null) {
				pollThread = new PollThread();
				pollThread.start();
			}
		}
	}
}
