package com.avast.business.platform.user.connector;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.http.Request;
import com.avast.business.platform.user.exception.UserRetrievalException;
import com.avast.business.platform.user.model.AuthenticationToken;
import com.avast.business.platform.user.model.ExternalUser;
import com.google.protobuf.ByteString;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Encapsulates the default connection functionality to be done for the user authentication provider (Okta).
 * Allows other apps to remain free of direct dependency on it and at the same time provides single connecting point for
 * a user authentication as well as management of it.
 */
public interface UserProvider {

    /**
     * Empty when no user is returned for these credentials.
     */
    Optional<ExternalUser> login(String username, String password);

    /**
     * Failures reading from the external system surface as UserRetrievalException, which carries
     * USER_RETRIEVAL_ERROR.
     */
    List<ExternalUser> usersByUuid(Set<String> uuids) throws UserRetrievalException;

    /**
     * Tries to find a user by email address.
     *
     * @param email requested email address
     * @return Non-empty optional in case a user record for particular account and email was found
     */
    Optional<? extends ExternalUser> userByEmail(String email) throws UserRetrievalException;

    /**
     * Find a shard context for an external user. Method is used when we do not know a shard where the user currently
     * is.
     * When the shard context is already known (we know an account id of account which the user operates in),
     * the {@link #userByEmail(String)} is preferable call to this one.
     *
     * @param user user instance
     * @return optional with shard context if found; empty otherwise
     */
    Optional<ShardContext<?>> shardContextForUser(ExternalUser user);

    /**
     * Create an internal {@link ExternalUser} instance from a data from external user system.
     * For example, for Okta, from Okta user profile.
     *
     * @param externalUserInstance object representing the external user record from external provider
     * @return object of internal {@link ExternalUser} module representation which is dependent on
     *         {@literal externalUserInstance}
     */
    ExternalUser fromExternalSerialization(Object externalUserInstance);

    /**
     * Identifies the user by the uuid string, not by the UUID type that UserService uses.
     */
    void updateUser(String uuid, String firstName, String lastName, String company);

    void changeLocale(String uuid, Locale locale);

    void changePassword(String uuid, String oldPassword, String newPassword, boolean logoutOthers);

    /**
     * inviterUserId is a ByteString, the same form that UserService.register passes.
     */
    ExternalUser createUser(String email, String firstName, String lastName, String password, Locale locale, ByteString inviterUserId);

    /**
     * Empty when the token resolves to no user.
     */
    Optional<ExternalUser> byToken(AuthenticationToken token);

    String loginUrl(Request request);

    String logoutUrl(Request request);

    /**
     * A list of entries rather than a map, so repeated parameter names and their order are kept.
     */
    String signUpUrl(List<Map.Entry<String, String>> allParameters);
}
