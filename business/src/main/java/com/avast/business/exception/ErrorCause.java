package com.avast.business.exception;

import org.slf4j.event.Level;

/**
 * Each cause carries the default HTTP status and log level for the codes that use it. Client-side
 * causes such as 400, 401, 403 and 404 log at INFO, while server-side failures log at WARN or
 * ERROR.
 */
public enum ErrorCause {
	/**
	 * Unknown cause, cause could not be determined, eg. if {@link BusinessConsoleException} has been caught and wrapped with
	 * different,
	 * undefined exception
	 */
	UNKNOWN(500, Level.ERROR),
	/**
	 * Operation was called, where it is not allowed
	 */
	ILLEGAL_STATE(500, Level.ERROR),
	/**
	 * Provided parameters were invalid
	 */
	INVALID_INPUT(400, Level.INFO),
	/**
	 * External service failed to process some request called, which may cause an interruption of current functionality
	 */
	EXTERNAL_SERVICE_FAILURE(500, Level.WARN),
	/**
	 * External service failed to process some request called, which may cause a termination of complete functionality
	 */
	CRITICAL_EXTERNAL_SERVICE_FAILURE(500, Level.ERROR),
	/**
	 * Entity with provided parameters could not be found
	 */
	ENTITY_NOT_FOUND(404, Level.INFO),
	/**
	 * Some I/O related error appeared, for example network timeout
	 */
	IO_ERROR(500, Level.ERROR),
	/**
	 * System critical error
	 */
	SYSTEM_CRITICAL(500, Level.ERROR),
	/**
	 * Operation is not allowed due to caller's privileges.
	 */
	FORBIDDEN(403, Level.INFO),
	/**
	 * Operation is not allowed due to wrong authentication
	 */
	UNAUTHORIZED(401, Level.INFO),
	/**
	 * Called operation is not possible due to a conflict in between operation parameters. Opposite to {@link #INVALID_INPUT} or
	 * {@link #ILLEGAL_STATE},
	 * input value is valid and object exists in valid state, but linking both together would not be possible.
	 */
	CONFLICT(409, Level.WARN);

	/**
	 * Both values are defaults only; ErrorCode implementations may override the getters that read
	 * them.
	 */
	private final int defaultHttpStatusCode;
	private final Level defaultLogLevel;

	private ErrorCause(int defaultStatusCode, Level defaultLogLevel) {
		this.defaultHttpStatusCode = defaultStatusCode;
		this.defaultLogLevel = defaultLogLevel;
	}

	public int getDefaultHttpStatusCode() {
		return defaultHttpStatusCode;
	}

	public Level getDefaultLogLevel() {
		return defaultLogLevel;
	}

}
