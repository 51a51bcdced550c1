/*
 * Maps each FilterType to an ordered list of converters. For each request, convert runs the first
 * converter whose supports accepts the target class. The constructor registers the defaults; for
 * STRING, BYTE_STRING comes before SIMPLE_STRING, so ByteString targets are Base64-decoded and
 * String targets pass through unchanged. Converters added later through addConverter sit behind
 * the defaults, so they are used only for target classes that no default already supports. A
 * STRING filter that no converter supports falls back to SIMPLE_STRING; every other filter type
 * throws a RuntimeException.
 */
package com.avast.business.persistence.mybatis.dao.query.conversion;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Named;

@Named
public final class ParamValueStringConversion {

    /**
     * The order within each list is the lookup priority.
     */
    private final Map<FilterType, Collection<ParamValueStringConverter>> converters = new EnumMap<>(FilterType.class);

    public ParamValueStringConversion() {
        addConverter(FilterType.BOOLEAN, ParamValueStringConverter.BOOL);
        addConverter(FilterType.DATE, ParamValueStringConverter.DATE);
        addConverter(FilterType.NUMERIC, ParamValueStringConverter.NUMBER);
        addConverter(FilterType.LIST, ParamValueStringConverter.LIST);
        addConverter(FilterType.STRING, ParamValueStringConverter.BYTE_STRING);
        addConverter(FilterType.STRING, ParamValueStringConverter.SIMPLE_STRING);
    }

    public void addConverter(FilterType type, ParamValueStringConverter converter) {
        ArgumentAssertion.mustNotBeNull(type, "FilterType");
        ArgumentAssertion.mustNotBeNull(converter, "Converter");

        final Collection<ParamValueStringConverter> typedConverters = converters.computeIfAbsent(type, b -> new ArrayList<>());

        typedConverters.add(converter);
    }

    /**
     * Converts a string value based on given param type
     */
    public Object convert(FilterType type, String value, Class<?> targetType) {
        // For a type with no registered converters, this stores an empty list as a side effect, so
        // convert can also change the map.
        final Collection<ParamValueStringConverter> typedConverters = converters.computeIfAbsent(type, t -> new ArrayList<>());

        // For example, DATE with an int target matches nothing, because the DATE converter accepts
        // only Long, and so it reaches the exception below.
        final Optional<ParamValueStringConverter> maybeConverter = typedConverters.stream().filter((c) -> c.supports(targetType)).findFirst();

        final ParamValueStringConverter converter;

        if (!maybeConverter.isPresent()) {
            if (type == FilterType.STRING) {
                // The raw string is returned whatever the target is, so a STRING filter with an
                // Integer target yields a String.
                converter = ParamValueStringConverter.SIMPLE_STRING;
            } else {
                throw new RuntimeException("No converter found for value '" + value + "' which should be convertable from string into " + targetType);
            }
        } else {
            converter = maybeConverter.get();
        }

        // Parsing failures from the converter, such as ConstrainedQueryException, propagate to the
        // caller unchanged.
        return converter.convert(value, targetType);
    }
}
