/*
 * Builds a CompositeUser by joining a user's database record with the matching record from the
 * external user provider, using the record's idUuid as the shared key and adding the role from the
 * role provider. Profile changes first load the full user, which checks that both sides exist, and
 * then go to the provider under the external id. Shard-scoped lookups read the shard context from
 * the current execution environment, so that context must be set before they are called.
 * Registration changes go to the mapping service, and subclasses supply the account name stored
 * with a new mapping.
 */
package com.avast.business.platform.user.impl;

import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.logging.Markers;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.UserRepository;
import com.avast.business.platform.user.UserRoleProvider;
import com.avast.business.platform.user.UserService;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.exception.UserMissingInDbException;
import com.avast.business.platform.user.exception.UserNotFoundInExternalSystemException;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserDbRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractUserService<USER_DB_RECORD_TYPE extends UserDbRecord> implements UserService<USER_DB_RECORD_TYPE> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractUserService.class);

    protected final UserProvider userProvider;
    protected final UserRoleProvider<USER_DB_RECORD_TYPE> userRoleProvider;
    protected final UserMappingService userMappingService;
    protected final UserRepository<USER_DB_RECORD_TYPE> userRepository;

    protected AbstractUserService(UserProvider userProvider, UserRepository userRepository,
                                  UserRoleProvider userRoleProvider, UserMappingService userMappingService) {
        this.userProvider = userProvider;
        this.userRepository = userRepository;
        this.userRoleProvider = userRoleProvider;
        this.userMappingService = userMappingService;
    }

    protected abstract String getAccountName(ShardAwareId accountId);

    @Override
    @Transactional
    public User get(UUID id) {
        // Only records flagged valid are found; a missing or invalid one throws
        // EntityNotFoundException before the provider is asked. A missing external user then
        // throws UserNotFoundInExternalSystemException.
        USER_DB_RECORD_TYPE dbUser = userRepository.findByIdAndValidIsTrue(id).orElseThrow(() -> EntityNotFoundException.byIdProperty(UserDbRecord.class, id));
        Optional<ExternalUser> externalUser = getExternalUser(dbUser.getIdUuid());
        return new CompositeUser(dbUser, externalUser.orElseThrow(UserNotFoundInExternalSystemException::new), userRoleProvider.getRole(dbUser));
    }

    private Optional<ExternalUser> getExternalUser(String externalId) {
        // Wraps the single id in a one-element set to reuse the batch call and keeps the first
        // user returned, or empty if none came back.
        List<ExternalUser> externalUsers = userProvider.usersByUuid(new HashSet<>(Collections.singletonList(externalId)));
        return externalUsers.stream().findFirst();
    }

    @Override
    @Transactional
    public List<User> get(Set<UUID> ids) {
        // Ids with no record are simply absent from the result, and only the external ids of the
        // records found are sent to the provider.
        List<USER_DB_RECORD_TYPE> userDbRecords = userRepository.findByIdIn(ids);
        Set<String> externalIds = userDbRecords.stream().map(UserDbRecord::getIdUuid).collect(Collectors.toSet());
        List<ExternalUser> externalUsers = userProvider.usersByUuid(externalIds);
        return compose(userDbRecords, externalUsers);
    }

    private List<User> compose(List<USER_DB_RECORD_TYPE> dbUsers, List<ExternalUser> externalUsers) {
        // Collectors.toMap throws IllegalStateException if the provider returns two users with the
        // same id.
        Map<String, ExternalUser> externalUserMap = externalUsers.stream().collect(Collectors.toMap(ExternalUser::getId, Function.identity()));
        List<User> userList = new ArrayList<>(externalUsers.size());
        // The output follows the order of the database records, and records with no external match
        // are logged and dropped. For example, 3 records and 2 external matches give 2 users and 1
        // warning.
        for (USER_DB_RECORD_TYPE dbUser : dbUsers) {
            ExternalUser externalUser = externalUserMap.get(dbUser.getIdUuid());
            if (externalUser != null) {
                userList.add(new CompositeUser(dbUser, externalUser, userRoleProvider.getRole(dbUser)));
            } else {
                LOGGER.warn(Markers.USER_ERROR, "User with UUID {} not found in external system.", dbUser.getIdUuid());
            }
        }
        return userList;
    }

    /**
     * This implementation requires having application context set correctly.
     */
    @Override
    @Transactional
    public User toFullUser(ExternalUser user) {
        // Throws if no ShardExecutionContext is set. The record is found by external id within the
        // current shard, and a missing one throws UserMissingInDbException carrying the external
        // user.
        ShardExecutionContext executionContext = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
        USER_DB_RECORD_TYPE dbUser = userRepository.findByIdUuidAndShardContext(user.getId(), executionContext.getShardContext()).orElseThrow(() -> new UserMissingInDbException(user));
        return new CompositeUser(dbUser, user, userRoleProvider.getRole(dbUser));
    }

    @Override
    public void unRegister(ExternalUser user, ShardAwareId applicationAccountId) {
        // Removes only the user-to-account mapping; the database record is left unchanged.
        userMappingService.removeAccount(user.getId(), applicationAccountId);
    }

    @Override
    public void reRegister(User user) {
        addUserMapping(user);
    }

    /**
     * The mapping is added first, and then the account's name, as given by the subclass, is
     * written for that account key.
     */
    protected void addUserMapping(User user) {
        ShardAwareId applicationAccountId = user.getApplicationAccountId();
        userMappingService.addAccount(user.getExternalUser(), applicationAccountId);
        userMappingService.updateAccountName(applicationAccountId, getAccountName(applicationAccountId));
    }

    @Override
    @Transactional
    public USER_DB_RECORD_TYPE dbUserByUUID(String userUuid) {
        ShardExecutionContext executionContext = ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class);
        // Uses the same shard lookup as toFullUser, but a miss throws EntityNotFoundException
        // keyed by the idUuid property.
        return userRepository.findByIdUuidAndShardContext(userUuid, executionContext.getShardContext()).orElseThrow(() -> EntityNotFoundException.byProperty(UserDbRecord.class, "idUuid", userUuid));
    }

    @Override
    public void updateUser(UUID id, String firstName, String lastName, String company) {
        // Loading through get checks that a valid record and an external user both exist, so
        // failures throw before the provider is called.
        User user = get(id);
        userProvider.updateUser(user.getExternalId(), firstName, lastName, company);
    }

    @Override
    public void changePassword(UUID id, String oldPassword, String newPassword, boolean logoutOthers) {
        User user = get(id);
        userProvider.changePassword(user.getExternalId(), oldPassword, newPassword, logoutOthers);
    }

    @Override
    public void changeLocale(UUID id, Locale locale) {
        User user = get(id);
        userProvider.changeLocale(user.getExternalId(), locale);
    }
}
