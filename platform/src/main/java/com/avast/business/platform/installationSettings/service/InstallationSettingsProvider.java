/*
 * Applies a changes object to an existing settings record of the same type.
 */
package com.avast.business.platform.installationSettings.service;

import com.avast.business.platform.installationSettings.model.InstallationSettings;

public interface InstallationSettingsProvider<T extends InstallationSettings> {

	void applyChanges(T installationSettings, T changes);

}
