package com.avast.business.validation;

/**
 * Maps an enumeration key to its value.
 *
 * @param <KEY> enumeration key type
 * @param <VALUE> enumeration value type
 */
public interface EnumerationType<KEY, VALUE>
{
    /**
     * Returns the value this enumeration maps the given key to.
     */
    VALUE getValue(final KEY key);
}
