/*
 * Gives TestItem the CRUD operations of BusinessConsoleAbstractCrudDao, keyed by ByteString. It
 * passes the MyBatis configuration, the ByteString-id DAO manager and the transaction client to
 * the base class. fetchNamespace supplies the mapper namespace the base class works with.
 */
package com.avast.business.application.persistence;

import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.BusinessConsoleAbstractCrudDao;
import com.avast.business.persistence.mybatis.dao.manager.impl.DaoManagerByteStringId;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.google.protobuf.ByteString;

import javax.inject.Named;

/**
 * The tests' DAO of {@link TestItem}, on the mapper test/TestItemMapper.xml.
 */
@Named
public class TestItemDao extends BusinessConsoleAbstractCrudDao<ByteString, TestItem> {

    public TestItemDao(MyBatisConfiguration myBatisConfiguration, DaoManagerByteStringId daoManager,
                       TransactionClient transactionClient) {
        super(TestItem.class, myBatisConfiguration, daoManager, transactionClient);
    }

    @Override
    protected String fetchNamespace() {
        // Must equal the namespace declared in that mapper, since MyBatis finds statements by
        // namespace and id.
        return "test.TestItemMapper";
    }
}
