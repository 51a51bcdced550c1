/*
 * Callback that logs a throwable; NO_OP discards every exception.
 */
package com.avast.business.exception;

@FunctionalInterface
public interface ExceptionLogger {

	ExceptionLogger NO_OP = exception -> {};

	void logException(Throwable exception);

}
