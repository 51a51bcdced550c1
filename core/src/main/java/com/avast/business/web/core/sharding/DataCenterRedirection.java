/*
 * Sends a request on to the data center that owns its shard, or lets it run locally. Each public
 * method asks the sharding service for the target data center and compares it with the local one.
 * getRedirectUrl and getDataCenterUrl build URLs from an explicit id. redirectIfInWrongDataCenter
 * is meant for an AspectJ around-advice: it finds the shard from a shard execution context or from
 * request extractors, then either proceeds with the intercepted call or returns the caller's
 * redirect response.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.DataCenterShardingService;
import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.NetworkAddress;
import com.avast.bc.sharding.model.ShardAwareId;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.web.core.errorhandling.BadRequestException;

import io.micrometer.core.annotation.Timed;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;

@Named
public class DataCenterRedirection {
    private static Logger LOG = LoggerFactory.getLogger(DataCenterRedirection.class);

    private final DataCenterShardingService shardingService;
    /**
     * Supplies the URL scheme; host and port always come from the target data center's service
     * address.
     */
    private final DataCenterProperties dataCenterProperties;

    @Inject
    public DataCenterRedirection(DataCenterShardingService shardingService, DataCenterProperties dataCenterProperties) {
        this.shardingService = shardingService;
        this.dataCenterProperties = dataCenterProperties;
    }

    /**
     * Returns empty when the id belongs to the local data center. Otherwise it returns the current
     * request's URL rewritten to the target data center.
     */
    public Optional<String> getRedirectUrl(ShardAwareId shardAwareId) {
        DataCenter localDC = shardingService.getLocalDataCenter();
        ShardContext<?> ctx = shardAwareId.getShardContext();
        DataCenter targetDC = shardingService.lookupDataCenter(ctx);
        // An id whose shard maps to no data center is treated as a client error here.
        // getDCToRedirect instead treats that case as "no redirect".
        if (targetDC == null) {
            throw new BadRequestException("Identifier is not valid. It does not point to any entity.");
        }

        if (!localDC.equals(targetDC)) {
            return Optional.of(redirect(targetDC));
        }

        return Optional.empty();
    }

    /**
     * Gives only the target's base URL (scheme, host, port), with no path or query, and gives it
     * even when the target is the local data center.
     */
    public String getDataCenterUrl(ShardAwareId shardAwareId) {
        ShardContext<?> ctx = shardAwareId.getShardContext();
        DataCenter targetDC = shardingService.lookupDataCenter(ctx);
        if (targetDC == null) {
            throw new BadRequestException("Identifier is not valid. It does not point to any entity.");
        }
        NetworkAddress address = targetDC.getServiceNetworkAddress();
        return UriComponentsBuilder
                .newInstance()
                .scheme(dataCenterProperties.getScheme())
                .host(address.getHost())
                .port(address.getPort())
                .build().toString();
    }

    /**
     * 307 is used rather than 302 so the client repeats the same method and body at the new
     * location.
     */
    public ResponseEntity<?> redirectResponse(String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.LOCATION, url);
        return ResponseEntity
                .status(HttpStatus.TEMPORARY_REDIRECT)
                .headers(headers)
                .build();
    }

    public Object redirectIfInWrongDataCenter(ProceedingJoinPoint pjp,
                                              List<ShardContextExtractor> shardContextExtractors,
                                              RedirectHeadersSetter headersSetter,
                                              Callable<Object> responseProvider) throws Throwable {
        // With the feature inactive, no lookup is done and every call runs locally.
        if (!SmbFeature.NO_NETTY_RMI.isActive()) {
            return pjp.proceed();
        }

        boolean isInExecutionContext = ExecutionEnvironment.isExecutionContext();
        Optional<DataCenter> shouldRedirect = Optional.empty();
        Optional<ShardContext> shardContext;

        // This test is the exact negation of the one below, so exactly one source of shard context
        // is used: request extractors outside a shard execution context, the execution context's
        // own shard inside it.
        if (!isInExecutionContext || !ExecutionEnvironment.isExecutionContext(ShardExecutionContext.class)) {
            if ((shardContext = getShardContext(pjp, shardContextExtractors)).isPresent()) {
                shouldRedirect = getDCToRedirect(shardContext.get());
            }
        }

        // a shard execution context decides the data center instead of the request
        if (isInExecutionContext && ExecutionEnvironment.isExecutionContext(ShardExecutionContext.class)) {
            shouldRedirect = getDCToRedirect(((ShardExecutionContext) ExecutionEnvironment.getExecutionContext()).getShardContext());
        }

        if (shouldRedirect.isPresent()) {
            try {
                // Headers are set before responseProvider runs, so the response it builds can rely
                // on them. If they cannot be set, the call runs locally instead of returning a
                // half-built redirect.
                headersSetter.setRedirectHeadersInContextHolderResponse(shouldRedirect.get());
            } catch (Exception e) {
                LOG.error("There was an error while trying to set up redirect headers, proceeding without redirection", e);
                return pjp.proceed();
            }
            return responseProvider.call();
        }

        return pjp.proceed();
    }

    /**
     * Returns the target only when it differs from the local data center. A null lookup result
     * also ends as empty through ofNullable, so the call proceeds locally.
     */
    private Optional<DataCenter> getDCToRedirect(ShardContext shardContext) {
        DataCenter localDC = shardingService.getLocalDataCenter();
        DataCenter targetDC = shardingService.lookupDataCenter(shardContext);

        if (localDC.equals(targetDC)) {
            return Optional.empty();
        }

        return Optional.ofNullable(targetDC);
    }

    private Optional<ShardContext> getShardContext(ProceedingJoinPoint pjp, List<ShardContextExtractor> shardContextExtractors) {
        // Null when no request is bound to this thread, for example in background work; then no
        // extractor is consulted.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (requestAttributes == null) {
            return Optional.empty();
        }
        HttpServletRequest request = requestAttributes.getRequest();
        // The stream is lazy, so extractors run in list order and stop at the first one that
        // yields a context. Later extractors are never called after a match.
        return shardContextExtractors.stream()
                .map(e -> wrapExtractorWithExceptionHandling(pjp, request, e))
                .filter(Optional::isPresent).findFirst().orElse(Optional.empty());
    }

    /**
     * Keeps one failing extractor from aborting the lookup; its failure counts as "no context" and
     * the next extractor is tried.
     */
    private Optional<ShardContext> wrapExtractorWithExceptionHandling(ProceedingJoinPoint pjp, HttpServletRequest request, ShardContextExtractor e) {
        try {
            return e.extractShardContext(pjp, request);
        } catch (Exception ex) {
            LOG.debug("There was a problem while trying to extract shard context");
            return Optional.empty();
        }
    }

    @Timed
    private String redirect(DataCenter targetDc) {
        NetworkAddress address = targetDc.getServiceNetworkAddress();
        // Unlike getRequestAttributes, currentRequestAttributes throws when no request is bound,
        // so this path needs an active request.
        ServletRequestAttributes attribs = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = attribs.getRequest();

        String queryString = prepareQueryString(request);
        String url = request.getRequestURL().toString();
        UriComponentsBuilder builder = UriComponentsBuilder
                .fromHttpUrl(url)
                .scheme(dataCenterProperties.getScheme())
                .host(address.getHost())
                .port(address.getPort());

        // getRequestURL excludes the query string, so it is added back here, as the request sent it.
        if (queryString != null) {
            builder.query(queryString);
        }

        // build(true) marks the parts as already encoded, so the raw query string and path are not
        // encoded a second time.
        return builder.build(true).toString();
    }

    private String prepareQueryString(HttpServletRequest request) {
        String queryString = request.getQueryString();
        // An empty query is turned into null so that no bare "?" is appended to the redirect URL.
        if (queryString == null || queryString.isEmpty()) {
            return null;
        }
        return queryString;
    }

}
