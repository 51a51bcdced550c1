/*
 * Ends an authenticated session and returns the URL the user is sent to afterwards. When the
 * session is authenticated, three steps run in order: the support logout through UserService,
 * removal of the server-side CSRF token, then the session logout itself. For an unauthenticated
 * session none of these run and only the link is produced. UserProvider supplies the link in both
 * cases.
 */
package com.avast.business.web.ui.logout;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.RmiErrorResponseException;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.security.csrf.CsrfValidator;
import com.avast.business.web.ui.servlet.ServletRequest;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

@Named
public class LogoutService {

    private final CsrfValidator csrfValidator;
    private final UserProvider userProvider;
    private final UserService userService;
    private final CurrentSession currentSession;

    @Inject
    public LogoutService(CsrfValidator csrfValidator, UserProvider userProvider, UserService userService,
            CurrentSession currentSession) {
        this.csrfValidator = csrfValidator;
        this.userProvider = userProvider;
        this.userService = userService;
        this.currentSession = currentSession;
    }

    public String logout(Request request, Response response) {
        ArgumentAssertion.mustNotBeNull(request, "request");

        if (currentSession.isAuthenticated()) {
            logoutSupportUser();
            // Must run before currentSession.logout(), because the token's key is the id of the session.
            invalidateSecurityToken(request);
            currentSession.logout();
        }

        return logoutLink(request);
    }

    private void invalidateSecurityToken(Request request) {
        // The cast requires the request to be a ServletRequest; any other Request implementation
        // raises ClassCastException here.
        HttpServletRequest httpServletRequest = ((ServletRequest) request).getRawRequest();
        csrfValidator.invalidateServerToken(httpServletRequest);
    }

    private void logoutSupportUser() {
        try {
            userService.logoutSupport(currentSession.user());
        } catch (RmiErrorResponseException e) {
            // Only an RMI error with a non-null code other than ENTITY_NOT_FOUND is rethrown,
            // which stops the logout before the session is cleared. A null code or
            // ENTITY_NOT_FOUND is ignored. For example, a code of ENTITY_NOT_FOUND lets the logout
            // continue, while any other code aborts it.
            if (e.getErrorCode() != null && !BusinessConsoleInfrastructureErrorCode.ENTITY_NOT_FOUND.getKey().equals(e.getErrorCode().getKey())) {
                throw e;
            }
        } catch (EntityNotFoundException e) {
            // nothing to log out, continue
        }
    }

    private String logoutLink(Request request) {
        // The URL comes entirely from the user provider and is computed even when no one was
        // logged in.
        return userProvider.logoutUrl(request);
    }
}
