/*
 * Empty marker type bounding the value types of generic settings.
 */
package com.avast.business.platform.settings.model;

public interface SettingsValue {
}
