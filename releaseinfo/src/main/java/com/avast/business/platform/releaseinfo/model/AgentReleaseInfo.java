/*
 * Models an agent release as a ProductVersion plus a separate optional revision, built either by
 * parsing a dotted major.minor[.revision[.build]] string or from explicit parts. String input goes
 * through fromUnifiedString, which for agent 4.5 and later folds a lone third element into the
 * build and drops the revision; the explicit-part constructors store what they are given without
 * that rule. toUnifiedString writes the pair back as a dotted string, and compare orders two
 * releases by product version first and this revision second. Equality and hashing use only
 * productVersion and revision.
 */
package com.avast.business.platform.releaseinfo.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentReleaseInfo extends AbstractReleaseInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentReleaseInfo.class);

    private ProductVersion productVersion;
    /**
     * Kept apart from productVersion's own revision field, which the constructors here always
     * leave null.
     */
    private Integer revision;

    /**
     * The release time cannot be known from a string, so it is 0.
     */
    public AgentReleaseInfo(String version) {
        super(version, 0);

        fromUnifiedString(version);
    }

    public AgentReleaseInfo(String version, String build) {
        super(version, 0);

        fromUnifiedString(version);
        // A non-null build replaces whatever build parsing produced, including one taken from the
        // third element under the 4.5 rule; an empty string is stored as "0".
        if (build != null) {
            productVersion.setBuild(alwaysBuild(build));
        }
    }
    
    public AgentReleaseInfo(String version, Long build) {
        super(version, 0);

        fromUnifiedString(version);
        if (build != null) {
            productVersion.setBuild(alwaysBuild(build));
        }
    }

    /**
     * Explicit parts skip the 4.5 folding rule, so the revision is kept as given, and a null build
     * is stored as "0".
     */
    public AgentReleaseInfo(String version, long releaseTime, int major, int minor, Long build) {
        super(version, releaseTime);

        productVersion = new ProductVersion(major, minor, alwaysBuild(build));
        revision = null;
    }

    public AgentReleaseInfo(String version, long releaseTime, int major, int minor, Integer revision, Long build) {
        super(version, releaseTime);

        productVersion = new ProductVersion(major, minor, alwaysBuild(build));
        this.revision = revision;
    }

    public AgentReleaseInfo(String version, long releaseTime, int major, int minor, String build) {
        super(version, releaseTime);

        productVersion = new ProductVersion(major, minor, alwaysBuild(build));
        revision = null;
    }

    public AgentReleaseInfo(String version, long releaseTime, int major, int minor, Integer revision, String build) {
        super(version, releaseTime);

        productVersion = new ProductVersion(major, minor, alwaysBuild(build));
        this.revision = revision;
    }

    public ProductVersion getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(ProductVersion productVersion) {
        this.productVersion = productVersion;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("productVersion", productVersion)
            .add("revision", revision)
            .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productVersion, revision);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AgentReleaseInfo other = (AgentReleaseInfo) obj;
        return Objects.equal(productVersion, other.productVersion) && Objects.equal(revision, other.revision);
    }

    /**
     * Null, empty and unmatched input all leave 0.0 with build 0 and no revision, but only
     * unmatched input is logged. A digit run too long for int or long makes parsing throw
     * NumberFormatException out of the constructor.
     */
    private void fromUnifiedString(String version) {
        int major = 0;
        int minor = 0;
        long build = 0;
        Integer revision = null;
        // Anchored, accepting two to four dotted digit runs; the build group can appear only after
        // a revision group.
        Pattern regExp = Pattern.compile("^(?<major>\\d+)\\.(?<minor>\\d+)(?:\\.(?<revision>\\d+)(?:\\.(?<build>\\d+))?)?$");

        if (version != null && !version.isEmpty()) {
            String group = null;
            Matcher matcher = regExp.matcher(version);

            if (matcher.matches()) {
                major = (group = matcher.group("major")) != null ? Integer.parseInt(group) : 0;
                minor = (group = matcher.group("minor")) != null ? Integer.parseInt(group) : 0;
                revision = (group = matcher.group("revision")) != null ? Integer.parseInt(group) : null;
                build = (group = matcher.group("build")) != null ? Long.parseLong(group) : 0;
            } else {
                LOGGER.info("Invalid agent product version format [{}]", version);
            }
        }

        // from Agent version 4.5 on, no revision is kept: when no build element is given,
        // the third element is taken as the build number.
        // internally the build is always stored as the last element (major.minor.rev.build),
        // so product version comparisons don't have to consider the revision
        if (major > 4 || (major == 4 && minor >= 5)) {
            if ((build == 0 && revision != null)) {
                build = revision;
            }

            revision = null;
        }

        // The build is held as text, so a missing build becomes "0".
        this.productVersion = new ProductVersion(major, minor, String.valueOf(build));
        this.revision = revision;
    }

    /**
     * Only this class's separate revision is written, not the ProductVersion's own revision field.
     */
    public static String toUnifiedString(AgentReleaseInfo agentReleaseInfo) {
        return toUnifiedString(agentReleaseInfo.getProductVersion(), agentReleaseInfo.getRevision());
    }

    public static String toUnifiedString(int major, int minor) {
        return major + "." + minor;
    }

    public static String toUnifiedString(int major, int minor, Integer revision) {
        return toUnifiedString(major, minor, revision, null);
    }

    private static String toUnifiedString(ProductVersion version, Integer revision) {
        return toUnifiedString(version.getMajor(), version.getMinor(), revision, version.getBuild());
    }

    private static String toUnifiedString(int major, int minor, Integer revision, String build) {
        // see comment in fromUnifiedString() how the conversion works
        if (revision != null) {
            // A non-zero build follows the revision, as major.minor.revision.build.
            final String optRevisionBuild = build != null && !"0".equals(build) ? "." + build : "";
            return toUnifiedString(major, minor) + "." + revision + optRevisionBuild;
        }

        // Without a revision the build is appended even when it is "0": 5.0 with build "800" gives
        // "5.0.800", which parses back to the same value, and 4.4 with build "0" gives "4.4.0".
        final String optBuild = build != null ? "." + build : "";
        return toUnifiedString(major, minor) + optBuild;
    }

    /**
     * Null and empty both become "0", the same default that parsing uses.
     */
    private static String alwaysBuild(String build) {
        return build != null && !build.isEmpty() ? build : "0";
    }
    
    private static String alwaysBuild(Long build) {
        return build == null ? "0" : String.valueOf(build);
    }

    /**
     * ProductVersion.compare decides first; only when it returns EQUAL does the separate revision
     * break the tie.
     */
    public static ReleaseInfoEquality compare(AgentReleaseInfo installedVersion, AgentReleaseInfo releasedVersion) {
        // compare product version
        ReleaseInfoEquality equality = ProductVersion.compare(installedVersion.getProductVersion(), releasedVersion.getProductVersion());
        if (equality != ReleaseInfoEquality.EQUAL) {
            return equality;
        }

        // product versions are the same so compare revisions
        final int irev = installedVersion.getRevision() != null ? installedVersion.getRevision() : 0;
        final int rrev = releasedVersion.getRevision() != null ? releasedVersion.getRevision() : 0;

        if (irev < rrev) {
            return ReleaseInfoEquality.OBSOLETE;
        } else if (irev > rrev) {
            return ReleaseInfoEquality.NEWER;
        }

        return ReleaseInfoEquality.EQUAL;
    }
}
