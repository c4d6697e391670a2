/*
 * Mapper of type Direct that turns its source path into a path related to the given source
 * document XPath through MapperUtils.
 */
package com.zalroren.datamapper.mapper;

import com.zalroren.datamapper.utils.MapperUtils;

public class DirectMapper implements Mapper {
    private static final MapType TYPE = MapType.Direct;

    private String _source;

    public DirectMapper(String source) {
        _source = source;
    }

    @Override
    public MapType type() {
        return TYPE;
    }

    @Override
    public String perform(String sourceDocumentXPath) {
        // With no base path, the source path is returned exactly as it was configured.
        if (sourceDocumentXPath == null)
            return _source;

        return MapperUtils.getRelatedPath(sourceDocumentXPath, _source);
    }
}
