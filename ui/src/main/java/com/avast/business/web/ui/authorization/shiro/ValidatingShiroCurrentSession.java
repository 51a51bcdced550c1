/*
 * Decorator for another CurrentSession, registered under the "validation" qualifier. Every method
 * passes straight through to the wrapped session except user(). Unless the NO_NETTY_RMI feature is
 * active, user() reloads the session user from its shard on each call. It fails if that user no
 * longer exists or is now suspended.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.RmiErrorResponseException;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.exception.SuspendedAccountException;
import com.avast.business.web.ui.interceptor.identity.UserNotFoundException;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Qualifier("validation")
public class ValidatingShiroCurrentSession implements CurrentSession {
    private final CurrentSession currentSession;
    private final UserService userService;
    private final ExecutionContextExecutor executionContextExecutor;

    @Inject
    public ValidatingShiroCurrentSession(CurrentSession currentSession, UserService userService, ExecutionContextExecutor executionContextExecutor) {
        this.currentSession = currentSession;
        this.userService = userService;
        this.executionContextExecutor = executionContextExecutor;
    }

    @Override
    public void login(String username, String password) {
        currentSession.login(username, password);
    }

    @Override
    public void login(ExternalUser externalUser) {
        currentSession.login(externalUser);
    }

    @Override
    public boolean isAuthenticated() {
        return currentSession.isAuthenticated();
    }

    @Override
    public void logout() {
        currentSession.logout();
    }

    @Override
    public void setUser(User user) {
        currentSession.setUser(user);
    }

    @Override
    public User user() {
        User user = currentSession.user();

        // With the feature active, the cached session user is returned as stored, with no reload
        // and no suspension check.
        if (SmbFeature.NO_NETTY_RMI.isActive()) {
            return user;
        }

        return refreshAndValidateUser(user);
    }

    @Override
    public void setExternalUser(ExternalUser externalUser) {
        currentSession.setExternalUser(externalUser);
    }

    @Override
    public ExternalUser externalUser() {
        return currentSession.externalUser();
    }

    /**
     * A null user means there is no logged-in user, and null is returned. Otherwise the result is
     * the freshly loaded user, not the cached one.
     */
    private User refreshAndValidateUser(User user) {
        if (user == null) {
            return null;
        }

        ShardContext<?> shardContext = user.getApplicationAccountId().getShardContext();
        // The parameter is reassigned below, so the lambda needs this effectively final copy.
        User finalUser = user;
        try {
            user = executionContextExecutor.inExecutionContext(shardContext, () -> userService.get(finalUser.getId()));
        } catch (RmiErrorResponseException e) {
            // Only ENTITY_NOT_FOUND maps to UserNotFoundException. Other RMI errors, or a null
            // error code, are thrown as they are.
            if (e.getErrorCode() != null
                    && BusinessConsoleInfrastructureErrorCode.ENTITY_NOT_FOUND.getKey().equals(e.getErrorCode().getKey())) {
                // The assignment above did not complete, so user is still the original session
                // user and its id is the one reported.
                throw new UserNotFoundException(user.getId());
            }
            throw e;
        } catch (EntityNotFoundException e) {
            // A missing entity reported locally is treated the same as ENTITY_NOT_FOUND from RMI.
            throw new UserNotFoundException(user.getId());
        }

        // The reloaded status is checked, so a suspension made after login takes effect on the
        // next user() call. Calling equals on the constant avoids an error when the status is
        // null.
        if (UserStatus.SUSPENDED.equals(user.getStatus())) {
            throw new SuspendedAccountException("User [" + user.getId() + "] is suspended.");
        }
        return user;
    }
}
