/*
 * Holds the tuning values for the asynchronous event bus, which Spring Boot binds from properties
 * under the async-event-bus prefix on top of the defaults set in the field initialisers. Spring
 * Boot's JavaBean binding writes each property through its setter, so every getter and setter pair
 * must stay for its key to remain bindable.
 */
package com.avast.business.eventbus.async.settings;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties("async-event-bus")
public class AsyncEventSettings {

	/**
	 * These initialisers are the values used when a key is absent from the configuration. The
	 * setters accept any int, so zero or negative values are stored as given, with no range check.
	 */
	private int retryIntervalInSeconds = 5;
	private int maxRetryCount = 2;
	private int maxSleepInSeconds = 5;
	private int stalePeriodInMinutes = 5;
	private int initialEventDelayInSeconds = 0;
	private int maxNumberOfEventsInOneSelect = 10;
	private int numberOfExecutorsThread = 2;
	private int executorsMonitoringPeriodSeconds = 15;
	/**
	 * This is the only boolean setting, so its getter uses the JavaBean is-prefix instead of get.
	 */
	private boolean recoverEvents = true;
	/**
	 * The recovery defaults are 15 and 30, in the minutes that the field names state.
	 */
	private int recoverPeriodInMinutes = 15;
	private int recoverEventAfterMinutes = 30;

	public int getExecutorsMonitoringPeriodSeconds() {
		return executorsMonitoringPeriodSeconds;
	}

	public void setExecutorsMonitoringPeriodSeconds(int executorsMonitoringPeriodSeconds) {
		this.executorsMonitoringPeriodSeconds = executorsMonitoringPeriodSeconds;
	}

	public int getRetryIntervalInSeconds() {
		return retryIntervalInSeconds;
	}

	public void setRetryIntervalInSeconds(int retryIntervalInSeconds) {
		this.retryIntervalInSeconds = retryIntervalInSeconds;
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public int getMaxSleepInSeconds() {
		return maxSleepInSeconds;
	}

	public void setMaxSleepInSeconds(int maxSleepInSeconds) {
		this.maxSleepInSeconds = maxSleepInSeconds;
	}

	public int getStalePeriodInMinutes() {
		return stalePeriodInMinutes;
	}

	public void setStalePeriodInMinutes(int stalePeriodInMinutes) {
		this.stalePeriodInMinutes = stalePeriodInMinutes;
	}

	public int getInitialEventDelayInSeconds() {
		return initialEventDelayInSeconds;
	}

	public void setInitialEventDelayInSeconds(int initialEventDelayInSeconds) {
		this.initialEventDelayInSeconds = initialEventDelayInSeconds;
	}

	public int getMaxNumberOfEventsInOneSelect() {
		return maxNumberOfEventsInOneSelect;
	}

	public void setMaxNumberOfEventsInOneSelect(int maxNumberOfEventsInOneSelect) {
		this.maxNumberOfEventsInOneSelect = maxNumberOfEventsInOneSelect;
	}

	public int getNumberOfExecutorsThread() {
		return numberOfExecutorsThread;
	}

	public void setNumberOfExecutorsThread(int numberOfExecutorsThread) {
		this.numberOfExecutorsThread = numberOfExecutorsThread;
	}

	public int getRecoverPeriodInMinutes() {
		return recoverPeriodInMinutes;
	}

	public void setRecoverPeriodInMinutes(int recoverPeriodInMinutes) {
		this.recoverPeriodInMinutes = recoverPeriodInMinutes;
	}

	public int getRecoverEventAfterMinutes() {
		return recoverEventAfterMinutes;
	}

	public void setRecoverEventAfterMinutes(int recoverEventAfterMinutes) {
		this.recoverEventAfterMinutes = recoverEventAfterMinutes;
	}

	public boolean isRecoverEvents() {
		return recoverEvents;
	}

	public void setRecoverEvents(boolean recoverEvents) {
		this.recoverEvents = recoverEvents;
	}
}
