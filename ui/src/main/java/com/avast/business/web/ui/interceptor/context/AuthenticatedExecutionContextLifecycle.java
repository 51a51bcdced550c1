/*
 * Builds the execution context for authenticated endpoints from the user of the current session.
 */
package com.avast.business.web.ui.interceptor.context;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.AnonymousExecutionContext;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.platform.user.model.User;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.execution.WebExecutionContext;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Qualifier("authenticated")
public class AuthenticatedExecutionContextLifecycle extends ExecutionContextLifecycle {

    private final CurrentSession currentSession;

    @Inject
    public AuthenticatedExecutionContextLifecycle(CurrentSession currentSession) {
        this.currentSession = currentSession;
    }

    @Override
    protected ExecutionContext createExecutionContext(String correlationId, String remoteAddress) {
        // A user present in the session yields a WebExecutionContext with the user's id and the
        // shard context of the user's application account id.
        User user = currentSession.user();
        if(user != null) {
            ShardContext<?> shardContext = user.getApplicationAccountId().getShardContext();
            return new WebExecutionContext(user.getId(), shardContext, correlationId, remoteAddress);
        }
        // With no user in the session, the result falls back to an anonymous context rather than
        // failing.
        return new AnonymousExecutionContext(correlationId, remoteAddress);
    }
}
