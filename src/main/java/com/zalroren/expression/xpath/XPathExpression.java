/*
 * Pairs an XPath expression string with the namespaces it needs, taking those from
 * SimpleNamespaces.usefulNamespaces.
 */
package com.zalroren.expression.xpath;

import com.google.common.collect.Sets;

import java.util.Set;

public class XPathExpression {
    private String              _expression;

    private Set<SimpleNamespace> _namespaces  = Sets.newHashSet();

    public void setExpressionString(String expr) {
        _expression = expr;
    }

    public void setNamespaces(SimpleNamespaces namespaces) {
        // Adds rather than replaces, so repeated calls accumulate; SimpleNamespace keeps identity
        // equality, so equal-looking bindings from separate objects both stay in the set.
        _namespaces.addAll(namespaces.usefulNamespaces());
    }

    public String getExpression() {
        return _expression;
    }

    public Set<SimpleNamespace> getNamespaces() {
        return _namespaces;
    }

}
