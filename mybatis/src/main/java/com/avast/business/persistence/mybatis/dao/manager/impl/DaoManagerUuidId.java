/*
 * Binds the DAO manager to java.util.UUID ids and registers it as a named injectable bean; the
 * constructor only forwards its collaborators, so every write and query follows
 * AbstractDaoManager.
 */
package com.avast.business.persistence.mybatis.dao.manager.impl;

import com.avast.business.persistence.id.IdGenerator;
import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.query.conversion.ParamValueStringConversion;
import com.avast.business.persistence.mybatis.dao.verify.ShardContextVerifier;

import java.util.UUID;

import javax.inject.Named;

@Named
public class DaoManagerUuidId extends AbstractDaoManager<UUID> {

    public DaoManagerUuidId(IdGenerator<UUID> idGenerator, ShardContextVerifier contextVerifier, ResultMapClassFieldMapping classFileMappingCache, MyBatisConfiguration myBatisConfiguration, ParamValueStringConversion stringConversion) {
        super(idGenerator, contextVerifier, classFileMappingCache, myBatisConfiguration, stringConversion);
    }
}
