/*
 * Turns a URL query string into a map from parameter names to values.
 */
package com.avast.business.util;

import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.util.StringUtils;

public final class HttpParamUtil {

	public static Map<String, String> parseQueryString(String queryString) {
		Map<String, String> params = Maps.newHashMap();
		// Null, empty or whitespace-only input yields an empty mutable map.
		if (!StringUtils.hasText(queryString)) {
			return params;
		}

		// Every question mark is removed, so a leading "?" is accepted.
		String sanitizedQueryString = sanitizeQueryString(queryString);
		String[] keyValueArray = sanitizedQueryString.split("&");
		for (String keyValue : keyValueArray) {
			String[] keyValueParsed = keyValue.split("=");
			String key = keyValueParsed[0];
			// A segment without a value maps to null: "flag" in "a=1&flag", and also "a=", because
			// split drops trailing empty parts. A repeated key keeps its last value.
			if (keyValueParsed.length == 1) {
				params.put(key, null);
				continue;
			}
			String value = keyValueParsed[1];
			params.put(key, value);
		}
		return params;
	}

	private static String sanitizeQueryString(String queryString) {
		return queryString.replace("?", "");
	}
}
