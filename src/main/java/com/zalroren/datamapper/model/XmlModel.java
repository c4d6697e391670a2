/*
 * Common view of element and attribute models: the leaf test and the parent element.
 */
package com.zalroren.datamapper.model;

public interface XmlModel {
	public boolean isLeaf();
	public XmlElementModel getParent();
}
