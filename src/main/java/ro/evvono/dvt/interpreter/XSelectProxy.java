/*
 * Pairs a base value with an ordered chain of computed selects that apply to it in turn. Derived
 * proxies split the chain in several ways: the first select alone, the chain without its first
 * select, the chain without its last select, or two chains joined. The guardian is carried into
 * every derived proxy. The bit vector context is kept only by the first-select and drop-first
 * forms. The select-text methods turn the chain into bracketed name parts for a constraint-model
 * variable name.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;

public class XSelectProxy {

	/** valoarea inainte de select */
	private IELParamValue valueBeforeSelect;
	/** select to apply */
	public ListContainer<XComputedSelect> computedSelects;
	public BitVectorContext context;
	public IHidEvaluationGuardian guardian;

	public XSelectProxy(IELParamValue valueBeforeSelect, ListContainer<XComputedSelect> computedSelects, BitVectorContext context, IHidEvaluationGuardian guardian) {
		super();
		this.valueBeforeSelect = valueBeforeSelect;
		this.computedSelects = computedSelects;
		this.context = context;
		this.guardian = guardian;
	}

	/**
	 * With fewer than two selects this proxy already is its own first-select proxy and is returned
	 * unchanged.
	 */
	public XSelectProxy getFirstSelectProxy() {
		int size = computedSelects.size();
		if (size < 2)
			return this;
		else {
			// A single XComputedSelect is passed where a list is expected, so one select serves as
			// its own one-element list.
			return new XSelectProxy(valueBeforeSelect, computedSelects.get(0), context, guardian);
		}
	}

	/**
	 * Drops the first select and uses the given value, the result of that select, as the new base.
	 * For example, selects [a, b, c] become [b, c], and [a, b] becomes just b. Null means no
	 * select would remain.
	 */
	public XSelectProxy getDecreasedSelectProxy(IELParamValue value) {
		int size = computedSelects.size();
		if (size <= 1)
			return null;
		else if (size == 2)
			return new XSelectProxy(value, computedSelects.get(1), context, guardian);
		else {
			ArrayListContainer<XComputedSelect> subComputedSelects = new ArrayListContainer<XComputedSelect>(size - 1);
			for (int i = 1; i < size; i++)
				subComputedSelects.add(computedSelects.get(i));

			return new XSelectProxy(value, subComputedSelects, context, guardian);

		}
	}

	/**
	 * Drops the last select and keeps the given value as base; the bit vector context is not
	 * carried over. For example, [a, b, c] becomes [a, b].
	 */
	public XSelectProxy getParentSelectProxy(IELParamValue value) {
		int size = computedSelects.size();
		if (size <= 1)
			return null;
		else if (size == 2)
			return new XSelectProxy(value, computedSelects.get(0), null, guardian);
		else {
			ArrayListContainer<XComputedSelect> subComputedSelects = new ArrayListContainer<XComputedSelect>(size - 1);
			for (int i = 0; i < size - 1; i++)
				subComputedSelects.add(computedSelects.get(i));

			return new XSelectProxy(value, subComputedSelects, null, guardian);

		}
	}

	/**
	 * Joins this chain followed by the argument's chain onto this proxy's base value; the context
	 * is reset to null.
	 */
	public XSelectProxy appendSelectProxy(XSelectProxy select) {
		ArrayListContainer<XComputedSelect> newComputedSelects = new ArrayListContainer<XComputedSelect>(computedSelects.size() + select.computedSelects.size());
		for (int i = 0; i < computedSelects.size(); i++)
			newComputedSelects.add(computedSelects.get(i));

		for (int i = 0; i < select.computedSelects.size(); i++)
			newComputedSelects.add(select.computedSelects.get(i));

		return new XSelectProxy(valueBeforeSelect, newComputedSelects, null, guardian);
	}

	public IELParamValue getValueBeforeSelectRaw() {
		return valueBeforeSelect;
	}

	/**
	 * Se presupune ca valoarea inainte de se selectie nu va avea un select asociat
	 * (nu sunt select-uri exceptionale).
	 */
	public IELParamValue getValueBeforeSelect() {
		// Prefers the base value's original, falling back to the stored value when there is none.
		IELParamValue original = valueBeforeSelect.getOriginal();
		if (original == null)
			return valueBeforeSelect;

		return original;
	}

	public XSelectProxy getSelectProxy() {
		// Looks for a select proxy first on the base value, then on its original.
		XSelectProxy selectProxy = valueBeforeSelect.getSelectProxy();
		if (selectProxy != null)
			return selectProxy;

		IELParamValue original = valueBeforeSelect.getOriginal();
		if (original != null)
			return original.getSelectProxy();

		return null;
	}

	/**
	 * An empty list is replaced by the single select; otherwise select is appended to the
	 * existing selects.
	 */
	public void addComputedSelect(XComputedSelect select) {
		if (computedSelects == null || computedSelects.isEmpty())
			computedSelects = select;
		else
			computedSelects = OptimizedUtils.listContainerAdd(computedSelects, select);
	}

	/**
	 * The last removeLast selects are left out. If removeLast is at least the chain length, the
	 * loop never runs and only the prefix is returned.
	 */
	public XCModel.VariableName selectText(XCModel.VariableName variablePrefix, int removeLast) {
		if (computedSelects == null || computedSelects.isEmpty())
			return null;

		XCModel.VariableName result = new XCModel.VariableName(variablePrefix);

		for (int i = 0; i < computedSelects.size() - removeLast; i++) {
			XComputedSelect select = computedSelects.get(i);
			selectText(result, select);
		}

		return result;
	}

	public XCModel.VariableName selectText(XCModel.VariableName variablePrefix) {
		return selectText(variablePrefix, 0);
	}

	public XCModel.VariableName lastSelectText(XCModel.VariableName variablePrefix) {
		if (computedSelects == null || computedSelects.isEmpty())
			return null;

		XCModel.VariableName result = new XCModel.VariableName(variablePrefix);

		XComputedSelect select = computedSelects.get(computedSelects.size() - 1);
		selectText(result, select);

		return result;
	}

	private void selectText(XCModel.VariableName result, XComputedSelect select) {
		// A single string-valued index is written in brackets using its radix-16 string form.
		if (select.computedValues.length == 1 && select.computedValues[0].isString()) {
			result.add(DVTStringUtil.appendString("[", select.computedValues[0].toStringRadix(16), "]"));
			return;
		}
		// The first computed value is the upper bound or base index. The second, when present, is
		// the lower bound, or the width for an indexed part select.
		IELParamValue ub = select.computedValues[0];
		IELParamValue lb = ub;
		if (select.computedValues.length > 1)
			lb = select.computedValues[1];

		int ubInt = ub.intValue(), lbInt = lb.intValue();

		if (select.isPlusIndexPartSelect) {
			// For an ascending indexed part select, base 8 with width 4 gives "[11: 8]".
			result.add(DVTStringUtil.appendString("[", ubInt + lbInt - 1, ": ", ubInt, "]"));
			return;
		}
		if (select.isMinusIndexPartSelect) {
			// For a descending indexed part select, base 8 with width 4 gives "[8: 5]".
			result.add(DVTStringUtil.appendString("[", ubInt, ": ", ubInt - lbInt + 1, "]"));
			return;
		}
		// One computed value, or two equal bounds, gives a single index such as "[3]".
		if (ubInt == lbInt) {
			result.add(DVTStringUtil.appendString("[", ubInt, "]"));
			return;
		}
		result.add(DVTStringUtil.appendString("[", ubInt, ": ", lbInt, "]"));
	}
}
