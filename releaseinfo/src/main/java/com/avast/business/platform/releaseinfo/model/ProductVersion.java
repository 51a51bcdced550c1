/*
 * Represents a product version as major, minor, an optional revision and a build kept as text, and
 * converts it to and from platform-specific strings. Station ("compatible") strings are read with
 * the pattern chosen by getPattern and written by toCompatibleString in the same per-platform
 * layouts; display strings have their own MAC and default patterns. Parsing does not throw on a
 * mismatch and falls back to 0.0 with build "0". Two comparisons exist: a platform-aware boolean
 * equality and an ordering that returns ReleaseInfoEquality. Lombok @Data supplies accessors,
 * equals and hashCode over all four fields.
 */
package com.avast.business.platform.releaseinfo.model;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.assertion.ArgumentAssertion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ProductVersion {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProductVersion.class);

    private static final Pattern PARSE_PATTERN_DEFAULT = Pattern.compile("(?<major>\\d+)\\.(?<minor>\\d+)(\\.(?<revision>\\d+))?\\.(?<build>\\d+)");
    /**
     * MAC layout build-major.minor[.revision], where the build may be any non-space text:
     * "abc-12.3.4" gives build "abc", 12.3 and revision 4.
     */
    private static final Pattern PARSE_PATTERN_MAC = Pattern.compile("^(?<build>\\S+)-(?<major>\\d+)\\.(?<minor>\\d+)(?:\\.(?<revision>\\d+))?$");
    /**
     * Windows layout [2015.]major.minor.build[.revision], with the build before the revision; an
     * optional leading "2015." is consumed before the major. Example: "12.3.2500.7" gives 12.3,
     * build 2500 and revision 7.
     */
    private static final Pattern PARSE_PATTERN_WIN = Pattern.compile("(?:(?<release>2015)\\.)?(?<major>\\d+)\\.(?<minor>\\d+)\\.(?<build>\\d+)(?:\\.(?<revision>\\d+))?");

    /**
     * MAC display layout major.minor[.revision] (build), matching what toDisplayString writes for
     * MAC.
     */
    private static final Pattern MAC_DISPLAY_STRING_PATTERN = Pattern.compile("^(?<major>\\d+)\\.(?<minor>\\d+)(?:\\.(?<revision>\\d+))? [(](?<build>\\S+)[)]$");
    private static final Pattern DEFAULT_DISPLAY_STRING_PATTERN = Pattern.compile("^(?<major>\\d+)\\.(?<minor>\\d+)(?:\\.(?<revision>\\d+))?\\.(?<build>\\S+)$");

    private int major;
    private int minor;
    /**
     * Item optional - can be null.
     */
    @Nullable
    private Integer revision;
    /**
     * Kept as text so that non-numeric builds survive; compareBuild falls back to string equality
     * for them.
     */
    private String build;

    public ProductVersion(int major, int minor, String build) {
        this.major = major;
        this.minor = minor;
        this.revision = null;
        this.build = build;
    }

    public ProductVersion(int major, int minor, long build) {
        this.major = major;
        this.minor = minor;
        this.revision = null;
        this.build = String.valueOf(build);
    }

    public ProductVersion(int major, int minor, @Nullable Integer revision, String build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

    public ProductVersion(int major, int minor, @Nullable Integer revision, long build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = String.valueOf(build);
    }

    /**
     * Parses the version string and "re-composes" it into the standard station's format using the standard {@link #toCompatibleString(DevicePlatform, ProductVersion)}.
     */
    public static String fromDisplayStringToCompatibleString(DevicePlatform platform, String version) {
        // Example for MAC: "5.2 (300)" parses to 5.2 with build "300" and comes out as "300-5.2".
        // Unmatched input becomes 0.0 with build "0" before formatting.
        final ProductVersion productVersion = fromDisplayString(platform, version);
        return toCompatibleString(platform, productVersion);
    }

    /**
     * Represents the version in the default (win) format.
     */
    public String toCompatibleString() {
        return toCompatibleString(DevicePlatform.WIN, this);
    }

    public String toCompatibleString(DevicePlatform platform) {
        return toCompatibleString(platform, this);
    }

    /**
     * Converts to the default platform (win) format.
     */
    public static String toCompatibleString(ProductVersion version) {
        return toCompatibleString(DevicePlatform.WIN, version);
    }

    public static String toCompatibleString(@Nullable DevicePlatform platform, ProductVersion version) {
        // The revision gets its dot only when present, so a null revision simply drops that
        // segment.
        final String revision = version.getRevision() == null ? "" : ("." + version.getRevision());

        // note: WIN version is the default one
        if (platform == null) {
            // A null platform writes the same layout as the default branch below, which matches
            // getPattern choosing PARSE_PATTERN_DEFAULT for null.
            return version.getMajor() + "." + version.getMinor() + revision + "." + version.getBuild();
        }
        
        // WIN and WIN_SERVER put the build before the revision, the layout PARSE_PATTERN_WIN reads.
        // Default output puts the revision between minor and build, the layout
        // PARSE_PATTERN_DEFAULT reads.
        switch (platform) {
            case MAC: 
                // Example: build "300", 5.2 and revision 1 give "300-5.2.1".
                return version.getBuild() + "-" + version.getMajor() + "." + version.getMinor() + revision;
            
            case WIN:
            case WIN_SERVER:
                // Example: 5.2 with build "2500" and revision 7 gives "5.2.2500.7".
                return version.getMajor() + "." + version.getMinor() + "." + version.getBuild() + revision;

            default: 
                return version.getMajor() + "." + version.getMinor() + revision + "." + version.getBuild();
        }
    }
    
    /**
     * MAC puts the build in parentheses after the version; every other platform, including null,
     * appends it as the last dotted segment. These are the layouts that the display patterns parse
     * back.
     */
    public static String toDisplayString(@Nullable DevicePlatform platform, ProductVersion version) {
        final String revision = version.getRevision() == null ? "" : ("." + version.getRevision());
        
        if (platform == DevicePlatform.MAC) {
            return version.getMajor() + "." + version.getMinor() + revision + " (" + version.getBuild() + ")";
        } else {
            return version.getMajor() + "." + version.getMinor() + revision + "." + version.getBuild();
        }
    }

    /**
     * Unlike fromStationString, a mismatch is not logged. Null, empty and unmatched input all give
     * 0.0 with build "0", and a digit run too large for int makes parseInt throw.
     */
    private static ProductVersion fromDisplayString(@Nullable DevicePlatform platform, String version) {
        int major = 0;
        int minor = 0;
        Integer revision = null;
        String build = "0";
        // Only MAC has its own display pattern; null and every other platform use the default one.
        Pattern regExp = (platform == DevicePlatform.MAC) ? MAC_DISPLAY_STRING_PATTERN: DEFAULT_DISPLAY_STRING_PATTERN;

        if (version != null && !version.isEmpty()) {
            Matcher matcher = regExp.matcher(version);

            if (matcher.matches()) {
                String group;
                build = (group = matcher.group("build")) != null ? group : "0";
                major = (group = matcher.group("major")) != null ? Integer.parseInt(group) : 0;
                minor = (group = matcher.group("minor")) != null ? Integer.parseInt(group) : 0;
                revision = (group = matcher.group("revision")) != null ? Integer.parseInt(group) : null;
            }
        
        }
        
        return new ProductVersion(major, minor, revision, build);
    }

    public static ProductVersion fromCompatibleString(DevicePlatform platform, String version) {
        return fromStationString(platform, version);
    }
    
    public static ProductVersion fromCompatibleString(String version) {
        return fromStationString(null, version);
    }
    
    /**
     * Both fromCompatibleString variants delegate here. Unmatched input is logged at info level
     * and null or empty input is not, but both give 0.0, no revision and build "0". Example for
     * WIN: "12.3.2500.7" gives 12.3, revision 7 and build "2500".
     */
    public static ProductVersion fromStationString(@Nullable DevicePlatform platform, String version) {
        Matcher matcher = null;
        int major = 0;
        int minor = 0;
        Integer revision = null;
        String build = "0";

        Pattern regExp = getPattern(platform);

        if (version != null && !version.isEmpty()) {
            String group = null;
            matcher = regExp.matcher(version);

            if (matcher.matches()) {
                build = (group = matcher.group("build")) != null ? group : "0";
                major = (group = matcher.group("major")) != null ? Integer.parseInt(group) : 0;
                minor = (group = matcher.group("minor")) != null ? Integer.parseInt(group) : 0;
                revision = (group = matcher.group("revision")) != null ? Integer.parseInt(group) : null;
            } else {
                LOGGER.info("Invalid product version format [{}] for platform [{}]", version, platform);
            }
        }

        return new ProductVersion(major, minor, revision, build);
    }

    /**
     * A null platform and any platform other than MAC, WIN and WIN_SERVER get the default pattern,
     * the same choice that toCompatibleString mirrors when writing.
     */
    private static Pattern getPattern(@Nullable DevicePlatform platform) {
        if (platform == null) {
            return PARSE_PATTERN_DEFAULT;
        }
        
        Pattern regExp;
        switch (platform) {
            case MAC:
                regExp = PARSE_PATTERN_MAC;
                break;
                
            case WIN:
            case WIN_SERVER:
                regExp = PARSE_PATTERN_WIN;
                break;
                
            default:
                regExp = PARSE_PATTERN_DEFAULT;
        }
        
        return regExp;
    }

    /**
     * Compares two versions on the specified platform, whether they equal or not.
     */
    public static boolean compare(DevicePlatform platform, ProductVersion what, ProductVersion with) {
        // Full equality covers a null platform and, through the fall-through after the switch,
        // every platform not named in it.
        if (platform == null) {
            return what.equals(with);
        }
        
        switch (platform) {
            case MAC:
                // compare whole product version
                return what.equals(with);

            // On Windows, versions with the same build count as equal whatever their major, minor
            // and revision; what must have a non-null build.
            case WIN:
            case WIN_SERVER:
                // compare only the build number
                return what.getBuild().equals(with.getBuild());
        }
        
        return what.equals(with);
    }


    /**
     * Compare version and return {@link ReleaseInfoEquality} status
     *
     * @param installed  installed version to compare
     * @param released released version to compare
     * @return ReleaseInfoEquality status
     * @see ReleaseInfoEquality
     */
    public static ReleaseInfoEquality compare(ProductVersion installed, ProductVersion released) {
        ArgumentAssertion.mustNotBeNull(installed, "installed");
        ArgumentAssertion.mustNotBeNull(released, "released");

        // Fields are checked in the order major, minor, revision, build, and the first difference
        // decides: installed 5.1 against released 5.2 is OBSOLETE whatever the builds are.
        if (installed.getMajor() < released.getMajor()) {
            return ReleaseInfoEquality.OBSOLETE;
        } else if (installed.getMajor() > released.getMajor()) {
            return ReleaseInfoEquality.NEWER;
        }

        // major equal - check the minor then
        if (installed.getMinor() < released.getMinor()) {
            return ReleaseInfoEquality.OBSOLETE;
        } else if (installed.getMinor() > released.getMinor()) {
            return ReleaseInfoEquality.NEWER;
        }

        // the same minor - check revisions
        //  * note that one can be absent, which means he's ok to be newer
        if (installed.getRevision() != null && released.getRevision() != null) {
            if (installed.getRevision() < released.getRevision()) {
                return ReleaseInfoEquality.OBSOLETE;
            } else if (installed.getRevision() > released.getRevision()) {
                return ReleaseInfoEquality.NEWER;
            }
        } else if (installed.getRevision() != null && released.getRevision() == null) {
            return ReleaseInfoEquality.NEWER;
        } else if (installed.getRevision() == null && released.getRevision() != null) {
            return ReleaseInfoEquality.OBSOLETE;
        }

        // otherwise, the build version is crucial
        return compareBuild(installed, released);
    }


    /**
     * Builds are compared as longs when both parse, so "900" is older than "1000" even though
     * string order would reverse them. If either fails to parse, identical strings are EQUAL and
     * any difference is OBSOLETE, never NEWER.
     */
    private static ReleaseInfoEquality compareBuild(ProductVersion installed, ProductVersion released) {
        long installedBuildAsNumber = 0;
        long releasedBuildAsNumber = 0;

        try {
            installedBuildAsNumber = Long.parseLong(installed.getBuild());
            releasedBuildAsNumber = Long.parseLong(released.getBuild());
        } catch (NumberFormatException e) {
            // if the build numbers are not parseable - strict checking anyway
            if (installed.getBuild().equals(released.getBuild())) {
                return ReleaseInfoEquality.EQUAL;
            } else {
                return ReleaseInfoEquality.OBSOLETE;
            }
        }

        if (installedBuildAsNumber < releasedBuildAsNumber) {
            return ReleaseInfoEquality.OBSOLETE;
        } else if (installedBuildAsNumber > releasedBuildAsNumber) {
            return ReleaseInfoEquality.NEWER;
        }

        return ReleaseInfoEquality.EQUAL;
    }

}
