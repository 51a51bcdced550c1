/*
 * Shiro login token for an external identity. ExternalUserRealm accepts only this type and reads
 * the full ExternalUser back through externalUser().
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.platform.user.model.ExternalUser;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * Authentication token carrying an external user; its id serves as principal and credentials.
 */
public class ExternalUserToken implements AuthenticationToken {

    private ExternalUser externalUser;

    public ExternalUserToken(ExternalUser externalUser) {
        // A null user is rejected at construction, so externalUserId, and through it getPrincipal
        // and getCredentials, have a user to read.
        ArgumentAssertion.mustNotBeNull(externalUser, "ExternalUser");
        setExternalUser(externalUser);
    }

    @Override
    public Object getPrincipal() {
        return externalUserId();
    }

    @Override
    public Object getCredentials() {
        return externalUserId();
    }

    /**
     * The id is read on each call, so a later setExternalUser changes both principal and
     * credentials.
     */
    public String externalUserId() {
        return externalUser().getId();
    }

    public ExternalUser externalUser() {
        return externalUser;
    }

    public void setExternalUser(ExternalUser idUser) {
        this.externalUser = idUser;
    }
}
