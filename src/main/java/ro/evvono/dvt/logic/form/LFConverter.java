package ro.evvono.dvt.logic.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFNormalizeTransformation;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Main entry point for converting DVT objects to {@link LogicForm} objects.
 *
 */
public enum LFConverter {
	/**
	 * Single-constant enum used as a stateless singleton; every conversion builds its own
	 * converter, so calls share no state.
	 */
	INSTANCE;

	/**
	 * Converts {@link IRfNamedElement} DVT object to a {@link LogicForm} object.
	 * 
	 * @see #convertElementAndNormalize(IRfNamedElement, Predicate, Set, Set, Predicate, Predicate, IProgressMonitor)
	 */
	public LogicForm convertElementAndNormalize(final IRfNamedElement namedElement,
	                                            final Predicate<IHidObject> stateVariableCheck,
	                                            final Set<LFConverterOptions> options,
	                                            final Set<HidFlatteningOption> flatteningOptions,
	                                            final IProgressMonitor monitor)
	{
		// Passing null for both fail checks means no program or formula is rejected during element
		// conversion.
		return convertElementAndNormalize(namedElement, stateVariableCheck, options, flatteningOptions, null, null, monitor);
	}

	/**
	 * Converts {@link IRfNamedElement} DVT object to a {@link LogicForm} object.
	 *
	 * @param namedElement
	 *            {@link IRfNamedElement} DVT object to be converted
	 * @param stateVariableCheck
	 *            a {@link Predicate}, used to check if a {@link IHidObject} is a state variable
	 * @param options
	 *            {@link LFConverterOptions} to be used for processing.
	 * @param flatteningOptions
	 *            {@link HidFlatteningOption} to be used for members flattening.
	 * @param monitor
	 *            an instance of {@link IProgressMonitor}; may be <code>null</code>.
	 * @return {@link LogicForm} object representing the input object.
	 */
	public LogicForm convertElementAndNormalize(final IRfNamedElement namedElement,
	                                            final Predicate<IHidObject> stateVariableCheck,
	                                            final Set<LFConverterOptions> options,
	                                            final Set<HidFlatteningOption> flatteningOptions,
	                                            final Predicate<LFProgram> failPredicate,
	                                            final Predicate<LFFormula> failFormula,
	                                            final IProgressMonitor monitor)
	{
		// A fresh deque is passed for every call, so no traversal state carries over between
		// conversions.
		final LFProgram prog = new LFElementConverter(options, stateVariableCheck, flatteningOptions, failPredicate,
		                                              failFormula, monitor).convert(namedElement, new ArrayDeque<>());
		// LogicForm.of may yield null for the converted program, and that null is handed straight
		// back instead of being normalized.
		final LogicForm form = LogicForm.of(prog);
		if (form == null) {
			return null;
		} else {
			// Normalization runs only after the whole form is built, so the returned form is
			// always the normalized one.
			return form.apply(LFNormalizeTransformation.INSTANCE);
		}
	}

	/**
	 * Converts {@link IHidOperator} DVT object to a {@link LogicForm} object.
	 * 
	 * @param operator
	 *            {@link IHidOperator} DVT object to be converted.
	 * @param enclosingScope
	 *            enclosing {@link IRfNamedElement} of given operator.
	 * @param options
	 *            {@link LFConverterOptions} to be used for processing.
	 * @param flatteningOptions
	 *            {@link HidFlatteningOption} for flatten options.
	 * @param filePath
	 *            full path to current file; may be <code>null</code>.
	 * @param monitor
	 *            an instance of {@link IProgressMonitor}; may be <code>null</code>.
	 * @return {@link LogicForm} object representing the input object.
	 */
	public LogicForm convertOperatorAndNormalize(final IHidOperator operator,
	                                             final IRfNamedElement enclosingScope,
	                                             final Set<LFConverterOptions> options,
	                                             final Set<HidFlatteningOption> flatteningOptions,
	                                             final String filePath,
	                                             final IProgressMonitor monitor)
	{
		// The cast means this overload only accepts HidOperator instances; any other IHidOperator
		// implementation fails here with a ClassCastException.
		final List<LFProgram> progs = new LFOperatorConverter(options, flatteningOptions,
		                                                      GoToInfo.sourceSupplierFor(filePath, ((HidOperator) operator).getLanguageKind()),
		                                                      monitor)
		                .convert(operator, enclosingScope);
		// A null result and an empty list are treated alike, so callers get null rather than an
		// empty form.
		if (progs == null || progs.isEmpty()) {
			return null;
		} else {
			return LogicForm.of(progs).apply(LFNormalizeTransformation.INSTANCE);
		}
	}

	/**
	 * Converts {@link IHidOperator} DVT object to a {@link LogicForm} object.
	 * 
	 * @param converter
	 *            {@link LFOperatorConverter} to be used for conversion; may be <code>null</code>.
	 * @param operator
	 *            {@link IHidOperator} DVT object to be converted.
	 * @param scope
	 *            enclosing scope of given operator.
	 * @return {@link LogicForm} object representing the {@link IHidOperator}, or <code>null</code>.
	 */
	public LogicForm convertOperatorAndNormalize(final LFOperatorConverter converter, final IHidOperator operator,
	                                             final IRfNamedElement scope)
	{
		// Shares the null handling of convertOperator, which also returns null when no converter
		// was given.
		final LogicForm logicForm = convertOperator(converter, operator, scope);
		if (logicForm == null) {
			return null;
		}

		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Returns the form without normalizing it; null for a missing converter or when conversion
	 * produced no programs.
	 */
	private LogicForm convertOperator(final LFOperatorConverter converter, final IHidOperator operator,
	                                  final IRfNamedElement scope)
	{
		if (converter == null) {
			return null;
		}

		final List<LFProgram> progs = converter.convert(operator, scope);
		if (progs == null || progs.isEmpty()) {
			return null;
		} else {
			return LogicForm.of(progs);
		}
	}

	/**
	 * Converts {@link IHidOperator}s DVT objects to a {@link LogicForm} object.
	 * 
	 * @param converter
	 *            {@link LFOperatorConverter} instance.
	 * @param operators
	 *            list of DVT operators.
	 * @param scope
	 *            may be <code>null</code>
	 * @return {@link LogicForm} object representing the input objects.
	 */
	public LogicForm convertOperatorsAndNormalize(final LFOperatorConverter converter, final List<HidOperator> operators,
			final IRfNamedElement scope) {
		// Null converter, null or empty operator list, all give a null result here.
		final LogicForm logicForm = convertOperator(converter, operators, scope);
		if (logicForm == null) {
			return null;
		}

		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}

	/**
	 * Programs from all operators are merged into one form, in the order the operators are listed.
	 */
	private LogicForm convertOperator(final LFOperatorConverter converter, final List<HidOperator> operators,
			final IRfNamedElement scope) {
		if (converter == null || operators == null || operators.isEmpty()) {
			return null;
		}

		// Sized by operator count only; one operator may yield several programs, so the list can
		// still grow.
		final List<LFProgram> allProgs = new ArrayList<>(operators.size());
		for (final IHidOperator operator : operators) {
			final List<LFProgram> progs = converter.convert(operator, scope);
			// Operators whose conversion gives null or nothing are skipped, so one of them does
			// not drop the others.
			if(progs != null && !progs.isEmpty()) {
				allProgs.addAll(progs);
			}
		}
		// Unlike the single-operator path, this does not check for an empty list, so if every
		// operator yields nothing, LogicForm.of receives an empty list.
		return LogicForm.of(allProgs);
	}
}
