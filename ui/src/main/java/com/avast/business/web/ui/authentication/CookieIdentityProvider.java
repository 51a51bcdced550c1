/*
 * Finds the user behind a request from a token cookie and keeps a local copy of that token in step
 * with the session. identityFromRequest reads the token, asks the user provider for the user and
 * puts any user found into the current session. createOrRemoveCookie then writes or expires the
 * local cookie, depending on whether that session counts as authenticated. Both go through
 * token(), which prefers the provider's cookie over the local copy, so a newer provider token wins
 * over an older local one.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.model.AuthenticationToken;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.web.ui.cookie.CookieWriter;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

import org.springframework.util.StringUtils;

/**
 * The identity of a request: the user of the identity provider whose token the request carries, in the provider's
 * cookie (web.cookies.avast-account, IDT2) or else in this program's own copy of it (web.cookies.local-avast-account).
 * The copy is kept while the session is logged in and dropped when it is not.
 */
@Named
public class CookieIdentityProvider implements IdentityProvider {

    private final UserProvider userProvider;
    private final CurrentSession currentSession;
    private final CookieWriter cookieWriter;
    private final AvastAccountCookiesSettings avastAccountCookies;
    private final LocalAvastAccountCookiesSettings localAvastAccountCookies;

    @Inject
    public CookieIdentityProvider(UserProvider userProvider, CurrentSession currentSession, CookieWriter cookieWriter,
                                  AvastAccountCookiesSettings avastAccountCookies, LocalAvastAccountCookiesSettings localAvastAccountCookies) {
        this.userProvider = userProvider;
        this.currentSession = currentSession;
        this.cookieWriter = cookieWriter;
        this.avastAccountCookies = avastAccountCookies;
        this.localAvastAccountCookies = localAvastAccountCookies;
    }

    @Override
    public Optional<ExternalUser> identityFromRequest(Request httpRequest, Response httpResponse) {
        // A missing or blank token ends the chain before the user provider is asked, so requests
        // without a token cause no lookup.
        Optional<ExternalUser> identity = token(httpRequest).flatMap(token -> userProvider.byToken(AuthenticationToken.fromString(token)));
        // Only a found user is written to the session; an empty result leaves the session as it
        // was.
        identity.ifPresent(currentSession::setExternalUser);
        return identity;
    }

    @Override
    public void createOrRemoveCookie(Request httpRequest, Response httpResponse) {
        Optional<String> token = token(httpRequest);
        // Both conditions must hold; a token without an authenticated session, or such a session
        // without a token, falls through to the removal branch.
        if (currentSession.isAuthenticated() && token.isPresent()) {
            cookieWriter.write(localAvastAccountCookies.cookie(token.get()), httpRequest, httpResponse);
        } else if (httpRequest.getCookie(localAvastAccountCookies.getSessionCookieName()).isPresent()) {
            Cookie erased = localAvastAccountCookies.cookie();
            // A max age of zero asks the browser to delete the cookie of this name at once.
            erased.setMaxAge(0);
            cookieWriter.write(erased, httpRequest, httpResponse);
        }
    }

    private Optional<String> token(Request request) {
        // For example, if the provider cookie holds only spaces, value() filters it out and the
        // local copy is used instead.
        Optional<String> token = value(request, avastAccountCookies.getSessionCookieName());
        return token.isPresent() ? token : value(request, localAvastAccountCookies.getSessionCookieName());
    }

    private static Optional<String> value(Request request, String cookieName) {
        // hasText drops values that are null, empty or only whitespace, so such a cookie counts as
        // missing.
        return request.getCookie(cookieName).map(Cookie::getValue).filter(StringUtils::hasText);
    }
}
