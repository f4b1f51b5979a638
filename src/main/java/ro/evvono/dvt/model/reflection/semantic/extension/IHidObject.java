/*
 * Root contract for hid objects, which form lists of other hid objects through ListContainer. Only
 * getHidKind and visitHidObject have to be implemented; the other defaults return neutral values
 * (null, 0, -1, false, this), do nothing, or throw. The two evaluation methods throw
 * UnknownHidObjectEvaluationException carrying this object, so an unsupported kind fails with a
 * typed error instead of returning a wrong value.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IHidObject extends ListContainer<IHidObject> {
	public static enum HidKind {
		HID, IMPLICIT, ACCESS, OPERATOR, HOLDER;
	}

	/**
	 * Reports which of the five HidKind variants an object is.
	 */
	public HidKind getHidKind();

	/**
	 * @return null
	 */
	public default ElementPath getHierarchicalPath(IRfNamedElement initialScope, ElementPath initialHierarchyPath, ELManager manager) {
		return null;
	}

	/**
	 * @return 0
	 */
	public default int getParametricDependencyValue() {
		return 0;
	}

	/**
	 * @return 0
	 */
	public default int getInducedParametricDependencyValue() {
		return 0;
	}

	/**
	 * @return false
	 */
	public default boolean hasHierarchyPathReferences() {
		return false;
	}

	/**
	 * @return this.equals(obj)
	 */
	public default boolean checkEquals(Object obj) {
		// Defaults to plain equals(); subtypes override this to relax or refine the comparison.
		return this.equals(obj);
	}

	/**
	 * Has no default, so every implementation must decide how it hands itself to the visitor.
	 */
	public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor);

	@Override
	public default IHidObject internalThis() {
		// Satisfies ListContainer by returning the object itself.
		return this;
	}

	/**
	 * Empty body. To be overridden by subtypes.
	 */
	public default void deepClean() {
	}

	/**
	 * Throws UnknownHidObjectEvaluationException. To be overridden by subtypes.
	 */
	@NotNull
	public default ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// Marked @NotNull, so an implementation either returns a value or throws; callers catch
		// UnknownHidObjectEvaluationException or its subclasses, such as the skipped, loop-limit
		// and overflow ones.
		throw new UnknownHidObjectEvaluationException(this);
	}

	/**
	 * Throws UnknownHidObjectEvaluationException. To be overridden by subtypes.
	 */
	@NotNull
	public default ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin, IHidEvaluationGuardian guardian) {
		// Same contract as evaluate(), for evaluation that serves a size computation relative to
		// origin.
		throw new UnknownHidObjectEvaluationException(this);
	}

	/**
	 * Empty body. To be overridden by subtypes.
	 */
	public default void resolveInContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian,
		ParserPath parserPath, IHidObject lastChild, boolean lintCall) {
	}

	/**
	 * @return null
	 */
	public default XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// A null result means no constraint is contributed.
		return null;
	}

	/**
	 * @return null
	 */
	public default HidOperatorWrapper xGetWithClause() {
		return null;
	}

	/**
	 * @return -1
	 */
	public default int xGetLine() {
		return -1;
	}

	/**
	 * @return IHidOperator.XEventControlKind.CHANGE
	 */
	public default IHidOperator.XEventControlKind xEventKind() {
		// Kinds that do not override this report CHANGE.
		return IHidOperator.XEventControlKind.CHANGE;
	}

	/**
	 * @return toString()
	 */
	public default String toConstraintString() {
		return this.toString();
	}

	/**
	 * @return -1
	 */
	public default int getUsageIndex() {
		return -1;
	}

	/**
	 * @return -1
	 */
	public default int getInvocNumber() {
		return -1;
	}

	/**
	 * Empty body. To be overridden by subtypes.
	 */
	public default void markElaborated() {
	}

	/**
	 * @return this
	 */
	public default IHidObject hidObjectCopy() {
		// No copy is made by default, so changes to the result also change the original unless a
		// subtype overrides this.
		return this;
	}

	/**
	 * @return HidUtils.DEFAULT_BUILDERS
	 */
	public default IHidBuilders getHidBuilders() {
		// Subtypes can override this to supply their own builders.
		return HidUtils.DEFAULT_BUILDERS;
	}
}
