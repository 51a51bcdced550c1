/*
 * Collects the reasons a constrained query was rejected: field names that do not exist, values
 * whose format is wrong, and query parts (filter type, filter comparison or sort direction) given
 * a value that is not supported. The shorter constructors fill every category they do not take
 * with an empty list, so a getter for an unused category returns an empty list and never null. The
 * converters in this document create it with a single incorrect-format value and pass it to
 * ConstrainedQueryException.
 */
package com.avast.business.persistence.mybatis.dao.query;

import java.util.Collections;
import java.util.List;

public class ConstrainedQueryViolationInfo {

    public enum ConstrainedQueryPart {
        FILTER_TYPE,
        FILTER_COMPARISON,
        SORT_DIRECTION
    }

    /**
     * Pairs the part of the query that was rejected with the text the caller gave for it, for
     * example SORT_DIRECTION together with the unrecognised direction string.
     */
    public static class UnsupportedConstrainedQueryPart {
        private final ConstrainedQueryPart constrainedQueryPart;
        private final String value;

        public UnsupportedConstrainedQueryPart(ConstrainedQueryPart constrainedQueryPart, String value) {
            this.constrainedQueryPart = constrainedQueryPart;
            this.value = value;
        }

        public ConstrainedQueryPart getConstrainedQueryPart() {
            return constrainedQueryPart;
        }

        public String getValue() {
            return value;
        }
    }

    private final List<String> nonExistentFields;
    private final List<String> incorrectFormatFields;
    private final List<UnsupportedConstrainedQueryPart> unsupportedConstrainedQueryParts;

    /**
     * The lists are stored as given and are not copied, so a caller that later changes a list also
     * changes what the getters return.
     */
    public ConstrainedQueryViolationInfo(List<String> nonExistentFields, List<String> incorrectFormatFields, List<UnsupportedConstrainedQueryPart> unsupportedConstrainedQueryParts) {
        this.nonExistentFields = nonExistentFields;
        this.incorrectFormatFields = incorrectFormatFields;
        this.unsupportedConstrainedQueryParts = unsupportedConstrainedQueryParts;
    }

    public ConstrainedQueryViolationInfo(List<String> nonExistentFields, List<String> incorrectFormatFields) {
        this(nonExistentFields, incorrectFormatFields, Collections.emptyList());
    }

    public ConstrainedQueryViolationInfo(List<UnsupportedConstrainedQueryPart> unsupportedConstrainedQueryParts) {
        this(Collections.emptyList(), Collections.emptyList(), unsupportedConstrainedQueryParts);
    }

    /**
     * Wraps the single part in an immutable singleton list.
     */
    public ConstrainedQueryViolationInfo(UnsupportedConstrainedQueryPart unsupportedConstrainedQueryPart) {
        this(Collections.emptyList(), Collections.emptyList(), Collections.singletonList(unsupportedConstrainedQueryPart));
    }

    public List<String> getNonExistentFields() {
        return nonExistentFields;
    }

    public List<String> getIncorrectFormatFields() {
        return this.incorrectFormatFields;
    }

    public List<UnsupportedConstrainedQueryPart> getUnsupportedConstrainedQueryParts() {
        return unsupportedConstrainedQueryParts;
    }
}
