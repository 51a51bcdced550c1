package com.avast.business.platform.releaseinfo.model.connector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Element names come from the annotations, so the capitalized field names do not affect binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseInfoVersion {

	@XmlElement(name = "Build")
	private String Build;

	/**
	 * A primitive int reads as 0 when the element is missing.
	 */
	@XmlElement(name = "Major")
	private int Major;

	@XmlElement(name = "Minor")
	private int Minor;

	/**
	 * Boxed so a missing Revision element stays null instead of 0.
	 */
	@XmlElement(name = "Revision")
	private Integer Revision;

	public String getBuild() {
		return Build;
	}

	public void setBuild(String build) {
		Build = build;
	}

	public int getMajor() {
		return Major;
	}

	public void setMajor(int major) {
		Major = major;
	}

	public int getMinor() {
		return Minor;
	}

	public void setMinor(int minor) {
		Minor = minor;
	}

	public Integer getRevision() {
		return Revision;
	}

	public void setRevision(Integer revision) {
		Revision = revision;
	}
}
