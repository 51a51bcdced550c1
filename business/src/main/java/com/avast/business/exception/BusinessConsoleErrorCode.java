/*
 * Error code that also records whether it is a validation error; the two-argument constructor sets
 * that flag to false.
 */
package com.avast.business.exception;

public class BusinessConsoleErrorCode extends InternalErrorCode {

	private final boolean validationError;

	public BusinessConsoleErrorCode(int errorCode, String messageSuffix) {
		this(errorCode, messageSuffix, false);
	}

	public BusinessConsoleErrorCode(int errorCode, String messageSuffix, boolean validationError) {
		// The superclass throws UnsupportedOperationException for this subclass when the key is
		// from 0 to 199 or has already been registered.
		super(errorCode, messageSuffix);
		this.validationError = validationError;
	}

	public BusinessConsoleErrorCode(int errorCode, String messageSuffix, boolean validationError, ErrorCause errorCause) {
		super(errorCode, messageSuffix, errorCause);
		this.validationError = validationError;
	}

	public boolean isValidationError() {
		return validationError;
	}

}
