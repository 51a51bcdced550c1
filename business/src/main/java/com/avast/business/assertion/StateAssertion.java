package com.avast.business.assertion;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;

import java.util.Collection;

/**
 * Helper for state validation.
 */
public class StateAssertion {
    /**
     * Validates the string argument must not be null or empty or only whitespaces.
     *
     * @param value The string value to check.
     * @param name  The name of the argument.
     * @throws IllegalStateException if the value is null or empty or only whitespaces
     */
    public static void mustNotBeNullOrEmpty(String value, String name) {
        // Same rules as ArgumentAssertion, but checkState fails with IllegalStateException.
        // Whitespace-only strings fail because of trim().
        Preconditions.checkState(value != null && !value.trim().isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value));
    }

    /**
     * Validates the byte string argument must not be null or empty.
     *
     * @param value The byte string to check.
     * @param name  The name of the argument.
     * @throws IllegalStateException if the value is null or empty
     **/
    public static void mustNotBeNullOrEmpty(ByteString value, String name) {
        // An empty ByteString fails. A non-null value is shown in the message decoded as UTF-8.
        Preconditions.checkState(value != null && !value.isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value == null ? null : value.toStringUtf8()));
    }

    /**
     * Validates the object argument must not be null or empty.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalStateException if the value is null or empty
     */
    public static void mustNotBeNullOrEmpty(Collection<?> value, String name) {
        // Only null or size zero fails. Null elements inside the collection are not checked.
        Preconditions.checkState(value != null && !value.isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value));
    }

    /**
     * Validates the argument must not be null.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalStateException if the value is null
     */
    public static void mustNotBeNull(Object value, String name) {
        Preconditions.checkState(value != null, name + " must not be null.");
    }

    /**
     * Validates that the argument is not negative.
     *
     * @param value the value to check
     * @param name  the argument name
     * @throws IllegalStateException if {@code value} is negative
     */
    public static void mustNotBeNegative(long value, String name) {
        // Zero passes; only values below 0 fail.
        Preconditions.checkState(value >= 0L, String.format("%s must not be negative. Current value: [%s].", name, value));
    }
}
