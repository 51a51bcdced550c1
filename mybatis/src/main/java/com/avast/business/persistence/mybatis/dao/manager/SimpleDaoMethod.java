package com.avast.business.persistence.mybatis.dao.manager;

import com.avast.business.persistence.mybatis.dao.Persistable;

/**
 * Update callers treat any returned count other than 1 as failure, while creation ignores the
 * count.
 */
public interface SimpleDaoMethod<T extends Persistable> {


    /**
     * Method to execute the data operation.
     *
     * @param dto
     * @return count of affected rows
     */
    int execute(T dto);
}
