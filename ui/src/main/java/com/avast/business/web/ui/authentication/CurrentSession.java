/*
 * Contract for per-request login state: logging in by password or external identity, checking or
 * ending authentication, and holding the local and external user.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;

public interface CurrentSession {

    void login(String username, String password);

    void login(ExternalUser externalUser);

    boolean isAuthenticated();

    void logout();

    void setUser(User user);

    User user();

    void setExternalUser(ExternalUser externalUser);

    ExternalUser externalUser();

}
