/*
 * Loads one default settings value per Application from JSON resources at startup and returns it
 * by application; subclasses supply the value class and the resource folder.
 */
package com.avast.business.platform.settings;

import com.avast.business.platform.account.Application;
import com.avast.business.platform.settings.model.SettingsValue;
import com.avast.business.platform.settings.persistence.SettingsJsonMapping;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;

import javax.annotation.PostConstruct;

public abstract class SettingDefaults<T extends SettingsValue> {

    protected final EnumMap<Application, T> defaults = new EnumMap<>(Application.class);

    @PostConstruct
    public void initialize() throws IOException {
        // registerModule returns the same shared mapper, so the Java time module and
        // case-insensitive enums also apply to every other user of SettingsJsonMapping.
        ObjectMapper mapper = SettingsJsonMapping.getMapper()
            .registerModule(new JavaTimeModule());
        mapper.enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS);

        for (Application application : Application.values()) {
            // With location "/x" and application value "y" this gives "/x/defaults-y.json"; a path
            // without a leading slash is resolved against this class's package.
            String filePath = String.format("%s/defaults-%s.json", getResourceLocation(), application.value());
            try (InputStream stream = SettingDefaults.class.getResourceAsStream(filePath)) {
                T value = mapper.readValue(stream, getValueClass());

                defaults.put(application, value);
            }
        }
    }

    protected abstract Class<T> getValueClass();

    protected abstract String getResourceLocation();

    public T getDefaults(Application application) {
        // Returns null if initialize has not run yet.
        return defaults.get(application);
    }

}
