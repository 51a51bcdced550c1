/*
 * AspectJ around-advice on API and service-bridge REST controllers that stops a call from running
 * in a data center that does not own its shard. When the current execution context is a
 * ShardExecutionContext, it looks up the data center of the context's shard and compares it with
 * the local one. A mismatch throws DataCenterRedirectException naming the owning data center. A
 * shard that cannot be found becomes an HTTP 404. Its place among other aspects comes from
 * InterceptorsOrder.LOCATION_CHECK.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.DataCenterShardingService;
import com.avast.bc.sharding.ShardedItemNotFound;
import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.web.core.aop.InterceptorsOrder;

import javax.inject.Inject;
import javax.inject.Named;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@Named
@Aspect
public class DataCenterLocationInterceptor implements Ordered {

    private final DataCenterShardingService shardingService;

    @Inject
    public DataCenterLocationInterceptor(DataCenterShardingService shardingService) {
        this.shardingService = shardingService;
    }

    @Around(
            "com.avast.business.web.core.aop.WebAopArchitecture.apiRestController() || " +
            "com.avast.business.web.core.aop.WebAopArchitecture.serviceBridgeRestController()"
    )
    public Object checkLocation(ProceedingJoinPoint pjp) throws Throwable {
        // Calls without a shard context skip the check entirely.
        if (ExecutionEnvironment.isExecutionContext(ShardExecutionContext.class)) {
            DataCenter localDataCenter = shardingService.getLocalDataCenter();
            ShardExecutionContext executionContext = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
            ShardContext<?> shardContext = executionContext.getShardContext();
            try {
                DataCenter shardDataCenter = shardingService.lookupDataCenter(shardContext);
                if (!localDataCenter.equals(shardDataCenter)) {
                    throw new DataCenterRedirectException(shardDataCenter);
                }
            } catch (ShardedItemNotFound e) {
                // The cause is wrapped so that the ResponseStatus on ShardedItemHttpNotFound maps
                // it to 404.
                throw new ShardedItemHttpNotFound(e);
            }
        }

        // This is reached only when there is no shard context or the shard's data center equals
        // the local one.
        return pjp.proceed();
    }

    @Override
    public int getOrder() {
        return InterceptorsOrder.LOCATION_CHECK;
    }

    @ResponseStatus(code = HttpStatus.NOT_FOUND)
    public class ShardedItemHttpNotFound extends RuntimeException {

        public ShardedItemHttpNotFound(ShardedItemNotFound cause) {
            super(cause);
        }

    }

}
