package com.avast.business.web.ui.freemarker;

import com.avast.business.web.ui.resources.WebResourceVersion;

/**
 * A a resource versioned or unversioned CSS into an HTML. Usage: <br>$\{addVersionedCss('/resources/css/css.css','media="screen"')\}<br> Possible
 * extension for this component is link types. Currently it is hardcoded to text/css.
 */
public class AddVersionedCss extends AbstractVersionedResource {

    /**
     * Only the path, and in the versioned form the version, are substituted. The attributes
     * argument has no placeholder and is dropped by String.format.
     */
    private static String UN_VERSIONED_CSS_TPL = "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />";
    private static String VERSIONED_CSS_TPL = "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s?_v=%s\" />";

    /**
     * Constructors are private, so instances come only from the two factories.
     */
    private AddVersionedCss() {}

    private AddVersionedCss(WebResourceVersion webResourceVersion) {
        super(webResourceVersion);
    }

    public static AddVersionedCss newUnVersioned() {
        return new AddVersionedCss();
    }

    /**
     * A null version gives the same output as newUnVersioned.
     */
    public static AddVersionedCss newVersioned(WebResourceVersion webResourceVersion) {
        return new AddVersionedCss(webResourceVersion);
    }

    @Override
    protected String versionedTemplate() {
        return VERSIONED_CSS_TPL;
    }

    @Override
    protected String unVersionedTemplate() {
        return UN_VERSIONED_CSS_TPL;
    }

    public static String name() {
        return "addVersionedCss";
    }

}
