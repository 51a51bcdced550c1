package com.avast.business.persistence.mybatis.dao.query;

import com.avast.business.persistence.mybatis.dao.query.model.ConstrainedParam;

import java.util.List;

/**
 * Full fetcher used when both rows and counts are needed; the processor calls getData before the
 * count methods.
 */
public interface ConstrainedQueryFetcher<T> {
    /**
     * Fetch rows from backend according to given constrains
     *
     * @param param Constraints that to be used by backend fetching query
     * @return rows fetched
     */
    public List<T> getData(ConstrainedParam param);

    /**
     * Fetch count of items from backend according to given constrains
     *
     * @param param Constraints that to be used by backend fetching query
     * @return count of the rows fetched
     */
    public int getConstrainedCount(ConstrainedParam param);

    /**
     * Fetch total count of items from backend independent of given constrains
     *
     * @return total count of the rows fetched
     */
    public int getTotalCount();
}
