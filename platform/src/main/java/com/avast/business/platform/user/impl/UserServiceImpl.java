package com.avast.business.platform.user.impl;

import com.avast.business.id.IdUtil;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.UserRoleProvider;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.exception.UserAlreadyRegisteredException;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserDbRecord;
import com.avast.business.platform.user.model.UserStatus;
import com.avast.business.platform.user.model.UserType;
import com.google.protobuf.ByteString;

import java.time.Instant;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.transaction.annotation.Transactional;

/**
 * The program's users: a record in the shard of the user's account joined with the identity provider's user.
 */
@Named
public class UserServiceImpl extends AbstractUserService<UserRecord> {

    @Inject
    public UserServiceImpl(UserProvider userProvider, JdbcUserRepository userRepository, UserRoleProvider<UserRecord> userRoleProvider,
                           UserMappingService userMappingService) {
        super(userProvider, userRepository, userRoleProvider, userMappingService);
    }

    /**
     * Accounts have no name of their own here, so an account is named by its id.
     */
    @Override
    protected String getAccountName(ShardAwareId accountId) {
        return accountId.asWebId();
    }

    @Override
    public User register(ExternalUser externalUser, ShardAwareId accountId, UserType userType) {
        return register(externalUser, accountId, userType, null);
    }

    /**
     * Stores the user in the account's shard, which must be the current one, and maps it to the account.
     */
    @Override
    @Transactional
    public User register(ExternalUser externalUser, ShardAwareId accountId, UserType userType, ByteString inviterUserId) {
        if (userRepository.findByIdUuidAndShardContext(externalUser.getId(), accountId.getShardContext()).isPresent()) {
            throw new UserAlreadyRegisteredException(externalUser.getId());
        }
        UserRecord record = userRepository.save(new UserRecord(UUID.randomUUID(), externalUser.getId(), userType, UserStatus.ACTIVE, null, 0,
                accountId.getId(), IdUtil.idAsUuid(accountId.getShardContext().getValueAsBytes()), true));
        User user = new CompositeUser(record, externalUser, userRoleProvider.getRole(record));
        addUserMapping(user);
        return user;
    }

    @Override
    @Transactional
    public void updateLastLogin(UUID userId) {
        UserRecord record = validRecord(userId);
        record.setLastLogin(Instant.now());
        userRepository.save(record);
    }

    /**
     * A support user is let into an account only for as long as it is logged in there: its record goes at logout.
     */
    @Override
    @Transactional
    public void logoutSupport(User user) {
        UserRecord record = validRecord(user.getId());
        if (record.getType() == UserType.USER_SUPPORT) {
            userRepository.delete(record);
        }
    }

    private UserRecord validRecord(UUID userId) {
        return userRepository.findByIdAndValidIsTrue(userId).orElseThrow(() -> EntityNotFoundException.byIdProperty(UserDbRecord.class, userId));
    }
}
