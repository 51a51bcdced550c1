package com.avast.business.platform.settings;

import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.account.Account;
import com.avast.business.platform.settings.model.SettingAssignmentResult;
import com.avast.business.platform.settings.model.Settings;
import com.avast.business.platform.settings.model.SettingsValue;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Manages settings of one kind for accounts: S is the stored settings, V its application-specific
 * value, A the owning account. Settings can link to parent settings, whose value they take when
 * reloaded from the link, while local changes are kept as overrides. Settings can also list
 * clones, referenced by shard-aware keys, and be assigned to devices. Settings are looked up by
 * UUID, while link and clone targets use ShardAwareId. Ids of linked settings cannot be deleted,
 * and settings that others link to must belong to the default account. Implementations handle
 * application specifics such as preventing duplicate clones.
 */
public interface SettingsService<S extends Settings<V, A>, V extends SettingsValue, A extends Account> {

    /**
     * Creates {@link Settings} of given type for account specified by given id
     *
     * @param value initial value, application specific, might be {@code null}
     */
    S createSettings(UUID accountId, @Nullable V value);

    /**
     * Creates {@link Settings} of given type for account
     *
     * @param value   application specific settings, might be {@code null}
     */
    S createSettings(A account, @Nullable V value);

    /**
     * Creates settings of given type with link to given {@code linkedSettingsId}
     *
     * @param accountId            account to create settings for
     */
    S createSettingsLink(UUID accountId, ShardAwareId linkedSettingsId);

    /**
     * Creates settings of given type with link to given {@code linkedSettingsId}
     */
    S createSettingsLink(A account, ShardAwareId linkedSettingsId);

    /**
     * Unlinks and clears settings with {@code id}. After this operation, linkedSettings are no more linked to the parent
     * settings.
     */
    void unlinkFromLinkedSettings(UUID linkedSettingsId);

    /**
     * Sets setting's value to the linked setting's value.
     */
    S reloadFromLink(UUID id);

    /**
     * Returns {@link Settings} or null if not found.
     */
    S getValue(UUID settingsId);

    /**
     * Update a part of {@link Settings}. Particular properties in value might be found/updated through json path
     *
     * @param id            non-null id of settings to be updated
     * @param partialValue  non-null object representing update
     * @param makeOverrides if {@code true} this operation is considered as overridden. If previous value contained
     *                      non-overridden properties, the update is considered as partially overridden operation and
     *                      non-overridden properties are filled from the link.
     * @return updated overridden value
     */
    V updateValue(UUID id, V partialValue, boolean makeOverrides);

    /**
     * Delete {@link Settings}. The {@code id} must not point to {@link Settings#isLinkedSettings() linked settings}.
     * {@link Settings} that have links must be owned by the default account.
     */
    void delete(UUID id);

    /**
     * Assigns settings with given id to given devices
     *
     * @param id         settings id
     * @param deviceIds  ids of devices to assign to, must not be {@code null} nor empty
     * @return result listing assigned and missing devices
     */
    SettingAssignmentResult assign(UUID id, List<UUID> deviceIds);

    /**
     * Removes clone link and delete the provided clone.
     *
     * @param id                 settings id
     * @param clonedSettingsKey  key of clone to remove
     */
    void removeCloneLink(UUID id, ShardAwareId clonedSettingsKey);

    /**
     * Adds provided clone to settings clones list. Application specifics like duplicate prevention must be done in
     * service implementation.
     *
     * @param id                 settings id
     * @param clonedSettingsKey  key of clone to add
     */
    void addCloneLink(UUID id, ShardAwareId clonedSettingsKey);

}
