/*
 * Picks one installer from a list of InstallerInfo records. It turns a brand, a device platform
 * and a release classifier into four string keys, then matches them against each record's fields.
 * Each key comes from a private resolver that maps enum cases onto the class constants. A record
 * must also have the BUSINESS installation type to be chosen.
 */
package com.avast.business.platform.releaseinfo.model.connector;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;

import java.util.ArrayList;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class InstallerInfoList extends ArrayList<InstallerInfo> {
	public final static String AGENT_PRODUCT_FAMILY = "CCAGENT";
	public final static String ANTIVIRUS_PRODUCT_FAMILY = "ANTIVIRUS";

	public final static String BUSINESS_INSTALLATION_TYPE = "BUSINESS";

	public final static String ONLINE_INSTALLER_TYPE = "ONLINE";
	public final static String FULL_INSTALLER_TYPE = "FULL";

	public final static String BUILD_TYPE_STABLE = "STABLE";
	public final static String BUILD_TYPE_RELEASE = "RELEASE";
	public final static String BUILD_TYPE_BETA = "BETA";

	public final static String PLATFORM_WIN_AVAST = "WIN";
	public final static String PLATFORM_MAC_AVAST = "MAC";
	public final static String PLATFORM_WIN_AVG = "WIN_AVG";
	public final static String PLATFORM_MAC_AVG = "MAC_AVG";

	/**
	 * Each resolver runs before the stream, so an unsupported classifier throws even when the list
	 * is empty. An empty Optional means no business record matched all four keys. For example,
	 * AVG, MAC and ANTIVIRUS_BETA look for platform "MAC_AVG", build "BETA", family "ANTIVIRUS"
	 * and type "ONLINE".
	 */
	public Optional<InstallerInfo> find(Brand brand, DevicePlatform platform, ReleaseInfoClassifier classifier) {
		String versionPlatform = resolvePlatformVersion(brand, platform);
		String buildType = resolveBuildType(classifier);
		String productFamily = resolveProductFamily(platform, classifier);
		String installerType = resolveInstallerType(platform, classifier);

		// findAny promises no particular element when several records match, so callers should not
		// depend on which one they get.
		return stream()
				.filter(this::isBusinessRelated)
				.filter(installerInfo -> productFamily.equals(installerInfo.getProductFamily()))
				.filter(installerInfo -> buildType.equals(installerInfo.getBuild()))
				.filter(installerInfo -> installerType.equals(installerInfo.getInstallerType()))
				.filter(installerInfo -> versionPlatform.equals(installerInfo.getPlatform()))
				.findAny();
	}

	public boolean isBusinessRelated(InstallerInfo installerInfo) {
		return BUSINESS_INSTALLATION_TYPE.equals(installerInfo.getInstallationType());
	}

	/**
	 * Every platform other than MAC falls through to the Windows values, and every brand other
	 * than AVG gets the plain value. A null platform or brand makes the switch throw
	 * NullPointerException.
	 */
	private String resolvePlatformVersion(Brand brand, DevicePlatform platform) {
		switch (platform) {
			case MAC:
				switch (brand) {
					case AVG:
						return InstallerInfoList.PLATFORM_MAC_AVG;
					default:
						return InstallerInfoList.PLATFORM_MAC_AVAST;
				}
			default:
				switch (brand) {
					case AVG:
						return InstallerInfoList.PLATFORM_WIN_AVG;
					default:
						return InstallerInfoList.PLATFORM_WIN_AVAST;
				}
		}
	}

	/**
	 * Both LATEST classifiers look for the STABLE build, so LATEST and STABLE requests return the
	 * same installer.
	 */
	private String resolveBuildType(ReleaseInfoClassifier classifier) {
		switch (classifier) {
			case AGENT_LATEST:
			case AGENT_STABLE:
			case ANTIVIRUS_LATEST:
			case ANTIVIRUS_STABLE:
				return InstallerInfoList.BUILD_TYPE_STABLE;
			case AGENT_RELEASE:
			case ANTIVIRUS_RELEASE:
				return InstallerInfoList.BUILD_TYPE_RELEASE;
			case AGENT_BETA:
			case ANTIVIRUS_BETA:
				return InstallerInfoList.BUILD_TYPE_BETA;
			default:
				throw new UnsupportedOperationException("Unsupported release info classifier: " + classifier);
		}
	}

	/**
	 * Antivirus requests use the agent family on all platforms except MAC. On Windows, for
	 * example, ANTIVIRUS_STABLE searches for "CCAGENT".
	 */
	private String resolveProductFamily(DevicePlatform platform, ReleaseInfoClassifier classifier) {
		switch (classifier) {
			case AGENT_LATEST:
			case AGENT_STABLE:
			case AGENT_RELEASE:
			case AGENT_BETA:
				return InstallerInfoList.AGENT_PRODUCT_FAMILY;
			case ANTIVIRUS_LATEST:
			case ANTIVIRUS_STABLE:
			case ANTIVIRUS_RELEASE:
			case ANTIVIRUS_BETA:
				if (platform == DevicePlatform.MAC) {
					return InstallerInfoList.ANTIVIRUS_PRODUCT_FAMILY;
				}

				return InstallerInfoList.AGENT_PRODUCT_FAMILY;
			default:
				throw new UnsupportedOperationException("Unsupported release info classifier: " + classifier);
		}
	}

	/**
	 * This mirrors resolveProductFamily. Non-MAC antivirus requests get the FULL installer, and
	 * every other supported case gets ONLINE. The two methods must change together, or non-MAC
	 * antivirus requests will stop matching any record.
	 */
	private String resolveInstallerType(DevicePlatform platform, ReleaseInfoClassifier classifier) {
		switch (classifier) {
			case AGENT_LATEST:
			case AGENT_STABLE:
			case AGENT_RELEASE:
			case AGENT_BETA:
				return InstallerInfoList.ONLINE_INSTALLER_TYPE;
			case ANTIVIRUS_LATEST:
			case ANTIVIRUS_STABLE:
			case ANTIVIRUS_RELEASE:
			case ANTIVIRUS_BETA:
				if (platform == DevicePlatform.MAC) {
					return InstallerInfoList.ONLINE_INSTALLER_TYPE;
				}

				return InstallerInfoList.FULL_INSTALLER_TYPE;
			default:
				throw new UnsupportedOperationException("Unsupported release info classifier: " + classifier);
		}
	}
}
