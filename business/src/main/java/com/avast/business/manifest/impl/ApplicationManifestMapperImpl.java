/*
 * Builds the manifest model from a jar manifest's main attributes. Named attributes are copied as
 * plain strings, and the build timestamp becomes a CET date string. Start time and uptime come
 * from the running JVM's runtime MX bean on every call, so they are filled even when no manifest
 * was loaded. Absent attributes stay null.
 */
package com.avast.business.manifest.impl;

import com.avast.business.manifest.model.ApplicationManifest;

import java.lang.management.ManagementFactory;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationManifestMapperImpl implements ApplicationManifestMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationManifestMapperImpl.class);

    /**
     * Build time and start time share this zone and pattern, so both render at minute precision
     * with no zone shown in the text.
     */
    private static final DateTimeZone OUTPUT_DATE_TIME_ZONE = DateTimeZone.forID("CET");
    private static final String OUTPUT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private static final String APP_NAME = "App-Name";
    private static final String APP_DESCRIPTION = "App-Description";
    private static final String BUILD_VERSION = "Build-Version";
    private static final String BUILD_TIMESTAMP = "Build-Timestamp";
    private static final String BUILT_BY = "Built-By";
    /**
     * Attributes matches names without regard to case but keeps the underscore, so the manifest
     * must spell this key with an underscore rather than a hyphen.
     */
    private static final String BUILD_NUMBER = "BUILD_NUMBER";
    private static final String IMPLEMENTATION_VERSION = "Implementation-Version";
    private static final String SCM_REVISION = "SCM-Revision";
    private static final String SCM_BRANCH = "SCM-Branch";

    @Override
    public ApplicationManifest map(Optional<Manifest> applicationManifest) {
        ApplicationManifest manifest = new ApplicationManifest();

        if (applicationManifest.isPresent()) {
            // Grab the attributes which are stored in the main section
            Attributes attrs = applicationManifest.get().getMainAttributes();

            manifest.setName(attrs.getValue(APP_NAME));
            manifest.setDescription(attrs.getValue(APP_DESCRIPTION));
            manifest.setBuildNumber(attrs.getValue(BUILD_NUMBER));
            manifest.setBuildVersion(attrs.getValue(BUILD_VERSION));
            manifest.setImplementationVersion(attrs.getValue(IMPLEMENTATION_VERSION));
            manifest.setBuiltBy(attrs.getValue(BUILT_BY));
            // A manifest without Build-Timestamp leaves the build time null.
            if (attrs.getValue(BUILD_TIMESTAMP) != null) {
                // The check above rules out the only case that throws IllegalArgumentException. A
                // value that is neither numeric nor a parsable date-time still throws from
                // DateTime.parse, and that exception leaves map.
                manifest.setBuildTime(dateTimeToString(getBuildTimestamp(attrs)));
            }
            manifest.setScmBranch(attrs.getValue(SCM_BRANCH));
            manifest.setScmRevision(attrs.getValue(SCM_REVISION));
        }

        // MUST FIELD
        manifest.setStartTime(dateTimeToString(startTime()));
        // Uptime is rendered as an ISO-8601 period with only precise time fields. For example,
        // 90061000 ms becomes PT25H1M1S, with hours never rolled into days.
        manifest.setUptime(periodToString(upTime()));

        return manifest;
    }

    private DateTime getBuildTimestamp(Attributes attrs) {
        String timestamp = attrs.getValue(BUILD_TIMESTAMP);

        if (timestamp == null) {
            throw new IllegalArgumentException("No buildTimestamp present.");
        }

        try {
            // A purely numeric value is read as epoch milliseconds and placed in CET.
            return new DateTime(Long.parseLong(timestamp), OUTPUT_DATE_TIME_ZONE);
        } catch (NumberFormatException e) { // just catch only the NumberFormatException of string-->long
            // Any other value is parsed as an ISO-8601 date-time and then shifted to CET. Its own
            // offset, if given, fixes the instant.
            return DateTime.parse(timestamp).toDateTime(OUTPUT_DATE_TIME_ZONE);
        }
    }

    private Period upTime() {
        return new Period(ManagementFactory.getRuntimeMXBean().getUptime());
    }

    private static DateTime startTime() {
        // The JVM start time arrives as epoch milliseconds and is converted to CET before
        // formatting.
        return new DateTime(ManagementFactory.getRuntimeMXBean().getStartTime()).toDateTime(OUTPUT_DATE_TIME_ZONE);
    }

    private static String dateTimeToString(DateTime dateTime) {
        return dateTime.toString(OUTPUT_DATE_TIME_FORMAT);
    }

    private String periodToString(Period period) {
        return period.toString();
    }
}
