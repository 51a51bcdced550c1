/*
 * Signals a uniqueness clash on an entity property, using the invalid-operation-parameters error
 * code and a message that names the class, property and value.
 */
package com.avast.business.persistence.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCode;
import com.avast.business.exception.InternalErrorCode;

public class EntityAlreadyExistsException extends BusinessConsoleException {

    private static final ErrorCode ERROR_CODE = InternalErrorCode.INVALID_OPERATION_PARAMETERS;

    private static final String MESSAGE_PATTERN = "Entity[%s] with property[%s] and value[%s] already exists.";

    /**
     * Protected, so callers outside subclasses go through byProperty. For example,
     * byProperty(String.class, "name", "x") gives "Entity[java.lang.String] with property[name]
     * and value[x] already exists."
     */
    protected EntityAlreadyExistsException(Class<?> entityClazz, String propertyName, String propertyValue) {
        super(
                ERROR_CODE,
                String.format(
                        MESSAGE_PATTERN,
                        entityClazz.getName(),
                        propertyName,
                        propertyValue
                )
        );
    }

    public static EntityAlreadyExistsException byProperty(Class<?> entityClazz, String propertyName, String propertyValue) {
        return new EntityAlreadyExistsException(entityClazz, propertyName, propertyValue);
    }

}
