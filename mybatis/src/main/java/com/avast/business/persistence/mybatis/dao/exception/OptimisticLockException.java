package com.avast.business.persistence.mybatis.dao.exception;

import com.avast.business.persistence.mybatis.dao.exception.info.EntityWithIdInfo;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

/**
 * Used when an update query affects 0 rows, which means that there was an optimistic lock problem. Either we're trying
 * to update with older version of object (someone beat us during edit) or row to update does not exist (it has been
 * deleted in meanwhile).
 */
public class OptimisticLockException extends DataStorageException
{
	/**
	 * The code is fixed, and callers only supply the entity info and the cause.
	 */
	private static final BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.OPTIMISTIC_LOCK;
	private static final String MESSAGE = "Tried to update object [%s] with old version or an object no longer exists.";

	private final EntityWithIdInfo errorDetail;

    /**
     * A null entityBeingUpdated throws NullPointerException while the message is built.
     */
    public OptimisticLockException(EntityWithIdInfo entityBeingUpdated)
    {
        super(createMessage(entityBeingUpdated), ERROR_CODE);
        this.errorDetail = entityBeingUpdated;
    }

    public OptimisticLockException(EntityWithIdInfo entityBeingUpdated, Throwable cause)
    {
        super(createMessage(entityBeingUpdated), ERROR_CODE, cause);
        this.errorDetail = entityBeingUpdated;
    }

	public EntityWithIdInfo getErrorDetail()
    {
        return errorDetail;
    }

    private static String createMessage(EntityWithIdInfo entityBeingUpdated)
    {
		// Only the entity name goes into the message. The ID stays available through
		// getErrorDetail.
		return String.format(MESSAGE, entityBeingUpdated.getEntityName());
    }
}
