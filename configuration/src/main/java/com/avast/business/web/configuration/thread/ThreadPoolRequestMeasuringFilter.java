/*
 * Times each servlet request as it passes down the filter chain and records the duration in a
 * Micrometer timer tagged with the thread pool that served it. The constructor builds one meter
 * for each pool the provider reports. Each request matches the current thread's name against those
 * pool names by substring and falls back to a meter named "UnknownThreadPool" when none match. The
 * chosen meter starts a sample, runs the rest of the chain, and stops the sample in a finally
 * block, so requests that throw are timed as well.
 */
package com.avast.business.web.configuration.thread;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import one.util.streamex.StreamEx;

/**
 * Simple Servlet Filter measuring the duration of requests, tagged by the thread pool handling them.
 */
@Named
public class ThreadPoolRequestMeasuringFilter implements Filter {

    private final Set<ThreadPoolRequestMeter> threadPoolRequestMeters;

    private final MeterRegistry metrics;

    @Inject
    public ThreadPoolRequestMeasuringFilter(MeterRegistry metrics,
                                            MonitoredThreadPoolsProvider monitoredThreadPoolsProvider) {
        this.metrics = metrics;
        // Pool names are read once, here, into an immutable set, so only the pools the provider
        // returns at construction are ever matched.
        this.threadPoolRequestMeters = StreamEx.of(monitoredThreadPoolsProvider.getMonitoredThreadPools())
                .map(pool -> new ThreadPoolRequestMeter(metrics, pool.getThreadPoolName()))
                .toImmutableSet();
    }

    @Override
    public void init(FilterConfig filterConfig) {
        // Nothing to do
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String threadName = Thread.currentThread().getName();
        // With findAny, overlapping names give no fixed winner: for a thread named
        // "http-admin-exec-1", pool names "http" and "http-admin" both match, and either may be
        // picked.
        ThreadPoolRequestMeter threadPoolRequestMeter = threadPoolRequestMeters.stream()
                .filter(meter -> threadName.contains(meter.getThreadPoolName()))
                .findAny()
                .orElseGet(() -> new ThreadPoolRequestMeter(metrics, "UnknownThreadPool"));
        threadPoolRequestMeter.doFilterMeasured(request, response, chain);
    }

    @Override
    public void destroy() {
        // Nothing to do
    }

    private class ThreadPoolRequestMeter {

        private final MeterRegistry metrics;
        private final String threadPoolName;

        ThreadPoolRequestMeter(MeterRegistry metrics, String threadPoolName) {
            this.metrics = metrics;
            this.threadPoolName = threadPoolName;
        }

        void doFilterMeasured(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // The pool name is passed as the tag key and "request" as its value; the registry
            // returns the same timer for an equal name and tags, so the per-request fallback meter
            // still reports to one timer.
            Timer timer = metrics.timer("com.avast.bc.pool", getThreadPoolName(), "request");
            Timer.Sample sample = Timer.start(metrics);
            try {
                chain.doFilter(request, response);
            } finally {
                // Stopping in finally records the duration even when a later filter or the servlet
                // throws.
                sample.stop(timer);
            }
        }

        String getThreadPoolName() {
            return threadPoolName;
        }
    }

}
