/*
 * Keeps CSRF tokens by key in a concurrent map, so concurrent requests can store, read and remove
 * tokens without extra locking; an entry stays until it is removed or the process ends.
 */
package com.avast.business.web.ui.security;

import com.avast.business.web.ui.security.csrf.CsrfToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

/**
 * Keeps the security tokens in memory, by key.
 */
@Named
public class InMemorySecurityTokenStorage implements SecurityTokenStorage {

    private final Map<String, CsrfToken> tokens = new ConcurrentHashMap<>();

    @Override
    public void store(String securityTokenKey, CsrfToken token) {
        tokens.put(securityTokenKey, token);
    }

    @Override
    public CsrfToken retrieve(String securityTokenKey) {
        // Returns null when the key is unknown.
        return tokens.get(securityTokenKey);
    }

    @Override
    public void remove(String securityTokenKey) {
        tokens.remove(securityTokenKey);
    }
}
