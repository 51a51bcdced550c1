/*
 * Keeps per-request login state in a Shiro subject whose session id travels in the console session
 * cookie. setupSession must run first: it builds a subject from the cookie, or a fresh one, and
 * binds it to the thread. Login, user and logout calls then reach that subject through
 * SecurityUtils.getSubject(). restoreSession must run last: it writes the session cookie if the
 * subject is authenticated, expires it otherwise, and unbinds the thread. The local and external
 * users live as session attributes, but a user id in the web execution context takes precedence
 * when reading the user.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.web.ui.authentication.BusinessConsoleCookieSettings;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.CurrentSessionLifeCycle;
import com.avast.business.web.ui.cookie.CookieWriter;
import com.avast.business.web.ui.exception.SuspendedAccountException;
import com.avast.business.web.ui.execution.WebExecutionContext;
import com.avast.business.web.ui.interceptor.identity.UserNotFoundException;

import java.io.Serializable;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.support.SubjectThreadState;
import org.apache.shiro.util.ThreadState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.util.StringUtils;

@Named
@Primary
public class ShiroCurrentSession implements CurrentSession, CurrentSessionLifeCycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShiroCurrentSession.class);

    /**
     * Request attribute under which the bound thread state is kept, so the end of the request can
     * unbind that same instance.
     */
    private static final String PROP_THREAD_STATE = "PROP_THREAD_STATE";

    // CurrentExternalUser is used in special cases only, when no local data are available.
    // Generally user is being accessed using CurrentUser.
    private static final String KEY_CURRENT_EXTERNAL_USER = "external_user";
    /**
     * Session attribute key for the local User.
     */
    public static final String KEY_LOGGED_IN_USER = "loggedInUser";

    private final CookieWriter cookieWriter;
    private final UserService userService;
    private final BusinessConsoleCookieSettings businessConsoleCookieSettings;

    @Inject
    public ShiroCurrentSession(CookieWriter cookieWriter, UserService userService, BusinessConsoleCookieSettings businessConsoleCookieSettings) {
        this.cookieWriter = cookieWriter;
        this.userService = userService;
        this.businessConsoleCookieSettings = businessConsoleCookieSettings;
    }

    @Override
    public void login(String username, String password) {
        // Handled by whichever configured realm supports UsernamePasswordToken; ExternalUserRealm
        // does not.
        doLogin(new UsernamePasswordToken(username, password));
    }

    @Override
    public void login(ExternalUser externalUser) {
        doLogin(new ExternalUserToken(externalUser));
    }

    @Override
    public boolean isAuthenticated() {
        return SecurityUtils.getSubject().isAuthenticated();
    }

    @Override
    public void setUser(User user) {
        // Stored in the subject's Shiro session, which getSession creates if it does not yet
        // exist.
        SecurityUtils.getSubject().getSession().setAttribute(getKeyCurrentUser(), user);
    }

    @Override
    public User user() {
        // A web execution context with a user id wins, and the user is reloaded from UserService
        // on every call. The session attribute is read only if that yields nothing; for example,
        // an id unknown to the service falls back to the stored user.
        return getUserFromExecutionContext()
                .orElseGet(() -> ((User) SecurityUtils.getSubject().getSession().getAttribute(getKeyCurrentUser())));
    }

    private String getKeyCurrentUser() {
        return KEY_LOGGED_IN_USER;
    }

    @Override
    public void setExternalUser(ExternalUser externalUser) {
        SecurityUtils.getSubject().getSession().setAttribute(KEY_CURRENT_EXTERNAL_USER, externalUser);
    }

    @Override
    public ExternalUser externalUser() {

        // Without a local user, the separately stored external user is returned; otherwise the
        // local user's own external user is returned. user() is evaluated twice here, and each
        // evaluation may query UserService.
        if (this.user() == null) {
            return ((ExternalUser) SecurityUtils.getSubject().getSession().getAttribute(KEY_CURRENT_EXTERNAL_USER));
        }

        return user().getExternalUser();

    }

    @Override
    public void logout() {
        SecurityUtils.getSubject().logout();
    }


    @Override
    public void setupSession(Request httpRequest) {
        Subject subject = createSubjectFromCookie(httpRequest);
        // Bind it to Shiro session, after that it is accessible
        // via SecurityUtils.getSubject()
        bindThreadState(subject, httpRequest);
    }

    @Override
    public void restoreSession(Request httpRequest, Response httpResponse) {
        // The finally block unbinds the subject even when writing the cookie throws, so a pooled
        // thread does not carry it into the next request.
        try {
            addOrRemoveCookie(httpRequest, httpResponse);
        } finally {
            restoreThreadState(httpRequest);
        }
    }


    private void doLogin(AuthenticationToken authenticationToken) {
        // Only logs a warning when already authenticated; login still proceeds.
        loginCheck();
        try {
            Subject currentUser = SecurityUtils.getSubject();
            currentUser.login(authenticationToken);
        } catch (LockedAccountException e) {
            throw new SuspendedAccountException(e.getMessage());
        } catch (UnknownAccountException e) {
            throw new UserNotFoundException(e);
        } catch (AuthenticationException e) {
            throw new BusinessConsoleException(e.getMessage(), e);
        }
    }

    private void loginCheck() {
        if (SecurityUtils.getSubject().isAuthenticated()) {
            ExternalUser externalUser = user().getExternalUser();
            LOGGER.warn("Calling login for already authenticated user [{}]", externalUser.getId());
            return;
        }
    }

    private void bindThreadState(Subject subject, Request httpRequest) {
        SubjectThreadState threadState = new SubjectThreadState(subject);
        // Kept on the request before binding, so restoreThreadState can find it later.
        httpRequest.putAttribute(PROP_THREAD_STATE, threadState);
        threadState.bind();
    }

    @Override
    public void restoreThreadState(Request httpRequest) {
        // Removing the attribute makes a second call a no-op; null means setupSession never ran
        // for this request.
        ThreadState threadState = ((ThreadState) httpRequest.removeAttribute(PROP_THREAD_STATE));
        if (threadState != null) {
            threadState.restore();
        }
    }

    /**
     * Creates a Subject for the session id from the session cookie, or a new one when there is none,
     * and touches its session.
     *
     * @param httpRequest current request
     */
    private Subject createSubjectFromCookie(Request httpRequest) {

        Optional<Cookie> maybeCookie = httpRequest.getCookie(businessConsoleCookieSettings.getSessionCookieName());
        LOGGER.debug("Got session cookie with value [{}].", maybeCookie);

        Subject subject;
        // A missing or blank cookie yields a new anonymous subject; otherwise the subject is tied
        // to the session id the client sent.
        if (maybeCookie.isPresent() && StringUtils.hasText(maybeCookie.get().getValue())) {
            String sessionId = maybeCookie.get().getValue();
            subject = new Subject.Builder().sessionId(sessionId).buildSubject();
            LOGGER.debug("Found a Subject [{}] for the session cookie", subject);
        } else {
            subject = new Subject.Builder().buildSubject();
            LOGGER.debug("Newly created Subject: [{}]", subject);
        }

        // getSession creates a session when none exists, and touch refreshes its last-access time,
        // so each request extends the session timeout.
        subject.getSession().touch();

        return subject;

    }

    @Override
    public void addOrRemoveCookie(Request httpRequest, Response httpResponse) {
        Subject subject = SecurityUtils.getSubject();
        // Authenticated responses resend the cookie carrying the current session id, so the client
        // always holds that id.
        if (subject.isAuthenticated()) {
            Serializable sessionId = subject.getSession().getId();
            Cookie cookie = businessConsoleCookieSettings.cookie(sessionId.toString());
            // sending the session id to client 

            cookieWriter.write(cookie, httpRequest, httpResponse);

        } else {
            // not authenticated, so we might remove cookie
            Cookie invalidatedCookie = businessConsoleCookieSettings.cookie();

            // if the request carries a session cookie
            Optional<Cookie> maybeSessionCookie = httpRequest.getCookie(businessConsoleCookieSettings.getSessionCookieName());
            // then we want to set it's value but set max age to zero
            if (maybeSessionCookie.isPresent()) {
                // Max age 0 tells the client to delete the cookie it sent; for example, a stale
                // session id is cleared after logout. Without a request cookie, an erasing cookie
                // is still sent.
                invalidatedCookie.setMaxAge(0);
                invalidatedCookie.setValue(maybeSessionCookie.get().getValue());
                cookieWriter.write(invalidatedCookie, httpRequest, httpResponse);
            } else {
                // in this case, we want to send cookie with max age 0 and no value, to remove cookie from client
                httpResponse.eraseCookie(invalidatedCookie);
            }

        }
    }

    /**
     * Returns empty outside a WebExecutionContext, or when the context carries no user id.
     */
    private Optional<User> getUserFromExecutionContext() {
        if (ExecutionEnvironment.isExecutionContext(WebExecutionContext.class)) {
            WebExecutionContext executionContext = ExecutionEnvironment.getExecutionContext(WebExecutionContext.class);

            UUID userId = executionContext.getUserId();

            if (userId != null) {
                User user = userService.get(userId);
                return Optional.ofNullable(user);
            }
        }
        return Optional.empty();
    }

}
