/*
 * Stand-in for the container's IM: it registers components, names the application, and takes
 * the events that components raise. Each raised event is recorded and printed as one line.
 */
package com.cydara.cueme.im;

import java.util.ArrayList;
import java.util.List;

public class IM {

	private final String mAppName_;
	private final List<IIMComponent> mComponents_ = new ArrayList<IIMComponent>();
	private final List<IMEvent> mEvents_ = new ArrayList<IMEvent>();

	public IM(String pAppName) {
		mAppName_ = pAppName;
	}

	public synchronized void register(IIMComponent pComponent) {
		mComponents_.add(pComponent);
	}

	public String getAppContext() {
		return mAppName_;
	}

	public synchronized void addEvent(String pSource, String pEventName, String pTarget, Object pData) {
		mEvents_.add(new IMEvent(pEventName, pTarget, pData));
		System.out.println("[" + pSource + "] " + pEventName + " target=" + pTarget + " data=" + pData);
		notifyAll();
	}

	/** The events raised so far, oldest first. */
	public synchronized List<IMEvent> getEvents() {
		return new ArrayList<IMEvent>(mEvents_);
	}

	/** Waits up to pMillis for the count of raised events to pass pCount; true when it did. */
	public synchronized boolean waitForEvents(int pCount, long pMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + pMillis;
		while (mEvents_.size() <= pCount && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return mEvents_.size() > pCount;
	}
}
