package com.avast.business.web.configuration.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the given name and a sequence number.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger sequence = new AtomicInteger();

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, name + "-" + sequence.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
