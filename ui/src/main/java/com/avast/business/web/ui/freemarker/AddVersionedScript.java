/*
 * Renders a script tag for a JavaScript path plus optional attributes, adding a version query
 * parameter when built through newVersioned. The shared exec in the base class fills the template
 * chosen here.
 */
package com.avast.business.web.ui.freemarker;

import com.avast.business.web.ui.resources.WebResourceVersion;

/**
 * A versioned or unversioned javascript into an HTML. Usage: <br>$\{addVersionedScript('/resources/js/js.js','language="javascript"')\}<br>
 */
public class AddVersionedScript extends AbstractVersionedResource {

    private static String UN_VERSIONED_SCRIPT_TPL = "<script src=\"%s\" %s></script>";
    /**
     * E.g. ('/js/app.js', 'defer') with version v yields <script src="/js/app.js?_v=v"
     * defer></script>. With one argument the attribute slot is empty, which leaves a space before
     * '>'.
     */
    private static String VERSIONED_SCRIPT_TPL = "<script src=\"%s?_v=%s\" %s></script>";

    private AddVersionedScript() {}

    private AddVersionedScript(WebResourceVersion webResourceVersion) {
        super(webResourceVersion);
    }

    public static AddVersionedScript newUnVersioned() {
        return new AddVersionedScript();
    }

    public static AddVersionedScript newVersioned(WebResourceVersion webResourceVersion) {
        return new AddVersionedScript(webResourceVersion);
    }

    @Override
    protected String versionedTemplate() {
        return VERSIONED_SCRIPT_TPL;
    }

    @Override
    protected String unVersionedTemplate() {
        return UN_VERSIONED_SCRIPT_TPL;
    }

    /**
     * The key under which templates call this function, as in the usage example above.
     */
    public static String name() {
        return "addVersionedScript";
    }

}
