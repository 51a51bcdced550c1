/*
 * Spring MVC setup for page rendering and static files. FreeMarker is configured with three
 * template helpers for CSS, scripts and other resources. The helpers are built versioned when a
 * web resource version is available and unversioned otherwise. Views resolve to .ftl templates.
 * Static URL patterns are served from configured file-system directories under the local profile
 * and from classpath /static otherwise, with the cache period from WebSettings.
 */
package com.avast.business.web.ui.config;

import com.avast.business.config.ApplicationProfile;
import com.avast.business.web.ui.config.settings.WebSettings;
import com.avast.business.web.ui.freemarker.AddVersionedCss;
import com.avast.business.web.ui.freemarker.AddVersionedResource;
import com.avast.business.web.ui.freemarker.AddVersionedScript;
import com.avast.business.web.ui.resources.WebResourceVersion;
import com.avast.business.web.ui.resources.WebResourceVersionProvider;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

@Configuration
public class PageResourceConfiguration extends WebMvcConfigurerAdapter {

    @Inject
    private WebResourceVersionProvider webResourceVersionProvider;

    @Inject
    private ConfigurableEnvironment env;

    @Inject
    private WebSettings webSettings;

    /**
     * The same three variable names are registered in both branches, so templates can call the
     * helpers whether or not a version exists.
     */
    @Bean
    public FreeMarkerConfigurer freeMarkerConfig() throws IOException, TemplateException {
        Map<String, Object> variables = Maps.newHashMap();
        Optional<WebResourceVersion> maybeWebResourceVersion = webResourceVersionProvider.get();
        if (maybeWebResourceVersion.isPresent()) {
            variables.put(AddVersionedCss.name(), AddVersionedCss.newVersioned(maybeWebResourceVersion.get()));
            variables.put(AddVersionedScript.name(), AddVersionedScript.newVersioned(maybeWebResourceVersion.get()));
            variables.put(AddVersionedResource.name(), AddVersionedResource.newVersioned(maybeWebResourceVersion.get()));
        } else {
            variables.put(AddVersionedCss.name(), AddVersionedCss.newUnVersioned());
            variables.put(AddVersionedScript.name(), AddVersionedScript.newUnVersioned());
            variables.put(AddVersionedResource.name(), AddVersionedResource.newUnVersioned());
        }

        FreeMarkerConfigurer freeMarkerConfigurer = new FreeMarkerConfigurer();
        freeMarkerConfigurer.setFreemarkerVariables(variables);
        // Templates load from the configured path and are read as UTF-8.
        freeMarkerConfigurer.setTemplateLoaderPath(webSettings.getFreemarkerTemplatePath());
        freeMarkerConfigurer.setDefaultEncoding("UTF-8");
        return freeMarkerConfigurer;
    }

    @Bean
    public FreeMarkerViewResolver freemarkerViewResolver() {
        FreeMarkerViewResolver resolver = new FreeMarkerViewResolver();
        // A view name such as "dashboard" resolves to "dashboard.ftl" under the template loader
        // path set above.
        resolver.setSuffix(".ftl");
        return resolver;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The local profile serves files straight from disk; every other profile uses files
        // packaged on the classpath.
        if (isLocalProfileActive()) {
            setupFileResourceHandlers(registry);
        } else {
            setupClasspathResourceHandlers(registry);
        }
    }

    private void setupFileResourceHandlers(ResourceHandlerRegistry registry) {
        String[] resourceLocations = localizedAndFilteredLocations();

        // Every pattern shares the same list of directories. Spring tries the locations in order,
        // so an earlier directory wins when two hold the same file.
        registry.addResourceHandler(
                "/static/resources/**", "/static/**",
                "/login/**",
                "/public/**",
                "/reports/**"
        )
                .addResourceLocations(resourceLocations)
                .setCachePeriod(webSettings.getCacheSeconds());
    }

    private void setupClasspathResourceHandlers(ResourceHandlerRegistry registry) {
        // Unlike the local setup, this maps the nested login, public and reports static folders
        // explicitly, all to classpath /static.
        registry.addResourceHandler(
                // static folders
                "/static/**",
                // login specific static folder
                "/login/**", "/login/static/**",
                // public specific static folder
                "/public/**", "/public/static/**",
                // reports specific static folder
                "/reports/**", "/reports/static/**"
        )
                .addResourceLocations(asClasspathResource("/static"))
                .setCachePeriod(webSettings.getCacheSeconds());
    }

    private boolean isLocalProfileActive() {
        // This checks for an exact match of the local profile name among the active profiles.
        return Sets.newHashSet(env.getActiveProfiles()).contains(ApplicationProfile.LOCAL);
    }

    private String[] localizedAndFilteredLocations() {
        // A provider is kept if it is not development-only, or if development mode is on. For
        // example, a development-only directory is dropped when development mode is off. The list
        // order is kept.
        return webSettings.getDevContentProviderDirs().stream()
                .filter(developmentModeAwareContentProvider -> !developmentModeAwareContentProvider.isOnlyDevelopmentMode()
                        || developmentModeAwareContentProvider.isOnlyDevelopmentMode() && webSettings.isDevelopmentMode())
                .map(developmentModeAwareContentProvider -> asFileResource(developmentModeAwareContentProvider.getPath()))
                .toArray(String[]::new);
    }

    private String asFileResource(String path) {
        // Forward slashes become the platform separator, and a trailing separator is added so the
        // location names a directory. For example, with "/" as separator, "web/app" becomes
        // "file:web/app/".
        final String localizedPath = path.replace("/", File.separator);
        return "file:" + (localizedPath.endsWith(File.separator) ? localizedPath : localizedPath + File.separator);
    }

    private String asClasspathResource(String path) {
        // With "/" as separator, "/static" becomes "classpath:/static/".
        return "classpath:" + (path.endsWith(File.separator) ? path : path + File.separator);
    }
}
