package com.avast.business.persistence.mybatis.dao.query;

import java.util.List;

/**
 * One page of a constrained query: its rows, how many rows match the constraints, and how many rows there are at all.
 */
public class ConstrainedQueryResult<T> {

    private final List<T> data;
    private final int constrainedCount;
    private final int totalCount;

    public ConstrainedQueryResult(List<T> data, int constrainedCount, int totalCount) {
        this.data = data;
        this.constrainedCount = constrainedCount;
        this.totalCount = totalCount;
    }

    public List<T> getData() {
        return data;
    }

    public int getConstrainedCount() {
        return constrainedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "ConstrainedQueryResult{data=" + data + ", constrainedCount=" + constrainedCount + ", totalCount=" + totalCount + '}';
    }
}
