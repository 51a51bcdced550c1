/*
 * Represents a three-part numeric version (major.minor.build). It is built from strings by the
 * constructors, or leniently by parse, which returns the shared 0.0.0 instance instead of
 * throwing. Ordering comes from two nested comparators: one compares major and minor only, and the
 * other adds the build number as a tie-breaker. compareMajorMinor and compareMajorMinorBuild wrap
 * these comparators, and compare accepts any comparator. Equality and hashing use all three
 * numbers, so they agree with the full comparator but not with the major-minor one.
 */
package com.avast.business.version;

import com.avast.business.assertion.ArgumentAssertion;

import java.util.Comparator;
import java.util.Objects;

public class Version
{
	/**
	 * Shared instance for 0.0.0, also returned on any parse failure.
	 */
	private static final Version EMPTY = new Version("0","0","0");

	private int majorVersion;
	private int minorVersion;
	private int buildNumber;

	public static Version empty()
	{
		return EMPTY;
	}

	public static Version parse(String ver) {
		try {
			String[] splitted = ver.split("\\.");
			if (splitted.length == 3) {
				return new Version(splitted[0], splitted[1], splitted[2]);
			} else if (splitted.length == 2) {
				return new Version(splitted[0], splitted[1]);
			} else {
				return new Version(ver, "0");
			}
		} catch (Exception e) {
			return EMPTY;
		}
	}

	public Version(String majorVersion, String minorVersion)
	{
		ArgumentAssertion.mustNotBeNull(majorVersion, "majorVersion");
		ArgumentAssertion.mustNotBeNull(minorVersion, "minorVersion");

		// Non-numeric text throws NumberFormatException; signed text such as "-1" is accepted.
		this.majorVersion = Integer.parseInt(majorVersion);
		this.minorVersion = Integer.parseInt(minorVersion);
		// Two-part versions get build 0, so "1.2" equals "1.2.0".
		this.buildNumber = 0;
	}

	public Version(String majorVersion, String minorVersion, String buildNumber)
	{
		ArgumentAssertion.mustNotBeNull(majorVersion, "majorVersion");
		ArgumentAssertion.mustNotBeNull(minorVersion, "minorVersion");
		ArgumentAssertion.mustNotBeNull(buildNumber, "buildNumber");

		this.majorVersion = Integer.parseInt(majorVersion);
		this.minorVersion = Integer.parseInt(minorVersion);
		this.buildNumber = Integer.parseInt(buildNumber);
	}

    public int getMajorVersion()
    {
        return this.majorVersion;
    }

    public String getMinorVersionAsString()
    {
        return Integer.toString(minorVersion);
    }
    
    public String getMajorVersionAsString()
    {
        return Integer.toString(majorVersion);
    }

    public int getMinorVersion()
    {
        return this.minorVersion;
    }

    public int getBuildNumber()
    {
        return this.buildNumber;
    }
   
    /**
     * Negative when this version sorts before the argument under the comparator.
     */
    public int compare(final Version version, final Comparator<Version> comparator)
    {
    	return comparator.compare(this, version);
    }
    
    public int compareMajorMinor(final Version other)
    {
    	// Builds a new comparator on each call; it holds no fields, so every instance gives the
    	// same result.
    	return new Version.MajorMinorComparator().compare(this, other);
    }
    
    public int compareMajorMinorBuild(final Version other)
    {
    	return new Version.MajorMinorBuildComparator().compare(this, other);
    }
    
    @Override
    public String toString()
    {
    	// Always prints three parts, so parse reads this output back unchanged.
    	return this.majorVersion + "." + this.minorVersion + "." + this.buildNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion, buildNumber);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain Version and equals stays symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        Version other = (Version) obj;
        return Objects.equals(majorVersion, other.majorVersion)
                && Objects.equals(minorVersion, other.minorVersion)
                && Objects.equals(buildNumber, other.buildNumber);
    }

    /**
     * Ignores the build number, so 1.2.3 and 1.2.4 compare as 0 though equals is false.
     */
    public static final class MajorMinorComparator implements Comparator<Version>
    {
    	public int compare(final Version o1, final Version o2)
		{
			// Explicit comparisons instead of subtracting fields avoid int overflow for large or
			// negative parts, which the constructors accept.
			if(o1.majorVersion < o2.majorVersion)
			{
				return -1;
			}
			else if(o1.majorVersion > o2.majorVersion)
			{
				return 1;
			}
			else if(o1.minorVersion < o2.minorVersion)
			{
				return -1;
			}
			else if(o1.minorVersion > o2.minorVersion)
			{
				return 1;
			}
			
			return 0;
		}
    }
    
    public static final class MajorMinorBuildComparator implements Comparator<Version>
    {
		public int compare(final Version o1, final Version o2)
		{
			// Major and minor decide first; the build only breaks ties.
			final int compare = o1.compareMajorMinor(o2);
			
			if(compare != 0)
			{
				return compare;
			}
			
			// Compares numerically, so 1.2.3 against 1.2.10 returns -1, unlike string order.
			if(o1.buildNumber < o2.buildNumber)
			{
				return -1;
			}
			else if(o1.buildNumber > o2.buildNumber)
			{
				return 1;
			}
			
			return 0;
		}
    }
   
	
}
