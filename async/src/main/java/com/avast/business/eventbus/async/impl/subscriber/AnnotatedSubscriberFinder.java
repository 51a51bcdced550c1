/*
 * Walks the subscriber's class and each superclass up to, but not including, Object, because
 * getDeclaredMethods returns only a class's own methods. Each annotated method is collected into a
 * multimap keyed by the type of its one parameter. An annotated method with any other parameter
 * count aborts the whole scan with IllegalArgumentException.
 */
package com.avast.business.eventbus.async.impl.subscriber;

import com.avast.business.eventbus.AsyncSubscriber;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Method;

/**
 * Finds the {@link AsyncSubscriber} methods of the subscriber's class and its superclasses. Each takes the event as
 * its only parameter.
 */
class AnnotatedSubscriberFinder implements SubscriberFindingStrategy {

	@Override
	public Multimap<Class<?>, EventSubscriber> findAllSubscribers(Object subscriber) {
		Multimap<Class<?>, EventSubscriber> subscribers = HashMultimap.create();
		for (Class<?> clazz = subscriber.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Method method : clazz.getDeclaredMethods()) {
				AsyncSubscriber annotation = method.getAnnotation(AsyncSubscriber.class);
				// Compiler-made bridge methods can carry the same annotation; skipping them keeps
				// one entry per real method instead of a second one keyed by the erased parameter
				// type.
				if (annotation == null || method.isBridge()) {
					continue;
				}
				if (method.getParameterCount() != 1) {
					throw new IllegalArgumentException("AsyncSubscriber method [" + method + "] must take exactly one event.");
				}
				// HashMultimap drops an entry equal to one already present, and EventSubscriber
				// equality is target identity plus Method.
				subscribers.put(method.getParameterTypes()[0], new EventSubscriber(subscriber, method, annotation));
			}
		}
		return subscribers;
	}
}
