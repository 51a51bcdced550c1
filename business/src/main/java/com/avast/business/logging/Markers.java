package com.avast.business.logging;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCode;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Markers logging.
 */
public class Markers {
    /**
     * The logged exception is caused by an error within Dark Station.
     */
    public static final Marker STATION_ERROR = MarkerFactory.getMarker("STATION_ERROR");

    /**
     * The logged exception is caused by a user action.
     */
    public static final Marker USER_ERROR = MarkerFactory.getMarker("USER_ERROR");

    /**
     * Test for user data errors - validation errors, bad input.
     *
     * @param t throwable to be tested
     * @return true for user data error, false for any other cause
     */
    public static boolean isUserDataError(Throwable t) {
        // Only a BusinessConsoleException whose error code is a BusinessConsoleErrorCode can count
        // as a user data error.
        if (t instanceof BusinessConsoleException) {
            ErrorCode errorCode = ((BusinessConsoleException) t).getErrorCode();
            if (errorCode instanceof BusinessConsoleErrorCode) {
                return ((BusinessConsoleErrorCode) errorCode).isValidationError();
            }
        }
        // Null, any other throwable and any other ErrorCode type all give false.
        return false;
    }
}
