/*
 * Works out which account a request wants to act in, as a shard context or empty. A single valid
 * "account" request parameter wins; otherwise the value of the cookie named by the cookie settings
 * is parsed. Nothing here checks the result against the user's own accounts, so callers must do
 * that.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.http.Request;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.web.ui.authentication.ActiveAccountCookieSettings;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

@Named
public class ActiveAccountResolver {

    private static final String ACTIVE_ACCOUNT_PARAMETER = "account";

    private final ActiveAccountCookieSettings activeAccountCookieSettings;

    @Inject
    public ActiveAccountResolver(ActiveAccountCookieSettings activeAccountCookieSettings) {
        this.activeAccountCookieSettings = activeAccountCookieSettings;
    }

    /**
     * Example: a valid id in the account parameter returns that id's shard context even when a
     * cookie is also sent; with no usable parameter and no cookie the result is empty.
     */
    public Optional<ShardContext> getActiveAccount(Request request) {
        Optional<ShardContext> accountFromRequestParameter = getAccountFromRequestParameter(request);
        if (accountFromRequestParameter.isPresent()) {
            return accountFromRequestParameter;
        } else {
            Optional<Cookie> accountCookie = request.getCookie(activeAccountCookieSettings.getSessionCookieName());
            return accountCookie.flatMap(cookie -> readCookieValue(cookie.getValue()));
        }
    }

    private Optional<ShardContext> getAccountFromRequestParameter(Request request) {
        List<String> accountRequestParams = request.getParameter(ACTIVE_ACCOUNT_PARAMETER);

        // Exactly one value is required, so a repeated parameter such as account=a&account=b falls
        // through to the cookie.
        if (accountRequestParams != null && accountRequestParams.size() == 1 && ShardAwareId.isValidId(accountRequestParams.get(0))) {
            ShardAwareId accountKey = ShardAwareId.fromString(accountRequestParams.get(0));
            return Optional.of(accountKey.getShardContext());
        } else {
            return Optional.empty();
        }
    }

    private Optional<ShardContext> readCookieValue(String cookieValue) {
        return Optional.of(ByteStringShardContext.fromString(cookieValue));
    }
}
