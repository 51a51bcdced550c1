package com.avast.business.web.ui.security;

import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;

/**
 * A security token belongs to the session of the request: its key is the id of the current Shiro session.
 */
@Named
public class SessionSecurityTokenKeySource implements SecurityTokenKeySource {

    @Override
    public String retrieveKeyFromRequest(HttpServletRequest request) {
        return SecurityUtils.getSubject().getSession().getId().toString();
    }
}
