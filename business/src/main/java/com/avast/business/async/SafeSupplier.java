package com.avast.business.async;

import com.avast.business.exception.BusinessConsoleException;

/**
 * Interface of a supplier of values which accepts {@link BusinessConsoleException}.
 * @param <T> the type of the returned value
 */
public interface SafeSupplier<T> {
    /**
     * Returns a result.
     *
     * @return a result
     * @throws BusinessConsoleException some exception
     */
    T get() throws BusinessConsoleException;
}
