/*
 * Identity handling for the sign-up page. A request with no identity is sent to the login URL, and
 * an identity that already has accounts is redirected to the main page, request parameters kept,
 * instead of being logged in. An identity with no accounts reaches the base no-op hook, so the
 * sign-up page itself can proceed.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.link.BasicLinkGenerator;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

@Named
public class SignUpPageIdentityBehaviour extends IdentityBehaviour {

    private final UserProvider userProvider;
    private final BasicLinkGenerator linkGenerator;

    /**
     * The "relative" qualifier selects which link generator bean builds the main-page link.
     */
    @Inject
    public SignUpPageIdentityBehaviour(IdentityProvider identityProvider,
                                       UserProvider userProvider,
                                       @Qualifier("relative") BasicLinkGenerator linkGenerator,
                                       UserMappingService userMappingService,
                                       ActiveAccountResolver activeAccountResolver,
                                       CurrentSession currentSession) {
        super(identityProvider, userMappingService, activeAccountResolver, currentSession);
        this.userProvider = userProvider;
        this.linkGenerator = linkGenerator;
    }

    @Override
    protected void identityRegistered(Request request, Response response, ExternalUser externalUser, Set<ShardContext<?>> accounts) throws Exception {
        // No session is set up here; the redirect replaces the sign-up page for registered users.
        String link = linkGenerator.mainPage(request.getParameters());
        response.sendRedirect(link);
    }

    @Override
    public void noIdentity(Request request, Response response) throws Exception {
        String link = userProvider.loginUrl(request);
        response.sendRedirect(link);
    }
}
