/*
 * Removes from each transition condition every flattened subformula that mentions a filtered
 * signal name, and keeps the rest and-ed together. Names come from the identifiers each subformula
 * collects. For VHDL they are lowercased before lookup, so filteredSignalNames must hold lowercase
 * names in that case. When nothing is removed, null tells the base visitor to leave the original
 * condition in place.
 */
package ro.evvono.dvt.fsm.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

public class FSMFilterNamesVisitor extends FSMFilterVisitor {
	private final boolean isVhdl;
	private final Set<String> filteredSignalNames;

	public FSMFilterNamesVisitor(boolean isVhdl, Set<String> filteredSignalNames) {
		this.isVhdl = isVhdl;
		this.filteredSignalNames = filteredSignalNames;
	}

	@Override
	protected FSMCondition filterCondition(FSMCondition condition) {
		// One-element array so the lambda can record that at least one subformula was dropped.
		boolean[] changed = new boolean[1];
		List<LFFormula> commonFormulas = LFUtils.flattenFormula(condition.getFormula(), formula -> {

			if (LFUtils.isEmptyFormula(formula)) {
				return false;
			}

			Collection<IHid> exprHids = new LinkedHashSet<>();
			formula.collectExprHids(exprHids, HidFlatteningOption.NONE_EXCLUDED);
			for (IHid exprHid : exprHids) {
				// Collected entries that HidUtils.isHid rejects are ignored and can never cause
				// removal.
				if (!HidUtils.isHid(exprHid)) {
					continue;
				}

				// VHDL names are case-insensitive, so for instance Clk and CLK both become clk
				// before the lookup.
				String niceString = isVhdl ? HidUtils.toNiceString(exprHid).toLowerCase() : HidUtils.toNiceString(exprHid);
				// check if signal to be filtered is present in expression
				if (filteredSignalNames.contains(niceString)) {
					changed[0] = true;
					// skip expression
					return false;
				}

			}

			// no filtered signal found, keep expression
			return true;

		});
		
		// Unchanged conditions return null, so the condition objects stay untouched rather than
		// being rebuilt.
		if(!changed[0]) {
		    return null;
		}
		
		// Every subformula mentioned a filtered name, so the condition collapses to the
		// filtered-formula marker.
		if (commonFormulas.isEmpty()) {
			return FSMFactory.createCondition(LFFormula.FILTERED_FORMULA);
		} else {
			LFFormula andFormulas = LFUtils.andFormulas(commonFormulas);
			return FSMFactory.createCondition(andFormulas);
		}

	}

}
