/*
 * Builds a JMX open-data CompositeData from a string-keyed map, with one item per key and every
 * item sharing a single open type.
 */
package com.avast.business.util;

import com.avast.business.assertion.ArgumentAssertion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;

public class CompositeDataUtil {

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private CompositeDataUtil() {
		throw new RuntimeException("Must not be instantiated.");
	}

	public static <V> CompositeData compositeDataFromMap(Map<String, V> map, OpenType<?> valueType, String name, String description) throws OpenDataException {
		ArgumentAssertion.mustNotBeNull(map, "map");
		ArgumentAssertion.mustNotBeNull(valueType, "valueType");

		Set<String> keySet = map.keySet();
		int mapSize = keySet.size();

		List<String> itemNames = new ArrayList<>();
		List<OpenType<?>> itemTypes = new ArrayList<>();
		// Names and types are filled in the same pass, so index i of both lists refers to the same
		// key.
		keySet.forEach(key -> {
			itemNames.add(key);
			itemTypes.add(valueType);
		});

		String[] itemNamesArray = itemNames.toArray(new String[mapSize]);
		OpenType<?>[] itemTypesArray = itemTypes.toArray(new OpenType[mapSize]);

		// Item names double as item descriptions. An empty map leaves no items, which the
		// CompositeType constructor rejects with IllegalArgumentException.
		CompositeType compositeType = new CompositeType(name, description, itemNamesArray, itemNamesArray, itemTypesArray);

		// Map values are checked against valueType here, and a mismatch raises OpenDataException.
		return new CompositeDataSupport(compositeType, map);
	}
}
