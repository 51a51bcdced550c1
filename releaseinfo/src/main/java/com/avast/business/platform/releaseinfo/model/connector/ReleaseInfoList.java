/*
 * Serves as the JAXB root for a "Products" XML document and holds its "Product" children in
 * document order as ReleaseInfoProduct entries.
 */
package com.avast.business.platform.releaseinfo.model.connector;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Products")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseInfoList {

	@XmlElement(name = "Product")
	private List<ReleaseInfoProduct> releaseInfoProducts;

	/**
	 * Starts with an empty list, so a document with no Product elements yields an empty list
	 * rather than null.
	 */
	public ReleaseInfoList() {
		this.releaseInfoProducts = Lists.newLinkedList();
	}

	public List<ReleaseInfoProduct> getReleaseInfoProducts() {
		return releaseInfoProducts;
	}

	public void setReleaseInfoProducts(List<ReleaseInfoProduct> releaseInfoProducts) {
		this.releaseInfoProducts = releaseInfoProducts;
	}
}
