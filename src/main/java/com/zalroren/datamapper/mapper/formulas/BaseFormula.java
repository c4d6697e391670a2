/*
 * Leaf formula holding a single string. perform resolves that string against the base path through
 * MapperUtils, while toString returns the raw string, which CustomFormula relies on for its prefix
 * and method name.
 */
package com.zalroren.datamapper.mapper.formulas;

import com.zalroren.datamapper.utils.MapperUtils;

public class BaseFormula implements Formula {
    private String _string;

    public BaseFormula(String string) {
        _string = string;
    }

    @Override
    public String perform(String base) {
        return MapperUtils.getRelatedPath(base, _string);
    }

    @Override
    public String toString() {
        return _string;
    }
}
