/*
 * Elements with a declared type: the type element, its base type and its name in several forms,
 * plus hooks for evaluated types, bit-vector contexts, unpacked indexes and element constraints.
 * Most defaults fall back to the plain accessors or return null.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfAssociatedTypeElement extends IRfNamedElement {

	IRfNamedElement getAssociatedType();

	default IDataType getDataType() {
		return null;
	};

	/**
	 * Attribute names shared as constants; as interface fields they are implicitly public, static
	 * and final.
	 */
	String LENGTH_ATTR = "LENGTH";
	String LEFT_ATTR = "LEFT";
	String RIGHT_ATTR = "RIGHT";
	String HIGH_ATTR = "HIGH";
	String LOW_ATTR = "LOW";
	String RANGE_ATTR = "RANGE";
	String POS_ATTR = "POS";
	String ASCENDING_ATTR = "ASCENDING";
	String EVENT_ATTR = "EVENT";

	IRfNamedElement getAssociatedBaseType();

	/**
	 * By default resolveIfNotCached is ignored and the associated type is returned directly.
	 */
	default IRfNamedElement getResolvedType(boolean resolveIfNotCached) {
		return getAssociatedType();
	}

	String getAssociatedTypeName();
	/**
	 * Both overloads ignore their arguments by default: the boolean one delegates to the
	 * no-argument name, the two-string one returns null.
	 */
	default String getAssociatedTypeName(boolean asType) {
		return getAssociatedTypeName();
	}
	default String getAssociatedTypeName(String typeName, String typeName2) {
		return null;
	}
	default int getAssociatedTypeParameterDependency() {
		return 0;
	}

	default String getSignatureTypeName() {
		return null;
	}

	/**
	 * Method elements never yield a wave-viewer element; for any other element the associated type
	 * is returned only when it implements the multi-dimensional wave-viewer interface, and null
	 * otherwise.
	 */
	default IWaveViewerComputedMultiDimensionalElement getWaveViewerComputedStructAssociatedType(ElementPath pathCache) {
		if (this instanceof IRfMethodElement) {
			return null;
		}
		IRfNamedElement associatedType = getAssociatedType();
		IWaveViewerComputedMultiDimensionalElement ret = associatedType instanceof IWaveViewerComputedMultiDimensionalElement
				? (IWaveViewerComputedMultiDimensionalElement)associatedType : null;
		return ret == associatedType ? ret : null;
	}
	default BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator,
			boolean parameterizedTypeIsDefault, ElementPath pathCache, ELManager elManager) {
		return null;
	}

	default IHidObject getDataTypePortExpression() {
		return null;
	}

	/**
	 * The evaluator variants ignore the evaluator by default and return the plain type and base
	 * type.
	 */
	default IRfNamedElement xGetAssociatedType(IHidEvaluator hidEvaluator) {
		return getAssociatedType();
	}

	default IRfNamedElement xGetAssociatedBaseType(IHidEvaluator hidEvaluator) {
		return getAssociatedBaseType();
	}

	@Deprecated
	default BitVectorContext xGetDefaultDataTypeBitVectorContext() {
		return null;
	}

	default int[] xGetUnpackedIndexes(IHidEvaluator hidEvaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default List<IHidObject> xGetVHDLElementConstraints() {
		return null;
	}

}
