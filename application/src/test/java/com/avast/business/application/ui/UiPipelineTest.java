/*
 * Drives the UI pipeline over real HTTP on a random port, using the stub identity provider. A new
 * identity's token goes in the IDT2 cookie, and registration puts the identity into a fresh
 * account. session() fetches a page to get the BC-SID session cookie and its security token. The
 * tests check that REST calls without an identity get 401 and that the account is chosen by query,
 * by BC-account cookie or by default. They also check that pages redirect to login or sign-up,
 * that POSTs need the session's token, and that logout ends only its own session.
 */
package com.avast.business.application.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.connector.stub.StubUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserType;
import com.avast.business.web.ui.security.SecurityTokenStorage;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.repository.FeatureState;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UiPipelineTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private UserProvider userProvider;
    @Autowired
    private UserService<?> userService;
    @Autowired
    private ExecutionContextExecutor executor;
    @Autowired
    private FeatureManager featureManager;
    @Autowired
    private SecurityTokenStorage securityTokenStorage;

    @BeforeEach
    void oneAccountPerUser() {
        // The feature state lives in the shared context, so a test that turned it on would
        // otherwise leave it on for the next test.
        severalAccountsPerUser(false);
    }

    private void severalAccountsPerUser(boolean active) {
        // Called before the state is set, so SmbFeature uses this context's feature manager.
        new SmbFeature.Injector(featureManager).postConstruct();
        featureManager.setFeatureState(new FeatureState(SmbFeature.SMB_MULTIPLE_ACCOUNTS_PER_USER, active));
    }

    static StubUser newIdentity(UserProvider userProvider) {
        // A random e-mail gives a new identity on each call; the cast relies on the stub provider,
        // whose token serves as the IDT2 cookie.
        return (StubUser) userProvider.createUser(UUID.randomUUID() + "@example.test", "Ada", "Admin", "secret", Locale.ENGLISH, null);
    }

    static User register(UserService<?> userService, ExecutionContextExecutor executor, StubUser identity) {
        // Two random UUIDs give a new account on each call, so registering one identity twice
        // gives it two accounts.
        ShardAwareId account = ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID());
        return executor.inExecutionContext(account.getShardContext(), () -> userService.register(identity, account, UserType.USER_ADMIN));
    }

    /**
     * Headers come as name, value pairs: ("Cookie", "a", "X-Security-Token", "t") gives two
     * headers, and an odd count throws on the missing value.
     */
    private static HttpEntity<Void> request(String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        return new HttpEntity<>(httpHeaders);
    }

    private <T> ResponseEntity<T> call(HttpMethod method, String path, Class<T> type, String... headers) {
        return rest.exchange(path, method, request(headers), type);
    }

    private ResponseEntity<Map<String, Object>> me(String query, String... headers) {
        // The anonymous ParameterizedTypeReference keeps the generic Map type for reading the JSON
        // body, which a Class argument cannot carry.
        return rest.exchange("/test/ui/api/me" + query, HttpMethod.GET, request(headers),
                new ParameterizedTypeReference<Map<String, Object>>() {
                });
    }

    private static String sessionCookie(ResponseEntity<?> response) {
        // Takes the first BC-SID cookie that has a value, skipping cleared ones written as
        // "BC-SID=;", and cuts it at the first ';', so "BC-SID=abc; Path=/" gives "BC-SID=abc". It
        // throws when no such cookie was set.
        return response.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .filter(cookie -> cookie.startsWith("BC-SID=") && !cookie.startsWith("BC-SID=;"))
                .map(cookie -> cookie.substring(0, cookie.indexOf(';')))
                .findFirst().orElseThrow();
    }

    /**
     * Logs the identity in through a page and answers the cookies of its session with the session's security token.
     */
    private String[] session(String idCookie) {
        // The identity cookie alone is enough for the token page to open a session.
        ResponseEntity<String> tokenPage = call(HttpMethod.GET, "/test/ui/page/token", String.class, "Cookie", idCookie);
        // Element 0 is the Cookie header value holding both cookies; element 1 is the token to
        // send as X-Security-Token.
        return new String[] {idCookie + "; " + sessionCookie(tokenPage), tokenPage.getBody()};
    }

    @Test
    void restCallsNeedAnIdentityAndRunInTheUsersAccount() {
        ResponseEntity<String> anonymous = call(HttpMethod.GET, "/test/ui/api/me", String.class);
        assertThat(anonymous.getStatusCodeValue()).isEqualTo(401);
        // Error code 314 marks the missing identity in the JSON error body.
        assertThat(anonymous.getBody()).contains("\"errorCode\":\"314\"");

        // Switched on before registering, so the second registration gives the same identity a
        // second account.
        severalAccountsPerUser(true);
        StubUser identity = newIdentity(userProvider);
        User first = register(userService, executor, identity);
        User second = register(userService, executor, identity);
        String[] session = session("IDT2=" + identity.getToken());

        // The account query parameter, in web id form, picks the second account; the controller
        // echoes the correlation header back.
        ResponseEntity<Map<String, Object>> chosen = me("?account=" + second.getApplicationAccountId().asWebId(),
                "Cookie", session[0], "X-Security-Token", session[1], "X-Correlation-Id", "c-15");
        assertThat(chosen.getBody()).containsEntry("userId", second.getId().toString())
                .containsEntry("shard", second.getApplicationAccountId().getShardContext().getValueAsString())
                .containsEntry("correlationId", "c-15");

        String firstShard = first.getApplicationAccountId().getShardContext().getValueAsString();
        // A BC-account cookie holding the first account's shard value picks the first account.
        assertThat(me("", "Cookie", session[0] + "; BC-account=" + firstShard, "X-Security-Token", session[1]).getBody())
                .containsEntry("userId", first.getId().toString());
        // With neither query nor cookie, the first account is chosen.
        assertThat(me("", "Cookie", session[0], "X-Security-Token", session[1]).getBody())
                .containsEntry("userId", first.getId().toString());
    }

    @Test
    void pagesRedirectToLoginOrSignUpAndRenderTheirTemplates() {
        ResponseEntity<String> anonymous = call(HttpMethod.GET, "/test/ui/page", String.class);
        assertThat(anonymous.getStatusCodeValue()).isEqualTo(303);
        // The redirect uses 303 and carries the requested page back as returnUrl.
        assertThat(anonymous.getHeaders().getLocation().toString()).startsWith("http://localhost/identity/login?returnUrl=");

        ResponseEntity<String> unregistered = call(HttpMethod.GET, "/test/ui/page?from=test", String.class,
                "Cookie", "IDT2=" + newIdentity(userProvider).getToken());
        assertThat(unregistered.getStatusCodeValue()).isEqualTo(303);
        // An identity with no registered user goes to sign-up, keeping the page's query string.
        assertThat(unregistered.getHeaders().getLocation()).hasToString("http://localhost/identity/signup?from=test");

        StubUser identity = newIdentity(userProvider);
        register(userService, executor, identity);
        ResponseEntity<String> page = call(HttpMethod.GET, "/test/ui/page", String.class, "Cookie", "IDT2=" + identity.getToken());
        assertThat(page.getBody()).contains("<script src=\"app.js?_v=1.0.0-SNAPSHOT\"");
        // A rendered page sets the BC-account cookie for later requests.
        assertThat(page.getHeaders().get(HttpHeaders.SET_COOKIE)).anyMatch(cookie -> cookie.startsWith("BC-account="));
    }

    @Test
    void changesNeedTheSessionsSecurityToken() {
        StubUser identity = newIdentity(userProvider);
        register(userService, executor, identity);
        String[] session = session("IDT2=" + identity.getToken());

        ResponseEntity<String> missing = call(HttpMethod.POST, "/test/ui/api/change", String.class, "Cookie", session[0]);
        // A missing token header gives error code 308.
        assertThat(missing.getBody()).contains("\"errorCode\":\"308\"");
        ResponseEntity<String> wrong = call(HttpMethod.POST, "/test/ui/api/change", String.class, "Cookie", session[0],
                "X-Security-Token", "forged");
        // A made-up token gets the same 308.
        assertThat(wrong.getBody()).contains("\"errorCode\":\"308\"");

        ResponseEntity<String> changed = call(HttpMethod.POST, "/test/ui/api/change", String.class, "Cookie", session[0],
                "X-Security-Token", session[1]);
        assertThat(changed.getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    void logoutEndsTheSessionAndSendsToTheProvider() {
        ResponseEntity<String> anonymous = call(HttpMethod.GET, "/logout", String.class);
        // Even without a session, logout redirects to the identity provider's logout.
        assertThat(anonymous.getStatusCodeValue()).isEqualTo(303);
        assertThat(anonymous.getHeaders().getLocation()).hasToString("http://localhost/identity/logout");

        StubUser identity = newIdentity(userProvider);
        register(userService, executor, identity);
        String idCookie = "IDT2=" + identity.getToken();
        ResponseEntity<String> tokenPage = call(HttpMethod.GET, "/test/ui/page/token", String.class, "Cookie", idCookie);
        String session = sessionCookie(tokenPage);
        StubUser other = newIdentity(userProvider);
        register(userService, executor, other);
        // A second user's session, used below to show that logout leaves other sessions alone.
        String otherSession = sessionCookie(call(HttpMethod.GET, "/test/ui/page/token", String.class, "Cookie", "IDT2=" + other.getToken()));

        ResponseEntity<String> logout = call(HttpMethod.GET, "/logout", String.class, "Cookie", session);
        assertThat(logout.getStatusCodeValue()).isEqualTo(303);
        assertThat(logout.getHeaders().get(HttpHeaders.SET_COOKIE))
                .anyMatch(cookie -> cookie.startsWith("BC-SID=") && cookie.contains("Expires=Thu, 01 Jan 1970"));
        // Tokens are stored under the session id, which is the cookie value after "BC-SID="; the
        // logged-out session's token is gone while the other session's token remains.
        assertThat(securityTokenStorage.retrieve(session.substring("BC-SID=".length()))).isNull();
        assertThat(securityTokenStorage.retrieve(otherSession.substring("BC-SID=".length()))).isNotNull();

        ResponseEntity<String> afterLogout = call(HttpMethod.POST, "/test/ui/api/change", String.class, "Cookie", idCookie + "; " + session,
                "X-Security-Token", tokenPage.getBody());
        // After logout, the old session cookie and its token no longer pass the check.
        assertThat(afterLogout.getBody()).contains("\"errorCode\":\"308\"");
    }
}
