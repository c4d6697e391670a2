/*
 * Contract for mappers that report one of three map types and turn a source document XPath into a
 * result string.
 */
package com.zalroren.datamapper.mapper;

public interface Mapper {
    public enum MapType {
        Direct,
        Constant,
        Formula
    }

    MapType type();

    String perform(String sourceDocumentXPath);
}
