/*
 * Lets MyBatis configuration obtain a c3p0 ComboPooledDataSource by reusing the unpooled factory
 * with its data source swapped.
 */
package com.avast.business.persistence.mybatis.pool.c3p0;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

public class C3P0DataSourceFactory extends UnpooledDataSourceFactory {

    public C3P0DataSourceFactory() {
        this.dataSource = new ComboPooledDataSource();
    }
}
