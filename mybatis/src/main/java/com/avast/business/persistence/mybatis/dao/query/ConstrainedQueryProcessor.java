/*
 * Translates a ConstrainedQuery into a ConstrainedParam that a fetcher runs against the database,
 * then calls the fetcher and packages rows and counts. Property names used by filters, conditions
 * and sorts are resolved to columns through the result map chosen by resultMapId and, when a
 * custom object type is set, rewritten from underscore-joined names to dotted alias names using
 * ForeignObjectProperty and CustomDto annotations. Filters and the condition tree are flattened
 * into one ordered token list in which SCOPE_A and SCOPE_B bracket a group and AND, OR and NOT sit
 * between or before operands. Unmapped properties or missing fields raise
 * ConstrainedQueryException.
 */
package com.avast.business.persistence.mybatis.dao.query;

import com.avast.business.persistence.mybatis.dao.annotation.CustomDto;
import com.avast.business.persistence.mybatis.dao.annotation.ForeignObjectProperty;
import com.avast.business.persistence.mybatis.dao.annotation.ForeignObjectPropertyUtil;
import com.avast.business.persistence.mybatis.dao.query.condition.Condition;
import com.avast.business.persistence.mybatis.dao.query.condition.Operand;
import com.avast.business.persistence.mybatis.dao.query.condition.OperatorAnd;
import com.avast.business.persistence.mybatis.dao.query.condition.OperatorNot;
import com.avast.business.persistence.mybatis.dao.query.condition.OperatorOr;
import com.avast.business.persistence.mybatis.dao.query.conversion.ParamValueStringConversion;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.avast.business.persistence.mybatis.dao.query.filter.Filter;
import com.avast.business.persistence.mybatis.dao.query.model.ConditionParam;
import com.avast.business.persistence.mybatis.dao.query.model.ConditionParamAbstract;
import com.avast.business.persistence.mybatis.dao.query.model.ConditionType;
import com.avast.business.persistence.mybatis.dao.query.model.ConstrainedParam;
import com.avast.business.persistence.mybatis.dao.query.model.FilterParam;
import com.avast.business.persistence.mybatis.dao.query.model.SortParam;
import com.avast.business.persistence.mybatis.dao.query.sort.Sort;
import com.google.common.base.CaseFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ibatis.mapping.ResultMapping;

public class ConstrainedQueryProcessor<OBJ> {

    /**
     * Formatted with the custom type's class name when the assertion in mapPropertyToColumnName
     * fails.
     */
    private static final String ASSERT_MSG_CUSTOM_DTO_ANNOTATION_MISSING = "Mandatory annotation [" + CustomDto.class.getName()
            + "] not found on class [%s] that is supposed to represent a custom DTO and, possibly, an aggregated object.";
    /**
     * Maps result map id to property name to its ResultMapping; only the entry for resultMapId is
     * read.
     */
    private final Map<String, Map<String, ResultMapping>> resultMapPropertyMapping;
    private final String resultMapId;
    /**
     * When null, columns are used exactly as the result mapping names them; when set,
     * mapPropertyToColumnName rewrites them.
     */
    private final Class<?> customObjectType;
    private final ParamValueStringConversion stringConversion;

    public ConstrainedQueryProcessor(Map<String, Map<String, ResultMapping>> resultMapPropertyMapping, String resultMapId, Class<?> customObjectType, ParamValueStringConversion stringConversion) {
        // unmodifiableMap wraps rather than copies, so later changes to the caller's map still
        // show through this view.
        this.resultMapPropertyMapping = Collections.unmodifiableMap(resultMapPropertyMapping);
        this.resultMapId = resultMapId;
        this.customObjectType = customObjectType;
        this.stringConversion = stringConversion;
    }

    public ConstrainedQueryResult<OBJ> processConstrainedQuery(ConstrainedQuery query, ConstrainedQueryFetcher<OBJ> fetcher, boolean useJavaBasedLimit) {
        return performDatabaseQuery(query, fetcher, useJavaBasedLimit);
    }

    public int processCountConstrainedQuery(ConstrainedQuery query, ConstrainedQueryCountFetcher<OBJ> fetcher) {
        return performDatabaseCountQuery(query, fetcher);
    }

    public List<OBJ> processDataConstrainedQuery(ConstrainedQuery query, ConstrainedQueryDataFetcher<OBJ> fetcher) {
        return performDatabaseDataQuery(query, fetcher);
    }

    /**
     * The row type T is independent of OBJ, for fetchers that return custom DTOs, while the same
     * result map still supplies the columns.
     */
    public <T> ConstrainedQueryResult<T> processCustomObjectConstrainedQuery(ConstrainedQuery query, ConstrainedQueryFetcher<T> fetcher, boolean useJavaBasedLimit) {
        return performDatabaseQuery(query, fetcher, useJavaBasedLimit);
    }

    public <T> List<T> processCustomObjectDataConstrainedQuery(ConstrainedQuery query, ConstrainedQueryDataFetcher<T> fetcher) {
        return performDatabaseDataQuery(query, fetcher);
    }

    private <T> ConstrainedQueryResult<T> performDatabaseQuery(ConstrainedQuery query, ConstrainedQueryFetcher<T> fetcher, boolean useJavaBasedLimit) {
        Map<String, ResultMapping> propertyMapping = resultMapPropertyMapping.get(resultMapId);
        ConstrainedParam constrainedParam = createConstrainedQueryParam(query, propertyMapping);

        // The flag is set before getData so the fetcher can see whether paging will be applied
        // here in Java.
        constrainedParam.setUseJavaBasedLimit(useJavaBasedLimit);
        List<T> data = fetcher.getData(constrainedParam);
        // The total count is fetched in both modes and does not depend on the constraints.
        int totalCount = fetcher.getTotalCount();

        if (useJavaBasedLimit) {
            // Applies paging in memory: for 25 rows with start 10 and limit 10 this keeps rows 10
            // to 19. Stream.skip and limit reject negative arguments, so start and limit must be
            // non-negative in this mode.
            List<T> filtered = data.stream().skip(query.getStart()).limit(query.getLimit()).collect(Collectors.toList());
            // The constrained count is the number of rows before paging, 25 in the example above,
            // so no separate count query is run.
            int constrainedCount = data.size();

            return new ConstrainedQueryResult<T>(filtered, constrainedCount, totalCount);
        } else {
            // In this mode the fetcher pages the rows itself, so the matching-row count needs its
            // own query with the same parameters.
            int constrainedCount = fetcher.getConstrainedCount(constrainedParam);

            return new ConstrainedQueryResult<T>(data, constrainedCount, totalCount);
        }

    }

    private <T> int performDatabaseCountQuery(ConstrainedQuery query, ConstrainedQueryCountFetcher<T> fetcher) {
        Map<String, ResultMapping> propertyMapping = resultMapPropertyMapping.get(resultMapId);
        ConstrainedParam constrainedParam = createConstrainedQueryParam(query, propertyMapping);

        return fetcher.getConstrainedCount(constrainedParam);
    }

    private <T> List<T> performDatabaseDataQuery(ConstrainedQuery query, ConstrainedQueryDataFetcher<T> fetcher) {
        Map<String, ResultMapping> propertyMapping = resultMapPropertyMapping.get(resultMapId);
        ConstrainedParam constrainedParam = createConstrainedQueryParam(query, propertyMapping);

        return fetcher.getData(constrainedParam);
    }

    private ConstrainedParam createConstrainedQueryParam(ConstrainedQuery query, Map<String, ResultMapping> propertyMapping) {
        // Conditions are built before sorts, so a bad filter property is reported before a bad
        // sort property.
        ConditionParam[] conditionParams = createConditionParams(query, propertyMapping);
        SortParam[] sortParams = createSortParams(query, propertyMapping);
        return new ConstrainedParam(query.getStart(), query.getLimit(), conditionParams, sortParams);
    }

    private ConditionParam[] createConditionParams(ConstrainedQuery query, Map<String, ResultMapping> propertyMapping) {
        List<ConditionParam> cpList = new ArrayList<>();
        convertFilterToConditionParam(cpList, query.getFilter(), propertyMapping);

        // This AND joins the filter group to the condition group only when both exist; with just
        // one of them no joining token is added.
        if (!cpList.isEmpty() && (query.getCondition() != null)) {
            cpList.add(new ConditionParamAbstract(ConditionType.AND));
        }

        convertConditionToConditionParam(cpList, query.getCondition(), propertyMapping);

        // The array keeps the tokens in list order.
        final ConditionParam[] result = new ConditionParam[cpList.size()];

        int i = 0;
        for (ConditionParam cp : cpList) {
            result[i] = cpList.get(i);
            i++;
        }

        return result;
    }

    /**
     * All filters form one bracketed AND group: filters f1 and f2 give SCOPE_A, f1, AND, f2,
     * SCOPE_B. A null or empty array adds nothing.
     */
    private void convertFilterToConditionParam(List<ConditionParam> cpList, Filter[] filter, Map<String, ResultMapping> propertyMapping) {
        boolean firstInScope = true;
        if ((filter != null) && (filter.length > 0)) {
            cpList.add(new ConditionParamAbstract(ConditionType.SCOPE_A));

            for (int i = 0; i < filter.length; i++) {
                if (!firstInScope) {
                    cpList.add(new ConditionParamAbstract(ConditionType.AND));
                }
                firstInScope = false;

                cpList.add(convertFilterToFilterParam(filter[i], propertyMapping));
            }
            cpList.add(new ConditionParamAbstract(ConditionType.SCOPE_B));
        }
    }

    /**
     * Recursively emits one bracketed group per condition node. Example: filters f1, f2 plus OR(a,
     * b) yield ( f1 AND f2 ) AND ( ( a ) OR ( b ) ), each parenthesis being a SCOPE token. A node
     * of none of the four handled types, or an AND or OR with no children, yields an empty
     * SCOPE_A, SCOPE_B pair.
     */
    private void convertConditionToConditionParam(List<ConditionParam> cpList, Condition condition, Map<String, ResultMapping> propertyMapping) {
        boolean firstInScope = true;

        if (condition == null) {
            return;
        }

        cpList.add(new ConditionParamAbstract(ConditionType.SCOPE_A));

        if (condition instanceof OperatorAnd) {
            OperatorAnd andOp = (OperatorAnd) condition;
            for (Condition c : andOp.getCondition()) {
                if (!firstInScope) {
                    cpList.add(new ConditionParamAbstract(ConditionType.AND));
                }
                firstInScope = false;
                convertConditionToConditionParam(cpList, c, propertyMapping);
            }
        }
        if (condition instanceof OperatorOr) {
            OperatorOr orOp = (OperatorOr) condition;
            for (Condition c : orOp.getCondition()) {
                if (!firstInScope) {
                    cpList.add(new ConditionParamAbstract(ConditionType.OR));
                }
                firstInScope = false;
                convertConditionToConditionParam(cpList, c, propertyMapping);
            }
        }
        if (condition instanceof OperatorNot) {
            OperatorNot notOp = (OperatorNot) condition;
            // NOT precedes the bracketed group of its single operand, giving SCOPE_A, NOT,
            // SCOPE_A, x, SCOPE_B, SCOPE_B.
            cpList.add(new ConditionParamAbstract(ConditionType.NOT));
            convertConditionToConditionParam(cpList, notOp.getCondition(), propertyMapping);
        }
        if (condition instanceof Operand) {
            Operand operand = (Operand) condition;
            // Leaf operands are turned into a Filter so they go through the same column and value
            // mapping as top-level filters.
            cpList.add(convertFilterToFilterParam(operand.toFilter(), propertyMapping));
        }
        cpList.add(new ConditionParamAbstract(ConditionType.SCOPE_B));
    }

    /**
     * Resolves the column, then converts the filter's string value to the mapped Java type through
     * stringConversion according to the filter type; the Java type is handed on to FilterParam as
     * well.
     */
    private FilterParam convertFilterToFilterParam(Filter filter, Map<String, ResultMapping> propertyMapping) {
        ResultMapping resultMappingForProperty = getAndCheckResultMappingForProperty(filter.getField(), propertyMapping);

        String columnName = mapPropertyToColumnName(filter.getField(), resultMappingForProperty);

        final Object value = stringConversion.convert(filter.getType(), filter.getValue(), resultMappingForProperty.getJavaType());
        return new FilterParam(columnName, resultMappingForProperty.getJavaType(), filter, value);
    }

    private SortParam[] createSortParams(ConstrainedQuery query, Map<String, ResultMapping> propertyMapping) {
        SortParam[] sortParams = new SortParam[query.getSort().length];
        for (int i = 0; i < query.getSort().length; i++) {
            Sort sort = query.getSort()[i];
            ResultMapping resultMappingForProperty = getAndCheckResultMappingForProperty(sort.getProperty(), propertyMapping);

            // map property to column name
            String columnName = mapPropertyToColumnName(sort.getProperty(), resultMappingForProperty);

            // The direction is passed on as its toString text.
            sortParams[i] = new SortParam(columnName, sort.getDirection().toString());
        }
        return sortParams;
    }

    /**
     * Throws ConstrainedQueryException, listing the property as the sole violation, when the
     * result map has no such property.
     */
    private ResultMapping getAndCheckResultMappingForProperty(String property, Map<String, ResultMapping> propertyMapping) {
        if (!propertyMapping.containsKey(property)) {
            throw new ConstrainedQueryException(String.format("Property [%s] is not mapped in MyBatis, cannot perform query.", property),
                    new ConstrainedQueryViolationInfo(Collections.singletonList(property), Collections.emptyList()));
        }

        return propertyMapping.get(property);
    }

    /**
     * Starts from the ResultMapping column and rewrites it only when a custom object type is set.
     */
    protected String mapPropertyToColumnName(String property, ResultMapping resultMappingForProperty) {
        String column = resultMappingForProperty.getColumn();

        if (customObjectType != null) {

            Field declaredField;
            try {
                // A property the result map knows but the custom type and its superclasses lack is
                // reported as a query violation.
                declaredField = getField(customObjectType, property);
            } catch (NoSuchFieldException e) {
                throw new ConstrainedQueryException(String.format("Object of class [%s] doesn't contain field [%s].",
                        customObjectType.getName(), property), new ConstrainedQueryViolationInfo(Collections.singletonList(property), Collections.emptyList()), e);
            }

            // ForeignField
            ForeignObjectProperty foreignObjectProperty = declaredField.getAnnotation(ForeignObjectProperty.class);
            // Non-key foreign fields get a qualified name: customForeignName.realColumnName, or
            // customForeignName plus the mapped column when realColumnName is empty; otherwise the
            // foreign class prefix becomes a dotted alias; for inline classes the first underscore
            // becomes a dot, so address_street becomes address.street.
            if ((foreignObjectProperty != null) && (!foreignObjectProperty.foreignKey())) {
                if (!foreignObjectProperty.customForeignName().isEmpty()) {
                    final String realColumnName = !foreignObjectProperty.realColumnName().isEmpty() ? foreignObjectProperty.realColumnName() : column;
                    column = foreignObjectProperty.customForeignName() + "." + realColumnName;
                } else if (!foreignObjectProperty.inlineClass()) {
                    Class foreignClass = ForeignObjectPropertyUtil.loadForeignClass(foreignObjectProperty);
                    column = replaceUnderscoreByDot(column, foreignClass, null);
                } else {
                    column = replaceUnderscoreByDot(column, null, null);
                }
            } else { // Own field
                // Fields without ForeignObjectProperty, or marked as foreign keys, belong to the
                // primary object and take its alias or class prefix.
                CustomDto customDto = customObjectType.getAnnotation(CustomDto.class);
                // This check runs only when JVM assertions are enabled.
                assert customDto != null : String.format(ASSERT_MSG_CUSTOM_DTO_ANNOTATION_MISSING, customObjectType.getName());

                Class primaryObject = customDto.primaryObject();
                column = replaceUnderscoreByDot(column, primaryObject, customDto.customAlias());
            }
        }

        return column;
    }

    /**
     * Looks up the field on the class, then on each superclass in turn, rethrowing the
     * NoSuchFieldException once the chain ends.
     */
    private Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass == null) {
                throw e;
            } else {
                return getField(superClass, fieldName);
            }
        }
    }

    /**
     * Example: column user_account_name with class UserAccount gives prefix user_account, so the
     * result is user_account.name, or ua.name with custom alias ua. If the prefix is absent the
     * column comes back unchanged. replaceFirst treats its arguments as a regular expression and a
     * replacement pattern.
     */
    private String replaceUnderscoreByDot(String column, Class clazz, String customAlias) {
        if (clazz != null) {
            String classSimpleName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, clazz.getSimpleName());

            // Custom alias or simple name
            String replaceFor = ((customAlias != null) && (!customAlias.isEmpty())) ? customAlias : classSimpleName;

            column = column.replaceFirst(classSimpleName + "_", replaceFor + ".");
        } else {
            column = column.replaceFirst("_", ".");
        }
        return column;
    }

}
