/*
 * Rewrites each visited transition condition so that only the flattened subformulas whose text is
 * missing from the given common-expression set remain. The survivors are and-ed into a new
 * condition. When none survive, the condition becomes the filtered-formula marker. A condition
 * object is always returned, so the base visitor replaces every condition it passes in.
 */
package ro.evvono.dvt.fsm.utils;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;

public class FSMFilterCommonExpressionsVisitor extends FSMFilterVisitor {
	private final Set<String> commonExpressions;

	public FSMFilterCommonExpressionsVisitor(Set<String> commonExpressions) {
		this.commonExpressions = commonExpressions;
	}

	@Override
	protected FSMCondition filterCondition(FSMCondition condition) {
		List<LFFormula> commonFormulas = LFUtils.flattenFormula(condition.getFormula(), formula -> {

			// Empty subformulas are always dropped, whatever the set holds.
			if (LFUtils.isEmptyFormula(formula)) {
				return false;
			}
			
			// keep only expressions that are not common expressions
			if(!commonExpressions.contains(formula.toString())) {
				return true;
			}
			
			return false;
		});
		if (commonFormulas.isEmpty()) {
			return FSMFactory.createCondition(LFFormula.FILTERED_FORMULA);
		} else {
			LFFormula andFormulas = LFUtils.andFormulas(commonFormulas);
			return FSMFactory.createCondition(andFormulas);
		}

	}

}
