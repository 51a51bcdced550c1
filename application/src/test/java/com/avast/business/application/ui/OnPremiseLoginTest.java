package com.avast.business.application.ui;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.featuretoggles.SmbFeature;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserType;
import com.avast.business.web.ui.authentication.AuthenticationService;
import com.avast.business.web.ui.interceptor.identity.UserNotFoundException;

import java.util.UUID;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.togglz.core.manager.FeatureManager;

@SpringBootTest(properties = "togglz.features.AVG_BRANDED_BUSINESS_CONSOLE.enabled=true")
@ActiveProfiles({"sharding-global", "on-premise"})
class OnPremiseLoginTest {

    @Autowired
    private UserProvider userProvider;
    @Autowired
    private UserService<?> userService;
    @Autowired
    private AuthenticationService authenticationService;
    @Autowired
    private ExecutionContextExecutor executor;
    @Autowired
    private FeatureManager featureManager;

    @Test
    void aSeededUserLogsInWithNameAndPassword() {
        // Called by hand with this context's feature manager before SmbFeature's isActive checks;
        // the AVG branding toggle is switched on through the test properties.
        new SmbFeature.Injector(featureManager).postConstruct();
        assertThat(SmbFeature.AVG_BRANDED_BUSINESS_CONSOLE.isActive()).isTrue();
        assertThat(SmbFeature.SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()).isFalse();
        ExternalUser seeded = userProvider.userByEmail("onpremise@example.test").orElseThrow();
        ShardAwareId account = ShardAwareId.create(UUID.randomUUID(), UUID.randomUUID());
        // Registering needs the account's shard context, so it runs inside it.
        executor.inExecutionContext(account.getShardContext(), () -> userService.register(seeded, account, UserType.USER_ADMIN));
        try {
            // A wrong password ends in UserNotFoundException, the same exception type as for an
            // unknown user.
            assertThatThrownBy(() -> authenticationService.login("onpremise@example.test", "wrong"))
                    .isInstanceOf(UserNotFoundException.class);

            authenticationService.login("onpremise@example.test", "secret");
            Subject subject = SecurityUtils.getSubject();
            assertThat(subject.isAuthenticated()).isTrue();
            // The role check is made inside the account's execution context, like the
            // registration.
            assertThat(executor.inExecutionContext(account.getShardContext(), () -> subject.hasRole("Admin"))).isTrue();
        } finally {
            SecurityUtils.getSubject().logout();
            // Shiro keeps the subject on the thread; unbinding it stops this login from reaching
            // later tests run on the same thread.
            ThreadContext.unbindSubject();
        }
    }
}
