/*
 * Holds one endpoint's bind address, payload limit, optional SSL key store, keep-alive settings
 * and thread pool configuration, and lazily builds one shared executor from that configuration.
 * Host and port carry bean validation constraints, and SSL counts as enabled only when an
 * SslSettings object has been set. The executor is created on the first getThreadPool call and
 * reused afterwards, so the thread pool configuration must be set before that call, and later
 * changes to it do not reach the built pool.
 */
package com.avast.business.web.configuration.settings;

import com.avast.business.web.configuration.thread.ThreadPoolConfiguration;
import com.avast.business.web.configuration.thread.ThreadPoolExecutor;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

public class EndpointSettings {

    @NotEmpty
    private String host;
    @Min(1)
    private int port;

    /**
     * Defaults to one million bytes; the setter turns null into an empty Optional rather than a
     * null field.
     */
    private Optional<Integer> maxPayloadSizeBytes = Optional.of(1_000_000);


    protected SslSettings ssl;

    /**
     * Defaults to a fresh instance, so the getter returns non-null unless the setter is given
     * null.
     */
    private KeepAliveSettings keepAliveSettings = new KeepAliveSettings();

    private ThreadPoolConfiguration threadPoolConfiguration;
    private ExecutorService executorService;
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Optional<Integer> getMaxPayloadSizeBytes() {
        return maxPayloadSizeBytes;
    }

    public void setMaxPayloadSizeBytes(Integer maxPayloadSizeBytes) {
        this.maxPayloadSizeBytes = Optional.ofNullable(maxPayloadSizeBytes);
    }


    public KeepAliveSettings getKeepAliveSettings() {
        return keepAliveSettings;
    }

    public void setKeepAliveSettings(KeepAliveSettings keepAliveSettings) {
        this.keepAliveSettings = keepAliveSettings;
    }

    public ThreadPoolConfiguration getThreadPoolConfiguration() {
        return threadPoolConfiguration;
    }

    public void setThreadPoolConfiguration(ThreadPoolConfiguration threadPoolConfiguration) {
        this.threadPoolConfiguration = threadPoolConfiguration;
    }

    public void setSsl(SslSettings ssl) {
        this.ssl = ssl;
    }

    public SslSettings getSsl() {
        return ssl;
    }

    public boolean hasSsl() {
        return ssl != null;
    }

    /**
     * Synchronized so concurrent first calls build only one pool; each build registers the JMX
     * name, and a second pool under the same name would throw a RuntimeException.
     */
    public synchronized ExecutorService getThreadPool(){
        if(threadPoolConfiguration == null){
            throw new IllegalStateException("No ThreadPoolConfiguration is present.");
        }
        if(executorService == null){
            // Keep-alive is passed in seconds; the queue is bounded by the configured size, and a
            // size below one makes LinkedBlockingQueue throw IllegalArgumentException.
            executorService = new ThreadPoolExecutor(
                    threadPoolConfiguration.getCoreThreads(),
                    threadPoolConfiguration.getMaxThreads(),
                    threadPoolConfiguration.getKeepAliveTimeSeconds(),
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(threadPoolConfiguration.getQueueSize()),
                    threadPoolConfiguration.getMaxTaskAgeMillis(),
                    threadPoolConfiguration.getName(),
                    threadPoolConfiguration.getJmxName()
            );
        }
        return executorService;
    }

    public static class SslSettings {
        /**
         * PKCS12 is used when no key store type is configured.
         */
        private String keyStoreType = "PKCS12";
        private String keyStorePath;
        private String keyStorePassword;

        public String getKeyStoreType() {
            return keyStoreType;
        }

        public void setKeyStoreType(String keyStoreType) {
            this.keyStoreType = keyStoreType;
        }

        public String getKeyStorePath() {
            return keyStorePath;
        }

        public void setKeyStorePath(String keyStorePath) {
            this.keyStorePath = keyStorePath;
        }

        public String getKeyStorePassword() {
            return keyStorePassword;
        }

        public void setKeyStorePassword(String keyStorePassword) {
            this.keyStorePassword = keyStorePassword;
        }
    }
}
