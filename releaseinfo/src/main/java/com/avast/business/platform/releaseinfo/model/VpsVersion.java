/*
 * Wraps a VPS version as one decimal long laid out YYMMDDSS (two-digit year, month, day and
 * sequence) and converts it to and from the text forms stations report. Parsing goes through
 * fromStationString. Rendering goes through asComponents, which splits the long back into parts,
 * and then through per-platform or unified formatting. Two sentinels run through these paths: 0
 * for empty or unreadable input and Long.MIN_VALUE for "not installed".
 */
package com.avast.business.platform.releaseinfo.model;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.assertion.ArgumentAssertion;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VpsVersion {

    private static final Logger LOGGER = LoggerFactory.getLogger(VpsVersion.class);

    /**
     * Station strings meaning VPS is not installed, one per platform style. Parsing maps both to
     * Long.MIN_VALUE, and noneToCompatibleString maps that value back to the matching string.
     */
    private static final String NOT_INSTALLED_VPS_VERSION_UNI = "FFFFFFFF";
    private static final String NOT_INSTALLED_VPS_VERSION_WIN = "FFFFFF-F";

    /**
     * Example: 2018-03-14 sequence 2 is stored as 18031402. Plain numeric comparison of these
     * values follows date-then-sequence order.
     */
    private long version;

    public VpsVersion(final long version) {
        this.version = version;
    }

    /**
     * The parts go through zero-padded string formatting and back to a long, so (18, 3, 14, 2)
     * becomes 18031402.
     */
    public VpsVersion(final int year, final int month, final int day, final int sequence) {
        this.version = toUnifiedAsLong(year, month, day, sequence);
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(final long version) {
        this.version = version;
    }

    public void setVersion(final int year, final int month, final int day, final int sequence) {
        this.setVersion(toUnifiedAsLong(year, month, day, sequence));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .toString();
    }

    /**
     * Public form adds 2000 to the year, so 18031402 yields year 2018. The string renderers use
     * the private variant without the offset.
     */
    public static Optional<Components> asComponents(VpsVersion apiVpsVersion) {
        return asComponents(apiVpsVersion, true);
    }

    /**
     * Digits are peeled off by division and modulo, e.g. 18031402: year (18031402/1000000)%100 =
     * 18, month 1803%100 = 3, day 180314%100 = 14, sequence 2. The not-installed sentinel yields
     * empty.
     */
    private static Optional<Components> asComponents(final VpsVersion apiVpsVersion, final boolean isYearFull) {

        final long version = apiVpsVersion.getVersion();
        if (version == Long.MIN_VALUE) {
            return Optional.empty();
        }

        final int year = (int) (((version / 1000000) % 100) + (isYearFull ? 2000 : 0));
        final int month = (int) ((version / 10000) % 100);
        final int day = (int) ((version / 100) % 100);
        final int sequence = (int) (version % 100);

        return Optional.of(new Components(year, month, day, sequence));
    }

    /**
     * Normalises a station string, e.g. "180314-2" becomes "18031402". A not-installed marker
     * gives null.
     */
    public static String fromDisplayStringToUnifiedString(final String stationVersion) {
        return toUnifiedString(fromDisplayString(stationVersion));
    }

    public static VpsVersion fromDisplayString(final String stationVersion) {
        return fromStationString(stationVersion);
    }

    public static String toDisplayString(@Nullable final DevicePlatform platform, final VpsVersion apiVersion) {
        return toCompatibleString(platform, apiVersion);
    }

    /**
     * Returns null for the not-installed sentinel, so callers must handle null as well as the
     * "00000000" produced for version 0.
     */
    public static String toUnifiedString(final VpsVersion apiVpsVersion) {

        final Optional<Components> optionalComponents = asComponents(apiVpsVersion, false);
        if (optionalComponents.isEmpty()) {
            return null;
        }

        final Components components = optionalComponents.get();
        return toUnifiedAsString(
                components.getYear(),
                components.getMonth(),
                components.getDay(),
                components.getSequence());
    }

    /**
     * A not-installed version is rendered as that platform's marker string instead of digits.
     */
    public static String toCompatibleString(@Nullable final DevicePlatform platform, final VpsVersion apiVpsVersion) {

        final Optional<Components> optionalComponents = asComponents(apiVpsVersion, false);
        if (!optionalComponents.isPresent()) {
            // general version (means VPS is not installed)
            return noneToCompatibleString(platform);
        }

        return toCompatibleString(platform, optionalComponents.get());
    }

    /**
     * A null platform, or one other than MAC, WIN or WIN_SERVER, gets an empty string.
     */
    private static String noneToCompatibleString(@Nullable final DevicePlatform platform) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case MAC:
                return NOT_INSTALLED_VPS_VERSION_UNI;
            case WIN:
            case WIN_SERVER:
                return NOT_INSTALLED_VPS_VERSION_WIN;
            default:
                return "";
        }
    }

    /**
     * Example: 18031402 gives "18031402" on MAC and "180314-2" on Windows, where the sequence is
     * unpadded after the dash. A null platform or any other platform gives "".
     */
    private static String toCompatibleString(@Nullable final DevicePlatform platform, final Components components) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case MAC:
                return String.format("%02d%02d%02d%02d",
                        components.year,
                        components.month,
                        components.day,
                        components.sequence);
            case WIN:
            case WIN_SERVER:
                return String.format("%02d%02d%02d-%d",
                        components.year,
                        components.month,
                        components.day,
                        components.sequence);
            default:
                return "";
        }
    }

    /**
     * Parses the given argument into a VPS version.
     *
     * @param stationVersion A VPS version as String. Its format is usually just the
     *                       timestamp but may contain a dash sign in the last block of digits, e.g. 180314-2
     * @return the parsed version; 0 for empty or unparseable input, Long.MIN_VALUE when VPS is not installed
     */
    public static VpsVersion fromStationString(final String stationVersion) {
        if (stationVersion == null || stationVersion.isEmpty()) {
            return new VpsVersion(0);
        }
        // Six digits of date, then either a two-digit sequence ("18031402") or a dash and one or
        // more digits ("180314-2").
        final Pattern regExp = Pattern.compile("^(?<year>\\d{2})(?<month>\\d{2})(?<day>\\d{2})((?<sequence1>\\d{2})|\\-(?<sequence2>\\d{1,}))$");

        final Matcher matcher = regExp.matcher(stationVersion);
        // Strings that do not match fall back to the not-installed markers (case-insensitive),
        // then to a plain long parse, then to 0.
        if (!matcher.matches()) {
            if (stationVersion.equalsIgnoreCase(NOT_INSTALLED_VPS_VERSION_UNI)
                    || stationVersion.equalsIgnoreCase(NOT_INSTALLED_VPS_VERSION_WIN)) {
                // general version (means VPS is not installed)
                return new VpsVersion(Long.MIN_VALUE);
            } else {
                try {
                    return new VpsVersion(Long.parseLong(stationVersion));
                } catch (final NumberFormatException ex) {
                    // VPS Version with some 'unexpected' format
                    LOGGER.info("Invalid VPS version format [{}]", stationVersion);
                    return new VpsVersion(0);
                }
            }
        }

        // Only one sequence group takes part in a match, and the other reads as 0, so Math.max
        // picks the one that matched.
        return new VpsVersion(toUnifiedAsLong(
                matcherGroupToInt(matcher, "year"),
                matcherGroupToInt(matcher, "month"),
                matcherGroupToInt(matcher, "day"),
                Math.max(matcherGroupToInt(matcher, "sequence1"), matcherGroupToInt(matcher, "sequence2"))));
    }

    /**
     * Matcher.group returns null for a named group that did not take part in the match. That null
     * becomes 0 here.
     */
    private static int matcherGroupToInt(final Matcher matcher, final String groupName) {
        final String result = matcher.group(groupName);
        return (result == null || result.isEmpty()) ? 0 : Integer.parseInt(result);
    }

    /**
     * Exact, case-sensitive text equality with no parsing. stationVersion must be non-null.
     */
    public static boolean compare(final String stationVersion, final String apiComparableVersion) {
        return stationVersion.equals(apiComparableVersion);
    }

    /**
     * Compares version "installed" against "released".
     * No assertion whether version entities contains data or not
     *
     * @param installed station version
     * @param released api version
     * @return compare result
     */
    public static ReleaseInfoEquality compare(final VpsVersion installed, final VpsVersion released) {
        ArgumentAssertion.mustNotBeNull(installed, "installed");
        ArgumentAssertion.mustNotBeNull(released, "released");
        // Works because the YYMMDDSS layout orders numerically by date, then sequence. A
        // not-installed installed version (Long.MIN_VALUE) is always OBSOLETE against any other
        // released value, and so is 0 against any positive one.
        if (installed.getVersion() < released.getVersion()) {
            return ReleaseInfoEquality.OBSOLETE;
        } else if (installed.getVersion() > released.getVersion()) {
            return ReleaseInfoEquality.NEWER;
        } else {
            return ReleaseInfoEquality.EQUAL;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                version
        );
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final VpsVersion other = (VpsVersion) obj;
        return Objects.equal(version, other.version);
    }

    /**
     * Created only by asComponents through the private constructor. The year holds whatever offset
     * that call applied.
     */
    public static class Components {
        private final int year;
        private final int month;
        private final int day;
        private final int sequence;

        private Components(final int year, final int month, final int day, final int sequence) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.sequence = sequence;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getSequence() {
            return sequence;
        }
    }

    /**
     * Each part is padded to at least two digits. Wider values keep all their digits, which
     * lengthens the string.
     */
    private static String toUnifiedAsString(final int year, final int month, final int day, final int sequence) {
        return String.format("%02d%02d%02d%02d", year, month, day, sequence);
    }

    /**
     * Parses the padded string, so leading zeros vanish: (0, 1, 2, 3) gives "00010203" and then
     * 10203.
     */
    private static long toUnifiedAsLong(final int year, final int month, final int day, final int sequence) {
        return Long.parseLong(toUnifiedAsString(year, month, day, sequence));
    }
}
