/*
 * Strategy for finding a request's shard context; DataCenterRedirection tries a list of these in
 * order.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.model.ShardContext;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;

public interface ShardContextExtractor {
    Optional<ShardContext> extractShardContext(ProceedingJoinPoint pjp, HttpServletRequest request);
}
