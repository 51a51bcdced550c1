/*
 * Signals that no entity matched a property lookup, using the infrastructure ENTITY_NOT_FOUND
 * code. Factories format the entity class's fully qualified name, the property name and the value
 * into one message.
 */
package com.avast.business.persistence.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.persistence.sharding.impl.BusinessConsoleInfrastructureErrorCode;

import java.util.UUID;

public class EntityNotFoundException extends BusinessConsoleException {

    private static final BusinessConsoleInfrastructureErrorCode ERROR_CODE = BusinessConsoleInfrastructureErrorCode.ENTITY_NOT_FOUND;

    private static final String MESSAGE_PATTERN = "Entity[%s] with property[%s] and value[%s] not found.";

    protected EntityNotFoundException(Class<?> entityClazz, String propertyName, String propertyValue) {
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

    /**
     * Fixes the property name to "id". A null id throws NullPointerException from toString before
     * the exception is built.
     */
    public static EntityNotFoundException byIdProperty(Class<?> entityClazz, UUID id) {
        return new EntityNotFoundException(entityClazz, "id", id.toString());
    }

    /**
     * The UUID is converted with toString, so a null value also throws NullPointerException here.
     */
    public static EntityNotFoundException byProperty(Class<?> entityClazz, String propertyName, UUID propertyValue) {
        return new EntityNotFoundException(entityClazz, propertyName, propertyValue.toString());
    }

    /**
     * The string is passed through unchanged, and String.format renders a null value as "null".
     */
    public static EntityNotFoundException byProperty(Class<?> entityClazz, String propertyName, String propertyValue) {
        return new EntityNotFoundException(entityClazz, propertyName, propertyValue);
    }

}
