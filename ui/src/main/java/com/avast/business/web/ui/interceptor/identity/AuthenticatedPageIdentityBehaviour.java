/*
 * Identity handling for authenticated page controllers, where the outcome is a browser redirect or
 * a logged-in session. No identity redirects to the user provider's login URL, and a known
 * identity with no accounts goes to its sign-up URL. A registered identity gets the base account
 * selection and session login. Each session setup then writes the active-account cookie, which the
 * resolver reads on later requests.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.web.ui.authentication.ActiveAccountCookieSettings;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;
import com.avast.business.web.ui.cookie.CookieWriter;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

@Named
public class AuthenticatedPageIdentityBehaviour extends IdentityBehaviour {

    protected final UserProvider userProvider;
    private final ActiveAccountCookieSettings activeAccountCookieSettings;
    private final CookieWriter cookieWriter;

    @Inject
    public AuthenticatedPageIdentityBehaviour(IdentityProvider identityProvider,
                                              UserProvider userProvider,
                                              UserMappingService userMappingService,
                                              ActiveAccountResolver activeAccountResolver,
                                              CurrentSession currentSession,
                                              ActiveAccountCookieSettings activeAccountCookieSettings,
                                              CookieWriter cookieWriter) {
        super(identityProvider, userMappingService, activeAccountResolver, currentSession);
        this.userProvider = userProvider;
        this.activeAccountCookieSettings = activeAccountCookieSettings;
        this.cookieWriter = cookieWriter;
    }

    @Override
    public void noIdentity(Request request, Response response) throws Exception {
        String link = userProvider.loginUrl(request);
        response.sendRedirect(link);
    }

    @Override
    protected void identityNotRegistered(Request request, Response response) throws Exception {
        // Passing the current parameters on lets the sign-up URL carry whatever the original
        // request held.
        String link = userProvider.signUpUrl(request.getParameters());
        response.sendRedirect(link);
    }

    @Override
    protected void identityRegistered(Request request, Response response, ExternalUser externalUser, Set<ShardContext<?>> accounts) throws Exception {
        handleRegisteredIdentity(request, response, externalUser, accounts);
    }

    @Override
    protected void setupSession(ExternalUser externalUser, ShardContext<?> account, Request request, Response response) {
        // The base call logs in only when the session is unauthenticated or bound to a different
        // account.
        super.setupSession(externalUser, account, request, response);
        // The cookie is written on every call, not just on re-login, so it follows an account
        // picked through the "account" parameter and that choice holds on later requests that omit
        // the parameter.
        Cookie cookie = activeAccountCookieSettings.cookie(account.getValueAsString());
        cookieWriter.write(cookie, request, response);
    }


}
