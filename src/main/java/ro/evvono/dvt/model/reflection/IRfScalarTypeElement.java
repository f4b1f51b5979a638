/*
 * Lets a scalar type element supply a bit-vector context for its data type; the default returns
 * null.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfScalarTypeElement {

	default BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator, ElementPath hierarchyPath,
			ELManager manager) {
		return null;
	}
	
}
