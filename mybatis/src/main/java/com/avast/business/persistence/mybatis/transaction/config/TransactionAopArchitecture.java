package com.avast.business.persistence.mybatis.transaction.config;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Pointcuts of the MyBatis transactions.
 */
@Aspect
public class TransactionAopArchitecture {

    /**
     * Public methods of beans marked {@link com.avast.business.persistence.mybatis.transaction.annotation.SpringTransactional},
     * less those marked {@link com.avast.business.persistence.mybatis.transaction.annotation.NotTransactional}.
     */
    @Pointcut("@within(com.avast.business.persistence.mybatis.transaction.annotation.SpringTransactional)"
            + " && execution(public * *(..))"
            + " && !@annotation(com.avast.business.persistence.mybatis.transaction.annotation.NotTransactional)")
    public void transactionalBeanPublicMethods() {
    }
}
