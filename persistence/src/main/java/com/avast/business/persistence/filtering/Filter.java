/*
 * Parses a filter string of an optional operator prefix followed by a value, converting the value
 * with the supplied function. IN and NOT_IN yield a list in values; every other operator yields a
 * single value.
 */
package com.avast.business.persistence.filtering;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Filter<T> {

    private FilterOperator operator;
    private T value;
    private List<T> values;
    private String stringValue;

    public Filter(String value, Function<String, T> fromString) {
        this.stringValue = value;

        String operatorsPatternString = Stream.of(FilterOperator.values()).map(FilterOperator::getValue).collect(Collectors.joining("|"));
        //tests to see if the String value contains an operator
        Pattern filterPattern = Pattern.compile("(" + operatorsPatternString + ")?(.++)");
        Matcher matcher = filterPattern.matcher(value);

        if (matcher.find()) {
            this.operator = matcher.group(1) == null ? FilterOperator.EQUAL : FilterOperator.getByValue(matcher.group(1));

            //splits the String value on "," because in the case of IN and NOT_IN operaters there can be multiple values
            if (FilterOperator.IN.equals(operator) || FilterOperator.NOT_IN.equals(operator)) {
                // For example, "in: 1, 2" with Integer::valueOf gives [1, 2]. Only this branch
                // trims, so "gt: 5" passes " 5" to fromString unchanged.
                this.values = Stream.of(matcher.group(2).split(",")).map(String::trim).map(fromString).collect(Collectors.toList());
            }
            else {
                this.value = fromString.apply(matcher.group(2));
            }
        }
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public T getValue() {
        return value;
    }

    public List<T> getValues() {
        return values;
    }

    public String getStringValue() {
        return stringValue;
    }
}
