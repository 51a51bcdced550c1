package com.avast.business.eventbus.async.impl.subscriber;

import com.google.common.collect.Multimap;

/**
 * Returns all subscriber methods on the given {@code subscriber} object. The returned map's keys are event types; its
 * values are methods that apply to that type.
 */
interface SubscriberFindingStrategy {

	/**
	 * One event type may map to several subscribers. An empty result makes registration a no-op.
	 */
	Multimap<Class<?>, EventSubscriber> findAllSubscribers(Object subscriber);

}
