/*
 * Holds one XPath tree and one XPath expression, each created with the model and returned as the
 * same instance by its getter.
 */
package com.zalroren.expression.model;

import com.zalroren.expression.xml.XPathTree;
import com.zalroren.expression.xpath.XPathExpression;

public class XPathGeneratorModel {
    private XPathTree xPathTree = new XPathTree();
    private XPathExpression xPathExpression = new XPathExpression();

    public XPathTree getXPathTree(){
        return xPathTree;
    }
    public XPathExpression getxPathExpression(){
        return xPathExpression;
    }
}
