/*
 * Collects roots built from schema files, along with the namespaces of every root in one flat
 * list. importSchemaFile builds roots with XPathTreeBuilder and adds each one through addRoot.
 * Only after that does it record the file name, so a build that throws leaves the file unlisted.
 */
package com.zalroren.expression.xml;

import com.google.common.collect.Lists;
import com.zalroren.expression.builder.XPathTreeBuilder;
import com.zalroren.expression.xpath.SimpleNamespace;

import java.util.List;

public class XPathTree {
    private List<XPathRoot> roots = Lists.newArrayList();
    private List<SimpleNamespace> namespaces = Lists.newArrayList();
    private List<String> files = Lists.newArrayList();

    public static void main(String[] args) throws Exception {
        XPathTree xPathTree = new XPathTree();
        xPathTree.importSchemaFile("D:\\JetBrain\\Lothar\\resources\\xsds\\2_1_ADR_A19.xsd");
    }

    public void importSchemaFile(String file) throws Exception {
        XPathTreeBuilder builder = new XPathTreeBuilder();
        List<XPathRoot> xPathRoots = builder.generateTreeFromFile(file);
        addRoots(xPathRoots);
        files.add(file);
    }


    public List<XPathRoot> getRoots() {
        return roots;
    }

    public void addRoots(List<XPathRoot> roots) {
        for (XPathRoot root : roots) {
            addRoot(root);
        }
    }

    public void addRoot(XPathRoot root) {
        roots.add(root);
        XPathNamespaces xPathNamespaces = root.getNamespace();
        // Namespaces are appended without removing duplicates, and each conversion draws newly
        // numbered generated prefixes.
        namespaces.addAll(xPathNamespaces.toSimpleNamespaces());
    }
}
