/*
 * Immutable holder of an entity name, extended by the ID-bearing and description-bearing info
 * classes.
 */
package com.avast.business.persistence.mybatis.dao.exception.info;

public class EntityInfo
{
    private final String entityName;

    public EntityInfo(String entityName)
    {
        this.entityName = entityName;
    }

    public String getEntityName()
    {
        return entityName;
    }
}
