/*
 * Renders a call expression "prefix:method(arg1,arg2,...)". The first two formulas supply the
 * prefix and method name through their toString, not through perform. The remaining formulas are
 * each performed against the source document XPath and joined with commas. Example: BaseFormula
 * "fn", BaseFormula "join" and two field formulas give "fn:join(" plus the two resolved values,
 * comma-separated, plus ")".
 */
package com.zalroren.datamapper.mapper.formulas;

import java.util.LinkedList;
import java.util.List;

public class CustomFormula implements Formula {
    private Formula _prefix;
    private Formula _methodName;
    private Formula[] _fields;

    /**
     * At least two formulas are required; fewer throw ArrayIndexOutOfBoundsException. Exactly two
     * gives an empty argument list, as in "fn:join()".
     */
    public CustomFormula(Formula... formulas) {
        _prefix = formulas[0];
        _methodName = formulas[1];
        List<Formula> fields = new LinkedList<Formula>();
        for(int i=2;i<formulas.length;i++) {
            fields.add(formulas[i]);
        }

        _fields = fields.toArray(new Formula[0]);
    }

    @Override
    public String perform(String sourceDocumentXpath) {
        StringBuilder sb = new StringBuilder();
        // StringBuilder.append(Object) calls toString, so this appends the prefix formula's text
        // rather than its evaluated result.
        sb.append(_prefix).append(":");
        sb.append(_methodName).append("(");
        for (int i = 0; i < _fields.length; ++i) {
            sb.append(_fields[i].perform(sourceDocumentXpath));
            if (i != _fields.length - 1)
                sb.append(",");
        }
        sb.append(")");

        return sb.toString();
    }
}
