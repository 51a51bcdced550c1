package com.avast.business.exception;

/**
 * Exception is fired in case that call response contains error while there was no {@link BusinessConsoleException}
 * attached for further instructions.
 *
 * @deprecated use {@link BusinessConsoleException}
 */
@Deprecated
public class RmiErrorResponseException extends BusinessConsoleException {

    /**
     * Key 211 lies outside the reserved 0..199 range. As a plain ErrorCodeImpl it is not
     * range-checked anyway.
     */
    private static final ErrorCode RMI_CALL_ERROR_RESPONSE = new ErrorCodeImpl(211, ErrorCause.UNKNOWN,
            "internalServerError");

    public RmiErrorResponseException(BusinessConsoleException baseException, String message) {
        // Keeps the base error code and details with the new message and drops the base cause.
        super(baseException, message, false);
    }

    public RmiErrorResponseException(String message) {
        super(RMI_CALL_ERROR_RESPONSE, message);
    }

}
