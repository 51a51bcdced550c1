/*
 * Mutable holder of protocol, host, port and whitelisted URLs that AbstractLinkGenerator validates
 * and turns into its base URL.
 */
package com.avast.business.link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LinkGeneratorSettings {

	private String protocol;
	private String host;
	/**
	 * Each entry must be a full URL; null after the no-argument constructor, empty after the
	 * three-argument one, and both leave the generator without whitelist overrides.
	 */
	private List<String> whiteListHosts;
	private int port;

	public LinkGeneratorSettings() {
		super();
	}

	public LinkGeneratorSettings(String protocol, String host, int port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.whiteListHosts = new ArrayList<>();
	}

	public LinkGeneratorSettings(String protocol, String host, List<String> whiteListHosts, int port) {
		this.protocol = protocol;
		this.host = host;
		this.whiteListHosts = whiteListHosts;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setWhiteListHosts(List<String> whiteListHosts) {
		this.whiteListHosts = whiteListHosts;
	}

	public List<String> getWhiteListHosts() {
		return whiteListHosts;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public URL toURL() throws MalformedURLException {
		// The empty file part yields a URL of only protocol, host and port; port -1 means the
		// protocol default, and an unknown protocol throws MalformedURLException.
		return new URL(protocol, host, port, "");
	}

}
