/*
 * Maps each supported account application to the string used for it in JSON: Jackson writes
 * value(), and fromString turns a received or stored string back into its constant.
 */
package com.avast.business.platform.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum Application {
    AVAST_BUSINESS("AvastBusiness"), CLOUD_CARE("CloudCare"), MANAGED_WORKPLACE("ManagedWorkplace");

    private final String value;

    @JsonCreator
    private Application(String value) {
        this.value = value;
    }

    @JsonValue
    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive value rather than the constant name, so "CloudCare"
     * resolves while "CLOUD_CARE" or null throws IllegalArgumentException.
     */
    public static Application fromString(String stringValue) {
        return Arrays
                .stream(Application.values())
                .filter(app -> app.value.equals(stringValue))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("Unsupported application value " + stringValue));
    }
}
