/*
 * Binds the DAO manager to protobuf ByteString ids and registers it as a named injectable bean;
 * the constructor only forwards its five collaborators, so all persistence and query behaviour
 * comes from AbstractDaoManager.
 */
package com.avast.business.persistence.mybatis.dao.manager.impl;

import com.avast.business.persistence.id.IdGenerator;
import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.mybatis.dao.query.conversion.ParamValueStringConversion;
import com.avast.business.persistence.mybatis.dao.verify.ShardContextVerifier;
import com.google.protobuf.ByteString;

import javax.inject.Named;

@Named
public class DaoManagerByteStringId extends AbstractDaoManager<ByteString> {
    public DaoManagerByteStringId(IdGenerator<ByteString> idGenerator, ShardContextVerifier contextVerifier, ResultMapClassFieldMapping classFileMappingCache, MyBatisConfiguration myBatisConfiguration, ParamValueStringConversion stringConversion) {
        super(idGenerator, contextVerifier, classFileMappingCache, myBatisConfiguration, stringConversion);
    }
}
