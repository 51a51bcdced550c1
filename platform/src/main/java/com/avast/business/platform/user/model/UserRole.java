/*
 * A role identified solely by the name it returns.
 */
package com.avast.business.platform.user.model;

public interface UserRole {

    String getName();

}
