package com.avast.business.platform.user;

import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserDbRecord;
import com.avast.business.platform.user.model.UserType;
import com.google.protobuf.ByteString;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Returns User views. DB_RECORD_TYPE is exposed only through dbUserByUUID.
 */
public interface UserService<DB_RECORD_TYPE extends UserDbRecord> {

    /**
     * @param userId user ID
     * @return {@link User} from user repository
     */
    User get(UUID userId);

    List<User> get(Set<UUID> userIds);

    /**
     * Method for retrieving full user based on its external user representation.
     * This method will retrieve prepared user or missing one - will force its recreation (user invited but not registered).
     *
     * @param externalUser external user instance
     * @return {@link User} representation
     */
    User toFullUser(ExternalUser externalUser);

    /**
     * Initializes or recreates the user for given account.
     *
     * @param externalUser external user entity
     * @param accountId    account id where the user is operating in
     * @param userType     user type
     * @return user instance
     */
    User register(ExternalUser externalUser, ShardAwareId accountId, UserType userType);

    /**
     * Like the three-argument register, plus the inviting user's id as a ByteString, the form
     * UserProvider.createUser takes.
     */
    User register(ExternalUser externalUser, ShardAwareId accountId, UserType userType, ByteString inviterUserId);

    /**
     * Removes user from account
     *
     * @param user     user instance
     * @param accountId account id where the user is operating in
     */
    void unRegister(ExternalUser user, ShardAwareId accountId);

    /**
     * Re-enable user after removing from account
     *
     * @param user user instance
     */
    void reRegister(User user);


    /**
     * Takes only the user id, whereas UserMappingService.updateLastLogin also needs the account.
     */
    void updateLastLogin(UUID userId);

    /**
     * Returns {@param DB_RECORD_TYPE} instance for a given user id. Be aware, this is DB_RECORD_TYPE type
     * and not {@link User}
     *
     * @param uuid user id
     * @return {@param DB_RECORD_TYPE} type if found or null
     */
    DB_RECORD_TYPE dbUserByUUID(String uuid);

    /**
     * Takes a UUID, while UserProvider.updateUser takes the same id as a string.
     */
    void updateUser(UUID userId, String firstName, String lastName, String company);

    void changePassword(UUID userId, String oldPassword, String newPassword, boolean logoutOthers);

    void changeLocale(UUID userId, Locale locale);

    void logoutSupport(User user);
}
