package com.avast.business.exception;

import com.avast.business.logging.LogSettings;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.MDC;

public class BusinessConsoleException extends RuntimeException {

	private static final ErrorCode DEFAULT_ERROR_CODE = InternalErrorCode.INTERNAL_SERVER_ERROR;

	private final ErrorCode errorCode;
	private final Serializable details;

	private final String originalMessage;

	public static BusinessConsoleExceptionBuilder builder(ErrorCode errorCode) {
		return new BusinessConsoleExceptionBuilder(errorCode);
	}

	/**
	 * Creates new exception from the given one, keeping its error code, details and original message, but not its cause.
	 *
	 * @param baseException
	 * 		{@link BusinessConsoleException} for which new exception will be created
	 */
	protected BusinessConsoleException(BusinessConsoleException baseException) {
		// The copy drops the cause and rebuilds the formatted message from the original message
		// and the shard context current at copy time.
		this(baseException, baseException.originalMessage, false);
	}

	/**
	 * Creates new exception from the given one, keeping its error code and details, optionally retaining its cause.
	 *
	 * @param baseException
	 * 		{@link BusinessConsoleException} for which new exception will be created; its error code and details will be used
	 * @param message
	 * 		optional exception message
	 * @param retainBaseExceptionCause
	 * 		true if base exception cause should be retained as cause of new exception
	 */
	protected BusinessConsoleException(BusinessConsoleException baseException, @Nullable String message, boolean retainBaseExceptionCause) {
		// The details object is shared with the base exception, not copied. The cause is carried
		// over only when the flag is set.
		this(baseException.getErrorCode(), message, retainBaseExceptionCause ? baseException.getCause() : null, baseException.details);
	}

	/**
	 * @param message
	 * 		call this instead {@link #BusinessConsoleException(ErrorCode, String, Throwable)} only in case, you do not have any
	 * 		relevant {@link ErrorCode}
	 */
	@Deprecated
	public BusinessConsoleException(String message) {
		this(message, DEFAULT_ERROR_CODE);
	}

	/**
	 * @param message
	 * 		call this instead {@link #BusinessConsoleException(ErrorCode, String, Throwable)} only in case, you do not have any
	 * 		relevant {@link ErrorCode}
	 * @param cause
	 * 		cause of the exception
	 */
	@Deprecated
	public BusinessConsoleException(String message, Throwable cause) {
		this(DEFAULT_ERROR_CODE, message, cause, null);
	}

	public BusinessConsoleException(ErrorCode errorCode) {
		this(errorCode, null, null, null);
	}

	public BusinessConsoleException(ErrorCode errorCode, String message) {
		this(errorCode, message, null, null);
	}

	@Deprecated
	public BusinessConsoleException(String message, ErrorCode errorCode) {
		this(errorCode, message);
	}

	@Deprecated
	public BusinessConsoleException(String message, ErrorCode errorCode, Throwable cause) {
		this(errorCode, message, cause, null);
	}

	public BusinessConsoleException(ErrorCode errorCode, String message, Throwable cause) {
		this(errorCode, message, cause, null);
	}

	public BusinessConsoleException(ErrorCode errorCode, Throwable cause) {
		this(errorCode, null, cause, null);
	}

	public BusinessConsoleException(ErrorCode errorCode, String message, Serializable details) {
		this(errorCode, message, null, details);
	}

	public BusinessConsoleException(ErrorCode errorCode, @Nullable String message, @Nullable Throwable cause, @Nullable Serializable details) {
		// formatMessage runs before the fields are assigned, so it works only from its arguments.
		// A null errorCode fails there with a NullPointerException.
		super(formatMessage(errorCode, message), cause);
		// The unformatted message is kept so that copies built from this exception format it
		// afresh, rather than stacking a second suffix onto the formatted one.
		this.originalMessage = message;
		this.errorCode = errorCode;
		this.details = details;
	}

	/**
	 * Builds a message such as "Boom - [cause: UNKNOWN, errorCode: 100,shardContext: unknown]".
	 * The "Boom - " prefix is left out when the message is null or empty.
	 */
	private static String formatMessage(ErrorCode errorCode, @Nullable String message) {
		StringBuilder result = new StringBuilder();
		if (!Strings.isNullOrEmpty(message)) {
			result.append(message).append(" - ");
		}
		result.append("[cause: ").append(errorCode.getErrorCause()).append(", errorCode: ").append(errorCode.getKey());
		result.append(",shardContext: ");
		// Read from the MDC of the thread that creates the exception, so the same error created on
		// another thread can carry a different shard context.
		String shardContext = MDC.get(LogSettings.SHARD_CONTEXT);
		if (shardContext != null) {
			result.append(shardContext);
		} else {
			result.append("unknown");
		}
		result.append("]");
		return result.toString();
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * Empty when no details were given.
	 */
	public Optional<Serializable> getDetails() {
		return Optional.ofNullable(details);
	}

}
