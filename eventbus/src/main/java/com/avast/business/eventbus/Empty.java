package com.avast.business.eventbus;

/**
 * Default value of {@link AsyncSubscriber#handle()}.
 */
public class Empty {}
