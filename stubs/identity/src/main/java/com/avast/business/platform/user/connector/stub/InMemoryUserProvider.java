/*
 * Stand-in for the identity provider: the outside sign-in service of the users and its client library, which cannot
 * be had here. It keeps its users in memory, seeded from the settings under "identity-provider", and builds the
 * login, logout and sign-up URLs from identity-provider.base-url. It also keeps each user's one account association
 * (the shard context of the user).
 */
package com.avast.business.platform.user.connector.stub;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.http.Request;
import com.avast.business.platform.user.connector.UserProvider;
import com.avast.business.platform.user.connector.UserToAccountAssociationStore;
import com.avast.business.platform.user.model.AuthenticationToken;
import com.avast.business.platform.user.model.ExternalUser;
import com.google.protobuf.ByteString;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class InMemoryUserProvider implements UserProvider, UserToAccountAssociationStore {

    private final IdentityProviderSettings settings;
    private final Map<String, StubUser> users = new ConcurrentHashMap<>();

    @Inject
    public InMemoryUserProvider(IdentityProviderSettings settings) {
        this.settings = settings;
        settings.getUsers().forEach(user -> users.put(user.getId(), user));
    }

    @Override
    public Optional<ExternalUser> login(String username, String password) {
        return users.values().stream()
                .filter(user -> user.getPrimaryEmail().equalsIgnoreCase(username) && user.getPassword().equals(password))
                .map(ExternalUser.class::cast)
                .findFirst();
    }

    @Override
    public List<ExternalUser> usersByUuid(Set<String> uuids) {
        return uuids.stream().map(users::get).filter(user -> user != null).collect(Collectors.toList());
    }

    @Override
    public Optional<? extends ExternalUser> userByEmail(String email) {
        return users.values().stream().filter(user -> user.getPrimaryEmail().equalsIgnoreCase(email)).findFirst();
    }

    @Override
    public Optional<ShardContext<?>> shardContextForUser(ExternalUser user) {
        return Optional.ofNullable(users.get(user.getId()))
                .map(StubUser::getShardContext)
                .map(ByteStringShardContext::fromString);
    }

    @Override
    public void link(String userId, ByteString accountId) {
        existing(userId).setShardContext(new ByteStringShardContext(accountId).getValueAsString());
    }

    @Override
    public void unlink(String userId) {
        existing(userId).setShardContext(null);
    }

    @Override
    public Optional<ShardContext<?>> shardContext(String userId) {
        return Optional.ofNullable(users.get(userId)).flatMap(this::shardContextForUser);
    }

    @Override
    public ExternalUser fromExternalSerialization(Object externalUser) {
        if (externalUser instanceof ExternalUser) {
            return (ExternalUser) externalUser;
        }
        throw new IllegalArgumentException("Not a user of the identity provider: " + externalUser);
    }

    @Override
    public void updateUser(String uuid, String firstName, String lastName, String company) {
        StubUser user = existing(uuid);
        user.setFirstName(firstName);
        user.setSurname(lastName);
        user.setVersion(user.getVersion() + 1);
    }

    @Override
    public void changeLocale(String uuid, Locale locale) {
        existing(uuid).setLocale(locale);
    }

    @Override
    public void changePassword(String uuid, String oldPassword, String newPassword, boolean logoutOthers) {
        StubUser user = existing(uuid);
        if (!user.getPassword().equals(oldPassword)) {
            throw new BusinessConsoleException("The old password does not match.");
        }
        user.setPassword(newPassword);
    }

    @Override
    public ExternalUser createUser(String email, String firstName, String lastName, String password, Locale locale, ByteString inviterUserId) {
        if (userByEmail(email).isPresent()) {
            throw new BusinessConsoleException("A user with the e-mail [" + email + "] exists.");
        }
        StubUser user = new StubUser();
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setSurname(lastName);
        user.setPassword(password);
        user.setLocale(locale);
        users.put(user.getId(), user);
        return user;
    }

    @Override
    public Optional<ExternalUser> byToken(AuthenticationToken token) {
        return users.values().stream().filter(user -> user.getToken().equals(token.token())).map(ExternalUser.class::cast).findFirst();
    }

    @Override
    public String loginUrl(Request request) {
        return settings.getBaseUrl() + "/login?returnUrl=" + encode("//" + request.getHost() + request.getPath());
    }

    @Override
    public String logoutUrl(Request request) {
        return settings.getBaseUrl() + "/logout";
    }

    @Override
    public String signUpUrl(List<Map.Entry<String, String>> allParameters) {
        return settings.getBaseUrl() + "/signup" + allParameters.stream()
                .map(parameter -> encode(parameter.getKey()) + "=" + encode(parameter.getValue()))
                .collect(Collectors.joining("&", allParameters.isEmpty() ? "" : "?", ""));
    }

    private StubUser existing(String uuid) {
        StubUser user = users.get(uuid);
        if (user == null) {
            throw new BusinessConsoleException("No user [" + uuid + "] in the identity provider.");
        }
        return user;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
