package com.avast.business.web.ui.authentication;

import com.avast.business.platform.user.model.ExternalUser;

/**
 * Service responsible for every authentication in BC
 */
public interface AuthenticationService {

    void login(String username, String password) throws AuthenticationException;

    /**
     * Logs in with an ExternalUser instead of a username and password.
     */
    void login(ExternalUser externalUser) throws AuthenticationException;

}
