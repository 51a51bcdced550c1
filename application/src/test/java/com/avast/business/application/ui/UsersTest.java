/*
 * Integration tests for logging in a user, reading a user, and keeping the list of accounts a user
 * is mapped to, all against the full Spring Boot context. The login and read tests create a stub
 * identity and register it through UiPipelineTest helpers. Each service or repository call then
 * runs inside executor.inExecutionContext for the shard of the registered user's application
 * account. Shiro keeps the logged-in subject bound to the thread, so endTheSubject logs it out and
 * unbinds it after every test. The multiple-accounts toggle is set by each test that needs it,
 * because the feature manager belongs to the shared context and a state set in one test stays for
 * the next.
 */
package com.avast.business.application.ui;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.connector.stub.StubUser;
import com.avast.business.platform.user.impl.JdbcUserRepository;
import com.avast.business.platform.user.impl.UserRecord;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.web.ui.authentication.AuthenticationService;
import com.avast.business.web.ui.exception.SuspendedAccountException;
import com.avast.business.web.ui.interceptor.identity.UserNotFoundException;

import java.util.Set;
import java.util.UUID;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.repository.FeatureState;

@SpringBootTest
class UsersTest {

    @Autowired
    private UserProvider userProvider;
    @Autowired
    private UserService<?> userService;
    @Autowired
    private UserMappingService userMappingService;
    @Autowired
    private JdbcUserRepository userRepository;
    @Autowired
    private AuthenticationService authenticationService;
    @Autowired
    private ExecutionContextExecutor executor;
    @Autowired
    private FeatureManager featureManager;

    /**
     * Runs the SmbFeature injector with this manager, then stores the given on/off state for the
     * multiple-accounts feature in that same manager.
     */
    private void severalAccountsPerUser(boolean active) {
        new SmbFeature.Injector(featureManager).postConstruct();
        featureManager.setFeatureState(new FeatureState(SmbFeature.SMB_MULTIPLE_ACCOUNTS_PER_USER, active));
    }

    /**
     * Logs out the thread's Shiro subject and unbinds it from ThreadContext, so a later login on
     * this thread starts with no authenticated subject. It is also called in the middle of a test
     * before the next login attempt.
     */
    @AfterEach
    void endTheSubject() {
        SecurityUtils.getSubject().logout();
        ThreadContext.unbindSubject();
    }

    @Test
    void theExternalUserLogsInWithTheRoleOfItsRecord() {
        severalAccountsPerUser(true);
        StubUser identity = UiPipelineTest.newIdentity(userProvider);
        User user = UiPipelineTest.register(userService, executor, identity);
        // The shard comes from the registered user's account id; every later call must run in this
        // shard's context to find that user.
        ShardContext<?> shard = user.getApplicationAccountId().getShardContext();

        executor.inExecutionContext(shard, () -> authenticationService.login(identity));
        Subject subject = SecurityUtils.getSubject();
        assertThat(subject.isAuthenticated()).isTrue();
        // Role checks run inside the shard context too; the registered user must hold Admin and
        // must not hold Viewer.
        assertThat(executor.inExecutionContext(shard, () -> subject.hasRole("Admin") && !subject.hasRole("Viewer"))).isTrue();
        // Clears the first login so the following failed attempts are not judged against an
        // already authenticated subject.
        endTheSubject();

        // A freshly created identity was never registered, so login cannot find a user for it.
        assertThatThrownBy(() -> executor.inExecutionContext(shard, () -> authenticationService.login(UiPipelineTest.newIdentity(userProvider))))
                .isInstanceOf(UserNotFoundException.class);

        executor.inExecutionContext(shard, () -> {
            // Only a record still marked valid is read; orElseThrow fails the test if the
            // registration left none.
            UserRecord record = userRepository.findByIdAndValidIsTrue(user.getId()).orElseThrow();
            record.setStatus(UserStatus.SUSPENDED);
            // Returning the saved record gives the lambda a value, as the value-returning form of
            // inExecutionContext expects.
            return userRepository.save(record);
        });
        // The identity that logged in before is now refused because its record is suspended.
        assertThatThrownBy(() -> executor.inExecutionContext(shard, () -> authenticationService.login(identity)))
                .isInstanceOf(SuspendedAccountException.class);
    }

    @Test
    void usersJoinTheirRecordTheProvidersUserAndTheirRole() {
        severalAccountsPerUser(true);
        StubUser identity = UiPipelineTest.newIdentity(userProvider);
        User registered = UiPipelineTest.register(userService, executor, identity);
        ShardContext<?> shard = registered.getApplicationAccountId().getShardContext();

        // Reading by id returns the record joined with the provider's user and the role: email and
        // first name come from the stub identity, role and status from the record.
        User user = executor.inExecutionContext(shard, () -> userService.get(registered.getId()));
        assertThat(user.getPrimaryEmail()).isEqualTo(identity.getPrimaryEmail());
        assertThat(user.getFirstName()).isEqualTo("Ada");
        assertThat(user.getRole().getName()).isEqualTo("Admin");
        assertThat(user.getStatus()).isEqualTo(UserStatus.ACTIVE);
        // toFullUser resolves the provider identity to the same user id that registration
        // produced.
        assertThat(executor.inExecutionContext(shard, () -> userService.toFullUser(identity)).getId()).isEqualTo(registered.getId());
        // A lookup by a set skips ids that have no user, so a random id beside the real one yields
        // just the one user, while a lookup by a single random id throws instead.
        assertThat(executor.inExecutionContext(shard, () -> userService.get(Set.of(registered.getId(), UUID.randomUUID()))))
                .extracting(User::getId).containsExactly(registered.getId());
        assertThatThrownBy(() -> executor.inExecutionContext(shard, () -> userService.get(UUID.randomUUID())))
                .isInstanceOf(EntityNotFoundException.class);
    }

    @Test
    void accountMappingsFollowTheToggle() {
        StubUser identity = UiPipelineTest.newIdentity(userProvider);
        // Two account ids built from random UUIDs, so each run maps fresh accounts that no other
        // test has used.
        ShardAwareId first = ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID());
        ShardAwareId second = ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID());

        // With the toggle off a single account is added, checked and removed until the user has
        // none.
        severalAccountsPerUser(false);
        // The test also requires this other toggle to be on in the context.
        assertThat(SmbFeature.SMB_SIGNATURE_FAIL_SAFE_RELEASE_INFO.isActive()).isTrue();
        userMappingService.addAccount(identity, first);
        assertThat(userMappingService.hasAccount(identity, first)).isTrue();
        assertThat(userMappingService.getAccounts(identity.getId())).containsExactly(first.getShardContext());
        userMappingService.removeAccount(identity, first);
        assertThat(userMappingService.hasAnyAccount(identity)).isFalse();

        // With the toggle on, one identity holds both accounts at once.
        severalAccountsPerUser(true);
        userMappingService.addAccount(identity, first);
        userMappingService.addAccount(identity, second);
        assertThat(userMappingService.getAccounts(identity)).containsExactlyInAnyOrder(first.getShardContext(), second.getShardContext());
        assertThat(userMappingService.hasAccount(identity, second)).isTrue();

        // Only the mapping for the second account gets a last-login time; filtering on non-null
        // times must leave just that mapping, keyed by the account's web id.
        userMappingService.updateLastLogin(identity.getId(), second);
        assertThat(userMappingService.getUserAccountMappingsForUser(identity.getId()))
                .filteredOn(mapping -> mapping.getLastLogin() != null)
                .extracting(mapping -> mapping.getAccountKey()).containsExactly(second.asWebId());

        // Removing the second account leaves the first, and the reverse lookup by account still
        // lists this user.
        userMappingService.removeAccount(identity, second);
        assertThat(userMappingService.getAccounts(identity)).containsExactly(first.getShardContext());
        assertThat(userMappingService.getUserAccountMappingsForAccount(first)).extracting(mapping -> mapping.getUserId())
                .containsExactly(identity.getId());
    }
}
