/*
 * Holds one installer record's metadata and keeps the dotted version string in two forms: the raw
 * text and a parsed InstallerInfoVersion. The two stay in step only when they are set through
 * setVersion.
 */
package com.avast.business.platform.releaseinfo.model.connector;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.Value;

@Data
public class InstallerInfo {
	private String requestId;
	private long createTime;
	private String md5;
	private String productFamily;
	private String installationType;
	private String platform;
	private String installerType;
	private String build;
	private String filename;
	private int contentSize;
	private InstallerInfoVersion version;
	private String versionRaw;

	/**
	 * Sets both version fields together, so the parsed form and versionRaw always describe the
	 * same input. Null clears both fields instead of being parsed.
	 */
	public void setVersion(String version) {
		this.version = version == null ? null : new InstallerInfoVersion(version);
		this.versionRaw = version;
	}

	@Value
	public static class InstallerInfoVersion {
		String major;
		String minor;
		String build;
		@Nullable String revision;

		/**
		 * Splits the text on literal dots and keeps at most four parts. Missing parts default to
		 * "0", except a missing revision, which stays null. For example, "5.1" gives major 5,
		 * minor 1, build "0" and a null revision, and "1.2.3.4.5" drops the "5".
		 */
		public InstallerInfoVersion(String version) {
			String[] versionStrings = version.split("\\.");

			List<String> versionComponents = IntStream.rangeClosed(0, 3)
				.mapToObj(index -> versionOrDefault(index, versionStrings))
				.collect(Collectors.toList());

			this.major = versionComponents.get(0);
			this.minor = versionComponents.get(1);
			this.build = versionComponents.get(2);
			this.revision = versionComponents.get(3);
		}

		@Nullable
		private static String zeroOrNullOnRevisionIndex(int index) {
			return index == 3 ? null : "0";
		}

		@Nullable
		private static String versionOrDefault(int index, String[] versionStrings) {
			return versionStrings.length > index ? versionStrings[index] : zeroOrNullOnRevisionIndex(index);
		}
	}
}
