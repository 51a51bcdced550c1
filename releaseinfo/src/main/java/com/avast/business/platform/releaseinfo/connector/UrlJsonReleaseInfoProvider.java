/*
 * Fetches the installer list from the URL in the release info settings and maps the JSON into an
 * InstallerInfoList with the object mapper that JsonMapper exposes. Nothing is cached, so the
 * settings are asked for the URL again and the URL is opened again on each getReleaseInfo call.
 */
package com.avast.business.platform.releaseinfo.connector;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.json.JsonMapper;
import com.avast.business.platform.releaseinfo.config.settings.ReleaseInfoSettings;
import com.avast.business.platform.releaseinfo.model.connector.InstallerInfoList;

import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reads the JSON installer list from release-info.installers-url on every call.
 */
@Named
public class UrlJsonReleaseInfoProvider implements JsonReleaseInfoProvider {

    private final ReleaseInfoSettings releaseInfoSettings;
    private final JsonMapper jsonMapper;

    @Inject
    public UrlJsonReleaseInfoProvider(ReleaseInfoSettings releaseInfoSettings, JsonMapper jsonMapper) {
        this.releaseInfoSettings = releaseInfoSettings;
        this.jsonMapper = jsonMapper;
    }

    @Override
    public InstallerInfoList getReleaseInfo() {
        // The URL is read before the try so that the wrapping exception can name the URL that
        // failed.
        String url = releaseInfoSettings.getInstallersUrl();
        try {
            return jsonMapper.getObjectMapper().readValue(new URL(url), InstallerInfoList.class);
        } catch (Exception e) {
            throw new BusinessConsoleException(String.format("The installer list [%s] cannot be read.", url), e);
        }
    }
}
