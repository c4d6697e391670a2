/*
 * Builds a composite formula of the requested type from a list of already-built sub-formulas.
 * Concat and Custom receive the whole list as an array, and SubString takes either two or three
 * arguments.
 */
package com.zalroren.datamapper.mapper.formulas;

import com.zalroren.datamapper.mapper.formulas.string.ConcatFormula;
import com.zalroren.datamapper.mapper.formulas.string.SubStringFormula;

import java.util.List;

public class FormulaFactory {
    public enum FormulaType {
        Base,
        Concat,
        SubString,
        Custom,
    }

    /**
     * Base has no case here, so it returns null; a null type throws NullPointerException from the
     * switch.
     */
    public static Formula factory(FormulaType type, List<Formula> formulas) {
        Formula formula = null;

        switch (type) {
            case Concat:
                formula = new ConcatFormula(formulas.toArray(new Formula[0]));
                break;

            case SubString:
                // Exactly two formulas give the two-argument form. Any other count uses the first
                // three, so one formula throws IndexOutOfBoundsException and extra formulas beyond
                // three are ignored.
                if (formulas.size() == 2) {
                    formula = new SubStringFormula(formulas.get(0), formulas.get(1));
                } else {
                    formula = new SubStringFormula(formulas.get(0), formulas.get(1), formulas.get(2));
                }
                break;

            case Custom:
                // CustomFormula needs at least two entries, the prefix and the method name.
                formula = new CustomFormula(formulas.toArray(new Formula[0]));
                break;
        }

        return formula;
    }
}
