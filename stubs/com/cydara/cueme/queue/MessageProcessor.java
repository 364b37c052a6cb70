/* Stand-in for the container: what a MessageQueue hands its messages to. */
package com.cydara.cueme.queue;

public interface MessageProcessor {

	public int processMessage(Object pMessage);
}
