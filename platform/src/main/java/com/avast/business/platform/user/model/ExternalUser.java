/*
 * Read-only view of an external user's profile, with one derived check on whether the name is
 * complete.
 */
package com.avast.business.platform.user.model;

import java.util.Locale;

import org.springframework.util.StringUtils;

public interface ExternalUser {

    String getId();

    String getUsername();

    String getFirstName();

    String getSurname();

    Locale getLocale();

    String getPrimaryEmail();

    String getProfilePictureUrl();

    long getVersion();

    default boolean isNameComplete() {
        // Becomes false if either name part is null, empty or whitespace only; for example, first
        // name "Ann" with surname " " gives false.
        boolean completeName = true;
        if (!StringUtils.hasText(getFirstName()) || !StringUtils.hasText(getSurname())) {
            completeName = false;
        }
        return completeName;
    }
}
