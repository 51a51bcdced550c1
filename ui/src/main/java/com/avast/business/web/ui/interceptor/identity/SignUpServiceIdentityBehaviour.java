/*
 * Identity handling for sign-up REST calls. A missing identity gets a bare 401 with no error body,
 * while registered and unregistered identities both fall to the base no-op hooks, so no account is
 * chosen and no login happens before the call proceeds.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class SignUpServiceIdentityBehaviour extends IdentityBehaviour {

    @Inject
    public SignUpServiceIdentityBehaviour(IdentityProvider identityProvider,
                                          UserMappingService userMappingService,
                                          ActiveAccountResolver activeAccountResolver,
                                          CurrentSession currentSession) {
        super(identityProvider, userMappingService, activeAccountResolver, currentSession);
    }

    @Override
    public void noIdentity(Request request, Response response) throws Exception {
        response.sendUnAuthorized();
    }
}
