/*
 * Answers the logout GET by logging out the current session and redirecting the browser to a
 * logout URL. For authenticated users the work runs inside an execution context built from the
 * shard of the user's application account; anonymous callers skip it, as there is no account to
 * take a shard from. In both cases LogoutService returns the link, which becomes the target of a
 * 303 redirect. Session setup and restore bracket the whole call, with restore in a finally block.
 */
package com.avast.business.web.ui.logout;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.platform.user.model.User;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.CurrentSessionLifeCycle;
import com.avast.business.web.ui.servlet.ServletRequest;
import com.avast.business.web.ui.servlet.ServletResponse;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LogoutController {

    public final static String PATH = "/logout";

    private final LogoutService logoutService;
    private final ExecutionContextExecutor executor;
    private final CurrentSession currentSession;
    private final CurrentSessionLifeCycle currentSessionLifeCycle;

    @Inject
    public LogoutController(LogoutService logoutService, ExecutionContextExecutor executor,
            CurrentSession currentSession, CurrentSessionLifeCycle currentSessionLifeCycle) {
        this.logoutService = logoutService;
        this.executor = executor;
        this.currentSession = currentSession;
        this.currentSessionLifeCycle = currentSessionLifeCycle;
    }

    @RequestMapping(value = PATH, method = RequestMethod.GET)
    public void logout(HttpServletRequest request, HttpServletResponse response) {
        ServletRequest servletRequest = new ServletRequest(request);
        ServletResponse servletResponse = new ServletResponse(response);

        try {
            // Runs before currentSession is queried below; the matching restoreSession in finally
            // runs whether logout returns or throws.
            currentSessionLifeCycle.setupSession(servletRequest);

            String logoutLink;
            if (currentSession.isAuthenticated()) {
                User user = currentSession.user();
                ShardContext<?> shardContext = user.getApplicationAccountId().getShardContext();
                // The shard comes from the logged-in user's application account id, so the
                // service's user calls run against that user's shard.
                logoutLink = executor.inExecutionContext(shardContext, () -> {
                    return logoutService.logout(servletRequest, servletResponse);
                });
            } else {
                logoutLink = logoutService.logout(servletRequest, servletResponse);
            }
            // 303 See Other with a Location header makes the client issue a GET to the logout
            // link.
            response.setStatus(HttpStatus.SEE_OTHER.value());
            response.setHeader("Location", logoutLink);
        } finally {
            currentSessionLifeCycle.restoreSession(servletRequest, servletResponse);
        }
    }
}
