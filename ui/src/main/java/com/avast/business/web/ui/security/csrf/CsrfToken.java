/*
 * Holds a CSRF token as text: generate makes a new random token, fromString wraps text that a
 * client sent back, and equality compares the text so that the two can be matched.
 */
package com.avast.business.web.ui.security.csrf;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * A random token that a page sends back in the X-Security-Token header. Its string form is the token itself.
 */
public final class CsrfToken implements Serializable {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String value;

    private CsrfToken(String value) {
        this.value = value;
    }

    public static CsrfToken generate() {
        // 32 random bytes give 256 bits, and URL-safe Base64 without padding turns them into 43
        // characters.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return new CsrfToken(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
    }

    public static CsrfToken fromString(String value) {
        return new CsrfToken(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CsrfToken && value.equals(((CsrfToken) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
