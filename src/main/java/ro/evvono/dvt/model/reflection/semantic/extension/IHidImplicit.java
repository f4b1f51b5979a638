/*
 * Defaults for implicit hids, which have no source position or element: the occurrence, line,
 * offset and element lookups return null, -1 or false. Kind questions are answered by comparing
 * getType() with the fixed ids in ImplicitType. An implementation therefore only has to supply
 * getType(), plus the members of IHid that are not covered here, and override any default that
 * should say otherwise.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IHidImplicit extends IHid, IHidImplicitConstants {
	/**
	 * Every is...() test below compares this value against an ImplicitType id, so implementations
	 * should return one of those ids (0 or negative).
	 */
	public int getType();
	/**
	 * @return null
	 */
	public default HidOccurrence getOccurrence() {
		// Callers that ask for occurrences must handle null here and -1 from the position getters.
		return null;
	}

	/**
	 * @return null
	 */
	public default HidOccurrence getOccurrence(long qualifier) {
		return null;
	}

	/**
	 * @return -1
	 */
	public default int getLine() {
		return -1;
	}

	/**
	 * @return -1
	 */
	public default int getOffset() {
		return -1;
	}

	/**
	 * @return -1
	 */
	public default int getVirtualOffset() {
		return -1;
	}

	/**
	 * @return false
	 */
	public default boolean hasOccurrence(long qualifiersIntSet) {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean hasOccurrence(HidQualifier qualifier) {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isEscaped() {
		return false;
	}

	/**
	 * @return null
	 */
	public default IRfNamedElement getElement() {
		return null;
	}

	/**
	 * @return null
	 */
	public default IRfNamedElement xGetElement(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public default IHid getParentHid() {
		return null;
	}

	/**
	 * Returns true without calling the visitor, so the visitor's visit() never sees an implicit
	 * hid through this default.
	 */
	@Override
	public default boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
		return true;
	}

	/**
	 * @return null
	 */
	public default Number parseNumberValue() {
		return null;
	}

	/**
	 * @return null
	 */
	public default String guessTypeName(boolean translateType) {
		return null;
	}

	public default boolean isVariadicOperand() {
		// Example: getType() returning -1, the VARIADIC_LIMIT id, gives true; any other id gives
		// false.
		if (ImplicitType.VARIADIC_LIMIT.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isConnectedAssociation() {
		if (ImplicitType.CONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isUnconnectedAssociation() {
		// UNCONNECTED (-3) is a different id from OPEN_UNCONNECTED (-5), so this test and
		// isOpenAssociation() are never both true.
		if (ImplicitType.UNCONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isEmptyType() {
		if (ImplicitType.EMPTY.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isID() {
		if (ImplicitType.ID.id == getType()) {
			return true;
		}
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isOthers() {
		// No ImplicitType id is checked here, so the default is false for every type.
		return false;
	}

	public default boolean isEmptyJump() {
		if (ImplicitType.EMPTY_JUMP.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isNumber() {
		// Matches only the QUA_NUMBER id (-12).
		if (ImplicitType.QUA_NUMBER.id == getType()) {
			return true;
		}
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isRealtimeNumber() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isSensitivityListAll() {
		return false;
	}

	/**
	 * @return this
	 */
	public default IHid xToHid(IRfNamedElement enclosingScope, HidOccurrence occurrence) {
		// Returns the same object; enclosingScope and occurrence are ignored.
		return this;
	}

	public default boolean isConcatenationReplication() {
		if (ImplicitType.CONCATENATION_REPLICATION.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isEmptyQueue() {
		if (ImplicitType.EMPTY_QUEUE.id == getType()) {
			return true;
		}
		return false;
	}

	public default boolean isDotStarAssociation() {
		// True only for DOT_STAR_CONNECTED (-4), not for CONNECTED (-2).
		if (ImplicitType.DOT_STAR_CONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	/**
	 * @return null
	 */
	public default IReparseElement getLastReparseElement() {
		return null;
	}

	/**
	 * @return false
	 */
	public default boolean isStringLiteral() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isDisableFork() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isDollar() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isLiteralNull() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean isLiteralWildcard() {
		return false;
	}

	/**
	 * NO_TYPE, PHYSICAL_UNIT and the three *_LIMIT kinds other than VARIADIC_LIMIT have no test
	 * here; callers compare getType() with their id directly.
	 */
	public default boolean isOpenAssociation() {
		if (ImplicitType.OPEN_UNCONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

}
