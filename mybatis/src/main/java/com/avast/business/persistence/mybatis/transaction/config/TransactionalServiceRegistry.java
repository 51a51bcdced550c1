/*
 * Collects the beans registered by TransactionalBeansRegistrar in registration order, keeping
 * duplicates.
 */
package com.avast.business.persistence.mybatis.transaction.config;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;

/**
 * Simple registry for collecting services that should be transactional.
 */
@Named
public class TransactionalServiceRegistry {
    private final List<Object> transactionServices = Lists.newArrayList();

    public void addTransactionalService(Object service) {
        transactionServices.add(service);
    }

    public List<Object> getTransactionServices() {
        // Read-only view backed by the live list, so services added later appear in it.
        return Collections.unmodifiableList(transactionServices);
    }
}
