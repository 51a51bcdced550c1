/*
 * Base for FreeMarker methods that turn a resource path and optional extra attributes into markup
 * or a URL. Subclasses supply two format templates, and the versioned one is used only when a
 * WebResourceVersion was given at construction.
 */
package com.avast.business.web.ui.freemarker;

import com.avast.business.web.ui.resources.WebResourceVersion;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.List;

import org.springframework.util.Assert;

abstract class AbstractVersionedResource implements TemplateMethodModelEx {

    private final WebResourceVersion webResourceVersion;

    /**
     * A null version makes exec always choose unVersionedTemplate.
     */
    AbstractVersionedResource() {
        webResourceVersion = null;
    }

    AbstractVersionedResource(WebResourceVersion webResourceVersion) {
        this.webResourceVersion = webResourceVersion;
    }

    /**
     * Takes one or two string arguments, e.g. ('/js/a.js') or ('/js/a.js', 'defer'); a missing
     * second one becomes an empty string.
     */
    public Object exec(List args) throws TemplateModelException {
        Assert.notNull(args);
        Assert.isTrue(args.size() > 0, "At least 1 argument is expected.");
        Assert.isTrue(args.size() <= 2, "At most 2 arguments.");

        // A non-string argument fails here with a ClassCastException, and the checks above throw
        // IllegalArgumentException rather than TemplateModelException.
        String resource = ((TemplateScalarModel) args.get(0)).getAsString();

        String additionalAttributes = "";

        if (args.size() == 2) {
            additionalAttributes = ((TemplateScalarModel) args.get(1)).getAsString();
        }

        if (isVersionedResource()) {
            // Format arguments go in the order path, version, attributes; a template with fewer
            // placeholders simply ignores the extra ones.
            return new SimpleScalar(String.format(versionedTemplate(),
                    resource, webResourceVersion.getVersionAsString(), additionalAttributes));
        }

        return new SimpleScalar(String.format(unVersionedTemplate(), resource, additionalAttributes));
    }

    private boolean isVersionedResource() {
        return webResourceVersion != null;
    }

    protected abstract String versionedTemplate();

    protected abstract String unVersionedTemplate();

}
