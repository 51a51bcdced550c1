/*
 * Shared around-advice that enforces identity before a controller runs. It reads the current
 * servlet request, asks the identity provider for an external user, optionally rejects a vanished
 * or suspended user record, and hands off to the behaviour given by the subclass, which may
 * redirect, answer 401 or log the session in. The controller proceeds only if the response was not
 * marked completed, and the identity cookie is refreshed afterwards. Its position among other
 * advice comes from the interceptor order settings.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.RmiErrorResponseException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;
import com.avast.business.web.ui.exception.SuspendedAccountException;
import com.avast.business.web.ui.interceptor.InterceptorsOrderSettings;
import com.avast.business.web.ui.servlet.ServletRequest;
import com.avast.business.web.ui.servlet.ServletResponse;

import java.util.Optional;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class IdentityValidationInterceptor implements Ordered {

    private final IdentityBehaviour identityBehaviour;

    /**
     * These collaborators are field-injected, so subclasses only pass their behaviour to the
     * constructor.
     */
    @Inject
    private ExecutionContextExecutor executionContextExecutor;
    @Inject
    private UserService userService;
    @Inject
    private IdentityProvider identityProvider;
    @Inject
    private CurrentSession currentSession;
    @Inject
    private InterceptorsOrderSettings interceptorsOrderSettings;

    public IdentityValidationInterceptor(IdentityBehaviour identityBehaviour) {
        this.identityBehaviour = identityBehaviour;
    }

    @SuppressWarnings("unused") // look at @Around annotation on sub classes
    protected Object validateIdentity(ProceedingJoinPoint pjp) throws Throwable {
        // already running inside an execution context, skip identity validation
        if (ExecutionEnvironment.isExecutionContext()) {
            return pjp.proceed();
        }

        // Assumes a Spring-bound servlet request on this thread; the cast and the calls below fail
        // outside one.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        HttpServletResponse response = requestAttributes.getResponse();

        ServletRequest servletRequest = new ServletRequest(request);
        ServletResponse servletResponse = new ServletResponse(response);
        Optional<ExternalUser> identity = identityProvider.identityFromRequest(servletRequest, servletResponse);

        if (identity.isPresent()) {
            // The stored user is re-checked only when the feature toggle is on and the session is
            // already logged in before this request's resolution.
            if (SmbFeature.NO_NETTY_RMI.isActive() && currentSession.isAuthenticated()) {
                validateUser(currentSession.user());
            }
            identityBehaviour.resolveIdentity(servletRequest, servletResponse, identity.get());
        } else {
            identityBehaviour.noIdentity(servletRequest, servletResponse);
        }

        // If the behaviour marked the response completed, the controller is skipped and the advice
        // returns null.
        if (!servletResponse.isResponseCompleted()) {
            try {
                return pjp.proceed();
            } finally {
                // In finally so the cookie is created or removed even when the controller throws.
                identityBehaviour.createOrRemoveCookie(servletRequest, servletResponse);
            }
        } else {
            return null;
        }
    }

    @Override
    public int getOrder() {
        return interceptorsOrderSettings.getIdentityValidation();
    }

    /**
     * Reloads the session user from its own account's shard and fails the request if the record is
     * gone or suspended; a null user is let through.
     */
    private void validateUser(User user) {
        if (user == null) {
            return;
        }
        ShardContext<?> shardContext = user.getApplicationAccountId().getShardContext();
        // Effectively final copy for the lambda, since user is reassigned by the call.
        User finalUser = user;
        try {
            user = executionContextExecutor.inExecutionContext(
                    shardContext,
                    () -> userService.get(finalUser.getId()));
        } catch (RmiErrorResponseException e) {
            // A remote not-found error is mapped to UserNotFoundException by comparing error keys;
            // any other remote error is rethrown unchanged.
            if (e.getErrorCode() != null && BusinessConsoleInfrastructureErrorCode.ENTITY_NOT_FOUND.getKey().equals(e.getErrorCode().getKey())) {
                throw new UserNotFoundException(user.getId());
            }
            throw e;
        } catch (EntityNotFoundException e) {
            throw new UserNotFoundException(user.getId());
        }

        // user now holds the reloaded record, so this sees its current status.
        if (UserStatus.SUSPENDED.equals(user.getStatus())) {
            throw new SuspendedAccountException("User [" + user.getId() + "] is suspended.");
        }
    }
}
