/*
 * Creates the JmxMeterRegistry from a Dropwizard MetricRegistry and a JmxReporter built here.
 * Micrometer meters are then exposed as JMX beans in the domain given by JmxConfig, with object
 * names made by CollectdFriendlyObjectNameFactory.
 */
package com.avast.business.monitoring.jmx;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jmx.JmxReporter;
import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.util.HierarchicalNameMapper;
import io.micrometer.jmx.JmxMeterRegistry;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Publishes the meters over JMX under collectd-friendly object names.
 */
@Configuration
public class JmxRegistryConfiguration {

    @Bean
    public JmxMeterRegistry jmxMeterRegistry(JmxConfig jmxConfig, Clock clock) {
        MetricRegistry metricRegistry = new MetricRegistry();
        JmxReporter jmxReporter = JmxReporter.forRegistry(metricRegistry)
                .inDomain(jmxConfig.domain())
                .createsObjectNamesWith(new CollectdFriendlyObjectNameFactory())
                .build();
        // The same registry and reporter are handed to JmxMeterRegistry;
        // HierarchicalNameMapper.DEFAULT turns meter ids into names.
        return new JmxMeterRegistry(jmxConfig, clock, HierarchicalNameMapper.DEFAULT, metricRegistry, jmxReporter);
    }
}
