/*
 * Maps one "Product" XML element. Its name, latest and rtime come from attributes, and its
 * version, info URL, program and update URL come from child elements.
 */
package com.avast.business.platform.releaseinfo.model.connector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseInfoProduct {
	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "latest")
	private String latest;

	/**
	 * This is a nested element bound to ReleaseInfoVersion. It stays null when the Version element
	 * is absent.
	 */
	@XmlElement(name = "Version")
	private ReleaseInfoVersion version;

	/**
	 * Like latest, this is an XML attribute kept as raw text, so the class does no parsing or
	 * validation of it.
	 */
	@XmlAttribute(name = "rtime")
	private String rtime;

	@XmlElement(name = "InfoURL")
	private String infoUrl;

	@XmlElement(name = "Program")
	private String program;

	@XmlElement(name = "UpdateURL")
	private String updateUrl;


	/**
	 * Because field access is declared, these accessors are for callers only. JAXB reads and
	 * writes the fields directly.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatest() {
		return latest;
	}

	public void setLatest(String latest) {
		this.latest = latest;
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public ReleaseInfoVersion getVersion() {
		return version;
	}

	public void setVersion(ReleaseInfoVersion version) {
		this.version = version;
	}
}
