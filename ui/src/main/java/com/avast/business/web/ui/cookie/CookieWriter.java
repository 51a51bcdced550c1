package com.avast.business.web.ui.cookie;

import com.avast.business.http.Request;
import com.avast.business.http.Response;

import javax.servlet.http.Cookie;

/**
 * Writes cookie to response
 */
public interface CookieWriter {

    /**
     * Writes cookie
     * 
     * @param cookie To write
     * @param request
     * @param response
     */
    void write(Cookie cookie, Request request, Response response);
}
