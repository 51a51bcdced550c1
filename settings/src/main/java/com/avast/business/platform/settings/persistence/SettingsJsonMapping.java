/*
 * Holds one process-wide Jackson mapper that leaves null fields out when serializing; every caller
 * shares, and may reconfigure, that same instance.
 */
package com.avast.business.platform.settings.persistence;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SettingsJsonMapping {

    private static final ObjectMapper mapper = new ObjectMapper();
    static {
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private SettingsJsonMapping() {
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }

}
