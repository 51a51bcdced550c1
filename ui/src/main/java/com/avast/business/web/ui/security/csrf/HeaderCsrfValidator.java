/*
 * Validates CSRF tokens by comparing the value a client sends against a token held in
 * SecurityTokenStorage. SecurityTokenKeySource supplies the storage key, derived from the request.
 * The client value is read from the X-Security-Token header, or from a request parameter of that
 * name. Every failed check throws InvalidCsrfTokenException carrying the stored token. If none was
 * stored, a new one is generated and stored first, so the client always receives a usable token.
 * generate reuses a stored token, and invalidateServerToken removes it.
 */
package com.avast.business.web.ui.security.csrf;

import com.avast.business.web.ui.security.SecurityTokenKeySource;
import com.avast.business.web.ui.security.SecurityTokenStorage;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link CsrfValidator} that checks the token sent in a request header or parameter
 * against the token kept in {@link SecurityTokenStorage}.
 */
@Named
public class HeaderCsrfValidator implements CsrfValidator {

    /**
     * The same name is used for both the header and the request parameter.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String SECURITY_TOKEN = "X-Security-Token";

    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderCsrfValidator.class);

    private final SecurityTokenStorage securityTokenStorage;
    private final SecurityTokenKeySource securityTokenKeySource;

    @Inject
    public HeaderCsrfValidator(SecurityTokenStorage securityTokenStorage, SecurityTokenKeySource securityTokenKeySource) {
        this.securityTokenStorage = securityTokenStorage;
        this.securityTokenKeySource = securityTokenKeySource;
    }

    /**
     * Checks if token from request matches token stored on server side.
     *
     * @param request request
     */
    @Override
    public void validate(HttpServletRequest request) {
        // All four public methods locate the server token through this same key lookup.
        String serverTokenKey = securityTokenKeySource.retrieveKeyFromRequest(request);
        Optional<CsrfToken> maybeServerToken = retrieveTokenFromServerStorage(serverTokenKey);
        if (!maybeServerToken.isPresent()) {
            LOGGER.debug("CSRF token does not exist or expired.");
            // The helper always throws, so the get below never sees an empty Optional.
            generateAndThrowInvalidCsrfToken(serverTokenKey, null);
        }

        CsrfToken serverToken = maybeServerToken.get();
        // check if token is present in request
        Optional<CsrfToken> maybeRequestToken = getTokenFromRequest(request);
        if (!maybeRequestToken.isPresent()) {
            LOGGER.debug("Request does not contain CSRF token.");
            // A server token exists here, so the exception carries it unchanged; no new token is
            // stored.
            generateAndThrowInvalidCsrfToken(serverTokenKey, serverToken);
        }

        // check if tokens match
        CsrfToken requestToken = maybeRequestToken.get();
        // Comparison relies on CsrfToken.equals. A token present but mismatched is handled the
        // same way as a missing one.
        if (!serverToken.equals(requestToken)) {
            LOGGER.debug("Invalid CSRF token.");
            generateAndThrowInvalidCsrfToken(serverTokenKey, serverToken);
        }

        LOGGER.debug("CSRF token is valid.");
    }

    @Override
    public Optional<CsrfToken> getServerToken(HttpServletRequest request) {
        String serverTokenKey = securityTokenKeySource.retrieveKeyFromRequest(request);
        return retrieveTokenFromServerStorage(serverTokenKey);
    }

    @Override
    public CsrfToken generate(HttpServletRequest request) {
        String serverTokenKey = securityTokenKeySource.retrieveKeyFromRequest(request);

        Optional<CsrfToken> existingToken = retrieveTokenFromServerStorage(serverTokenKey);
        // Idempotent per key: the first call stores a new token, and later calls return that same
        // token until it is removed.
        return existingToken.orElseGet(() -> generateNewToken(serverTokenKey));
    }

    private CsrfToken generateNewToken(String serverTokenKey) {
        CsrfToken token = CsrfToken.generate();
        securityTokenStorage.store(serverTokenKey, token);
        return token;
    }

    @Override
    public void invalidateServerToken(HttpServletRequest request) {
        String serverTokenKey = securityTokenKeySource.retrieveKeyFromRequest(request);
        // After removal, the next validate for this key fails and stores a fresh token, and the
        // next generate creates one.
        securityTokenStorage.remove(serverTokenKey);
    }

    private Optional<CsrfToken> getTokenFromRequest(HttpServletRequest request) {
        String token = request.getHeader(SECURITY_TOKEN);

        // The header wins when both are present; the parameter is consulted only if the header is
        // absent.
        if (token == null) {
            // Try parameter
            token = request.getParameter(SECURITY_TOKEN);
        }

        if (token == null) {
            return Optional.empty();
        }

        // An empty header value is not null, so it is still parsed as a token.
        return Optional.of(CsrfToken.fromString(token));
    }

    private Optional<CsrfToken> retrieveTokenFromServerStorage(String securityTokenKey) {
        CsrfToken token = securityTokenStorage.retrieve(securityTokenKey);
        // Storage returns null for an unknown key, which becomes empty here.
        return Optional.ofNullable(token);
    }

    private void generateAndThrowInvalidCsrfToken(String serverTokenKey, @Nullable CsrfToken serverToken) {
        CsrfToken token = serverToken;
        // Example: with nothing stored under the key, a new token is stored and thrown. With a
        // stored token, that token is thrown and storage is left unchanged.
        if (serverToken == null) {
            token = generateNewToken(serverTokenKey);
        }

        throw new InvalidCsrfTokenException(token);
    }
}
