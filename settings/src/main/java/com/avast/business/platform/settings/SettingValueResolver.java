/*
 * Deep-merges partial settings changes into an original value through Jackson trees, and clears
 * one nested bean property named by a dotted path.
 */
package com.avast.business.platform.settings;

import com.avast.business.platform.settings.model.SettingsValue;
import com.avast.business.platform.settings.persistence.SettingsJsonMapping;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

import javax.inject.Named;

import org.springframework.beans.BeanWrapperImpl;

@Named
public class SettingValueResolver {

    /**
     * Merges changes to settings value.
     */
    public <T extends SettingsValue> T merge(T original, T changes) {
        // The shared mapper leaves out null fields, so a null in the changes keeps the original's
        // value.
        JsonNode originalJsonNode = SettingsJsonMapping.getMapper().convertValue(original, JsonNode.class);
        JsonNode changesJsonNode = SettingsJsonMapping.getMapper().convertValue(changes, JsonNode.class);

        JsonNode merged = merge(originalJsonNode, changesJsonNode);
        try {
            // Rebuilds the merged tree as the original's runtime class; the cast is unchecked.
            return (T) SettingsJsonMapping.getMapper().treeToValue(merged, original.getClass());
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Changes nodeToUpdate in place: where the original holds an object the method recurses, and
     * anything else is replaced whole, e.g. {"a":{"x":1},"b":[1]} merged with
     * {"a":{"y":2},"b":[2]} gives {"a":{"x":1,"y":2},"b":[2]}.
     */
    private static JsonNode merge(JsonNode nodeToUpdate, JsonNode changes) {
        Iterator<String> fieldNamesWithChanges = changes.fieldNames();

        while (fieldNamesWithChanges.hasNext()) {
            String fieldToChange = fieldNamesWithChanges.next();
            JsonNode jsonNode = nodeToUpdate.get(fieldToChange);
            if (jsonNode != null && jsonNode.isObject()) {
                // A non-object change here has no field names, so the original object stays as it
                // was.
                merge(jsonNode, changes.get(fieldToChange));
            } else {
                if (nodeToUpdate instanceof ObjectNode) {
                    JsonNode value = changes.get(fieldToChange);
                    ((ObjectNode) nodeToUpdate).set(fieldToChange, value);
                }
            }
        }
        return nodeToUpdate;
    }

    public <T extends SettingsValue> T setPropertyToNull(T settings, String pathToProperty) {
        if (pathToProperty.startsWith("$.")) {
            pathToProperty = pathToProperty.substring(2);
        }

        // "$.a.b" walks to property a and then sets b to null on it; the instance passed in is
        // changed and returned.
        String[] properties = pathToProperty.split("\\.");
        Object obj = settings;
        for (int i = 0; i < properties.length - 1; i++) {
            obj = new BeanWrapperImpl(obj).getPropertyValue(properties[i]);
        }
        new BeanWrapperImpl(obj).setPropertyValue(properties[properties.length - 1], null);

        return settings;
    }

}
