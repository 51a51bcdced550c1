/*
 * Collects an error code and an optional message, cause and details through chained setters. It
 * then hands them to the four-argument BusinessConsoleException constructor.
 */
package com.avast.business.exception;

import com.avast.business.assertion.ArgumentAssertion;

import java.io.Serializable;

import javax.annotation.Nullable;

public class BusinessConsoleExceptionBuilder {

	private final ErrorCode errorCode;
	private String message = null;
	private Throwable cause = null;
	private Serializable details = null;

	public BusinessConsoleExceptionBuilder(ErrorCode errorCode) {
		// The exception formats its message from the error code's cause and key, so the code must
		// be present.
		ArgumentAssertion.mustNotBeNull(errorCode, "errorCode");
		this.errorCode = errorCode;
	}

	public BusinessConsoleExceptionBuilder setMessage(@Nullable String message) {
		this.message = message;
		return this;
	}

	public BusinessConsoleExceptionBuilder setCause(@Nullable Throwable cause) {
		this.cause = cause;
		return this;
	}

	public BusinessConsoleExceptionBuilder setDetails(@Nullable Serializable details) {
		this.details = details;
		return this;
	}

	/**
	 * Each call creates a new exception from the current fields. The shard context in its message
	 * is read from MDC at this moment.
	 */
	public BusinessConsoleException build() {
		return new BusinessConsoleException(errorCode, message, cause, details);
	}

}
