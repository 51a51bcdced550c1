/*
 * Declares one operation that writes an error code onto a servlet HTTP response.
 */
package com.avast.business.web.ui.servlet;

import com.avast.business.exception.ErrorCode;

import javax.servlet.http.HttpServletResponse;

public interface ResponseWriter {

    void writeError(HttpServletResponse response,
                    ErrorCode errorCode);


}
