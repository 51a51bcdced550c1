/*
 * Stand-in for the identity provider: the outside sign-in service of the users and its client library, which cannot
 * be had here. It keeps its users in memory, seeded from the settings under "identity-provider", and builds the
 * login, logout and sign-up URLs from identity-provider.base-url.
 */
package com.avast.business.platform.user.connector.stub;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "identity-provider")
public class IdentityProviderSettings {

    private String baseUrl = "http://localhost:8080/identity";
    private List<StubUser> users = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<StubUser> getUsers() {
        return users;
    }

    public void setUsers(List<StubUser> users) {
        this.users = users;
    }
}
