/*
 * Holds one XPath namespace binding, a prefix and a URL, plus a flag that starts false and can
 * only be set true by useNamespace; SimpleNamespaces reads that flag to filter.
 */
package com.zalroren.expression.xpath;

public class SimpleNamespace {
    protected String prefix   = null;

    protected String url      = null;

    protected boolean      inUse;

    public SimpleNamespace(String prefix, String url) {
        this.prefix = prefix;
        this.url = url;
        this.inUse = false;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getUrl() {
        return url;
    }

    public void useNamespace() {
        inUse = true;
    }

    @Override
    public String toString() {
        return prefix + ":" + url;
    }
}
