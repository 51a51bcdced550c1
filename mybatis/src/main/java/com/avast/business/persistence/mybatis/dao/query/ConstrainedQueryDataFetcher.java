package com.avast.business.persistence.mybatis.dao.query;

import com.avast.business.persistence.mybatis.dao.query.model.ConstrainedParam;

import java.util.List;

/**
 * Data-only counterpart of ConstrainedQueryFetcher, used by the processor's data-only query
 * methods.
 */
public interface ConstrainedQueryDataFetcher<T> {
    /**
     * Fetch rows from backend according to given constrains
     *
     * @param param Constraints that to be used by backend fetching query
     * @return rows fetched
     */
    public List<T> getData(ConstrainedParam param);

}
