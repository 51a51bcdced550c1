package com.avast.business.persistence.mybatis.dao.query.model;

/**
 * Sorting by one column, as a mapper's SQL uses it: the column and ASC or DESC.
 */
public class SortParam {

    private final String column;
    private final String direction;

    public SortParam(String column, String direction) {
        this.column = column;
        this.direction = direction;
    }

    public String getColumn() {
        return column;
    }

    public String getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return column + " " + direction;
    }
}
