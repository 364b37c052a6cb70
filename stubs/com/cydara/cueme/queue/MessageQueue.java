/*
 * Stand-in for the container's message queue: a thread of its own hands each added message, in
 * the order added, to the processor's processMessage.
 */
package com.cydara.cueme.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue implements Runnable {

	private final MessageProcessor mProcessor_;
	private final LinkedBlockingQueue<Object> mMessages_ = new LinkedBlockingQueue<Object>();
	private Thread mThread_ = null;
	private volatile boolean mRunning_ = false;

	public MessageQueue(MessageProcessor pProcessor) {
		mProcessor_ = pProcessor;
	}

	public synchronized void startRunning() {
		if (mThread_ == null) {
			mRunning_ = true;
			mThread_ = new Thread(this, "MessageQueue-" + mProcessor_.getClass().getSimpleName());
			mThread_.setDaemon(true);
			mThread_.start();
		}
	}

	public void addMessageToQueue(Object pMessage) {
		mMessages_.add(pMessage);
	}

	/** Drops the messages that are still waiting and returns them. */
	public List<Object> clearQueue() {
		List<Object> dropped = new ArrayList<Object>();
		mMessages_.drainTo(dropped);
		return dropped;
	}

	public synchronized void stopQueue() {
		mRunning_ = false;
		if (mThread_ != null) {
			mThread_.interrupt();
			mThread_ = null;
		}
	}

	public void run() {
		while (mRunning_) {
			Object message;
			try {
				message = mMessages_.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				mProcessor_.processMessage(message);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
