/*
 * Bundles the paging window, sort order and conditions for one constrained query. Arrays are
 * copied on the way in and on the way out, so callers cannot change the stored arrays after
 * construction. A flag chooses whether the limit is applied in SQL or in Java, with SQL as the
 * default.
 */
package com.avast.business.persistence.mybatis.dao.query.model;

import java.util.Arrays;

public class ConstrainedParam {

    private int start = 0;
    /**
     * The default means no upper bound, but the only constructor overwrites this value, as it does
     * start.
     */
    private int limit = Integer.MAX_VALUE;
    private SortParam[] sortParams = new SortParam[0];
    private ConditionParam[] conditionParams = new ConditionParam[0];
    private boolean useJavaBasedLimit = false;

    public ConstrainedParam(int start, int limit, ConditionParam[] conditionParams, SortParam[] sortParams) {
        this.start = start;
        this.limit = limit;
        // A null array becomes an empty one, so the getters never return null.
        this.conditionParams = conditionParams == null ? new ConditionParam[0] : Arrays.copyOf(conditionParams, conditionParams.length);
        this.sortParams = sortParams == null ? new SortParam[0] : Arrays.copyOf(sortParams, sortParams.length);
    }

    public int getStart() {
        return this.start;
    }

    public int getLimit() {
        return this.limit;
    }

    public SortParam[] getSortParams() {
        return Arrays.copyOf(sortParams, sortParams.length);
    }

    public ConditionParam[] getConditionParams() {
        return Arrays.copyOf(conditionParams, conditionParams.length);
    }

    public boolean useJavaBasedLimit(){
        return useJavaBasedLimit;
    }

    /**
     * Always the inverse of useJavaBasedLimit, so exactly one of the two modes is active.
     */
    public boolean useSqlBasedLimit(){
        return !useJavaBasedLimit;
    }

    public void setUseJavaBasedLimit(boolean useJavaBasedLimit){
        this.useJavaBasedLimit = useJavaBasedLimit;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConstrainedParam{");
        sb.append("start=").append(start);
        sb.append(", limit=").append(limit);
        // The limit mode flag is not part of this text.
        sb.append(", conditionParams=").append(Arrays.toString(conditionParams));
        sb.append(", sortParams=").append(Arrays.toString(sortParams));
        sb.append('}');
        return sb.toString();
    }
}
