/*
 * Supplies Micrometer JMX and Dropwizard settings: the jmx property prefix and the metrics domain,
 * while get returns null so every other setting keeps its default.
 */
package com.avast.business.monitoring.jmx;

import io.micrometer.core.instrument.dropwizard.DropwizardConfig;

import javax.inject.Named;

@Named
public class JmxConfig implements io.micrometer.jmx.JmxConfig, DropwizardConfig {
    @Override
    public String prefix() {
        return "jmx";
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public String domain() {
        return "metrics";
    }
}
