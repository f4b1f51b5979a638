/*
 * Expands a foreach loop into solver constraints once its list size is known. expand reads the
 * size variable's value and asks the loop statement to collect constraints for that many elements.
 * It then posts that the collected result equals the loop variable. When a sum value is given, it
 * also posts that the sum equals the total of the per-element variables. getVariable exposes the
 * size variable that expand reads.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;

class ForeachLoopExpander implements Model.IForeachExpander {

	final HidEvalCenter.ForeachLoopStatement statement;

	private final IHidEvaluationGuardian guardian;

	private final XCModel model;

	private final String indexName;

	private final ListContainer statements;

	private final BitVectorContext context;

	private final IHidEvaluator evaluator;

	private final IntVariable foreachVar;

	private final XCValue sumXCValue;

	private final IELParamValue listValue;

	private final XCValue sizeXCValue;

	ForeachLoopExpander(HidEvalCenter.ForeachLoopStatement statement, IHidEvaluationGuardian guardian, XCModel model,
			String indexName, ListContainer statements, BitVectorContext context, IHidEvaluator evaluator, IntVariable foreachVar,
			XCValue sumXCValue, IELParamValue listValue, XCValue sizeXCValue) {
		this.statement = statement;
		this.guardian = guardian;
		this.model = model;
		this.indexName = indexName;
		this.statements = statements;
		this.context = context;
		this.evaluator = evaluator;
		this.foreachVar = foreachVar;
		this.sumXCValue = sumXCValue;
		this.listValue = listValue;
		this.sizeXCValue = sizeXCValue;
	}

	@Override
	public void expand() {
		// intValueExact throws instead of truncating when the size value does not fit in an int,
		// so a huge size fails here rather than looping over a wrong count.
		final int computedSize = getVariable().value().intValueExact();

		if (guardian.getFactory().isAddExtraDebugInfo()) {
			guardian.logWarning("Computed array size ".concat(getVariable().getName()).concat(" is ").concat(String.valueOf(computedSize)).concat("(id:0015)"));
		}

		final XCValue result = statement.collectConstraint(model,
				model.getRandomFieldName(listValue, true, guardian.getFactory()), listValue, indexName, computedSize,
				statements, context, evaluator, guardian);

		// A null result means no constraint was collected, so nothing is posted and the sum step
		// is skipped as well.
		if (null == result) {
			return;
		}

		// a == b
		final AbstractConstraint constraint = result.getIntVar().eq(foreachVar).post();

		// LazyString defers building the constraint string until the text is read; the map ties
		// the posted constraint to its source line and parser path for readable reports.
		final XCModel.Text constraintText = new XCModel.Text(LazyString.create(() -> HidUtils.toConstraintString(statement)),
				statement.getLine(), statement.getParserPath());
		model.addCspToReadableTextMap(constraint, constraintText);

		if (sumXCValue != null) {
			XArrayValueHolder holder = (XArrayValueHolder) listValue;

			final String sumVarName = sumXCValue.getIntVar().getName();
			// The sum variable name must contain a dot: "p.total" gives prefix "p" and element
			// names "p[0]", "p[1]" and so on, while a name without a dot makes substring throw.
			final int index = sumVarName.lastIndexOf(".");
			final String namePrefix = sumVarName.substring(0, index);

			IntVariable sumConstraint = null;
			for (int i = 0; i < computedSize; ++i) {
				// On interrupt this returns before the sum constraint is posted, leaving only the
				// equality posted above.
				if (model.getSolver().isInterrupted()) {
					return;
				}
				final String name = DVTStringUtil.appendString(namePrefix, "[", i, "]");
				XCValue itemXCValue = model.getLeafVariable(XCModel.VariableName.from(name));

				// The first element starts the chain, so a size of 3 yields p[0] + p[1] + p[2].
				if (sumConstraint == null) {
					sumConstraint = itemXCValue.getIntVar();
				} else {
					sumConstraint = sumConstraint.add(itemXCValue.getIntVar());
				}
			}
			if (sumConstraint == null) {
				// No items: sum == sum + sum holds only when the sum is zero.
				sumConstraint = sumXCValue.getIntVar().add(sumXCValue.getIntVar());
			}
			sumXCValue.getIntVar().eq(sumConstraint).post();
		}
	}

	@Override
	public Variable getVariable() {
		return sizeXCValue.getIntVar();
	}
}
