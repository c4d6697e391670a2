/*
 * Mapper of type Formula that passes the source document XPath to its formula and returns whatever
 * the formula produces.
 */
package com.zalroren.datamapper.mapper;

import com.zalroren.datamapper.mapper.formulas.Formula;

public class FormulaMapper implements Mapper {
    private static final MapType TYPE = MapType.Formula;

    private Formula _formula;

    public FormulaMapper(Formula formula) {
        _formula = formula;
    }

    @Override
    public MapType type() {
        return TYPE;
    }

    @Override
    public String perform(String sourceDocumentXPath) {
        return _formula.perform(sourceDocumentXPath);
    }
}
