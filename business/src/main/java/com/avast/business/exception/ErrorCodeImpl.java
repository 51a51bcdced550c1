package com.avast.business.exception;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Immutable error code; the message key is optional and may be null.
 */
public class ErrorCodeImpl implements ErrorCode {

	private final String key;
	private final ErrorCause errorCause;
	private final String messageKey;

	/**
	 * Creates new error code in form of {@link ErrorCode} having given key and causes. For new code using key in {@link String}
	 * form
	 * is preferred.
	 *
	 * @param key
	 * 		key unique identifier of error code
	 * @param errorCause
	 * 		error cause indicating some important details about responsibility, log level, which can be used for exception
	 * 		message generation
	 * @deprecated new error keys are using {@link String} form
	 */
	@Deprecated
	public ErrorCodeImpl(int key, ErrorCause errorCause) {
		this(key, errorCause, null);
	}

	/**
	 * Creates new error code in form of {@link ErrorCode} having given key, causes and message key.
	 *
	 * @param key
	 * 		key unique identifier of error code
	 * @param errorCause
	 * 		error cause indicating some important details about responsibility, loglevel, which can be used for exception message
	 * 		generation
	 * @param messageKey
	 * 		message key used for code translation to message in different languages
	 * @deprecated new error keys are using {@link String} form
	 */
	@Deprecated
	public ErrorCodeImpl(int key, ErrorCause errorCause, @Nullable String messageKey) {
		// An int key is stored as its decimal string, so 211 becomes "211" and compares equal to a
		// String key of "211".
		this.key = String.valueOf(key);
		// The error cause is not checked for null here, but the ErrorCode default getters
		// dereference it.
		this.errorCause = errorCause;
		this.messageKey = messageKey;
	}

	/**
	 * Creates new error code in form of {@link ErrorCode} having given key and causes.
	 *
	 * @param key
	 * 		key unique identifier of error code
	 * @param errorCause
	 * 		error cause indicating some important details about responsibility, loglevel, which can be used for exception message
	 * 		generation
	 */
	public ErrorCodeImpl(String key, ErrorCause errorCause) {
		this(key, errorCause, null);
	}

	/**
	 * Creates new error code in form of {@link ErrorCode} having given key, causes and message key.
	 *
	 * @param key
	 * 		key unique identifier of error code
	 * @param errorCause
	 * 		error cause indicating some important details about responsibility, loglevel, which can be used for exception message
	 * 		generation
	 * @param messageKey
	 * 		message key used for code translation to message in different languages
	 */
	public ErrorCodeImpl(String key, ErrorCause errorCause, @Nullable String messageKey) {
		this.key = key;
		this.errorCause = errorCause;
		this.messageKey = messageKey;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public ErrorCause getErrorCause() {
		return errorCause;
	}

	@Override
	public Optional<String> getMessageKey() {
		// Empty when no message key was given, so callers must handle codes that have no
		// translation.
		return Optional.ofNullable(messageKey);
	}
}
