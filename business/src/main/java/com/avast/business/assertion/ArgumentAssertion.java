package com.avast.business.assertion;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

/**
 * Helper for arguments validation.
 */
public final class ArgumentAssertion {
    /**
     * Validates the string argument must not be null or empty or only whitespaces.
     *
     * @param value The string value to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is null or empty or only whitespaces
     */
    public static void mustNotBeNullOrEmpty(String value, String name) {
        // trim() makes whitespace-only strings fail too. The message is formatted on every call,
        // even when the check passes.
        Preconditions.checkArgument(value != null && !value.trim().isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value));
    }

    /**
     * Validates the byte string argument must not be null or empty.
     *
     * @param value The byte string to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is null or empty
     **/
    public static void mustNotBeNullOrEmpty(ByteString value, String name) {
        // An empty ByteString fails. The message shows the bytes decoded as UTF-8, and a null
        // value prints as "null".
        Preconditions.checkArgument(value != null && !value.isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value == null ? null : value.toStringUtf8()));
    }

    /**
     * Validates the object argument must not be null or empty.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is null or empty
     */
    public static void mustNotBeNullOrEmpty(Collection<?> value, String name) {
        Preconditions.checkArgument(value != null && !value.isEmpty(),
                String.format("%s must not be null or empty. Current value: [%s].", name, value));
    }

    /**
     * Validates the object argument must not be null or empty.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is null or empty
     */
    public static void mustNotBeNullOrEmpty(Object[] value, String name) {
        // Arrays.toString returns "null" for a null array, so building the message cannot throw
        // before the check runs.
        Preconditions.checkArgument(value != null && value.length > 0,
                String.format("%s must not be null or empty. Current value: [%s].", name, Arrays.toString(value)));
    }

    /**
     * Validates the object argument must not be empty.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is empty
     */
    public static void mustNotBeEmpty(String value, String name) {
        // Unlike mustNotBeNullOrEmpty, null is accepted here. Only a non-null empty string fails,
        // and whitespace-only strings pass because there is no trim().
        if(value == null) {
            return;
        }
        Preconditions.checkArgument(!value.isEmpty(), String.format("%s must not be empty", name));
    }

    /**
     * Validates the argument must not be null.
     *
     * @param value The object to check.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the value is null
     */
    public static void mustNotBeNull(Object value, String name) {
        Preconditions.checkArgument(value != null, name + " must not be null.");
    }

    /**
     * Validates the argument must be present.
     *
     * @param value The optional.
     * @param name  The name of the argument.
     * @throws IllegalArgumentException if the {@code value} is not present.
     */
    public static void mustBePresent(Optional<?> value, String name) {
        // A null Optional throws NullPointerException, not IllegalArgumentException.
        Preconditions.checkArgument(value.isPresent(), name + " must be present.");
    }

    /**
     * Validates that the argument is not negative.
     * @param value the value to check
     * @param name the argument name
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static void mustNotBeNegative(long value, String name) {
        // Zero passes; only values below 0 fail.
        Preconditions.checkArgument(value >= 0L, String.format("%s must not be negative. Current value: [%s].", name, value));
    }
}
