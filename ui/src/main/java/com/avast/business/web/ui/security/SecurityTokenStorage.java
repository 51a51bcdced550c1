/*
 * Declares keyed storage of CSRF tokens: saving, looking up and removing one token per string key.
 */
package com.avast.business.web.ui.security;

import com.avast.business.web.ui.security.csrf.CsrfToken;

public interface SecurityTokenStorage {

    void store(String securityTokenKey, CsrfToken token);

    CsrfToken retrieve(String securityTokenKey);

    void remove(String securityTokenKey);

}
