/*
 * Turns an error code into a JSON error body on the servlet response by passing an ApiError
 * through the JSON mapper, and wraps any failure to write in the program's own exception.
 */
package com.avast.business.web.ui.servlet;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCode;
import com.avast.business.json.JsonMapper;
import com.avast.business.web.exception.ApiError;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;

/**
 * Writes an {@link ApiError} of the error code as the JSON body of the response.
 */
@Named
public class ApiErrorResponseWriter implements ResponseWriter {

    private final JsonMapper jsonMapper;

    @Inject
    public ApiErrorResponseWriter(JsonMapper jsonMapper) {
        this.jsonMapper = jsonMapper;
    }

    @Override
    public void writeError(HttpServletResponse response, ErrorCode errorCode) {
        // The content type is set before getWriter is called, because the servlet API fixes the
        // writer's character encoding at that call.
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        try {
            response.getWriter().write(jsonMapper.map(new ApiError(errorCode, null, null)));
        } catch (IOException e) {
            throw new BusinessConsoleException("The error response cannot be written.", e);
        }
    }
}
