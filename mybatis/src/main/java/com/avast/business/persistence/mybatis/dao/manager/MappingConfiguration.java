/*
 * Immutable pair of a result map id and the Java type that custom-object constrained queries map
 * rows into; AbstractDaoManager namespaces the id per DAO.
 */
package com.avast.business.persistence.mybatis.dao.manager;

public class MappingConfiguration {

    private final String resultMapId;

    private final Class<?> objectType;

    public MappingConfiguration(String resultMapId, Class<?> objectType) {
        this.resultMapId = resultMapId;
        this.objectType = objectType;
    }

    public String getResultMapId() {
        return resultMapId;
    }

    public Class<?> getObjectType() {
        return objectType;
    }
}
