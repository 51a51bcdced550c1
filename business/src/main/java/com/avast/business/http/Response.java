/*
 * Operations on an outgoing HTTP response: headers, cookie creation and removal, redirects and
 * status replies, plus a check whether the response is already finished.
 */
package com.avast.business.http;

import javax.servlet.http.Cookie;

public interface Response {
	void addHeader(String name, String value);

	void createCookie(Cookie cookie);

	void eraseCookie(Cookie cookie);

	void sendRedirect(String location) throws Exception;

	void sendUnAuthorized() throws Exception;

	void sendInternalError() throws Exception;

	void sendStatus(int httpStatus) throws Exception;

	boolean isResponseCompleted();
}
