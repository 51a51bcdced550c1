package com.avast.business.platform.settings.model;

import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.account.Account;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A settings record owned by an account: value, optional overrides, an optional parent link and a
 * clone list.
 */
public interface Settings<T extends SettingsValue, A extends Account> {

    UUID getId();

    /**
     * @return account owning this settings
     */
    A getAccount();

    /**
     * Sets account owning this settings
     */
    void setAccount(A account);

    /**
     * Returns merge of actual setting value with overrides if applicable.
     *
     * @return non-null value
     */
    T getValue();

    void setValue(T value);

    /**
     * Returns overrides of actual setting value if applicable.
     *
     * @return null for non-overridden settings
     */
    T getOverrides();

    /**
     * Null marks the settings as not overridden.
     */
    void setOverrides(T overrides);

    /**
     * Gets {@code Settings#id} of 'parent' settings if exists.
     *
     * @return optional 'parent' settings id, empty for top-level settings
     */
    Optional<ShardAwareId> getLinkedSettingsId();

    /**
     * Null means no parent; getLinkedSettingsId then reports empty.
     */
    void setLinkedSettingsId(@Nullable ShardAwareId linkedSettingsId);

    /**
     * Returns 'child' clones of the settings.
     *
     * @return configured clones, might be empty for no clones.
     */
    <C extends SettingsClone> List<C> getSettingsClones();

    <C extends SettingsClone> void setSettingsClones(List<C> settingsClones);

    /**
     * Only the key is given; implementations build the clone entry.
     */
    void addSettingClone(ShardAwareId clonedSettingsKey);

    /**
     * @return {@code true} if this settings is a linked settings (represents global settings)
     */
    boolean isLinkedSettings();

}
