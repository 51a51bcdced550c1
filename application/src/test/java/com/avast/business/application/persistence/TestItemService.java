package com.avast.business.application.persistence;

import com.avast.business.persistence.mybatis.dao.query.ConstrainedQuery;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.avast.business.persistence.mybatis.transaction.annotation.NotTransactional;
import com.avast.business.persistence.mybatis.transaction.annotation.SpringTransactional;
import com.google.protobuf.ByteString;

import java.util.List;

import javax.inject.Named;

/**
 * A transactional service of the tests: each public method runs in one MyBatis transaction.
 */
@Named
@SpringTransactional
public class TestItemService implements TestItemOperations {

    private final TestItemDao dao;
    private final TransactionClient transactionClient;

    public TestItemService(TestItemDao dao, TransactionClient transactionClient) {
        this.dao = dao;
        this.transactionClient = transactionClient;
    }

    /**
     * Stores the items, then fails when asked to, so that none of them stays.
     */
    @Override
    public void createAll(List<TestItem> items, boolean failAtEnd) {
        items.forEach(dao::create);
        if (failAtEnd) {
            throw new IllegalStateException("failed after storing");
        }
    }

    @NotTransactional
    public boolean inTransaction() {
        return transactionClient.getCurrentTransaction() != null;
    }

    @Override
    public int count(ByteString companyId) {
        return dao.getCountByCompanyAndConstraint(companyId, new ConstrainedQuery());
    }
}
