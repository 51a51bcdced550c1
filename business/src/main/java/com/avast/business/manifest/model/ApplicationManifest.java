/*
 * A serializable data holder for build details taken from the manifest, plus runtime start time
 * and uptime, all kept as preformatted strings. Property access for XML binding means the getter
 * and setter pairs define what is bound, not the fields. Any field left unset stays null.
 */
package com.avast.business.manifest.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ApplicationManifest implements Serializable {

	private String name;
	private String description;
	/**
	 * This comes from the Build-Version attribute and is separate from implementationVersion,
	 * which gets its own fallback in the provider.
	 */
	private String buildVersion;
	/**
	 * The mapper formats this as yyyy-MM-dd HH:mm in CET and leaves it null when the manifest has
	 * no Build-Timestamp.
	 */
	private String buildTime; // Timestamp when the build happened.
	private String builtBy;
	private String startTime; // Timestamp when this instance of the application was started.
	/**
	 * This is held as an ISO-8601 period string such as PT25H1M1S rather than as a number of
	 * milliseconds.
	 */
	private String uptime;  // Uptime of this instance of the application.
	private String buildNumber; // build number
	/**
	 * After the provider's get, this is never blank, because it is filled from the manifest, a
	 * system property or a timestamp-based value.
	 */
	private String implementationVersion; // root application version
	private String scmRevision; // Changeset number from the source control management system.
	private String scmBranch; // name of the source control management branch
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public String getBuiltBy() {
		return builtBy;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getUptime() {
		return uptime;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public String getImplementationVersion() {
		return implementationVersion;
	}

	public String getScmRevision() {
		return scmRevision;
	}

	public String getScmBranch() {
		return scmBranch;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setBuildVersion(final String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public void setBuildTime(final String buildTime) {
		this.buildTime = buildTime;
	}

	public void setBuiltBy(final String builtBy) {
		this.builtBy = builtBy;
	}

	public void setStartTime(final String startTime) {
		this.startTime = startTime;
	}

	public void setUptime(final String uptime) {
		this.uptime = uptime;
	}

	public void setBuildNumber(final String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setImplementationVersion(final String implementationVersion) {
		this.implementationVersion = implementationVersion;
	}

	public void setScmRevision(final String scmRevision) {
		this.scmRevision = scmRevision;
	}
	
	public void setScmBranch(final String scmBranch) {
		this.scmBranch = scmBranch;
	}
}
