/*
 * Builds paths for links within this program by handing a fixed or given RelativeLink and its
 * parameters to the inherited generatePath.
 */
package com.avast.business.web.ui.config;

import com.avast.business.link.AbstractRelativeLinkGenerator;
import com.avast.business.link.BasicLinkGenerator;
import com.avast.business.link.RelativeLink;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Links within this program, as paths: the main page is "/", sign-up is "/signup".
 */
@Named
@Qualifier("relative")
public class RelativeLinkGenerator extends AbstractRelativeLinkGenerator implements BasicLinkGenerator {

    /**
     * These constants are shared, so the methods below differ only in which link they pass to
     * generatePath.
     */
    private static final RelativeLink MAIN_PAGE = new RelativeLink("/");
    private static final RelativeLink SIGN_UP = new RelativeLink("/signup");

    @Override
    public String mainPage() {
        // An empty list is passed instead of null, so generatePath gets a list on every path.
        return mainPage(Collections.emptyList());
    }

    @Override
    public String mainPage(List<Map.Entry<String, String>> params) {
        return generatePath(MAIN_PAGE, params);
    }

    @Override
    public String custom(RelativeLink link, List<Map.Entry<String, String>> params) {
        return generatePath(link, params);
    }

    /**
     * A relative link does not name a host, so the source host changes nothing.
     */
    @Override
    public String custom(RelativeLink link, List<Map.Entry<String, String>> params, String sourceHostname) {
        return generatePath(link, params);
    }

    @Override
    public String signUp(List<Map.Entry<String, String>> params) {
        // Builds the path the same way as the main page, only with the sign-up link.
        return generatePath(SIGN_UP, params);
    }
}
