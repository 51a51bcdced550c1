/*
 * Shiro realm, active only under the "on-premise" profile, that authenticates username and
 * password tokens. It logs in through userProvider in the global shard context. If the external
 * user has a mapped account, it loads the full User in that user's shard; otherwise it wraps the
 * external user in UnknownUser. A suspended user is rejected. Otherwise the user is stored in the
 * current session, the last-login time is updated on a best-effort basis, and Shiro receives
 * authentication info with a Principal for the user.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.UserRoleService;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authorization.Principal;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

@Named
@Profile("on-premise")
public class UsernamePasswordRealm extends AbstractAuthorizingRealm {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsernamePasswordRealm.class);

    private final CurrentSession currentSession;

    private final UserProvider userProvider;

    private final UserService userService;

    private final UserMappingService userMappingService;

    private final ExecutionContextExecutor executionContextExecutor;

    private final GlobalShardingBeanSettings globalShardingSettings;

    @Inject
    public UsernamePasswordRealm(UserService userService, UserRoleService userRoleService, CurrentSession currentSession,
                                 UserProvider userProvider, UserMappingService userMappingService,
                                 ExecutionContextExecutor executionContextExecutor, GlobalShardingBeanSettings globalShardingSettings) {
        super(userRoleService, currentSession);

        // Shiro only passes this realm tokens of this class, which is why the cast in
        // doGetAuthenticationInfo holds.
        setAuthenticationTokenClass(UsernamePasswordToken.class);
        this.currentSession = currentSession;
        this.userProvider = userProvider;
        this.userService = userService;
        this.userMappingService = userMappingService;
        this.executionContextExecutor = executionContextExecutor;
        this.globalShardingSettings = globalShardingSettings;
    }

    @Override
    public AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        UsernamePasswordToken upToken = (UsernamePasswordToken) token;

        // The password arrives as a char array and is turned into a String for the provider. An
        // empty result means the login failed, and it is reported as an unknown account.
        Optional<? extends ExternalUser> maybeExternalUser = executionContextExecutor.inExecutionContext(globalShardingSettings.shardContext(),
                () -> userProvider.login(upToken.getUsername(), new String(upToken.getPassword())));

        if (!maybeExternalUser.isPresent()) {
            throw new UnknownAccountException("Unknown account: " + upToken.getUsername());
        }

        ExternalUser externalUser = maybeExternalUser.get();
        User user;

        if (userMappingService.hasAnyAccount(externalUser)) {
            // The full user is built inside the shard context that the provider gives for this
            // external user, so the lookup reaches that user's shard.
            ShardContext<?> shardContext = userProvider.shardContextForUser(externalUser).get();
            user = executionContextExecutor.inExecutionContext(shardContext, () ->
                    userService.toFullUser(externalUser));
        } else {
            user = new UnknownUser(externalUser);
        }

        if (user.getStatus() == UserStatus.SUSPENDED) {
            throw new LockedAccountException("Account for user " + externalUser.getId()
                    + " is suspended.");
        }

        // The session user is set before the last-login update, so the login stands even if that
        // update fails.
        currentSession.setUser(user);

        try {
            // Any exception here is logged as a warning and swallowed. For an UnknownUser the id
            // passed is null.
            executionContextExecutor.inExecutionContext(globalShardingSettings.shardContext(), () -> userService.updateLastLogin(user.getId()));
        } catch (Exception e) {
            LOGGER.warn("Unable to update last login time. UserID = {}", user.getId());
        }
        
        // The submitted password is returned as the credentials, so Shiro's credentials matcher
        // compares the token with itself. The real password check is the userProvider.login call
        // above.
        return new SimpleAuthenticationInfo(new Principal(user), new String(upToken.getPassword()), getName());
    }
}
