/*
 * Base for DAOs that reach MyBatis through a NamespacedMyBatisDao built from the subclass's
 * namespace and a TransactionClient; with the no-argument constructor, myBatisDao stays null until
 * createMyBatisDao is called.
 */
package com.avast.business.persistence.mybatis.dao;

import com.avast.business.persistence.mybatis.dao.impl.MyBatisDao;
import com.avast.business.persistence.mybatis.dao.impl.NamespacedMyBatisDao;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;

public abstract  class AbstractDao {
    protected NamespacedMyBatisDao myBatisDao;

    public AbstractDao() { }

    public AbstractDao(TransactionClient transactionClient) {
        // fetchNamespace runs here before subclass field initializers, so it must not rely on
        // subclass fields.
        createMyBatisDao(transactionClient);
    }

    protected void createMyBatisDao(TransactionClient transactionClient) {
        myBatisDao = new NamespacedMyBatisDao(fetchNamespace(), transactionClient);
    }

    protected abstract String fetchNamespace();

    protected MyBatisDao getMyBatisDao() {
        return myBatisDao;
    }
}
