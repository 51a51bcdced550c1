/*
 * Builds host-less links from a path, a query string of the given pairs and an optional route
 * appended verbatim at the end, so path /a, x=1 and route #/b give /a?x=1#/b.
 */
package com.avast.business.link;

import com.avast.business.exception.BusinessConsoleException;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

/**
 * Generator of relative links.
 */
public abstract class AbstractRelativeLinkGenerator {

	protected String generatePath(RelativeLink link) {
		return generatePath(link, Collections.emptyList());
	}

	protected String generatePath(RelativeLink link, List<? extends Map.Entry<String, String>> params) {
		URIBuilder builder = new URIBuilder();
		params.forEach(param -> builder.addParameter(param.getKey(), param.getValue()));
		if (link.getPath() != null) {
			builder.setPath(link.getPath());
		}
		String url;
		try {
			url = builder.build().toString();
		} catch (URISyntaxException e) {
			// Build failures surface as the unchecked BusinessConsoleException rather than the
			// checked URISyntaxException.
			throw new BusinessConsoleException("Unable to build path.", e);
		}
		if (link.getRoute() != null) {
			url += link.getRoute();
		}
		return url;
	}


}
