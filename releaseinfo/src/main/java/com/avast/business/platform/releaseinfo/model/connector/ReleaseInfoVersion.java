/*
 * Maps a product's "Version" XML element into numeric major, minor and revision fields plus a text
 * build field.
 */
package com.avast.business.platform.releaseinfo.model.connector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseInfoVersion {

	@XmlElement(name = "Build")
	private String build;

	/**
	 * Major and minor are primitives, so if their elements are missing they stay 0 and cannot be
	 * told apart from an explicit zero.
	 */
	@XmlElement(name = "Major")
	private int major;

	@XmlElement(name = "Minor")
	private int minor;

	/**
	 * Revision is boxed, so a missing Revision element leaves it null rather than 0.
	 */
	@XmlElement(name = "Revision")
	private Integer revision;

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public Integer getRevision() {
		return revision;
	}

	public void setRevision(Integer revision) {
		this.revision = revision;
	}
}
