/*
 * Two small controllers that UiPipelineTest calls to observe the UI request pipeline. Api, under
 * the authenticated REST marker, reports the user, shard and correlation id that the pipeline put
 * into the web execution context, and offers a POST for the security token check. Page, under the
 * authenticated page marker, renders a template and hands out a CSRF token for the caller's
 * session.
 */
package com.avast.business.application.ui;

import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.web.ui.controller.AuthenticatedController;
import com.avast.business.web.ui.controller.AuthenticatedRestController;
import com.avast.business.web.ui.execution.WebExecutionContext;
import com.avast.business.web.ui.security.csrf.CsrfValidator;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The tests' own UI controllers.
 */
final class TestUiControllers {

    /**
     * Only a holder for the nested controllers; it is never instantiated.
     */
    private TestUiControllers() {
    }

    @AuthenticatedRestController
    @RestController
    @RequestMapping("/test/ui/api")
    public static class Api {

        @GetMapping("/me")
        public Map<String, Object> me() {
            WebExecutionContext context = ExecutionEnvironment.getExecutionContext(WebExecutionContext.class);
            // Map.of rejects null values, so this call fails unless the user id, the shard context
            // value and the correlation id are all set.
            return Map.of("userId", context.getUserId().toString(), "shard", context.getShardContext().getValueAsString(),
                    "correlationId", context.getCorrelationId());
        }

        @PostMapping("/change")
        public Map<String, Object> change() {
            // Does nothing; reaching it shows the request passed the security token check.
            return Map.of("changed", true);
        }
    }

    @AuthenticatedController
    @Controller
    @RequestMapping("/test/ui/page")
    public static class Page {

        @Inject
        private CsrfValidator csrfValidator;

        /**
         * Takes the response, so that a redirect of the identity check stands when it skips this method.
         */
        @GetMapping
        public String page(HttpServletResponse response) {
            // The view name of the template that the page test renders.
            return "test/page";
        }

        @GetMapping("/token")
        @ResponseBody
        public String token(HttpServletRequest request) {
            // UiPipelineTest takes both the session cookie and the security token from this
            // response.
            return csrfValidator.generate(request).toString();
        }
    }
}
