/*
 * Collects namespace bindings in insertion order and picks out the ones worth passing on: those
 * marked in use, plus those with a null or empty prefix.
 */
package com.zalroren.expression.xpath;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

public class SimpleNamespaces {
    private List<SimpleNamespace>  allNamespaces = Lists.newArrayList();

    public void addNamespace(SimpleNamespace namespace) {
        allNamespaces.add(namespace);
    }
    public void addAllNamespaces(List<SimpleNamespace> namespaces){
        allNamespaces.addAll(namespaces);
    }

    /**
     * Returns the backing list itself, so changes made through it alter this collection.
     */
    public List<SimpleNamespace> anyNamespaces() {
        return allNamespaces;
    }

    /**
     * Builds a fresh list on each call, in insertion order.
     */
    public List<SimpleNamespace> usefulNamespaces() {
        List<SimpleNamespace> usefulList = Lists.newArrayList();
        for (SimpleNamespace simpleNamespace : allNamespaces) {
            // 未使用且带前缀的命名空间被跳过
            if(simpleNamespace.inUse || Strings.isNullOrEmpty(simpleNamespace.getPrefix())){
                usefulList.add(simpleNamespace);
            }
        }
        return usefulList;
    }

}
