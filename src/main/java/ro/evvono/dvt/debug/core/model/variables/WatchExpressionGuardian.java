/*
 * Evaluation guardian used while the interpreter evaluates a single watch expression. Questions
 * about the simulator (its mode, its value-holder factory and whether a system call has run) are
 * forwarded to the IXSim given at construction. Every logError overload and the range-error
 * reports append a text to one message list, which the caller reads afterwards through
 * getErrorMessages; warnings, plain messages, statements and unknown-evaluation reports are
 * dropped. The step-counting and cancel hooks do nothing, so they add no step limit or cancel
 * check to the evaluation.
 */
package ro.evvono.dvt.debug.core.model.variables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsAggregateException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.utils.LazyString;

public class WatchExpressionGuardian extends HidEvaluationGuardianCacheImpl {
	private IXSim xSim;
	/**
	 * Filled by logError and report in call order; nothing in this class clears it.
	 */
	private List<String> errorMessages = new ArrayList<>();

	public WatchExpressionGuardian(IXSim xSim) {
		this.xSim = xSim;
	}

	@Override
	public IXSim.XSimMode simulatorMode() {
		return this.xSim.simulatorMode();
	}

	@Override
	public void report(UnknownEvaluationException ex) {
	}

	@Override
	public void report(IllegalRangeException evalEx) {

		// The cause object is used only by the part-select messages, both in their text and in the
		// indexed-form check.
		IHidObject causeObject = evalEx.getCauseObject();
		if (HidUtils.isHidAccess(causeObject)) {
			//get the parent hid as cause object (some eval exceptions are created on the hid access object)
			causeObject = ((HidAccess) causeObject).getParentHid();
		}

		// Only four subtypes produce a message; any other IllegalRangeException adds nothing. The
		// doubled quotes are MessageFormat escapes, so ''{0}'' prints the argument between single
		// quotes.
		if (evalEx instanceof OutOfBoundsAggregateException) {
			OutOfBoundsAggregateException boundsEx = (OutOfBoundsAggregateException) evalEx;
			logError(MessageFormat.format("OUT_OF_BOUNDS_VALUE_IN_AGGREGATE: ''{0}'' is not in the range ''{1}''",
					boundsEx.getOutsideValue(), boundsEx.getCauseMessage()), true);
		} else if (evalEx instanceof ReversedPartSelectException) {
			logError(MessageFormat.format("REVERSED_PART_SELECT: Part-select ''{0}'' indices must be reversed",
					HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
		} else if (evalEx instanceof IllegalPartSelectIndexException) {
			// True only when the cause is a HidOperator that reports a plus or minus indexed
			// part-select; that picks the ILLEGAL_INDEXED_PART_SELECT text over the plain one.
			boolean isIndexPartSelect = causeObject instanceof HidOperator
					&& (((IHidOperator) causeObject).isPlusIndexPartSelect() || ((IHidOperator) causeObject)
							.isMinusIndexPartSelect());
			if (isIndexPartSelect) {
				logError(
						MessageFormat
								.format("ILLEGAL_INDEXED_PART_SELECT: Indexed part-select ''{0}'' width cannot evaluate to ''x' or ''z'",
										HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)),
						true);
			} else {
				logError(MessageFormat
						.format("ILLEGAL_PART_SELECT: Part-select ''{0}'' indices cannot evaluate to ''x' or ''z'",
								HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false)), true);
			}
		} else if (evalEx instanceof OutOfBoundsSelectException) {
			OutOfBoundsSelectException selectEx = (OutOfBoundsSelectException) evalEx;
			String dimension = selectEx.getPackedDimension();
			// One message per index outside the range: outside values 8 and 9 with dimension [7:0]
			// give two OUT_OF_BOUNDS_SELECT entries naming '8' and '9', each with the same
			// dimension.
			for (String value : selectEx.getOutsideValues()) {
				logError(MessageFormat
						.format("OUT_OF_BOUNDS_SELECT: Index ''{0}'' of part-select is out of ''{1}'' bounds", value,
								dimension), true);
			}
		}
	}

	@Override
	public boolean isVlogSystemCallExecuted(String name) {
		return this.xSim.getFactory().isVlogSystemCallExecuted(name);
	}

	@Override
	public void incrementStepCount(int count) {
	}

	@Override
	public void checkEvaluationStepLimit(IHidObject hidObject) {
	}

	@Override
	public void resetStepCount() {
	}

	@Override
	public void checkBuildCanceled() {
	}

	@Override
	public boolean shouldSkip(IHidObject obj) {
		return false;
	}

	@Override
	public XValueHolderFactory getFactory() {
		return this.xSim.getFactory();
	}

	@Override
	public boolean isInterpreter() {
		return true;
	}

	/**
	 * Every logError overload appends the text alone; the stack-trace flag and the declaration
	 * argument are ignored, and a LazyString is rendered at once.
	 */
	@Override
	public void logError(LazyString message) {
		this.errorMessages.add(message.toString());
	}

	@Override
	public void logError(String message, boolean printStackTrace) {
		this.errorMessages.add(message);
	}

	@Override
	public void logError(String message) {
		this.errorMessages.add(message);
	}

	@Override
	public void logError(String message, IRfDefElement declaration) {
		this.errorMessages.add(message);
	}

	@Override
	public void logMessage(String message) {
	}

	@Override
	public void logStatement(String message) {
	}

	@Override
	public void logWarning(String message) {
	}

	@Override
	public void logWarning(String message, boolean printStacktrace) {
	}

	@Override
	public void logWarning(String message, IRfDefElement declaration) {
	}
	
	public List<String> getErrorMessages() {
		return this.errorMessages;
	}

}
