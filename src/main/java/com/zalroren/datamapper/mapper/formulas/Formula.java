/*
 * Contract for a formula that produces a string from a source document XPath.
 */
package com.zalroren.datamapper.mapper.formulas;

public interface Formula {
    String perform(String sourceDocumentXpath);
}
