package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

/**
 * Used when a requested entity does not exist in the database.
 */
public class EntityNotFoundException extends DataStorageException
{
	/**
	 * The code is fixed, so callers only supply the entity info and the cause.
	 */
	private static final BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.ENTITY_NOT_FOUND;
	private static final String MESSAGE = "Requested object [%s] with ID [%s] not found in database.";

	private final EntityWithIdInfo errorDetail;
	
	/**
	 * General exception when a lookup on any entity does not succeed.
	 *
	 * @param entityNotFound metadata about the entity which we're trying to find and was not found
	 */
	public EntityNotFoundException(EntityWithIdInfo entityNotFound)
	{
		// A null entityNotFound throws NullPointerException while the message is built.
		super(createMessage(entityNotFound), ERROR_CODE);
		this.errorDetail = entityNotFound;
	}


	public EntityNotFoundException(EntityWithIdInfo entityNotFound, Throwable cause)
	{
		super(createMessage(entityNotFound), ERROR_CODE, cause);
		this.errorDetail = entityNotFound;
	}

	public EntityWithIdInfo getErrorDetail()
    {
        return errorDetail;
    }

    private static String createMessage(EntityWithIdInfo entityBeingUpdated)
    {
		// Uses the string form of the ID, so a ByteString ID shows as lowercase hex. For example,
		// bytes 0x0A 0xFF give "0aff", and a null ID prints as "null".
		return String.format(MESSAGE, entityBeingUpdated.getEntityName(), entityBeingUpdated.getEntityIdAsString());
    }
}
