/*
 * Base class that builds absolute links from a configured base URL plus optional path, query
 * parameters and route. The constructor validates LinkGeneratorSettings and parses the base URL
 * and any whitelisted URLs once; every generateLink variant then starts from a URIBuilder carrying
 * scheme, host and port. Variants that go through a hostname may swap that origin for a
 * whitelisted one when the hostname names exactly one whitelist host.
 */
package com.avast.business.link;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.BusinessConsoleException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;

/**
 * Generator of absolute links.
 */
public abstract class AbstractLinkGenerator {

	private final URL url;
	/**
	 * Parsed whitelist entries, or null when the settings have no list; each entry must be a full
	 * URL including protocol.
	 */
	private final List<URL> urlList;

	protected AbstractLinkGenerator(LinkGeneratorSettings linkGeneratorSettings) {
		ArgumentAssertion.mustNotBeNull(linkGeneratorSettings, "LinkGeneratorSettings");
		ArgumentAssertion.mustNotBeNull(linkGeneratorSettings.getProtocol(), "Protocol");
		ArgumentAssertion.mustNotBeNull(linkGeneratorSettings.getHost(), "Host");
		ArgumentAssertion.mustNotBeNegative(linkGeneratorSettings.getPort(), "Port");
		try {
			this.url = linkGeneratorSettings.toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Wrong configuration values in linkGenerator.businessConsole in configuration file.",
					e);
		}

		if (linkGeneratorSettings.getWhiteListHosts() != null) {
			// One malformed whitelist entry aborts construction with a RuntimeException naming
			// that entry.
			this.urlList = linkGeneratorSettings.getWhiteListHosts().stream().map(i -> {
				try {
					return new URL(i);
				} catch (MalformedURLException e) {
					throw new RuntimeException("Unable to generate URL from linkGenerator settings string " + i, e);
				}
			}).collect(Collectors.toList());
		} else {
			this.urlList = null;
		}
	}

	/**
	 * Generate the base link from the configured protocol, host and port.
	 *
	 * @return base link as a string
	 */
	protected String generateLink() {
		return buildUri(getUriBuilder());
	}

	protected String generateLink(String path) {
		return buildUri(getUriBuilder()) + path;
	}

	protected String generateLink(String path, String sourceHostname) {
		return buildUri(getUriBuilder(sourceHostname)) + path;
	}

	protected String generateLink(RelativeLink link, List<? extends Map.Entry<String, String>> params) {
		// The configured host stands in as source hostname, so a lone whitelist entry whose host
		// occurs inside the configured host replaces the base URL.
		return generateLink(link, params, url.getHost());
	}

	protected String generateLink(RelativeLink link, List<? extends Map.Entry<String, String>> params, String sourceHostname) {
		URIBuilder builder = getUriBuilder(sourceHostname);
		if (link.getPath() != null) {
			builder.setPath(link.getPath());
		}
		for (Map.Entry<String, String> param : params) {
			// Parameters become query pairs in list order; a repeated key is added again, not
			// replaced.
			builder = builder.addParameter(param.getKey(), param.getValue());
		}
		String absoluteLink = buildUri(builder);
		if (link.getRoute() != null) {
			// The route goes after the built URI and its query, so path /app, a=1 and route #/home
			// give .../app?a=1#/home.
			absoluteLink += link.getRoute();
		}
		return absoluteLink;
	}

	protected String generateCustomLink(String url, List<? extends Map.Entry<String, String>> params) {
		URIBuilder builder;
		try {
			builder = new URIBuilder(url);
		} catch (URISyntaxException e) {
			throw new BusinessConsoleException("Unable to create URIBuilder", e);
		}
		for (Map.Entry<String, String> param : params) {
			// Query parameters already in the given URL are kept and the new ones are added after
			// them.
			builder = builder.addParameter(param.getKey(), param.getValue());
		}
		return buildUri(builder);
	}

	private URIBuilder getUriBuilder() {
		return new URIBuilder()
				.setScheme(url.getProtocol())
				.setHost(url.getHost())
				.setPort(url.getPort());
	}

	private URIBuilder getUriBuilder(String hostname) {
		ArgumentAssertion.mustNotBeNull(hostname, "Hostname");
		// Check if some configuration found in white list (whiteListHosts) - current host not equals configuration host (url.getHost())
		if (urlList != null) {
			// Matching uses contains, so whitelist host example.com matches app.example.com; zero
			// or several matches fall back to the configured base URL.
			List<URL> matchingUrls = urlList.stream().filter(url -> hostname.contains(url.getHost())).collect(Collectors.toList());
			if (matchingUrls != null && matchingUrls.size() == 1) {
				URL matchingUrl = matchingUrls.get(0);
				URIBuilder uriBuilder = new URIBuilder();
				uriBuilder.setScheme(matchingUrl.getProtocol());
				uriBuilder.setHost(matchingUrl.getHost());
				uriBuilder.setPort(matchingUrl.getPort());
				return uriBuilder;
			}
		}
		return getUriBuilder();
	}

	private String buildUri(URIBuilder builder) {
		try {
			return builder.build().toString();
		} catch (URISyntaxException e) {
			throw new RuntimeException("Unable to generate link", e);
		}
	}

}
