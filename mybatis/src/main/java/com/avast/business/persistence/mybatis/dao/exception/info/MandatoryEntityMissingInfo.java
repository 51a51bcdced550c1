package com.avast.business.persistence.mybatis.dao.exception.info;

/**
 * Container for data about a mandatory entity that is missing, linking the entity name with description
 */
public class MandatoryEntityMissingInfo extends EntityInfo
{
    /**
     * Stored as given without a check, so it may be null.
     */
    private final String entityDescription;

    public MandatoryEntityMissingInfo(String entityName, String entityDescription)
    {
        super(entityName);
        this.entityDescription = entityDescription;
    }

    public String getEntityDescription()
    {
        return entityDescription;
    }
}
