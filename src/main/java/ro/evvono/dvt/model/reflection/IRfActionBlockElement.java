/*
 * Describes procedural and structural blocks (process, always, loops, conditionals, case,
 * fork/join and similar) as named elements, each tagged with BlockQualifier values that can be
 * tested one at a time or as a long bit mask. The convenience predicates all default to false and
 * the evaluator hooks to null.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfActionBlockElement extends IRfNamedElement {

	public enum BlockQualifier {
		PROCESS,
		ALWAYS,
		ALWAYS_COMB,
		ALWAYS_LATCH,
		ALWAYS_FF,

		FOR,
		FOREACH,
		FOREVER,
		FINAL,
		INITIAL,
		REPEAT,
		WHILE,
		DO,
		IF, ELSE, ELSIF,

		CASE,
		CASEX,
		CASEZ,
		RANDCASE,
		CASE_ITEM,
		RANDCASE_ITEM,

		WITH,
		COVER_SEQUENCE,
		COVER_PROPERTY,

		BEGIN_END,

		FORK_JOIN,
		FORK_JOIN_NONE,
		FORK_JOIN_ANY,

		RANDSEQUENCE,

		STATEMENT_LABEL_IF,
		STATEMENT_LABEL_LOOP,

		IS_SEQUENTIAL,
		IS_COMBINATIONAL,
		IS_ANALOG,

		ASSERT_ELSE;

		/**
		 * Each constant maps to one bit, 1L shifted by its ordinal: PROCESS is 1, ALWAYS 2,
		 * ALWAYS_FF 16, so ALWAYS|ALWAYS_FF is 18. Because the bit comes from the ordinal,
		 * inserting or reordering constants shifts every later mask, and a long holds at most 64
		 * constants.
		 */
		public long value()
		{
			int idx = this.ordinal();
			// The long cast must come before the shift: IS_SEQUENTIAL has ordinal 32 and gives
			// 4294967296 here, whereas an int shift would wrap to 1 and collide with PROCESS.
			return (long)1<<idx;
		}
	}

	boolean hasBlockQualifier(BlockQualifier q);

	boolean hasBlockQualifier(long flags);

	default List<IHidObject> computeConditionOperator(IHidEvaluator hidEvaluator,
			IHidEvaluationGuardian guardian, boolean expandedForm) {
		return null;
	}

	default boolean isInitial() {
		return false;
	}

	default boolean isFinal() {
		return false;
	}

	default boolean isAlways() {
		return false;
	}

	default boolean isFor() {
		return false;
	}

	default boolean isForOrForeach() {
		return false;
	}

	default boolean hasBeginEnd() {
		return false;
	}

	default boolean hasForkJoin() {
		return false;
	}

	default boolean isIf() {
		return false;
	}

	default boolean isElsIf() {
		return false;
	}

	default boolean isForEach() {
		return false;
	}

	default HidOperator xGetSnsvtEventControlOperator(HidOperator curr, boolean lastEventIsManual,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default HidOperator xCreateEventControlOperator(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default boolean hasAncestorLabel(String label) {
		return false;
	}


}
