/*
 * Declares how to derive, from an HTTP request, the key under which its security token is stored.
 */
package com.avast.business.web.ui.security;

import javax.servlet.http.HttpServletRequest;

public interface SecurityTokenKeySource {

    String retrieveKeyFromRequest(HttpServletRequest request);

}
