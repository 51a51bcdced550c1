/*
 * Unchecked exception with a reason message; Spring answers it with HTTP 400 when it escapes a
 * controller.
 */
package com.avast.business.web.core.errorhandling;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.BAD_REQUEST)
public class BadRequestException extends RuntimeException {
    public BadRequestException(String reason) {
        super(reason);
    }
}
