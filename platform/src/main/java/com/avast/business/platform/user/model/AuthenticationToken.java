/*
 * Wraps a token string; the private constructor runs it through a not-null-or-empty assertion, and
 * the static factory is the only way in.
 */
package com.avast.business.platform.user.model;

import com.avast.business.assertion.ArgumentAssertion;

public class AuthenticationToken {
    private String token;

    private AuthenticationToken(String token) {
        ArgumentAssertion.mustNotBeNullOrEmpty(token, "Token");
        this.token = token;
    }

    public static AuthenticationToken fromString(String token) {
        return new AuthenticationToken(token);
    }

    public String token() {
        return token;
    }
}
