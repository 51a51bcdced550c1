package com.avast.business.web.core.swagger;

import java.lang.reflect.Field;
import java.util.List;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfoHandlerMapping;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.spring.web.plugins.WebMvcRequestHandlerProvider;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * The Swagger description of the controllers at /v2/api-docs, with the paging and filter parameters that
 * {@link com.avast.business.web.core.paging.swagger.PageableReader} and
 * {@link com.avast.business.web.core.filtering.swagger.FilterReader} add. Springfox reads only the handler mappings
 * that match paths the Ant way (spring.mvc.pathmatch.matching-strategy=ant_path_matcher); the actuator's mappings,
 * which always use path patterns, are left out of the description.
 */
@Configuration
@EnableSwagger2
public class SwaggerConfiguration {

	@Bean
	public Docket docket() {
		return new Docket(DocumentationType.SWAGGER_2)
				.select()
				.apis(RequestHandlerSelectors.any())
				.paths(PathSelectors.any())
				.build();
	}

	@Bean
	public static BeanPostProcessor antPathHandlerMappingsOnly() {
		return new BeanPostProcessor() {
			@Override
			@SuppressWarnings("unchecked")
			public Object postProcessAfterInitialization(Object bean, String beanName) {
				if (bean instanceof WebMvcRequestHandlerProvider) {
					Field field = ReflectionUtils.findField(bean.getClass(), "handlerMappings");
					ReflectionUtils.makeAccessible(field);
					((List<RequestMappingInfoHandlerMapping>) ReflectionUtils.getField(field, bean))
							.removeIf(mapping -> mapping.getPatternParser() != null);
				}
				return bean;
			}
		};
	}
}
