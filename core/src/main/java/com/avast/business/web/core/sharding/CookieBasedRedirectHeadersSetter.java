package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.model.DataCenter;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.InternalErrorCode;
import com.google.common.net.HostAndPort;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Optional;

import javax.inject.Named;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Named
public class CookieBasedRedirectHeadersSetter implements RedirectHeadersSetter {

    private static final Logger LOG = LoggerFactory.getLogger(CookieBasedRedirectHeadersSetter.class);

    public static final String LOCATION_COOKIE_NAME = "location";
    public static final String REFERER_HEADER = "referer";
    public static final String X_FORWARDED_PORT = "x-forwarded-port";
    public static final String X_FORWARDED_PROTO = "x-forwarded-proto";
    public static final String X_FORWARDED_HOST = "x-forwarded-host";

    @Override
    public void setRedirectHeadersInContextHolderResponse(DataCenter targetDC) {
        // We rely on this id format when we compare with the client's cookies later in this method.
        String dcId = (String) targetDC.getId();

        // We get the actual request
        ServletRequestAttributes attribs = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();

        // DataCenterLocationInterceptor won't really work if this happens, but at least we get a good message here (but
        // only if the request has cookies, otherwise, we can't make this check).
        Cookie[] cookies = attribs.getRequest().getCookies();
        if (cookies != null) {
            Optional<Cookie> c = this.getLocationCookie(cookies);

            if (c.isPresent() && c.get().getValue().equals(dcId)) {
                throw new IllegalStateException(
                        "Request's target data center and location cookie are the same. " +
                        "This should not happen, cookie based redirection should happen before request reaches backend. " +
                        "Target DataCenter id - " + dcId
                );
            }
        }

        // We set the Set-Cookie and Location headers
        HttpServletResponse response = attribs.getResponse();
        response.setHeader("Set-cookie" , LOCATION_COOKIE_NAME + "=" + dcId);
        response.setHeader("Location" , getRedirectUrl(attribs.getRequest()));
    }

    private Optional<Cookie> getLocationCookie(Cookie[] cookies) {
        return Arrays.stream(cookies).filter(c -> c.getName().equalsIgnoreCase(LOCATION_COOKIE_NAME)).findFirst();
    }

    private String getRedirectUrl(HttpServletRequest request) {
        String url = request.getRequestURL().toString();
        try {
            // The query string comes already encoded, so it is kept as the request sent it.
            URIBuilder builder = new URIBuilder(request.getQueryString() == null ? url : url + "?" + request.getQueryString())
                    .setScheme(getScheme(request))
                    .setHost(HostAndPort.fromString(getHost(request)).getHost())
                    .setPort(getPort(request));

            return builder.build().toString();
        } catch (URISyntaxException e) {
            // This should never happen as we get this URI and query string from original request
            throw new BusinessConsoleException(InternalErrorCode.INTERNAL_SERVER_ERROR, "There was an error while trying to construct redirect URL", e);
        }
    }

    private String getHost(HttpServletRequest request) {
        // 1.: try to get host info from X-Forwarded-Host
        String xForwardedHost = request.getHeader(X_FORWARDED_HOST);
        if (StringUtils.isNotBlank(xForwardedHost)) {
            return xForwardedHost;
        }
        // 2.: try to get host info from Host header
        String host = request.getHeader("host");
        if (StringUtils.isNotBlank(host)) {
            return host;
        }
        // 3.: get server name
        return request.getServerName();
    }

    private String getScheme(HttpServletRequest request) {
        // 1. check the x-forwarded-proto header
        String xForwardedProto = request.getHeader(X_FORWARDED_PROTO);
        if (StringUtils.isNotBlank(xForwardedProto)) {
            return xForwardedProto;
        }

        // 2. check the referer header and try to get protocol from there
        try {
            String refererString = request.getHeader(REFERER_HEADER);
            if (StringUtils.isNotBlank(refererString)) {
                URL referer = new URL(refererString);
                return referer.getProtocol();
            }
        } catch (MalformedURLException e) {
            LOG.debug("There was a problem trying to parse HTTP referer header", e);
        }

        // 3. just get default scheme from request
        return request.getScheme();
    }

    private int getPort(HttpServletRequest request) {
        // 1. check the x-forwarded-port header
        String xForwardedPort = request.getHeader(X_FORWARDED_PORT);
        if (StringUtils.isNotBlank(xForwardedPort)) {
            return Integer.parseInt(xForwardedPort);
        }

        // 2. check the referer header and try to get the port from there
        try {
            String refererString = request.getHeader(REFERER_HEADER);
            if (StringUtils.isNotBlank(refererString)) {
                URL referer = new URL(refererString);
                return referer.getPort();
            }
        } catch (MalformedURLException e) {
            LOG.debug("There was a problem trying to parse HTTP referer header", e);
        }

        // 3. just get default port from request
        return request.getServerPort();
    }

    public void clearLocationCookie() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        requestAttributes.getResponse().setHeader("Set-cookie" , LOCATION_COOKIE_NAME + "=; Max-Age=0");
    }

}
