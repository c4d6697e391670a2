/*
 * Mapper of type Constant that ignores its argument and always returns the string given at
 * construction.
 */
package com.zalroren.datamapper.mapper;

public class ConstantMapper implements Mapper {
    private static final MapType TYPE = MapType.Constant;

    private String _source;

    public ConstantMapper(String source) {
        _source = source;
    }

    @Override
    public MapType type() {
        return TYPE;
    }

    @Override
    public String perform(String base) {
        return _source;
    }
}
