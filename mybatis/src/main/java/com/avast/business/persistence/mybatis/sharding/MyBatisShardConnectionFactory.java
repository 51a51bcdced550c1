/*
 * Opens a MyBatis-backed connection to one shard database node. The node's URL and credentials,
 * plus a pool name built from its ID, go to MyBatisConfiguration, and the resulting
 * SqlSessionFactory is wrapped in a MyBatisShardConnection.
 */
package com.avast.business.persistence.mybatis.sharding;

import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.business.persistence.mybatis.MyBatisConfiguration;
import com.avast.business.persistence.sharding.ShardConnection;
import com.avast.business.persistence.sharding.ShardConnectionFactory;
import com.avast.business.persistence.sharding.impl.ShardPoolName;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.ibatis.session.SqlSessionFactory;

@Named
public class MyBatisShardConnectionFactory implements ShardConnectionFactory {

    private final MyBatisConfiguration myBatisConfiguration;

    @Inject
    public MyBatisShardConnectionFactory(final MyBatisConfiguration myBatisConfiguration) {
        this.myBatisConfiguration = myBatisConfiguration;
    }

    @Override
    public ShardConnection getConnection(final DatabaseNode databaseNode) {
        // Every call asks MyBatisConfiguration again; any reuse of factories or pools per node is
        // left to that class.
        final SqlSessionFactory sqlSessionFactory =  myBatisConfiguration.getSqlSessionFactory(databaseNode.getDbUrl(),
            databaseNode.getUsername(),databaseNode.getPassword(),
            ShardPoolName.newInstanceForShard(databaseNode.getId()));
        return new MyBatisShardConnection(sqlSessionFactory);
    }
}
