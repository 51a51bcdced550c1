/*
 * Stand-in for the identity provider: the outside sign-in service of the users and its client library, which cannot
 * be had here. It keeps its users in memory, seeded from the settings under "identity-provider", and builds the
 * login, logout and sign-up URLs from identity-provider.base-url.
 */
package com.avast.business.platform.user.connector.stub;

import com.avast.business.platform.user.model.ExternalUser;

import java.util.Locale;
import java.util.UUID;

/**
 * A user of the identity provider: its id, sign-in e-mail and password, names, locale, the token the provider puts
 * into the IDT2 cookie, and the shard context (hex) of its account, if it has one.
 */
public class StubUser implements ExternalUser {

    private String id = UUID.randomUUID().toString();
    private String email;
    private String password;
    private String firstName;
    private String surname;
    private Locale locale = Locale.ENGLISH;
    private String token = UUID.randomUUID().toString();
    private String shardContext;
    private long version = 1;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getUsername() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public String getPrimaryEmail() {
        return email;
    }

    @Override
    public String getProfilePictureUrl() {
        return null;
    }

    @Override
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShardContext() {
        return shardContext;
    }

    public void setShardContext(String shardContext) {
        this.shardContext = shardContext;
    }
}
