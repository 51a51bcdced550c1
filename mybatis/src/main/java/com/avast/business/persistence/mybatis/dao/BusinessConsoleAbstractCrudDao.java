package com.avast.business.persistence.mybatis.dao;

import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.manager.DaoManager;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQuery;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryCountFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryDataFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryResult;
import com.avast.business.persistence.mybatis.dao.query.model.ConstrainedParam;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ByteString;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds company-scoped constrained queries. The mapper namespace of this DAO must define the
 * selectByCompanyAndConstraint, selectByCompanyAndConstraintCount and selectByCompanyCount
 * statements.
 */
public abstract class BusinessConsoleAbstractCrudDao<ID, T extends Persistable<ID>> extends PlainAbstractCrudDao<ID, T> {
    private static Logger LOGGER = LoggerFactory.getLogger(BusinessConsoleAbstractCrudDao.class);

    protected static final String SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT = "selectByCompanyAndConstraint";
    protected static final String SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT_COUNT = "selectByCompanyAndConstraintCount";
    protected static final String SQL_QUERY_SELECT_BY_COMPANY_COUNT = "selectByCompanyCount";
    protected static final String SQL_PARAM_COMPANY_ID = "companyId";
    protected static final String SQL_PARAM_COMPANY_GROUP_ID = "companyGroupId";

    public BusinessConsoleAbstractCrudDao(Class<T> clazz) {
        super(clazz);
    }

    public BusinessConsoleAbstractCrudDao(Class<T> persistableClass, MyBatisConfiguration myBatisConfiguration, DaoManager<ID> daoManager, TransactionClient transactionClient) {
        super(persistableClass, myBatisConfiguration, daoManager, transactionClient);
    }

    //TODO: Fix overriding so we dont need to have method with boolean parameter
    @Override
    public T create(final T dto, boolean eraseId) throws DataStorageException {
        // With eraseId set, the id is nulled so storage can assign one. Classes whose simple name
        // is exactly CompanyGroup are exempt and keep the id they carry; subclasses with any other
        // name lose it. A null dto throws here.
        if (eraseId && !dto.getClass().getSimpleName().equals("CompanyGroup")) {
            dto.setId(null);
        }
        // Uses the "insertOne" statement of this namespace. The object inserted is the one that
        // createInStorage hands to the lambda, which may differ from dto.
        return daoManager.createInStorage(dto, checkedDto ->
                getMyBatisDao().insert(SQL_QUERY_INSERT_ONE, checkedDto)
        );
    }

    /**
     * Gets data based on constraint for specific company. Warning: use this method only on Models which
     * have associated parameter {@link #SQL_PARAM_COMPANY_ID}, or mapper MUST be implemented in child DAO
     * class.
     * @param companyId indentifier of company
     * @param query constrained query
     * @return result of constrained query
     */
    public ConstrainedQueryResult<T> getByCompanyAndConstraint(final ByteString companyId, ConstrainedQuery query) {
        // Supplies three statements: data, filtered count and unfiltered total. The total count
        // takes companyId alone as its parameter, not a map.
        return daoManager.processConstrainedQuery(getMyBatisDao(), query, new ConstrainedQueryFetcher<T>() {
            @Override
            public List<T> getData(ConstrainedParam param) {
                // The mapper sees the keys companyId and query. ImmutableMap.of throws on null
                // values, so companyId and param must both be non-null.
                return getMyBatisDao().selectList(SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT, ImmutableMap.of(SQL_PARAM_COMPANY_ID, companyId, SQL_PARAM_CONSTRAINED_QUERY, param));
            }

            @Override
            public int getConstrainedCount(ConstrainedParam param) {
                // The result is unboxed to int, so the count statement must always return a row.
                return getMyBatisDao().selectOne(SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT_COUNT, ImmutableMap.of(SQL_PARAM_COMPANY_ID, companyId, SQL_PARAM_CONSTRAINED_QUERY, param));
            }

            @Override
            public int getTotalCount() {
                return getMyBatisDao().selectOne(SQL_QUERY_SELECT_BY_COMPANY_COUNT, companyId);
            }
        });
    }

    /**
     * Fetches count of data based on constraint for specific company. Warning: use this method only on Models which
     * have associated parameter {@link #SQL_PARAM_COMPANY_ID}, or mapper MUST be implemented in child DAO
     * class.
     * @param companyId identifier of company
     * @param query constrained query
     * @return count
     */
    public int getCountByCompanyAndConstraint(final ByteString companyId, ConstrainedQuery query) {
        // Only the filtered count statement is supplied here. It takes the same parameter map as
        // the count in getByCompanyAndConstraint.
        return daoManager.processCountConstrainedQuery(getMyBatisDao(), query, new ConstrainedQueryCountFetcher<T>() {
            @Override
            public int getConstrainedCount(ConstrainedParam param) {
                return getMyBatisDao().selectOne(SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT_COUNT, ImmutableMap.of(SQL_PARAM_COMPANY_ID, companyId, SQL_PARAM_CONSTRAINED_QUERY, param));
            }
        });
    }

    /**
     * Gets data based on constraint for specific company. Warning: use this method only on Models which
     * have associated parameter {@link #SQL_PARAM_COMPANY_ID}, or mapper MUST be implemented in child DAO
     * class.
     * @param companyId identifier of company
     * @param query constrained query
     * @return data matching the constraint
     */
    public List<T> getDataByCompanyAndConstraint(final ByteString companyId, ConstrainedQuery query) {
        // Only the data statement is supplied here, with the same parameter map as
        // getByCompanyAndConstraint.
        return daoManager.processDataConstrainedQuery(getMyBatisDao(), query, new ConstrainedQueryDataFetcher<T>() {
            @Override
            public List<T> getData(ConstrainedParam param) {
                return getMyBatisDao().selectList(SQL_QUERY_SELECT_BY_COMPANY_AND_CONSTRAINT, ImmutableMap.of(SQL_PARAM_COMPANY_ID, companyId, SQL_PARAM_CONSTRAINED_QUERY, param));
            }
        });
    }
}
