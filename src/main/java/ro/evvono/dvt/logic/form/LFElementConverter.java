/*
 * Converts a design element (action block, method, or element of known design kind) and its nested
 * members, recursively, into one LFProgram. For each element, a visitor turns the operators in its
 * HID holder into programs and the members are converted through the same method. The results are
 * sorted by source offset and joined in parallel for fork blocks or in sequence otherwise, then
 * guarded by the block's condition through an implication. If/else-if/else conditions pass through
 * a deque shared by sibling members, so siblings must be converted in member order. A wrapping
 * progress monitor carries a failure flag set when a fail predicate matches; after that its
 * isCanceled returns true, so every cancellation check also ends the walk on failure.
 */
package ro.evvono.dvt.logic.form;

import static ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache.IS_CONCATENATION_QUALIFIER;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAndFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Performs the conversion from an {@link IRfNamedElement} into an
 * {@link LFProgram}. The design entities that can be converted: routine,
 * program block
 *
 */
public class LFElementConverter {

	/**
	 * Visitor to identify and convert the {@link HidOperator} objects into
	 * {@link LFProgram} objects.
	 *
	 */
	private static class LFOperatorConverterVisitor implements
			IHidVisitor<IHidOperator> {
		private IRfNamedElement scope;
		private LanguageKind languageKind;
		private String filePath;
		/**
		 * List owned by the caller, which receives at most one sequence program per visited
		 * operator.
		 */
		private List<LFProgram> collected;
		/**
		 * Created in setParserPath; visit uses it, so setParserPath must run before any operator
		 * is visited.
		 */
		private LFOperatorConverter converter;
		private Set<LFConverterOptions> options;
		private Set<HidFlatteningOption> flatteningOptions;
		private Predicate<LFProgram> failPredicate;
		/**
		 * The same wrapper instance as the outer converter's, so a failure flagged here also stops
		 * the outer walk.
		 */
		private LFInternalFailProgressMonitor monitor;

		/**
		 * Constructor for the visitor.
		 * 
		 * @param collected
		 *            - the list of {@link LFProgram} objects representing the
		 *            converted {@link HidOperator} objects
		 * @param options
		 *            - the set of {@link LFConverterOptions} objects that
		 *            define the optional behavior for the conversion
		 */
		public LFOperatorConverterVisitor(List<LFProgram> collected,
				Set<LFConverterOptions> options,
				Set<HidFlatteningOption> flatteningOptions,
				Predicate<LFProgram> failPredicate,
				LFInternalFailProgressMonitor monitor) {
			this.collected = collected;
			// Null option sets fall back to the library defaults, so the operator converter never
			// receives null sets.
			this.options = options != null ? options
					: LFConverterOptions.EMPTY_SET;
			this.flatteningOptions = flatteningOptions != null ? flatteningOptions
					: HidFlatteningOption.NONE_EXCLUDED;
			this.failPredicate = failPredicate;
			this.monitor = monitor;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder must be a HidHolder for this cast to succeed; its scope and language kind
			// are kept for later conversions.
			this.scope = ((HidHolder) holder).getScope();
			this.languageKind = scope.getLanguageKind();
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			// The converter is rebuilt for each parser path, because its source supplier depends
			// on this file path and on the language kind stored by setHolder, which therefore has
			// to be called first.
			this.filePath = parserPath.path;
			this.converter = new LFOperatorConverter(options,
					flatteningOptions,
					(GoToInfo.sourceSupplierFor(filePath, languageKind)),
					monitor);
		}

		@Override
		public boolean visit(IHidOperator operator) {
			// Returns false without converting once the monitor reports cancellation or an earlier
			// failure.
			if (monitor.isCanceled())
				return false;
			List<LFProgram> progs = converter.convert(operator, scope);
			if (progs != null && !progs.isEmpty()) {
				// If any program from this operator matches the fail predicate, the failure flag
				// is set and none of its programs is collected; all later isCanceled checks then
				// return true.
				if (failPredicate != null) {
					for (LFProgram prog : progs) {
						if (failPredicate.test(prog)) {
							monitor.setHasFailed(true);
							return false;
						}
					}
				}
				// Several programs from one operator are merged so that each operator contributes
				// a single entry.
				collected.add(LFUtils.makeSequence(progs));
			}
			return true;
		}

		@Override
		public Class<IHidOperator> getType() {
			return IHidOperator.class;
		}

	}

	/**
	 * Case and randcase item qualifiers are OR-ed into one mask so a single hasBlockQualifier call
	 * covers both.
	 */
	private static final long CASE_ITEM_BLOCK_QUALIFIER = BlockQualifier.CASE_ITEM
			.value() | BlockQualifier.RANDCASE_ITEM.value();
	private static final long LOOP_BLOCK_QUALIFIER = BlockQualifier.FOR
			.value() | BlockQualifier.FOREACH.value()
			| BlockQualifier.FOREVER.value() | BlockQualifier.WHILE.value()
			| BlockQualifier.REPEAT.value() | BlockQualifier.DO.value();
	/**
	 * Single-element qualifier arrays passed to getHidOperators to select the condition, case-item
	 * or loop expression operators of a block.
	 */
	private static final HidOperatorQualifier[] IS_CONDITIONAL_EXPRESSION = { HidOperatorQualifier.IS_CONDITIONAL_EXPRESSION };
	private static final HidOperatorQualifier[] IS_CASE_ITEM_EXPRESSION = { HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION };
	private static final HidOperatorQualifier[] IS_LOOP_EXPRESSION = { HidOperatorQualifier.IS_LOOP_EXPRESSION };
	/**
	 * Mask for the three fork-join variants; convert joins the children of a block carrying it in
	 * parallel instead of in sequence.
	 */
	private static final long IS_FORK_BLOCK_QUALIFIER = BlockQualifier.FORK_JOIN
			.value() + BlockQualifier.FORK_JOIN_ANY.value()
			+ BlockQualifier.FORK_JOIN_NONE.value();

	private Set<LFConverterOptions> options;
	private Set<HidFlatteningOption> flatteningOptions;
	private Predicate<LFProgram> failPredicate;
	/**
	 * Tested on each extracted block condition; a match marks the conversion as failed.
	 */
	private Predicate<LFFormula> failFormula;
	/**
	 * Tells whether a case item's left-hand value contains a state variable; may be null, in which
	 * case no case item is split.
	 */
	private Predicate<IHidObject> stateVariableCheck;
	private LFInternalFailProgressMonitor monitor;

	/**
	 * Creates a {@link LFElementConverter} instance that will be used to
	 * perform the conversion steps for the input {@link IRfNamedElement}
	 * objects. The provided arguments represent the extra options that can
	 * configure the conversion behavior and the {@link IProgressMonitor} that
	 * is used to monitor the state of the execution.
	 * 
	 */
	protected LFElementConverter(Set<LFConverterOptions> options,
			Predicate<IHidObject> stateVariableCheck,
			Set<HidFlatteningOption> flatteningOptions,
			Predicate<LFProgram> failPredicate,
			Predicate<LFFormula> failFormula, IProgressMonitor monitor) {
		this.options = options;
		this.flatteningOptions = flatteningOptions;
		this.failPredicate = failPredicate;
		this.failFormula = failFormula;
		this.stateVariableCheck = stateVariableCheck;
		// A null caller monitor is replaced inside the wrapper, so the checks below never
		// dereference null.
		this.monitor = new LFInternalFailProgressMonitor(monitor);

	}

	/**
	 * Returns null when cancelled, failed, or when the element is not a valid scope; ifConditions
	 * is the deque shared by this element's siblings, holding the conditions of pending if/else-if
	 * chains.
	 */
	public LFProgram convert(IRfNamedElement namedElement,
			ArrayDeque<LFFormula> ifConditions) {
		if (monitor.isCanceled())
			return null;

		if (!isValidScope(namedElement))
			return null;
		// The condition is extracted before the children are visited, so an if block pushes its
		// condition before a following else sibling pops it.
		final List<LFProgram> progs = new ArrayList<>();
		// if the element is an actionBlock element extract the
		// condition
		final LFFormula condition = (namedElement instanceof IRfActionBlockElement) ? extractActionBlockCondition(
				(IRfActionBlockElement) namedElement, ifConditions) : null;

		if (monitor.isCanceled())
			return null;
		// collect assignments from the HidHolder
		visitHidHolder(namedElement, progs);
		// collect assignments from nested scopes
		visitMembers(namedElement, progs);
		if (monitor.isCanceled())
			return null;

		// Sorting by marker offset restores source order between holder programs and member
		// programs; programs without a marker sort first. Example: offsets 40, none, 12 become
		// none, 12, 40.
		if (progs.size() > 1) {
			Collections.sort(progs, new Comparator<LFProgram>() {
				@Override
				public int compare(LFProgram o1, LFProgram o2) {
					GoToInfo marker1 = o1.getMarker();
					GoToInfo marker2 = o2.getMarker();
					if (marker1 == null && marker2 == null)
						return 0;
					else if (marker1 == null)
						return -1;
					else if (marker2 == null)
						return 1;
					return marker1.offset - marker2.offset;
				}
			});
		}
		if (monitor.isCanceled())
			return null;

		// Children of fork blocks run in parallel, all others in sequence.
		LFProgram conj = ((namedElement instanceof IRfActionBlockElement) && ((IRfActionBlockElement) namedElement)
				.hasBlockQualifier(IS_FORK_BLOCK_QUALIFIER)) ? LFUtils
				.makeParallel(progs) : LFUtils.makeSequence(progs);
		// A null combination becomes CONTINUE, so a conditional block with no body still yields a
		// usable implication.
		if (conj == null)
			conj = LFProgram.CONTINUE;
		// A block with condition c and body p yields c.imply(p); an element without a condition
		// yields the body alone.
		return (condition != null) ? condition.imply(conj) : conj;
	}

	private void visitMembers(IRfNamedElement namedElement,
			List<LFProgram> progs) {
		if (monitor.isCanceled())
			return;
		final Collection<? extends IRfNamedElement> members = namedElement
				.getMembers(true, true);
		if (members != null && !members.isEmpty()) {
			// A fresh deque per member list pairs else/else-if blocks only with if blocks of the
			// same parent.
			final ArrayDeque<LFFormula> ifConditions = new ArrayDeque<>();
			for (final IRfNamedElement member : members) {
				if (monitor.isCanceled())
					return;
				// Each member goes through convert, which handles its own holder and members in
				// turn.
				final LFProgram prog = convert(member, ifConditions);
				if (prog != null)
					progs.add(prog);
			}
		}
	}

	/**
	 * If provided {@code namedElement} contains {@link IHidHolder} create an
	 * {@link LFOperatorConverterVisitor} to convert its
	 * {@link IHidOperator} objects.
	 */
	private void visitHidHolder(IRfNamedElement namedElement,
			List<LFProgram> progs) {
		if (monitor.isCanceled())
			return;

		if (!isValidScope(namedElement))
			return;

		final IHidHolder ownHidHolder = namedElement.getHidHolder();
		if (ownHidHolder == null)
			return;

		// A new visitor per element shares this element's program list and the monitor.
		ownHidHolder.visitHidObject(null, new LFOperatorConverterVisitor(progs,
				options, flatteningOptions, failPredicate, monitor));
	}

	/**
	 * A scope is valid when it is an {@link IRfActionBlockElement}, an
	 * {@link IRfMethodElement} or an element with a known design kind
	 */
	private static boolean isValidScope(IRfNamedElement namedElement) {
		// An element is rejected only when it is neither an action block nor a method and its
		// design kind is UNKNOWN.
		if (!(namedElement instanceof IRfActionBlockElement)
				&& !(namedElement instanceof IRfMethodElement)
				&& (DesignUtils.getDesignKind(namedElement) == ElementKind.UNKNOWN)) {
			return false;
		}
		return true;
	}

	/**
	 * Analyses an {@link IRfActionBlockElement} statement ({@code if, else if,
	 * else, case}, loops) and creates the corresponding {@link LFFormula} object
	 * representing the actual condition. For the {@code if} case the condition
	 * is pushed to the provided {@code ifConditions} stack, then from there it
	 * could be retrieved by the following {@code else if} and the {@code else}
	 * actions blocks, which negate it.
	 */
	private LFFormula extractActionBlockCondition(
			IRfActionBlockElement actionBlock, ArrayDeque<LFFormula> ifConditions) {
		// Each missing link in the declaration, file, path chain leaves filePath null, and markers
		// are then built with a null path.
		final IRfDefElement defElem = actionBlock.getDeclaration();
		final IRfFileDef defFile = (defElem == null) ? null : defElem
				.getDefFile();
		final ParserPath parserPath = (defFile == null) ? null : defFile
				.getParserPath();
		final String filePath = (parserPath == null) ? null : parserPath.path;
		final LanguageKind languageKind = actionBlock.getLanguageKind();

		// The first conditional operator becomes the formula and is pushed for the following
		// else-if/else; without such an operator nothing is pushed and the later checks run.
		if (actionBlock.hasBlockQualifier(BlockQualifier.IF)) {
			final List<IHidOperator> operators = actionBlock.getHidOperators(
					IS_CONDITIONAL_EXPRESSION, true, false);
			if ((operators != null) && !operators.isEmpty()) {
				final IHidOperator operator = operators.get(0);
				final HidOperatorOccurrence occurrence = operator
						.getOccurrence();
				final GoToInfo marker = GoToInfo.of(filePath,
						occurrence.getOffset(), occurrence.getVirtualOffset(),
						occurrence.getLine(), "", languageKind);
				LFFormula condition = LFFormula.f(operator, marker);
				// On failure nothing is pushed, so a following else finds the deque without this
				// condition.
				if (failFormula != null && failFormula.test(condition)) {
					monitor.setHasFailed(true);
					return null;
				}
				ifConditions.addLast(condition);
				return condition;

			}

		}
		if (actionBlock.hasBlockQualifier(BlockQualifier.ELSIF)) {
			// An else-if with no pending condition yields null, so its body is kept unguarded.
			final LFFormula prevCondition = ifConditions.pollLast();
			if (prevCondition == null)
				return null;

			GoToInfo prevConditionMarker = prevCondition.getMarker();
			// A missing marker is replaced by the block's source, cut to its first line unless
			// ELSE_MARKER_ON_IF_CONDITION is set.
			if (prevConditionMarker == null) {
				prevConditionMarker = GoToInfo.sourceOf(actionBlock);
				if (!options
						.contains(LFConverterOptions.ELSE_MARKER_ON_IF_CONDITION))
					prevConditionMarker.endLine = prevConditionMarker.line;
			}

			LFFormula notPrevCondition;
			// An LFAndFormula here is what a previous else-if pushed, so only its last conjunct is
			// negated. Example: after if a, else if b pushed a negated and b; the next branch
			// negates only b, getting both negated, and then ANDs in its own condition c.
			if (prevCondition instanceof LFAndFormula) {
				final List<LFFormula> prevConditions = ((LFAndFormula) prevCondition)
						.getExpr();
				notPrevCondition = LFUtils.andFormulas(prevConditions.subList(0,
						prevConditions.size() - 1));

				final LFFormula not = prevConditions.get(
						prevConditions.size() - 1).not();
				not.setMarker(prevConditionMarker);
				notPrevCondition = notPrevCondition.and(not);

			} else {
				final LFFormula not = prevCondition.not();
				not.setMarker(prevConditionMarker);
				notPrevCondition = not;
			}

			final List<IHidOperator> operators = actionBlock.getHidOperators(
					IS_CONDITIONAL_EXPRESSION, true, false);
			if ((operators != null) && !operators.isEmpty()) {
				final IHidOperator operator = operators.get(0);
				final HidOperatorOccurrence occurrence = operator
						.getOccurrence();

				final GoToInfo marker = GoToInfo.of(filePath,
						occurrence.getOffset(), occurrence.getVirtualOffset(),
						occurrence.getLine(), "", languageKind);
				LFFormula newCondition = LFFormula.f(operator, marker);
				if (failFormula != null && failFormula.test(newCondition)) {
					monitor.setHasFailed(true);
					return null;
				}
				// Pushed back so a later else-if or else sees the whole chain so far.
				newCondition = notPrevCondition.and(newCondition);
				ifConditions.addLast(newCondition);
				return newCondition;
			}

			// without condition operators, the case is like else
			return notPrevCondition;
		}
		// An else pops the chain's last condition without pushing, which closes the chain.
		if (actionBlock.hasBlockQualifier(BlockQualifier.ELSE)) {
			// pick the last if condition and negate
			final LFFormula condition = ifConditions.pollLast();
			if (condition == null)
				return null;

			// The else block's own source trimmed to one line is used, unless the option is set or
			// the source is null; then the marker of the popped condition is reused.
			GoToInfo marker = GoToInfo.sourceOf(actionBlock);
			if (marker != null
					&& !options
							.contains(LFConverterOptions.ELSE_MARKER_ON_IF_CONDITION))
				marker.endLine = marker.line;
			else
				marker = condition.getMarker();

			LFFormula result;
			// Same last-conjunct negation as for else-if: a negated and b becomes both negated.
			if (condition instanceof LFAndFormula) {
				final List<LFFormula> prevConditions = ((LFAndFormula) condition)
						.getExpr();
				result = LFUtils.andFormulas(prevConditions.subList(0,
						prevConditions.size() - 1));
				final LFFormula not = prevConditions.get(
						prevConditions.size() - 1).not();
				not.setMarker(marker);
				result = result.and(not);
			} else {
				final LFFormula not = condition.not();
				not.setMarker(marker);
				result = not;
			}

			return result;
		}
		if (actionBlock.hasBlockQualifier(CASE_ITEM_BLOCK_QUALIFIER)) {
			final List<IHidOperator> operators = actionBlock.getHidOperators(
					IS_CASE_ITEM_EXPRESSION, true, false);
			if ((operators != null) && !operators.isEmpty()) {
				final IHidOperator operator = operators.get(0);
				final HidOperatorOccurrence occurrence = operator
						.getOccurrence();

				final GoToInfo marker = GoToInfo.of(filePath,
						occurrence.getOffset(), occurrence.getVirtualOffset(),
						occurrence.getLine(), "", languageKind);

				LFFormula condition = null;

				// The left side counts as a concatenation when it is itself an operator flagged
				// with the concatenation qualifier.
				final boolean isConcatenation = (operator.getLHValue() instanceof IHidOperator) ? ((IHidOperator) operator
						.getLHValue())
						.hasOccurrence(IS_CONCATENATION_QUALIFIER) : false;

				final boolean containsStateVariable = (stateVariableCheck == null) ? false
						: stateVariableCheck.test(operator.getLHValue());

				// Only a concatenation holding a state variable is split into per-part equalities;
				// if splitting gives null, the whole comparison is used.
				if (isConcatenation && containsStateVariable) {
					final List<IHidOperator> subOperators = transformConcatenationOperator(
							operator, stateVariableCheck, actionBlock);
					if (subOperators != null) {
						for (final IHidOperator subOperator : subOperators) {
							// Each new part is ANDed in front of the previous ones, so the
							// conjuncts end up in reverse order of the parts.
							if (condition != null) {
								condition = LFFormula
										.f(subOperator, marker)
										.and(condition);
							} else
								condition = LFFormula.f(subOperator, marker);
						}
					} else {
						condition = LFFormula.f(operator, marker);
					}
				} else {
					condition = LFFormula.f(operator, marker);
				}
				if (failFormula != null && failFormula.test(condition)) {
					monitor.setHasFailed(true);
					return null;
				}
				return condition;
			}

		}
		// For loops the first loop expression becomes the condition that convert uses to guard the
		// body.
		if (actionBlock.hasBlockQualifier(LOOP_BLOCK_QUALIFIER)) {
			final List<IHidOperator> operators = actionBlock.getHidOperators(
					IS_LOOP_EXPRESSION, true, false);
			if ((operators != null) && !operators.isEmpty()) {
				final IHidOperator operator = operators.get(0);
				final HidOperatorOccurrence occurrence = operator
						.getOccurrence();

				final GoToInfo marker = GoToInfo.of(filePath,
						occurrence.getOffset(), occurrence.getVirtualOffset(),
						occurrence.getLine(), "", languageKind);

				LFFormula condition = LFFormula.f(operator, marker);
				if (failFormula != null && failFormula.test(condition)) {
					monitor.setHasFailed(true);
					return null;
				}
				return condition;
			}
		}

		// Other blocks, and blocks without a matching operator, give no condition, so convert
		// returns their body unguarded.
		return null;

	}

	/**
	 * Splits a case-item comparison of a concatenation against a binary literal into one equality
	 * per part, the part at index 0 taking the lowest bits. Returns null if the left side is not a
	 * concatenation, the right side is not one binary literal or concatenation of them, or any
	 * part has a non-positive width. stateVariableCheck must not be null.
	 */
	public static List<IHidOperator> transformConcatenationOperator(
			IHidOperator operator, Predicate<IHidObject> stateVariableCheck,
			IRfNamedElement scope) {
		final boolean isConcatenation = (operator.getLHValue() instanceof IHidOperator) ? ((IHidOperator) operator
				.getLHValue()).hasOccurrence(IS_CONCATENATION_QUALIFIER)
				: false;
		if (!isConcatenation)
			return null;

		final ListContainer<IHidObject> lhValues = ((IHidOperator) operator
				.getLHValue()).getRHValues();
		final ListContainer<IHidObject> rhValues = operator.getRHValues();

		final List<HidImplicit> reusableHids = new ArrayList<>();
		final String rhValueBinText = toBinaryString(rhValues, reusableHids);
		if (rhValueBinText == null)
			return null;

		// Each part takes bits [lsb + width - 1 : lsb], and lsb then moves just past it.
		int lsb = 0;
		int msb = 0;
		final List<IHidOperator> result = new ArrayList<>(lhValues.size());
		for (int i = 0; i < lhValues.size(); i++) {
			final IHidObject hidObject = lhValues.get(i);
			final int nofBits = HidUtils.nofBits(hidObject,
					new ELParamValuesHidEvaluator(scope, null, null, null),
					false);
			if (nofBits > 0) {
				// Example: widths 2 then 3 give bits [1:0] for the first part and [4:2] for the
				// second.
				msb = (nofBits - 1) + lsb;
				HidImplicit implicitValue = extractImplicit(msb, lsb,
						rhValueBinText);

				// Find a reusable implicit with the
				// corresponding name
				lsb = msb + 1;
				// Only a single reusable literal with the same name is taken; with two or more
				// matches the new literal is kept, and a part whose slice is empty is skipped.
				if (implicitValue != null) {
					HidImplicit tempValue = null;
					for (final HidImplicit reusableHid : reusableHids) {
						if (reusableHid.getName().equals(
								implicitValue.getName())) {
							if (tempValue != null) {
								tempValue = null;
								break;
							} else
								tempValue = reusableHid;
						}
					}
					implicitValue = (tempValue == null) ? implicitValue
							: tempValue;
				} else
					continue;

				// for the state variable allow ANY_STATE,
				// otherwise don't accept it
				if (!(stateVariableCheck.test(hidObject) || (FSMState.ANY_STATE_IMPLICIT != implicitValue)))
					continue;

				// Builds "part == slice" and reuses the original operator's occurrence so its
				// markers point at the case item.
				IHidOperator tempOperator = HidUtils.makeStandInOperator(
						hidObject, Collections.singletonList(implicitValue),
						IHidOperatorConstants.OperatorType.QUA_EQUALITY.id,
						IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
						"==", operator.getOccurrence(), 0L);
				result.add(tempOperator);
			} else
				return null;
		}
		return result;
	}

	private static String toBinaryString(ListContainer<IHidObject> values,
			List<HidImplicit> reusableHids) {
		// Only a single right-hand value is handled; anything else gives null.
		if (values.size() != 1)
			return null;

		return toBinaryString(values.get(0), reusableHids);
	}

	private static String toBinaryString(IHidObject value,
			List<HidImplicit> reusableHids) {
		// A literal gives the text after "'b" with underscores removed, e.g. "4'b10_01" gives
		// "1001", and is remembered for reuse; literals without "'b" give null.
		if (value instanceof HidImplicit) {
			final String valueBinText = ((HidImplicit) value).getName();
			final int index = valueBinText.indexOf("'b");
			if (index >= 0) {
				reusableHids.add((HidImplicit) value);
				return valueBinText.substring(index + 2).replace("_", "");
			}
		} else if ((value instanceof HidOperator)
				&& ((HidOperator) value)
						.hasOccurrence(IS_CONCATENATION_QUALIFIER)) {
			final ListContainer<IHidObject> subOperators = ((HidOperator) value
					.get(0)).getRHValues();
			final StringBuilder valueBinText = new StringBuilder();
			for (int i = subOperators.size() - 1; i >= 0; i--) {
				final IHidObject subOperator = subOperators.get(i);
				final String valueChunkBinText = toBinaryString(subOperator,
						reusableHids);
				if (valueChunkBinText == null)
					return null;
				valueBinText.append(valueChunkBinText);
			}
			return valueBinText.toString();
		}

		return null;
	}

	/**
	 * Returns bits [msb:lsb] of the text as a width-prefixed binary literal, after left-padding
	 * with zeros to msb + 1 characters. Example: msb 4, lsb 2, text "110": padded "00110", start
	 * 0, end 3, slice "001", result "3'b001". An all-'?' slice gives ANY_STATE_IMPLICIT and an
	 * empty slice gives null.
	 */
	public static HidImplicit extractImplicit(int msb, int lsb, String binText) {
		final StringBuilder binTextPad = new StringBuilder();
		for (int i = binText.length(); i < (msb + 1); i++) {
			binTextPad.append("0");
		}
		binTextPad.append(binText);

		final StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(msb - lsb + 1)).append("'b");
		final int start = binTextPad.length() - msb - 1;
		final int end = binTextPad.length() - lsb;
		final String substring = binTextPad.substring(start, end);
		for (int i = 0; i < substring.length(); i++) {
			if (substring.charAt(i) != '?') {
				sb.append(substring);
				return HidUtils.makeStandInImplicit(sb.toString(),
						IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
			}
		}

		return (substring != null && !substring.isEmpty()) ? FSMState.ANY_STATE_IMPLICIT
				: null;
	}

	/**
	 * Wraps the caller's monitor and adds a failure flag; isCanceled returns true when either is
	 * set, so existing cancellation checks double as failure exits.
	 */
	private static class LFInternalFailProgressMonitor extends
			ProgressMonitorWrapper {
		private boolean hasFailed = false;

		private LFInternalFailProgressMonitor(IProgressMonitor monitor) {
			// A null monitor is replaced by a NullProgressMonitor, which never reports
			// cancellation on its own.
			super(monitor != null ? monitor : new NullProgressMonitor());
		}

		public void setHasFailed(boolean hasFailed) {
			this.hasFailed = hasFailed;
		}

		@Override
		public boolean isCanceled() {
			if (hasFailed || super.isCanceled()) {
				return true;
			}
			return false;
		}
	}
}
