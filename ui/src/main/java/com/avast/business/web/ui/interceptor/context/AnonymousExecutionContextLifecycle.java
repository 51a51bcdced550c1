/*
 * Builds the execution context for anonymous endpoints: a shard context when the request names an
 * account, otherwise an anonymous one.
 */
package com.avast.business.web.ui.interceptor.context;

import com.avast.bc.sharding.model.ShardAwareId;
import com.avast.business.execution.AnonymousExecutionContext;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ShardExecutionContextImpl;

import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Qualifier("anonymous")
public class AnonymousExecutionContextLifecycle extends ExecutionContextLifecycle {

    private static final String HEADER_ACCOUNT_KEY = "X-Account-Key";

    @Override
    protected ExecutionContext createExecutionContext(String correlationId, String remoteAddress) {
        String accountKeyHeader = httpServletRequest().getHeader(HEADER_ACCOUNT_KEY);
        // With an X-Account-Key header, the value is parsed by ShardAwareId.fromString and its
        // shard context is used; without the header, the context is anonymous and carries only the
        // correlation id and remote address.
        if (accountKeyHeader != null) {
            ShardAwareId shardAwareId = ShardAwareId.fromString(accountKeyHeader);
            return new ShardExecutionContextImpl(shardAwareId.getShardContext(), correlationId, remoteAddress);
        }

        return new AnonymousExecutionContext(correlationId, remoteAddress);
    }
}
