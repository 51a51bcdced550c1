/*
 * Wraps a failure raised while delivering an AsyncEvent and names that event in the message.
 */
package com.avast.business.eventbus.async.impl.subscriber;

import com.avast.business.eventbus.async.impl.model.AsyncEvent;
import com.avast.business.exception.BusinessConsoleException;

class SubscriberException extends BusinessConsoleException {

	public SubscriberException(AsyncEvent eventAwareListener, Throwable t) {
		super(String.format("Unable to execute event [%s].", eventAwareListener) ,t);
	}
}
