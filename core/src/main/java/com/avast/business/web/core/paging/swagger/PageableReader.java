/*
 * Springfox operation plugin that documents paging for controller methods carrying the Paging
 * annotation. apply adds optional page and size query parameters, and a repeatable sort parameter
 * when the annotation enables sorting. It also passes back copies of the operation's existing
 * response messages that declare the Total-Pages and Total-Elements headers. Parameter and header
 * names come from PaginationSettings, so the documentation uses the same names the resolvers are
 * configured with. The allowed sort values pair each annotated property with asc and with desc.
 */
package com.avast.business.web.core.paging.swagger;

import com.avast.business.web.core.paging.settings.PaginationSettings;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.service.AllowableListValues;
import springfox.documentation.service.AllowableValues;
import springfox.documentation.service.Header;
import springfox.documentation.service.Parameter;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.OperationBuilderPlugin;
import springfox.documentation.spi.service.contexts.OperationContext;
import springfox.documentation.swagger.common.SwaggerPluginSupport;

@Named
@Order(Ordered.HIGHEST_PRECEDENCE + 1000)
public class PageableReader implements OperationBuilderPlugin {

    @Override
    public void apply(
            OperationContext operationContext) {
        // Operations without the annotation are not touched.
        Optional<Paging> pagingOptional = operationContext.findAnnotation(Paging.class);
        if (pagingOptional.isPresent()) {
            Paging paging = pagingOptional.get();
            // responseMessagesWithHeaders builds this same builder to read the messages registered
            // so far, then hands back header-carrying copies of them.
            operationContext.operationBuilder()
                    .parameters(paginationParams(paging))
                    .responseMessages(responseMessagesWithHeaders(operationContext))
                    .build();
        }
    }

    /**
     * page and size are always added; sort is added only when sortingSupported is true.
     */
    private List<Parameter> paginationParams(Paging paging) {
        List<Parameter> paginationParams = new ArrayList<>();

        paginationParams.add(new ParameterBuilder()
                .name(PaginationSettings.PAGE_PARAMETER_NAME)
                .parameterType("query")
                .description(paging.pageParameterDescription())
                .modelRef(new ModelRef("int"))
                .required(false)
                .build()
        );

        paginationParams.add(new ParameterBuilder()
                .name(PaginationSettings.SIZE_PARAMETER_NAME)
                .parameterType("query")
                .description(paging.sizeParameterDescription())
                .modelRef(new ModelRef("int"))
                .required(false)
                .build()
        );

        // allowMultiple marks sort as repeatable, one criterion per occurrence, which matches the
        // multiple criteria described in Paging.
        if (paging.sortingSupported()) {
            paginationParams.add(new ParameterBuilder()
                    .name(PaginationSettings.SORT_PARAMETER_NAME)
                    .allowMultiple(true)
                    .parameterType("query")
                    .description(paging.sortParameterDescription())
                    .allowableValues(allowableValues(paging.sortingProperties()))
                    .modelRef(new ModelRef("string"))
                    .required(false)
                    .build()
            );
        }
        return paginationParams;
    }

    private AllowableValues allowableValues(String[] sortingProperties) {
        List<String> sortingPropertiesList;
        // Only the first element is checked. The annotation default is a single empty string,
        // which gives an empty list; an empty array would throw ArrayIndexOutOfBoundsException
        // here.
        if (sortingProperties[0].isEmpty()) {
            sortingPropertiesList = Collections.emptyList();
        } else {
            sortingPropertiesList = new ArrayList<>();
            // Each property gives two values, in declared order; for example, {"name","created"}
            // gives name,asc, name,desc, created,asc and created,desc.
            Arrays.stream(sortingProperties).forEach(prop -> {
                sortingPropertiesList.add(prop + ",asc");
                sortingPropertiesList.add(prop + ",desc");
            });
        }
        return new AllowableListValues(sortingPropertiesList, "LIST");
    }

    private Set<ResponseMessage> responseMessagesWithHeaders(
            OperationContext operationContext) {
        // Each copy keeps the original code, message, model and vendor extensions and adds the
        // paging headers. Collecting into a HashSet drops the original order.
        Set<ResponseMessage> existingResponseMessages = operationContext.operationBuilder().build().getResponseMessages();
        Set<ResponseMessage> responseMessages = new HashSet<>();
        existingResponseMessages.stream()
                .map(existingResponseMessage -> new ResponseMessageBuilder()
                        .code(existingResponseMessage.getCode())
                        .headersWithDescription(headers())
                        .message(existingResponseMessage.getMessage())
                        .responseModel(existingResponseMessage.getResponseModel())
                        .vendorExtensions(existingResponseMessage.getVendorExtensions())
                        .build()
                )
                .forEach(responseMessages::add);
        return responseMessages;
    }

    private Map<String, Header> headers() {
        // A new map is built on each call, so no two response messages share a header map.
        Map<String, Header> headers = new HashMap<>();
        headers.put(PaginationSettings.TOTAL_PAGES_HEADER_NAME, new Header(PaginationSettings.TOTAL_PAGES_HEADER_NAME, "Total number of pages for provided size value.", new ModelRef("int")));
        headers.put(PaginationSettings.TOTAL_ELEMENTS_HEADER_NAME, new Header(PaginationSettings.TOTAL_ELEMENTS_HEADER_NAME, "Total number of elements.", new ModelRef("int")));
        return headers;
    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        return SwaggerPluginSupport.pluginDoesApply(documentationType);
    }

}
