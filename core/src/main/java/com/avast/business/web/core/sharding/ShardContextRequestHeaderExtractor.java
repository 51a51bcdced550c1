/*
 * Finds the shard context by reading a configured request header as a ShardAwareId string. It
 * yields empty when the header is missing or cannot be parsed.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.model.ShardAwareId;
import com.avast.bc.sharding.model.ShardContext;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShardContextRequestHeaderExtractor implements ShardContextExtractor {
    private static Logger LOG = LoggerFactory.getLogger(ShardContextRequestHeaderExtractor.class);
    private final String headerName;

    public ShardContextRequestHeaderExtractor(String headerName) {
        this.headerName = headerName;
    }

    @Override
    public Optional<ShardContext> extractShardContext(ProceedingJoinPoint pjp, HttpServletRequest request) {
        try {
            // A missing header gives null here and leads straight to empty, so the next extractor
            // in the list is tried.
            String accountId = request.getHeader(headerName);
            if (accountId != null) {
                return Optional.of(ShardAwareId.fromString(accountId).getShardContext());
            }
        } catch (Exception e) {
            // A value that fails to parse is logged only at debug level and treated as absent
            // rather than rejected.
            LOG.debug("There was a problem while trying to extract shard context from request header - {}", headerName, e);
        }
        return Optional.empty();
    }

}
