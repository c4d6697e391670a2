/*
 * Shared node contract: a parent link and XPath rendering against a namespace list.
 */
package com.zalroren.expression.xml;

import com.zalroren.expression.xpath.SimpleNamespaces;

public interface XPathNode {
    XPathNode getParent();
    String xpath(SimpleNamespaces namespaces);
}
