package com.avast.business.exception;

import java.util.HashSet;
import java.util.Set;

/**
 * Error codes which are deeply connected with some implementation aspect or system error.
 */
public class InternalErrorCode extends ErrorCodeImpl {

	/**
	 * This field must stay declared above the constants below. Static fields initialise in order,
	 * and each constant's constructor reads this set.
	 */
	private static final Set<Integer> reservedErrorCodes = new HashSet<>();

	/**
	 * Min range of error codes reserved for internal error codes in order to minimize risk of collision with error codes
	 * defined externaly.
	 */
	public static final int MIN_RESERVED_ERROR_CODE = 0;
	/**
	 * Max range of error codes reserved for internal error codes in order to minimize risk of collision with error codes
	 * defined externaly.
	 */
	public static final int MAX_RESERVED_ERROR_CODE = 199;

	/**
	 * Default error code to be linked in with exceptions which haven't been intended by code (and should't appear for common
	 * users).
	 */
	public static final InternalErrorCode INTERNAL_SERVER_ERROR = new InternalErrorCode(100, "internalServerError");

	/**
	 * Error is fired in case that request wrapper has been detected to be corrupted during deserialization.
	 */
	public static final InternalErrorCode REQUEST_CORRUPTED = new InternalErrorCode(101, "requestCorrupted");

	/**
	 * Error is fired in case that request wrapper has been correctly deserialized but its payload is inconsistent with
	 * prerequisites for processing its method.
	 */
	public static final InternalErrorCode REQUEST_PAYLOAD_CORRUPTED = new InternalErrorCode(102, "requestPayloadCorrupted");

	/**
	 * Error code is fired in case that client wants to communicate with a service not available on server side.
	 */
	public static final InternalErrorCode INVALID_SERVICE = new InternalErrorCode(103, "invalidService");

	/**
	 * Error code is fired in case that client attempts to call a service operation not available on the given service.
	 */
	public static final InternalErrorCode INVALID_SERVICE_OPERATION = new InternalErrorCode(104, "invalidServiceOperation");

	/**
	 * Error code is fired in case that client attempts to call a service operation with invalid parameters.
	 */
	public static final InternalErrorCode INVALID_OPERATION_PARAMETERS = new InternalErrorCode(105, "invalidOperationParameters");

	/**
	 * {@link #INCOMPATIBLE_OPERATIONS} is fired in case that client uses more operation in a single call although these
	 * operation
	 * don't support that.
	 */
	public static final InternalErrorCode INCOMPATIBLE_OPERATIONS = new InternalErrorCode(106, "incompatibleOperations");

	/**
	 * {@link #AUTHORIZATION_FAILED} is fired in case that authorization of the caller failed.
	 */
	public static final InternalErrorCode AUTHORIZATION_FAILED = new InternalErrorCode(107, "authorizationFailed", ErrorCause.UNAUTHORIZED);

	protected InternalErrorCode(int key, String messageKeySuffix) {
		this(key, messageKeySuffix, ErrorCause.UNKNOWN);
	}

	protected InternalErrorCode(int key, String messageKeySuffix, ErrorCause errorCause) {
		// The message key becomes "server.error." plus the suffix, e.g.
		// "server.error.internalServerError".
		super(key, errorCause, "server.error." + messageKeySuffix);
		// Only the exact InternalErrorCode class may use keys 0..199. Any subclass, including
		// BusinessConsoleErrorCode, throws here for such a key. The check runs after super()
		// because super() must come first.
		if (!this.getClass().equals(InternalErrorCode.class) && (key >= MIN_RESERVED_ERROR_CODE && key <= MAX_RESERVED_ERROR_CODE)) {
			throw new UnsupportedOperationException(String.format("Error code %d is reserved for internal usage!", key));
		}
		if (reservedErrorCodes.contains(key)) {
			throw new UnsupportedOperationException(String.format("Error code %d already used!", key));
		}
		reservedErrorCodes.add(key);
	}

}
