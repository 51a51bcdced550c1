/*
 * A permission identified solely by the name it returns.
 */
package com.avast.business.platform.user.model;

public interface Permission {

    String getName();

}
