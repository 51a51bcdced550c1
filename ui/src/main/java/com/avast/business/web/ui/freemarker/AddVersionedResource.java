/*
 * Renders a bare resource URL, with or without a version query parameter. The static factories
 * choose the mode, and name() gives the function name used in templates.
 */
package com.avast.business.web.ui.freemarker;

import com.avast.business.web.ui.resources.WebResourceVersion;

/**
 * A versioned or unversioned resource into an HTML.<br> Usage: <br>$\{addVersionedResource('/resources/img/favicon.ico')\}<br>
 */
public class AddVersionedResource extends AbstractVersionedResource {

    private static String UN_VERSIONED_RESOURCE_TPL = "%s";
    /**
     * With version v, ('/img/favicon.ico') gives '/img/favicon.ico?_v=v'. A second argument has no
     * placeholder here, so format drops it.
     */
    private static String VERSIONED_RESOURCE_TPL = "%s?_v=%s";

    /**
     * Private constructors leave the two factories below as the only way to create instances.
     */
    private AddVersionedResource() {}

    private AddVersionedResource(WebResourceVersion webResourceVersion) {
        super(webResourceVersion);
    }

    public static AddVersionedResource newUnVersioned() {
        return new AddVersionedResource();
    }

    public static AddVersionedResource newVersioned(WebResourceVersion webResourceVersion) {
        return new AddVersionedResource(webResourceVersion);
    }

    @Override
    protected String versionedTemplate() {
        return VERSIONED_RESOURCE_TPL;
    }

    @Override
    protected String unVersionedTemplate() {
        return UN_VERSIONED_RESOURCE_TPL;
    }

    public static String name() {
        return "addVersionedResource";
    }

}
