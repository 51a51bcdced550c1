package com.avast.business.link;

import java.util.List;
import java.util.Map;

/**
 * Contract for link strings to the main page, sign-up and any relative link with query parameters,
 * optionally for a source host.
 */
public interface BasicLinkGenerator {

	String mainPage();

	String mainPage(List<Map.Entry<String, String>> params);

	String custom(RelativeLink link, List<Map.Entry<String, String>> params);

	String custom(RelativeLink link, List<Map.Entry<String, String>> params, String sourceHostname);

	String signUp(List<Map.Entry<String, String>> params);
}
