/*
 * Controllers mounted under /test so the web tests can see what the request pipeline prepared
 * before a handler ran. The context endpoints ignore their argument and return a map built by
 * describe from the thread's current execution context. The paging endpoint echoes the resolved
 * page, size and application. The fail endpoint throws chosen exceptions so the tests can check
 * how they map to HTTP answers, and the log endpoint returns the logging keys present during the
 * request. The scheme controllers return fixed strings; only PlainController is marked as open to
 * plain HTTP.
 */
package com.avast.business.application.web;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCause;
import com.avast.business.exception.ErrorCodeImpl;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.exception.ShardContextMismatchException;
import com.avast.business.persistence.filtering.Filtering;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.account.Application;
import com.avast.business.web.configuration.scheme.EnableHttpScheme;
import com.avast.business.web.core.aop.web.annotation.ApiRestController;
import com.avast.business.web.core.aop.web.annotation.ExecutionContextInitializer;
import com.avast.business.web.core.aop.web.annotation.ServiceBridgeRestController;
import com.avast.business.web.core.context.ServiceBridgeExecutionContext;
import com.avast.business.web.core.paging.swagger.Paging;
import com.avast.business.web.exception.LoggingFilter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The tests' own controllers.
 */
final class TestControllers {

    /**
     * Holder for the nested controllers and the shared helper; never instantiated.
     */
    private TestControllers() {
    }

    /**
     * Turns a context into a map: the simple class name as type, plus correlation id and remote
     * address, which may be null. The two instanceof checks are independent, so a shard context
     * adds its shard string, a service bridge context adds its version, and a context that is both
     * adds both keys.
     */
    static Map<String, Object> describe(ExecutionContext context) {
        Map<String, Object> description = new HashMap<>();
        description.put("type", context.getClass().getSimpleName());
        description.put("correlationId", context.getCorrelationId());
        description.put("remoteAddress", context.getRemoteAddress());
        if (context instanceof ShardExecutionContext) {
            description.put("shard", ((ShardExecutionContext) context).getShardContext().getValueAsString());
        }
        if (context instanceof ServiceBridgeExecutionContext) {
            description.put("serviceBridgeVersion", ((ServiceBridgeExecutionContext) context).getServiceBridgeVersion());
        }
        return description;
    }

    public static class NameFilter {
        @Filtering(type = Filtering.Type.STRING, description = "Name of the item.")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @ApiRestController
    @RequestMapping("/test/api")
    public static class ApiController {

        /**
         * The id is not read in the body: the annotation makes the web layer build the execution
         * context from it, so the answer shows that context. Ids for other data centres, unknown
         * shards or bad ids are answered before this body runs.
         */
        @GetMapping("/context/{id}")
        public Map<String, Object> context(@PathVariable @ExecutionContextInitializer ShardAwareId id) {
            return describe(ExecutionEnvironment.getExecutionContext());
        }

        @GetMapping("/anonymous")
        public Map<String, Object> anonymous() {
            return describe(ExecutionEnvironment.getExecutionContext());
        }

        /**
         * Page and size come back as Spring resolved them, so a caller asking for a larger size
         * sees the capped value. The application string is converted to the enum before the call.
         */
        @Paging(sortingProperties = "name")
        @GetMapping("/paged")
        public Map<String, Object> paged(Pageable pageable, NameFilter filter, @RequestParam(required = false) Application application) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("page", pageable.getPageNumber());
            answer.put("size", pageable.getPageSize());
            // name() yields the enum constant's name; an absent parameter gives null in the map.
            answer.put("application", application == null ? null : application.name());
            return answer;
        }

        /**
         * Each kind picks one exception type: not-found throws EntityNotFoundException, mismatch
         * throws ShardContextMismatchException, and any other value throws a
         * BusinessConsoleException with an INVALID_INPUT cause.
         */
        @GetMapping("/fail/{kind}")
        public void fail(@PathVariable String kind) {
            switch (kind) {
                case "not-found":
                    throw EntityNotFoundException.byProperty(NameFilter.class, "name", "x");
                case "mismatch":
                    throw ShardContextMismatchException.nullShards();
                default:
                    throw new BusinessConsoleException(new ErrorCodeImpl("TestInvalidInput", ErrorCause.INVALID_INPUT), "bad input");
            }
        }

        /**
         * Reads the four LoggingFilter keys from the MDC while the request is being served; a key
         * that is not set is stored as null.
         */
        @GetMapping("/log")
        public Map<String, String> log() {
            Map<String, String> context = new HashMap<>();
            for (String key : new String[] {LoggingFilter.MDC_CORRELATION_ID, LoggingFilter.MDC_REMOTE_ADDRESS, LoggingFilter.MDC_PATH,
                    LoggingFilter.MDC_METHOD}) {
                context.put(key, MDC.get(key));
            }
            return context;
        }
    }

    /**
     * The same context endpoint behind the service bridge annotation, so its context also carries
     * the bridge version.
     */
    @ServiceBridgeRestController
    @RequestMapping("/test/sb")
    public static class ServiceBridgeController {

        @GetMapping("/context/{id}")
        public Map<String, Object> context(@PathVariable @ExecutionContextInitializer ShardAwareId id) {
            return describe(ExecutionEnvironment.getExecutionContext());
        }
    }

    /**
     * Not marked for plain HTTP, so the scheme check refuses it when called without TLS.
     */
    @RestController
    @RequestMapping("/test/scheme/secure")
    public static class SecureOnlyController {

        @GetMapping
        public String get() {
            return "secure";
        }
    }

    @EnableHttpScheme
    @RestController
    @RequestMapping("/test/scheme/plain")
    public static class PlainController {

        @GetMapping
        public String get() {
            return "plain";
        }
    }
}
