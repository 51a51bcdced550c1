package com.avast.business.persistence.mybatis.dao.query;

import com.avast.business.persistence.mybatis.dao.query.model.ConstrainedParam;

/**
 * Count-only counterpart of ConstrainedQueryFetcher, used by processCountConstrainedQuery.
 */
public interface ConstrainedQueryCountFetcher<T> {
    /**
     * Fetch count of items from backend according to given constrains
     *
     * @param param Constraints that to be used by backend fetching query
     * @return count of the rows fetched
     */
    public int getConstrainedCount(ConstrainedParam param);
}
