/*
 * Shiro realm that authenticates an external identity against local users; it is active except
 * under the on-premise profile. Given an ExternalUserToken, it loads the full local user and
 * rejects missing or suspended accounts with specific Shiro exceptions. It then stores the user in
 * the current session, records the last login, and returns a Principal whose credentials are the
 * external id. Authorization is inherited from AbstractAuthorizingRealm.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.UserRoleService;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.exception.UserMissingInDbException;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authorization.Principal;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

@Named
@Profile("!on-premise")
public class ExternalUserRealm extends AbstractAuthorizingRealm {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalUserRealm.class);

    private final UserService userService;
    private final CurrentSession currentSession;
    private final UserMappingService userMappingService;

    @Inject
    public ExternalUserRealm(UserService userService, UserRoleService userRoleService, CurrentSession currentSession, UserMappingService userMappingService) {
        super(userRoleService, currentSession);
        this.userMappingService = userMappingService;
        // Shiro's supports check then accepts only ExternalUserToken, so the cast in
        // doGetAuthenticationInfo holds.
        setAuthenticationTokenClass(ExternalUserToken.class);
        this.userService = userService;
        this.currentSession = currentSession;
    }

    /**
     * This is called by Shiro when it cannot find authentication info in the cache.
     */
    @Override
    public AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        ExternalUserToken externalUserToken = (ExternalUserToken) token;
        ExternalUser idUser = externalUserToken.externalUser();

        // An external user without an id is rejected before any lookup.
        String userUuid = idUser == null ? null : idUser.getId();
        if (null == userUuid) {
            throw new AccountException("Null uuid are not allowed by this realm.");
        }

        User user;
        // Missing users and other failures map to distinct Shiro exceptions. ShiroCurrentSession
        // turns these into UserNotFoundException or BusinessConsoleException.
        try {
            user = userService.toFullUser(idUser);
        } catch (UserMissingInDbException exceptionMissingInDb) {
            throw new UnknownAccountException("No account found for user [" + userUuid + "]");
        } catch (Exception e) {
            throw new AuthenticationException("User [" + userUuid + "] cannot be authenticated.", e);
        }

        // Suspension is checked only after loading; the resulting LockedAccountException surfaces
        // as SuspendedAccountException in ShiroCurrentSession.
        if (user.getStatus() == UserStatus.SUSPENDED) {
            throw new LockedAccountException("Account for user " + userUuid + " is suspended.");
        }

        // The user is stored before the last-login update, because that update reads the account
        // id back through currentSession.user().
        currentSession.setUser(user);

        // Last-login bookkeeping is best effort: any failure is logged as a warning and
        // authentication still succeeds.
        try {
            if (SmbFeature.SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
                userMappingService.updateLastLogin(userUuid, currentSession.user().getApplicationAccountId());
            }
            userService.updateLastLogin(user.getId());
        } catch (Exception e) {
            LOGGER.warn("Unable to update last login time. UserID = {}", user.getId());
        }

        // The stored credentials equal the token's credentials, both being the external id, so
        // Shiro's default equality matcher accepts them.
        return new SimpleAuthenticationInfo(
                new Principal(user), // my principal
                idUser.getId(), // saved credentials
                getName() // realm name
        );
    }
}
