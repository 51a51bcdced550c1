/*
 * Exposes the sharded key of one cloned settings entry, readable and replaceable.
 */
package com.avast.business.platform.settings.model;

import com.avast.business.persistence.sharding.ShardAwareId;

public interface SettingsClone {
    ShardAwareId getClonedSettingsKey();

    void setClonedSettingsKey(ShardAwareId clonedSettingsKey);
}
