package com.avast.business.persistence.mybatis.dao.manager;

import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.impl.MyBatisDao;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQuery;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryCountFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryDataFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryResult;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.ResultMapping;

/**
 * Manages storage writes and constrained queries for entities whose id type is ID. In
 * AbstractDaoManager, createInStorage fills only what is unset: an id when getId() is null and a
 * version when it is 0. The versioned updateInStorage stores a copy with version max(now in ms,
 * old version + 1) and passes the old version to the DAO method. If the method affects any row
 * count other than 1, it throws OptimisticLockException. The simple updateInStorage keeps the
 * version as it is and throws EntityNotFoundException when the row count is not 1. Every query
 * method resolves its result map id inside the given DAO's namespace. The Persistable variants
 * always use "defaultMap". The custom-object variants use the id and object type from
 * MappingConfiguration. The overloads without useJavaBasedLimit pass false. checkObjectExists only
 * rejects null and returns silently otherwise.
 */
public interface DaoManager<ID> {

    /**
     * Takes care to persist the given dto.
     *
     * An ID and version will be generated if not set. Creation of the persistent DTO will then be delegated to daoMethod.
     *
     * @param dto
     * @param daoMethod
     * @return dto
     */
    <T extends Persistable> T createInStorage(T dto, SimpleDaoMethod<T> daoMethod);

    /**
     * Takes care of updating an existing entity with optimistic locking functionality.
     *
     * Creation of the updated DTO with new version is delegated to daoMethod.
     *
     * @param dto
     * @param daoMethod
     * @return updated dto
     */
    <T extends Persistable> T updateInStorage(T dto, VersionedDaoMethod<T> daoMethod);

    /**
     * Takes care of updating an existing entity. Does not check nor increment any version.
     *
     * Update of the updated DTO is delegated to daoMethod.
     *
     * @param dto
     * @param daoMethod
     * @return updated dto
     */
    <T extends Persistable> T updateInStorage(T dto, SimpleDaoMethod<T> daoMethod);

    /**
     *
     * Process the constrained query
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return - query result
     */
    <T extends Persistable> ConstrainedQueryResult<T> processConstrainedQuery(MyBatisDao myBatisDao,ConstrainedQuery query, ConstrainedQueryFetcher<T> fetcher);

    /**
     *
     * Process the constrained query
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param fetcher - content of a SimpleDaoMethod
     * @param useJavaBasedLimit - do an internal java based pagination
     * @param <T> - entity type
     * @return - query result
     */
    <T extends Persistable> ConstrainedQueryResult<T> processConstrainedQuery(MyBatisDao myBatisDao, ConstrainedQuery query, ConstrainedQueryFetcher<T> fetcher, boolean useJavaBasedLimit);

    /**
     *
     * Process the constrained query with count fetcher
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return - count result
     */
    <T extends Persistable> int processCountConstrainedQuery(MyBatisDao myBatisDao,ConstrainedQuery query, ConstrainedQueryCountFetcher<T> fetcher);

    /**
     *
     * Process the constrained query with data fetcher
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return - query result
     */
    <T extends Persistable> List<T> processDataConstrainedQuery(MyBatisDao myBatisDao,ConstrainedQuery query, ConstrainedQueryDataFetcher<T> fetcher);


    /**
     *
     * Process the constrained query
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param mappingConfiguration - result map configuration
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return a ConstrainedQueryResult
     */
    <T> ConstrainedQueryResult<T> processCustomObjectConstrainedQuery(MyBatisDao myBatisDao, ConstrainedQuery query,
                                                                      MappingConfiguration mappingConfiguration,
                                                                      ConstrainedQueryFetcher<T> fetcher);
    /**
     *
     * Process the constrained query
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param mappingConfiguration - result map configuration
     * @param fetcher - content of a SimpleDaoMethod
     * @param useJavaBasedLimit - do an internal java based pagination
     * @param <T> - entity type
     * @return a ConstrainedQueryResult
     */
    <T> ConstrainedQueryResult<T> processCustomObjectConstrainedQuery(MyBatisDao myBatisDao, ConstrainedQuery query,
                                                                      MappingConfiguration mappingConfiguration,
                                                                      ConstrainedQueryFetcher<T> fetcher,
                                                                      boolean useJavaBasedLimit);

    /**
     *
     * Process the constrained query with count fetcher
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param mappingConfiguration - result map configuration
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return count result
     */
    <T extends Persistable> int processCustomObjectCountConstrainedQuery(MyBatisDao myBatisDao, ConstrainedQuery query,
                                                                         MappingConfiguration mappingConfiguration,
                                                                         ConstrainedQueryCountFetcher<T> fetcher);

    /**
     *
     * Process the constrained query with data fetcher
     * @param myBatisDao - mybatis dao to decide the query namespace
     * @param query - constrained query
     * @param mappingConfiguration - result map configuration
     * @param fetcher - content of a SimpleDaoMethod
     * @param <T> - entity type
     * @return list of results
     */
    <T> List<T> processCustomObjectDataConstrainedQuery(MyBatisDao myBatisDao, ConstrainedQuery query,
                                                        MappingConfiguration mappingConfiguration,
                                                        ConstrainedQueryDataFetcher<T> fetcher);

    /**
     * Checks that provided object is not null. Throws EntityNotFoundException when it is.
     * @param dto to be checked
     * @param id Id of the entity
     * @param dtoClass of the object
     */
    <T extends Persistable<ID>> void checkObjectExists(T dto, ID id, Class<? extends Persistable<ID>> dtoClass);


    /**
     * Return result map class field mapping for given ID.
     * @param resultMapId
     * @return Mapping of association
     */
    Map<Class, ResultMapping> getResultMapClassFieldMapping(String resultMapId);
}
