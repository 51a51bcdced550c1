/*
 * Implements the DAO manager contract for the ID type chosen by a subclass. Writes go through
 * createInStorage and the two updateInStorage variants: each prepares the entity (id and version
 * are set on copies), runs the shard context verifier, delegates the storage operation to a
 * caller-supplied DAO method, and the update variants then judge the affected row count. Query
 * methods resolve a namespaced result map id from the given MyBatisDao, build a new
 * ConstrainedQueryProcessor over the configuration's result-map property mapping and hand it the
 * query and fetcher. The only state is the final injected collaborators, which all calls share.
 */
package com.avast.business.persistence.mybatis.dao.manager.impl;

import com.avast.business.persistence.id.IdGenerator;
import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.PlainAbstractCrudDao;
import com.avast.business.persistence.mybatis.dao.Persistable;
import com.avast.business.persistence.mybatis.dao.exception.EntityNotFoundException;
import com.avast.business.persistence.mybatis.dao.exception.OptimisticLockException;
import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.avast.business.persistence.mybatis.dao.impl.MyBatisDao;
import com.avast.business.persistence.mybatis.dao.manager.DaoManager;
import com.avast.business.persistence.mybatis.dao.manager.MappingConfiguration;
import com.avast.business.persistence.mybatis.dao.manager.SimpleDaoMethod;
import com.avast.business.persistence.mybatis.dao.manager.VersionedDaoMethod;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQuery;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryCountFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryDataFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryFetcher;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryProcessor;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryResult;
import com.avast.business.persistence.mybatis.dao.query.conversion.ParamValueStringConversion;
import com.avast.business.persistence.mybatis.dao.verify.ShardContextVerifier;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.ibatis.mapping.ResultMapping;

public class AbstractDaoManager <ID> implements DaoManager<ID> {

	/**
	 * Source of new ids, used only when createInStorage gets an entity whose id is null.
	 */
	private final IdGenerator<ID> idGenerator;
	/**
	 * Called with the entity before every write, ahead of the DAO method.
	 */
	private final ShardContextVerifier contextVerifier;
	/**
	 * Read only by getResultMapClassFieldMapping.
	 */
	private final ResultMapClassFieldMapping classFileMappingCache;
	/**
	 * Supplies the result-map property mapping handed to every ConstrainedQueryProcessor built
	 * here.
	 */
	private final MyBatisConfiguration myBatisConfiguration;
	private final ParamValueStringConversion stringConversion;

    @Inject
    public AbstractDaoManager(IdGenerator<ID> idGenerator, ShardContextVerifier contextVerifier,
			ResultMapClassFieldMapping classFileMappingCache,
			MyBatisConfiguration myBatisConfiguration,
			ParamValueStringConversion stringConversion) {
        this.idGenerator = idGenerator;
        this.contextVerifier = contextVerifier;
        this.classFileMappingCache = classFileMappingCache;
		this.stringConversion = stringConversion;
		this.myBatisConfiguration = myBatisConfiguration;
    }

    /**
     * Callers must use the returned entity: when an id or version is generated, the change is made
     * on an object obtained from copy(), not on dto.
     */
    @Override
    public <T extends Persistable> T createInStorage(T dto, SimpleDaoMethod<T> daoMethod) {
        // generate id for entities without ID
        T dtoWithId;
        // A null id means the entity was never stored, so generateId supplies a copy with a fresh
        // id; a preset id is kept.
        if (dto.getId() == null) {
            dtoWithId = generateId(dto);
        } else {
            dtoWithId = dto;
        }

        // generate version for entities with version non-set
        T dtoWithIdAndVersion;
        // Version 0 counts as unset; incrementVersion then yields max(now, 0 + 1), e.g. a clock
        // reading of 5000 ms gives version 5000.
        if (dtoWithId.getVersion() == 0L) {
            dtoWithIdAndVersion = incrementVersion(dtoWithId);
        } else {
            dtoWithIdAndVersion = dtoWithId;
        }

        // verify context
        contextVerifier.verifyContext(dtoWithIdAndVersion);

        // execute the creation itself
        daoMethod.execute(dtoWithIdAndVersion);

        // return result
        return dtoWithIdAndVersion;
    }

    /**
     * Optimistic-locking update: the context is verified on the incoming dto, the copy with the
     * new version is written, and dto's old version is passed so the DAO method can match the
     * stored row. Exactly one affected row means success; 0 or more than 1 raises
     * OptimisticLockException.
     */
    @Override
    public <T extends Persistable> T updateInStorage(T dto, VersionedDaoMethod<T> daoMethod) {
        // verify context
        contextVerifier.verifyContext(dto);

        // get the new dto
        T updated = incrementVersion(dto);

        // execute update
        int rowsAffected = daoMethod.execute(updated, dto.getVersion());

        // check rows
        if (rowsAffected != 1) {
            // data was updated in the meantime
            throw new OptimisticLockException(new EntityWithIdInfo(updated));
        }

        // The copy with the new version is returned, so the caller must switch to it, or its next
        // versioned update will pass a stale version.
        return updated;
    }

	/**
	 * Unversioned update: dto is written and returned unchanged, with no version check or
	 * increment; any row count other than 1 is reported as EntityNotFoundException.
	 */
	@Override
	public <T extends Persistable> T updateInStorage(T dto, SimpleDaoMethod<T> daoMethod) {
		// verify context
		contextVerifier.verifyContext(dto);

		// execute update
  		final int rowsAffected = daoMethod.execute(dto);

        // check rows
		if (rowsAffected != 1) {
			// entity was not found
			throw new EntityNotFoundException(new EntityWithIdInfo(dto));
		}

		return dto;
	}

	@Override
	public <T extends Persistable> ConstrainedQueryResult<T> processConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            ConstrainedQueryFetcher<T> fetcher) {

		// useJavaBasedLimit defaults to false.
		return processConstrainedQuery(myBatisDao, query, fetcher, false);
	}

	@Override
	public <T extends Persistable> ConstrainedQueryResult<T> processConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            ConstrainedQueryFetcher<T> fetcher,boolean useJavaBasedLimit) {

        // Entity queries use the DAO's default result map, qualified with the DAO's namespace
        // through buildNamespacedId.
        String resultMapId = myBatisDao.buildNamespacedId(PlainAbstractCrudDao.RESULT_MAP_ID_DEFAULT);

		// A new processor is built on each call, with null as the object type; the custom-object
		// methods pass the type from MappingConfiguration there instead.
		ConstrainedQueryProcessor<T>
		constrainedQueryProcessor = new ConstrainedQueryProcessor<T>(myBatisConfiguration.getResultMapPropertyMapping(),
				                                                     resultMapId,
				                                                     null,
				                                                     this.stringConversion);

		return constrainedQueryProcessor.processConstrainedQuery(
				query,
				fetcher,
				useJavaBasedLimit
			);
	}

	@Override
	public <T extends Persistable> int processCountConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            ConstrainedQueryCountFetcher<T> fetcher) {

        // Same setup as processConstrainedQuery: default result map and no object type.
        String resultMapId = myBatisDao.buildNamespacedId(PlainAbstractCrudDao.RESULT_MAP_ID_DEFAULT);

		ConstrainedQueryProcessor<T>
		constrainedQueryProcessor = new ConstrainedQueryProcessor<T>(myBatisConfiguration.getResultMapPropertyMapping(),
				resultMapId,
				null,
				this.stringConversion);

		return constrainedQueryProcessor.processCountConstrainedQuery(
				query,
				fetcher
		);
	}

	@Override
	public <T extends Persistable> List<T> processDataConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            ConstrainedQueryDataFetcher<T> fetcher) {

        // Same setup as processConstrainedQuery: default result map and no object type.
        String resultMapId = myBatisDao.buildNamespacedId(PlainAbstractCrudDao.RESULT_MAP_ID_DEFAULT);

		ConstrainedQueryProcessor<T>
		constrainedQueryProcessor = new ConstrainedQueryProcessor<T>(myBatisConfiguration.getResultMapPropertyMapping(),
				resultMapId,
				null,
				this.stringConversion);

		return constrainedQueryProcessor.processDataConstrainedQuery(
				query,
				fetcher
		);
	}

	@Override
	public <T> ConstrainedQueryResult<T> processCustomObjectConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            MappingConfiguration mappingConfiguration,
            ConstrainedQueryFetcher<T> fetcher) {

		// useJavaBasedLimit defaults to false.
		return processCustomObjectConstrainedQuery(myBatisDao, query, mappingConfiguration, fetcher, false);
	}

	@Override
	public <T> ConstrainedQueryResult<T> processCustomObjectConstrainedQuery(
            MyBatisDao myBatisDao,
            ConstrainedQuery query,
            MappingConfiguration mappingConfiguration,
            ConstrainedQueryFetcher<T> fetcher,
            boolean useJavaBasedLimit) {

        // The result map id comes from MappingConfiguration instead of the default one, but is
        // still namespaced by the given DAO.
        String resultMapId = myBatisDao.buildNamespacedId(mappingConfiguration.getResultMapId());

        ConstrainedQueryProcessor<T> constrainedQueryProcessor =
				new ConstrainedQueryProcessor<>(this.myBatisConfiguration.getResultMapPropertyMapping(),
						                        resultMapId,
						                        mappingConfiguration.getObjectType(),
						                        this.stringConversion);

		return constrainedQueryProcessor.processCustomObjectConstrainedQuery(
				query,
				fetcher,
				useJavaBasedLimit
		);
	}

	@Override
	public <T> List<T> processCustomObjectDataConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            MappingConfiguration mappingConfiguration,
            ConstrainedQueryDataFetcher<T> fetcher) {

        String resultMapId = myBatisDao.buildNamespacedId(mappingConfiguration.getResultMapId());

		ConstrainedQueryProcessor<T>
		constrainedQueryProcessor = new ConstrainedQueryProcessor<T>(myBatisConfiguration.getResultMapPropertyMapping(),
				resultMapId,
				mappingConfiguration.getObjectType(),
				this.stringConversion);

		return constrainedQueryProcessor.processCustomObjectDataConstrainedQuery(
				query,
				fetcher
		);
	}

	@Override
	public <T extends Persistable> int processCustomObjectCountConstrainedQuery(
            MyBatisDao myBatisDao, ConstrainedQuery query,
            MappingConfiguration mappingConfiguration,
            ConstrainedQueryCountFetcher<T> fetcher) {

        // Built like the other custom-object methods, with the configured result map and object
        // type, while the count itself is delegated to the processor's
        // processCountConstrainedQuery.
        String resultMapId = myBatisDao.buildNamespacedId(mappingConfiguration.getResultMapId());
		ConstrainedQueryProcessor<T>
		constrainedQueryProcessor = new ConstrainedQueryProcessor<T>(myBatisConfiguration.getResultMapPropertyMapping(),
				resultMapId,
                mappingConfiguration.getObjectType(),
				this.stringConversion);

		return constrainedQueryProcessor.processCountConstrainedQuery(
				query,
				fetcher
		);
	}

    @Override
    public <T extends Persistable<ID>> void checkObjectExists(T dto, ID id, Class<? extends Persistable<ID>> dtoClass) {
        // A null dto means the lookup found nothing, so the exception info is built from dtoClass
        // and id, because there is no object to read them from; a non-null dto returns without
        // effect.
        if (dto == null) {
            final EntityWithIdInfo entityWithIdInfo = new EntityWithIdInfo(dtoClass, id);
            throw new EntityNotFoundException(entityWithIdInfo);
        }
    }

    /**
     * The id is set on the object returned by dto.copy(), so the argument itself keeps its null
     * id.
     */
    private <T extends Persistable> T generateId(T dto) {
        T dtoWithId = (T) dto.copy();
        dtoWithId.setId(idGenerator.generate());
        return dtoWithId;
    }

    /**
     * The new version is max(current millis, old + 1), so it exceeds the old one: old 3 with a
     * clock reading of 5000 gives 5000, and old 9000 with a clock reading of 5000 gives 9001. This
     * covers a clock running behind stored versions and two updates within one millisecond.
     */
    private <T extends Persistable> T incrementVersion(T dto) {
        // create copy of the entity
        T copy = (T) dto.copy();

        // increment version
        copy.setVersion(Math.max(System.currentTimeMillis(), dto.getVersion() + 1L));
        return copy;
    }

    @Override
	public Map<Class, ResultMapping> getResultMapClassFieldMapping(String resultMapId) {
		// Takes the cached entry stored under resultMapId; the raw Map cast adapts it to
		// Map<Class, ResultMapping>.
		return (Map) classFileMappingCache.getResultMapClassFieldMapping().get(resultMapId);
	}

}
