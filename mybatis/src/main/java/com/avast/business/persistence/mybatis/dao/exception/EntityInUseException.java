package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

/**
 * Used when trying to delete and there row is still used in the database.
 */
public class EntityInUseException extends DataStorageException
{
    /**
     * The code is fixed, so callers only choose the entity info and the cause.
     */
    private static final BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.CANNOT_DELETE_ENTITY_IN_USE;
    private static final String MESSAGE = "Tried to delete object [%s] with ID [%s] while it is still in use.";

    private final EntityWithIdInfo errorDetail;

    public EntityInUseException(EntityWithIdInfo entityInfo)
    {
        super(createMessage(entityInfo), ERROR_CODE);
        this.errorDetail = entityInfo;
    }

    public EntityInUseException(EntityWithIdInfo entityInfo, Throwable cause)
    {
        super(createMessage(entityInfo), ERROR_CODE, cause);
        this.errorDetail = entityInfo;
    }

    public EntityWithIdInfo getErrorDetail()
    {
        return errorDetail;
    }

    /**
     * Dereferences entityInfo before the superclass constructor runs, so a null info throws
     * NullPointerException. The ID is printed in its string form (hex for a ByteString), so a null
     * ID prints as "null".
     */
    private static String createMessage(EntityWithIdInfo entityInfo)
    {
        return String.format(MESSAGE, entityInfo.getEntityName(), entityInfo.getEntityIdAsString());
    }
}
