/*
 * Downloads the XML products feed from the URL in the release info settings and unmarshals it with
 * JAXB into a ReleaseInfoList. Each call builds a new JAXBContext and opens a new stream, so
 * nothing is cached between calls.
 */
package com.avast.business.platform.releaseinfo.connector;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.platform.releaseinfo.config.settings.ReleaseInfoSettings;
import com.avast.business.platform.releaseinfo.model.connector.ReleaseInfoList;

import java.io.InputStream;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.bind.JAXBContext;

/**
 * Reads the XML Products feed from release-info.products-url on every call.
 */
@Named
public class UrlReleaseInfoProvider implements ReleaseInfoProvider {

    private final ReleaseInfoSettings releaseInfoSettings;

    @Inject
    public UrlReleaseInfoProvider(ReleaseInfoSettings releaseInfoSettings) {
        this.releaseInfoSettings = releaseInfoSettings;
    }

    @Override
    public ReleaseInfoList getReleaseInfo() {
        String url = releaseInfoSettings.getProductsUrl();
        // The try-with-resources block closes the feed stream whether unmarshalling succeeds or
        // throws.
        try (InputStream feed = new URL(url).openStream()) {
            // The cast expects the root element of the feed to map to ReleaseInfoList. Any other
            // root gives a ClassCastException, which the catch below wraps like any other failure.
            return (ReleaseInfoList) JAXBContext.newInstance(ReleaseInfoList.class).createUnmarshaller().unmarshal(feed);
        } catch (Exception e) {
            throw new BusinessConsoleException(String.format("The products feed [%s] cannot be read.", url), e);
        }
    }
}
