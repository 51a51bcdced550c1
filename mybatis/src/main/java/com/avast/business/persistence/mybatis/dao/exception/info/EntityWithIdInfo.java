/*
 * Pairs an entity name with an ID of any type for use as an exception detail. The name is given
 * directly or taken from a class or a Persistable, and the ID is turned into text only when asked.
 */
package com.avast.business.persistence.mybatis.dao.exception.info;

import com.avast.business.persistence.mybatis.dao.Persistable;
import com.google.common.base.MoreObjects;
import com.google.protobuf.ByteString;

import org.apache.commons.codec.binary.Hex;

public class EntityWithIdInfo extends EntityInfo
{
    private final Object entityId;

    public EntityWithIdInfo(String entityName, Object entityId)
    {
        super(entityName);
        this.entityId = entityId;
    }

    public EntityWithIdInfo(Class<?> entityClass, Object id)
    {
        this(getEntityClassName(entityClass), id);
    }

    public EntityWithIdInfo(Persistable persistable)
    {
        // Uses the runtime class, so a subclass instance reports the subclass's simple name rather
        // than a declared type.
        this(persistable.getClass(), persistable.getId());
    }

    private static String getEntityClassName(Class<?> entityClass)
    {
        return entityClass.getSimpleName(); // Name without classpath.
    }

    public Object getEntityId()
    {
        return entityId;
    }

    /**
     * A ByteString ID becomes lowercase hex, so bytes 0x0A 0xFF give "0aff"; a null ID stays null
     * rather than becoming "null".
     */
    public String getEntityIdAsString()
    {
    	final String entityIdString;
    	
    	if (entityId == null)
    	{
    		entityIdString = null;
		}
		else if (entityId instanceof ByteString)
		{
			entityIdString = Hex.encodeHexString(((ByteString) entityId).toByteArray());
		}
		else
		{
			entityIdString = entityId.toString();
		}
		
        return entityIdString;
    }

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("entityName", getEntityName())
				.add("entityId", getEntityIdAsString())
				.toString();
	}
}
