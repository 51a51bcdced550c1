/*
 * Read and write view of one incoming HTTP request: host, path, remote address, headers, query
 * parameters, cookies and per-request attributes; absent single values come back as Optional,
 * while a parameter key may carry several values.
 */
package com.avast.business.http;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.Cookie;

import org.springframework.util.MimeType;

public interface Request {

	String getHost();

	Optional<MimeType> getContentType();

	Optional<Cookie> getCookie(String key);

	void putAttribute(String key, Object object);

	Object removeAttribute(String key);

	Object getAttribute(String key);

	List<Map.Entry<String, String>> getParameters();

	List<String> getParameter(String key);

	Optional<String> getOrigin();

	Map<String, String> getHeaders();

	Optional<String> getHeader(String name);

	String getAcceptLanguage();

	String getPath();

	String getRemoteAddr();

}
