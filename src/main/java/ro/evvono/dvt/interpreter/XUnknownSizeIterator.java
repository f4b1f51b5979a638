/*
 * Iterator that, on its first next() call, evaluates each index expression and overwrites the
 * resulting value with the unknown value a subclass supplies for that expression.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

public abstract class XUnknownSizeIterator implements IXIterator {

	private final List<IHidObject> indexHidObjects;
	private final IHidEvaluator evaluator; 
	private final IHidEvaluationGuardian guardian;
	private final BitVectorContext indexContext;
	private boolean initialized;

	protected XUnknownSizeIterator(List<IHidObject> selects,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian,
			BitVectorContext indexContext) {
		this.indexHidObjects = selects;
		this.evaluator = evaluator;
		this.guardian = guardian;
		this.indexContext = indexContext;
	}

	protected abstract IELParamValue createUnknownIndexValue(IHidObject indexHidObject);


	/**
	 * Does the work once; every call, including the first and one with an empty index list,
	 * returns true.
	 */
	@Override
	public final boolean next() {
		if (!initialized) {
			for (int i = 0; i < indexHidObjects.size(); ++i) {
				IHidObject indexHidObject = indexHidObjects.get(i);
				// The value obtained by evaluating the index is updated in place with the
				// subclass's unknown value through the guardian.
				IELParamValue indexValue = XUtils.getValue(ELUtils.evaluate(indexHidObject, evaluator, indexContext, guardian));
				indexValue.updateValue(createUnknownIndexValue(indexHidObject), guardian);
			}
			initialized = true;
		}

		return initialized;
	}

}
