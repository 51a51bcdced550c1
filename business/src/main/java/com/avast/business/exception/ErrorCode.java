/*
 * An error code exposes a key, a cause and an optional message key. Its HTTP status and log level
 * default to the cause's values.
 */
package com.avast.business.exception;

import java.io.Serializable;
import java.util.Optional;

import org.slf4j.event.Level;

public interface ErrorCode extends Serializable  {

	String getKey();

	ErrorCause getErrorCause();

	Optional<String> getMessageKey();

	default int getHttpStatusCode() {
		return getErrorCause().getDefaultHttpStatusCode();
	}

	default Level getLogLevel() {
		return getErrorCause().getDefaultLogLevel();
	}

}
