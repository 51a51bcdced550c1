/*
 * Base strategy for what happens after the identity interceptor has looked for an external user.
 * resolveIdentity splits identities into those with no accounts and those with some, calling hooks
 * that subclasses override. The registered path normally picks an active account and logs the
 * session into it inside that account's shard execution context. Unless overridden, both hooks do
 * nothing and a missing identity throws.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserAccountMapping;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class IdentityBehaviour {
    private final IdentityProvider identityProvider;
    private final UserMappingService userMappingService;
    private final ActiveAccountResolver activeAccountResolver;
    private final CurrentSession currentSession;

    protected IdentityBehaviour(IdentityProvider identityProvider,
                                UserMappingService userMappingService,
                                ActiveAccountResolver activeAccountResolver,
                                CurrentSession currentSession) {
        this.identityProvider = identityProvider;
        this.userMappingService = userMappingService;
        this.activeAccountResolver = activeAccountResolver;
        this.currentSession = currentSession;
    }

    public void resolveIdentity(Request request, Response response, ExternalUser externalUser) throws Exception {
        boolean hasAnyAccount = userMappingService.hasAnyAccount(externalUser);
        if (!hasAnyAccount) {
            identityNotRegistered(request, response);
        } else {
            // This set goes to the hook and is later used to check that a requested account really
            // belongs to this user.
            Set<ShardContext<?>> accounts = userMappingService.getAccounts(externalUser);
            identityRegistered(request, response, externalUser, accounts);
        }
    }


    /**
     * A requested account is used only if it is among the user's accounts. Otherwise the stored
     * mappings decide: with no mappings and exactly one account, that account; else the mapping
     * with the latest non-null last login, or the first mapping when none has one. Example:
     * mappings A (login t1), B (login t2, later than t1), C (no login) give B.
     */
    protected ShardContext getActiveAccount(Request request, Set<ShardContext<?>> accounts) {
        Optional<ShardContext> activeAccountFromRequest = activeAccountResolver.getActiveAccount(request);
        if (activeAccountFromRequest.isPresent() && accounts.contains(activeAccountFromRequest.get())) {
            return activeAccountFromRequest.get();
        } else {
            // Mappings are looked up for the external user held by currentSession, so the session
            // must already carry it when this runs.
            List<UserAccountMapping> mappings = userMappingService.getUserAccountMappingsForUser(currentSession.externalUser().getId());
            Optional<UserAccountMapping> lastLoggedIn = mappings.stream()
                    .filter(m -> m.getLastLogin() != null)
                    .max(Comparator.comparing(UserAccountMapping::getLastLogin));
            if (mappings.isEmpty() && accounts.size() == 1) {
                return accounts.iterator().next();
            } else {
                return ShardAwareId.fromString(lastLoggedIn.orElseGet(() -> mappings.get(0)).getAccountKey()).getShardContext();
            }
        }
    }

    protected void handleRegisteredIdentity(Request request, Response response, ExternalUser externalUser, Set<ShardContext<?>> accounts) {
        ShardContext activeAccount = getActiveAccount(request, accounts);
        setupSession(externalUser, activeAccount, request, response);
    }

    protected void setupSession(ExternalUser externalUser, ShardContext<?> account, Request request, Response response) {
        // An authenticated session already bound to the chosen account is left as is; switching
        // accounts re-runs login.
        if (!currentSession.isAuthenticated() || !currentSession.user().getApplicationAccountId().getShardContext().equals(account)) {
            ExecutionContext executionContext = new ShardExecutionContextImpl(account);
            // Login runs inside an execution context for the chosen account's shard, so its work
            // happens within that shard's context.
            ExecutionEnvironment.inExecutionContext(executionContext).run(() -> currentSession.login(externalUser));
        }
    }

    protected void identityRegistered(Request request, Response response, ExternalUser externalUser, Set<ShardContext<?>> accounts) throws Exception {
        // Template method
    }

    protected void identityNotRegistered(Request request, Response response) throws Exception {
        // Template method
    }

    public void noIdentity(Request request, Response response) throws Exception {
        throw new IllegalStateException("Next execution is not supported without identity.");
    }

    /**
     * The interceptor calls this after the controller returns, even when it throws.
     */
    public void createOrRemoveCookie(Request request, Response response) {
        identityProvider.createOrRemoveCookie(request, response);
    }

}
