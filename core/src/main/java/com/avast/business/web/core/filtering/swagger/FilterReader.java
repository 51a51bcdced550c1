/*
 * Springfox expanded-parameter plugin that enriches the Swagger documentation of any request
 * parameter carrying the Filtering annotation. apply looks the annotation up, and when it is
 * present filteringParams joins three parts into the description: the annotation's own text, a
 * fixed explanation of the [operator:]value syntax, and a comma-separated list of operators picked
 * by the annotation's type. It also copies the annotation's example in as the scalar example.
 * supports limits the plugin to Swagger documentation types.
 */
package com.avast.business.web.core.filtering.swagger;

import com.avast.business.persistence.filtering.FilterOperator;
import com.avast.business.persistence.filtering.Filtering;
import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.ExpandedParameterBuilderPlugin;
import springfox.documentation.spi.service.contexts.ParameterExpansionContext;
import springfox.documentation.swagger.common.SwaggerPluginSupport;

@Named
@Order(Ordered.HIGHEST_PRECEDENCE + 1000)
public class FilterReader implements ExpandedParameterBuilderPlugin {

    /**
     * The leading and trailing spaces keep this text apart from the annotation description before
     * it and the operator list after it.
     */
    private static final String BASIC_DESCRIPTION
            = " Filter expression in the format: [operator:]value. The \"eq\" operator can be omitted. ";

    @Override
    public void apply(ParameterExpansionContext context) {
        // Parameters without the annotation are left as they are.
        Optional<Filtering> filteringOptional = context.findAnnotation(Filtering.class);
        if (filteringOptional.isPresent()) {
            filteringParams(context, filteringOptional.get());
        }
    }

    private void filteringParams(ParameterExpansionContext context, Filtering filtering) {
        StringBuilder description = new StringBuilder(filtering.description())
                .append(BASIC_DESCRIPTION)
                .append("Allowed operators are: ")
                .append(getAllowedOperatorsAsString(filtering.type()));

        context.getParameterBuilder()
                .scalarExample(filtering.example())
                .description(description.toString());
    }

    private String getAllowedOperatorsAsString(Filtering.Type type) {
        // Any type other than STRING and NUMERIC_OR_DATE keeps this universal operator set.
        FilterOperator[] allowedOperatorsArray = FilterOperator.getUniversal();
        if (type.equals(Filtering.Type.STRING)) {
            allowedOperatorsArray = FilterOperator.getSupportingString();
        } else if (type.equals(Filtering.Type.NUMERIC_OR_DATE)) {
            allowedOperatorsArray = FilterOperator.getSupportingNumericAndDate();
        }

        return Arrays.stream(allowedOperatorsArray)
                .map(FilterOperator::getValue)
                .map(operator -> operator.replaceAll(":", ""))
                .collect(Collectors.joining(", "));
    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return SwaggerPluginSupport.pluginDoesApply(documentationType);
    }

}
