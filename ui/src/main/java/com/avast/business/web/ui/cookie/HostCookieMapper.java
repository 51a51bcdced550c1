package com.avast.business.web.ui.cookie;

import com.avast.business.assertion.ArgumentAssertion;
import com.google.common.net.HostAndPort;

import javax.inject.Named;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Maps Host to cookie domain
 */
@Named
public class HostCookieMapper {

    /**
     * Turns a host into a cookie domain. "console-dev.internal.example:8443" gives
     * ".internal.example". An IP or a dotless name is returned unchanged. A null or empty host
     * fails the assertion.
     */
    public String map(String host) {
        ArgumentAssertion.mustNotBeNullOrEmpty(host, "Host");
        // Ignore port
        if (host.contains(":")) {
            // The port is dropped; an IPv6 literal, bracketed or not, keeps its colons.
            host = HostAndPort.fromString(host).getHost();
        }
        // IP addresses are used as they are
        if (InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv6Address(host)) {
            return host;
        }

        final int dotIndex = host.indexOf(".");

        // Host is computer's name?
        if (dotIndex == -1) {
            return host;
        }

        // Domain starts at host's first dot
        return host.substring(dotIndex);
    }

    /**
     * These checks run only with assertions enabled (-ea).
     */
    public static void main(String[] argv) {
        final HostCookieMapper mapper = new HostCookieMapper();
        final String hostDomain = mapper.map("console-dev.internal.example");
        assert hostDomain.equals(".internal.example");

        final String ipDomain = mapper.map("192.168.0.1");
        assert ipDomain.equals("192.168.0.1");

        final String computerNameDomain = mapper.map("DESKTOP01");
        assert computerNameDomain.equals("DESKTOP01");
    }

}
