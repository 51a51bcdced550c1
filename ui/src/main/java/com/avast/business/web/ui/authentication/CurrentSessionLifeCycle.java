package com.avast.business.web.ui.authentication;

import com.avast.business.http.Request;
import com.avast.business.http.Response;

public interface CurrentSessionLifeCycle {

    /**
     * Creates and binds subject and session for current thread
     *
     * @param httpRequest current request
     */
    void setupSession(Request httpRequest);

    /**
     * Adds or removes the session cookie in the response and restores the thread state
     *
     * @param httpRequest  current request
     * @param httpResponse current response
     */
    void restoreSession(Request httpRequest, Response httpResponse);

    /**
     * Add right or remove cookie from response.
     *
     * @param httpRequest  current request
     * @param httpResponse current response
     */
    void addOrRemoveCookie(Request httpRequest, Response httpResponse);

    /**
     * This unbinds the state bound by setupSession. It must run for every request, and it does
     * nothing when nothing is bound.
     */
    void restoreThreadState(Request httpRequest);
}
