/*
 * Both login forms run the same already-authenticated check and then pass their arguments
 * unchanged to the injected CurrentSession, which does the actual authentication. The class keeps
 * no state beyond that session reference.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.web.ui.authentication.AuthenticationException;
import com.avast.business.web.ui.authentication.AuthenticationService;
import com.avast.business.web.ui.authentication.CurrentSession;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;

/**
 * Primary AuthenticationService. Both logins delegate to CurrentSession after the
 * already-authenticated check.
 */
@Named
@Primary
public class ShiroAuthenticationService implements AuthenticationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShiroAuthenticationService.class);

    private final CurrentSession currentSession;

    @Inject
    public ShiroAuthenticationService(CurrentSession currentSession) {
        this.currentSession = currentSession;
    }

    @Override
    public void login(String username, String password) throws AuthenticationException {
        loginCheck();
        currentSession.login(username, password);
    }

    @Override
    public void login(ExternalUser externalUser) throws AuthenticationException {
        // The check runs before delegating, so any warning describes the session as it was before
        // this login attempt.
        loginCheck();
        currentSession.login(externalUser);
    }

    /**
     * This only logs a warning; it does not stop the login that follows.
     */
    private void loginCheck() {
        if (currentSession.isAuthenticated()) {
            // Relies on an authenticated session having a current User whose external user is set,
            // since the id is logged from it.
            ExternalUser externalUser = currentSession.user().getExternalUser();
            LOGGER.warn("Calling login for already authenticated user [{}]", externalUser.getId());
            return;
        }
    }

}
