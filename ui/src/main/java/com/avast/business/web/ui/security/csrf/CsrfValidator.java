/*
 * Declares CSRF checking of a request against a server-side token, together with operations to
 * read, issue and drop that token.
 */
package com.avast.business.web.ui.security.csrf;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

public interface CsrfValidator {

    void validate(HttpServletRequest request);

    Optional<CsrfToken> getServerToken(HttpServletRequest request);

    CsrfToken generate(HttpServletRequest request);

    void invalidateServerToken(HttpServletRequest request);
}
