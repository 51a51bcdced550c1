/*
 * Keeps user-to-account mappings in two places: a mapper that is used only while the
 * SMB_MULTIPLE_ACCOUNTS_PER_USER toggle is active, and an optional association store that holds
 * one shard context per user. Reads combine the two or fall back from one to the other. Writes go
 * to each store that is available, and a warning is logged when neither is. Removing an account
 * re-points the store's single link at an account that is still mapped. Lookups of external users
 * go to the user provider, while account names, last login and mapping lists always go to the
 * mapper, whatever the toggle.
 */
package com.avast.business.platform.user.impl;

import static com.avast.business.featuretoggles.SmbFeature.SMB_MULTIPLE_ACCOUNTS_PER_USER;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.connector.UserToAccountAssociationStore;
import com.avast.business.platform.user.connector.UserToAccountsMapper;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserAccountMapping;

import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Named
public class UserMappingServiceImpl implements UserMappingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserMappingServiceImpl.class);

    @Deprecated
    private final UserToAccountAssociationStore userToAccountAssociationStore;
    protected final UserToAccountsMapper userToAccountsMapper;
    protected final UserProvider userProvider;

    /**
     * The association store is optional and is null when no such bean exists, so every use of it
     * checks for null first.
     */
    @Inject
    public UserMappingServiceImpl(
            UserToAccountsMapper userToAccountsMapper,
            UserProvider userProvider,
            @Nullable @Autowired(required = false) UserToAccountAssociationStore userToAccountAssociationStore
    ) {
        this.userToAccountAssociationStore = userToAccountAssociationStore;
        this.userProvider = userProvider;
        this.userToAccountsMapper = userToAccountsMapper;
    }

    @Override
    public boolean hasAnyAccount(ExternalUser user) {
        boolean hasAnyAccount = false;
        // The store is consulted only when the mapper was skipped or found no account.
        if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
            hasAnyAccount = userToAccountsMapper.hasAnyAccount(user);
        }
        if (!hasAnyAccount && userToAccountAssociationStore != null) {
            hasAnyAccount = userToAccountAssociationStore.shardContextForUser(user).isPresent();
        }
        return hasAnyAccount;
    }

    @Override
    public boolean hasAccount(ExternalUser user, ShardAwareId account) {
        boolean hasAccount = false;
        // With the toggle on, only the mapper decides. With it off, the store's single shard
        // context is compared with the account's shard context, so only the shard part of the
        // account id matters.
        if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
            hasAccount = userToAccountsMapper.hasAccount(user, account);
        }
        if (!SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive() && userToAccountAssociationStore != null) {
            Optional<ShardContext<?>> shardContext = userToAccountAssociationStore.shardContextForUser(user);
            hasAccount = shardContext.isPresent() && account.getShardContext().getValueAsBytes().equals(shardContext.get().getValueAsBytes());
        }
        return hasAccount;
    }


    @Override
    public Set<ShardContext<?>> getAccounts(String externalUserId) {
        // Any account in the association store is added to the mapper's set, which is always a new
        // mutable set, so both sources contribute.
        Set<ShardContext<?>> shardContexts = getAccountsFromMapper(externalUserId);
        if (userToAccountAssociationStore != null) {
            Optional<ShardContext<?>> mappingInAvastId = userToAccountAssociationStore.shardContext(externalUserId);
            mappingInAvastId.ifPresent(shardContexts::add); // in any case, if found association store account, add it
        }
        return shardContexts;
    }

    @Override
    public Set<ShardContext<?>> getAccounts(ExternalUser user) {
        // Same as the lookup by id, except that the store is queried with the user object through
        // shardContextForUser.
        Set<ShardContext<?>> shardContexts = getAccountsFromMapper(user.getId());
        if (userToAccountAssociationStore != null) {
            Optional<ShardContext<?>> mappingInAvastId = userToAccountAssociationStore.shardContextForUser(user);
            mappingInAvastId.ifPresent(shardContexts::add); // in any case, if found association store account, add it
        }
        return shardContexts;
    }

    private Set<ShardContext<?>> getAccountsFromMapper(String externalUserId) {
        if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
            // Each mapping's account key string is parsed back into a ShardAwareId, and only its
            // shard context is kept.
            return userToAccountsMapper.getAccounts(externalUserId).stream()
                    .map(UserAccountMapping::getAccountKey)
                    .map(ShardAwareId::fromString)
                    .map(ShardAwareId::getShardContext)
                    .collect(Collectors.toSet());
        }
        return new HashSet<>();
    }

    @Override
    public void addAccount(String externalUserId, ShardAwareId accountKey) {
        // Each available store is written. The association store receives only the shard context
        // bytes, and its single link is replaced by the latest account added.
        if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
            userToAccountsMapper.addAccount(externalUserId, accountKey);
        }
        if (userToAccountAssociationStore != null) {
            userToAccountAssociationStore.link(externalUserId, accountKey.getShardContext().getValueAsBytes());
        }
        if (!SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive() && userToAccountAssociationStore == null) {
            LOGGER.warn("No user mapping will be stored. Feature toggle [{}] is turned off and  UserToAccountAssociationStore is not configured.", SMB_MULTIPLE_ACCOUNTS_PER_USER);
        }
    }

    @Override
    public void removeAccount(ExternalUser externalUser, ShardAwareId accountKey) {
        removeAccount(externalUser.getId(), accountKey);
    }

    @Override
    public void removeAccount(String externalUserId, ShardAwareId accountKey) {
        // Removing from the mapper first ensures that the list read below no longer contains the
        // removed account.
        if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
            userToAccountsMapper.removeAccount(externalUserId, accountKey);
        }
        if (userToAccountAssociationStore != null) {
            if (SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive()) {
                List<UserAccountMapping> mappings = userToAccountsMapper.getAccounts(externalUserId);
                if (mappings.isEmpty()) {
                    // No account to be set as default
                    userToAccountAssociationStore.unlink(externalUserId);
                } else {
                    // find last logged in account, if there is no such account yet (lastLogin is null for all user-account mappings), take the first user-account to be set as default
                    Optional<UserAccountMapping> lastLoggedIn = mappings.stream().filter(m -> m.getLastLogin() != null).max(Comparator.comparing(UserAccountMapping::getLastLogin));
                    userToAccountAssociationStore.link(externalUserId, ShardAwareId.fromString(lastLoggedIn.orElseGet(() -> mappings.get(0)).getAccountKey()).getShardContext().getValueAsBytes());
                }
            } else {
                // With the toggle off, the store holds the only link, so it is removed outright.
                userToAccountAssociationStore.unlink(externalUserId);
            }
        }
        if (!SMB_MULTIPLE_ACCOUNTS_PER_USER.isActive() && userToAccountAssociationStore == null) {
            LOGGER.warn("No user mapping will be removed. Feature toggle [{}] is turned off and  UserToAccountAssociationStore is not configured.", SMB_MULTIPLE_ACCOUNTS_PER_USER);
        }
    }

    @Override
    public Optional<ShardContext<?>> shardContextForExternalUser(ExternalUser user) {
        // Returns whichever element the set yields first. With several accounts, nothing here
        // fixes which one that is.
        Set<ShardContext<?>> accounts = getAccounts(user);
        if (accounts.iterator().hasNext()) {
            return Optional.of(accounts.iterator().next());
        }
        return Optional.empty();
    }

    @Override
    public Optional<? extends ExternalUser> userByEmail(String email) {
        return userProvider.userByEmail(email);
    }

    @Override
    public Optional<ExternalUser> userByUuid(String uuid) {
        // Sends a single-id batch request and keeps the first result, or empty.
        List<ExternalUser> users = usersByUuid(new HashSet<>(Collections.singletonList(uuid)));
        return users.stream().findFirst();
    }

    @Override
    public List<ExternalUser> usersByUuid(Set<String> uuids) {
        return userProvider.usersByUuid(uuids);
    }

    @Override
    public void updateAccountName(ShardAwareId accountKey, String accountName) {
        // This goes to the mapper even when the toggle is off, unlike the account methods above.
        userToAccountsMapper.updateAccountName(accountKey, accountName);
    }

    @Override
    public void updateLastLogin(String externalUserId, ShardAwareId accountKey) {
        // The last login is stamped with the current time at the moment of the call.
        userToAccountsMapper.updateLastLogin(externalUserId, accountKey, Date.from(Instant.now()));
    }

    @Override
    public List<UserAccountMapping> getUserAccountMappingsForUser(String externalUserId) {
        return userToAccountsMapper.getAccounts(externalUserId);
    }

    @Override
    public List<UserAccountMapping> getUserAccountMappingsForAccount(ShardAwareId accountKey) {
        return userToAccountsMapper.getUsers(accountKey);
    }

}
