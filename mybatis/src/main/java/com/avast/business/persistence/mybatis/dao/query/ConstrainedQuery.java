/*
 * Holds one paged, filtered and sorted query request: a start offset, a row limit, an array of
 * filters, an array of sorts and an optional condition tree. It can be filled through setters or
 * through the nested Builder, and both paths turn a null array into an empty one, so readers never
 * get a null filter or sort array. Setters, getters and builder methods copy the arrays, so
 * callers cannot change a query's filters or sorts through an array they hold.
 */
package com.avast.business.persistence.mybatis.dao.query;

import com.avast.business.persistence.mybatis.dao.query.condition.Condition;
import com.avast.business.persistence.mybatis.dao.query.filter.Filter;
import com.avast.business.persistence.mybatis.dao.query.sort.Sort;
import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.List;

/**
 * Class representing query with constraints
 *
 */
public class ConstrainedQuery {

    private int start = 0;
    /**
     * Integer.MAX_VALUE serves as the no-limit default; the builder's unlimited() sets the same
     * value.
     */
    private int limit = Integer.MAX_VALUE;
    private Filter[] filter = new Filter[0];
    private Sort[] sort = new Sort[0];
    private Condition condition = null;

    public ConstrainedQuery() {
    }

    private ConstrainedQuery(Builder builder) {
        this.start = builder.start;
        this.limit = builder.limit;
        // Builder arrays are already copies made in its with methods, so they are adopted
        // directly; null here means the builder never set them.
        this.filter = builder.filter == null ? new Filter[0] : builder.filter;
        this.sort = builder.sort == null ? new Sort[0] : builder.sort;
        this.condition = builder.condition;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Filter[] getFilter() {
        return Arrays.copyOf(filter, filter.length);
    }

    public void setFilter(Filter[] filter) {
        if (filter == null) {
            this.filter = new Filter[0];
        } else {
            this.filter = Arrays.copyOf(filter, filter.length);
        }
    }

    public Sort[] getSort() {
        return Arrays.copyOf(sort, sort.length);
    }

    public void setSort(Sort[] sort) {
        if (sort == null) {
            this.sort = new Sort[0];
        } else {
            this.sort = Arrays.copyOf(sort, sort.length);
        }
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConstrainedQuery{");
        sb.append("start=").append(start);
        sb.append(", limit=").append(limit);
        sb.append(", filter=").append(Arrays.toString(filter));
        sb.append(", condition=").append(condition == null ? "null" : condition.toString());
        sb.append(", sort=").append(Arrays.toString(sort));
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by content, matching the element-wise Arrays.equals in equals, so
        // equal queries give equal hash codes.
        return Objects.hashCode(start, limit, Arrays.hashCode(filter), Arrays.hashCode(sort), condition);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ConstrainedQuery other = (ConstrainedQuery) obj;
        // Queries are equal when start, limit and condition match and the filter and sort arrays
        // hold equal elements in the same order, so filter order matters.
        return Objects.equal(this.start, other.start) && Objects.equal(this.limit, other.limit) && Arrays.equals(this.filter, other.filter) && Arrays.equals(this.sort, other.sort) && Objects.equal(this.condition, other.condition);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private int start = 0;
        private int limit = Integer.MAX_VALUE;
        /**
         * null marks a value that was never set; the ConstrainedQuery constructor replaces it with
         * an empty array.
         */
        private Filter[] filter = null;
        private Sort[] sort = null;
        private Condition condition = null;

        public Builder withStart(int start) {
            this.start = start;
            return this;
        }

        public Builder atBegin() {
            this.start = 0;
            return this;
        }

        public Builder withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder unlimited() {
            this.limit = Integer.MAX_VALUE;
            return this;
        }

        public Builder withFilter(Filter[] filter) {
            this.filter = filter == null ? new Filter[0] : Arrays.copyOf(filter, filter.length);
            return this;
        }

        public Builder withFilterAsList(List<Filter> filter) {
            // Copies the list into a new array, so later changes to the list do not reach the
            // builder; a null list gives an empty array.
            this.filter = filter == null ? new Filter[0] : filter.toArray(new Filter[filter.size()]);
            return this;
        }

        public Builder withCondition(Condition condition) {
            this.condition = condition;
            return this;
        }

        public Builder withSort(Sort[] sort) {
            this.sort = sort == null ? new Sort[0] : Arrays.copyOf(sort, sort.length);
            return this;
        }

        public Builder withSortAsList(List<Sort> sort) {
            // As with filters, the list is copied and null becomes an empty array.
            this.sort = sort == null ? new Sort[0] : sort.toArray(new Sort[sort.size()]);
            return this;
        }

        /**
         * Each call builds a new query from the builder's current values, and the builder can be
         * reused afterwards.
         */
        public ConstrainedQuery build() {
            return new ConstrainedQuery(this);
        }
    }
}
