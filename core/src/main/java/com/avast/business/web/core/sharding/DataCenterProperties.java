/*
 * Binds properties under sharding.data-center: a URL scheme that defaults to https, and a
 * two-level map that resolves a service id and then a data center id to a URL. getDataCenterUrl
 * resolves one URL and throws IllegalStateException naming whichever key is unknown.
 */
package com.avast.business.web.core.sharding;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "sharding.data-center")
public class DataCenterProperties {

    private String scheme = "https";
    /**
     * The outer key is the service id and the inner key is the data center id; for example,
     * services "a" → {"b" → url} makes getDataCenterUrl("a", "b") return url.
     */
    private Map<String, Map<String, String>> services = Maps.newHashMap();

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * There is no getter for the map; lookups go through getDataCenterUrl.
     */
    public void setServices(Map<String, Map<String, String>> services) {
        this.services = services;
    }

    public String getDataCenterUrl(String serviceId, String dataCenterId) {
        Map<String, String> service = services.get(serviceId);
        if (service == null) {
            throw new IllegalStateException("Unknown serviceId[" + serviceId + "].");
        }
        String dataCenterUrl = service.get(dataCenterId);
        // A service that is configured but lacks this data center fails here with a message naming
        // both ids.
        if (dataCenterUrl == null) {
            throw new IllegalStateException("Unknown dataCenterId [" + dataCenterId + "] for serviceId[" + serviceId + "].");
        }
        return dataCenterUrl;
    }

}
