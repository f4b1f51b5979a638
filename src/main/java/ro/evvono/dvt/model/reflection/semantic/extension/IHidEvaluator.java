/*
 * Declares the context on which hids are evaluated and on which debugger views of values are read.
 * Nearly every method is a default that returns an undefined value, null, false or -1. Only
 * getManager must be supplied, and NullHidEvaluator supplies it as null. A few defaults do work of
 * their own: formatting a value for display, resolving a hid in context and preparing hot swap
 * through the manager.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;

/**
 * Interface for classes on which {@link Hid} can be evaluated
 */
public interface IHidEvaluator
{
	/**
	 * Keeps every default, so lookups on it yield undefined values or null and hot-swap
	 * preparation does nothing.
	 */
	public static class NullHidEvaluator implements IHidEvaluator
	{
		@Override
		public ELManager getManager()
		{
			return null;
		}
	}

	ELManager getManager();

	default ElementPath getHierarchyPath()
	{
		return null;
	}

	default boolean isInterpreter()
	{
		return false;
	}

	/**
	 * Creates a new AtomicBoolean on each call, so a flag set by one caller is not seen by the
	 * next.
	 */
	default AtomicBoolean hasParamReferences()
	{
		return new AtomicBoolean(false);
	}

	default boolean noDataTypeCache()
	{
		return false;
	}

	/**
	 * Misses return UNDEFINED_VALUE rather than null, so callers can test for it without a null
	 * check.
	 */
	default IELParamValue getValueDirectly(final String refElementPath)
	{
		return IELParamValue.UNDEFINED_VALUE;
	}

	default void putValueDirectly(String name, IELParamValue value)
	{
	}

	default ELParamValueScope getValue(IHid hid, BitVectorContext parserPath, IHidEvaluationGuardian hidGuardian)
	{
		return ELParamValueScope.UNDEFINED_VALUE;
	}

	/**
	 * Delegates to the three-argument form and drops pathEvaluator and legacyParserPath.
	 */
	default ELParamValueScope getValue(IHid hid, IHidEvaluator pathEvaluator, BitVectorContext parserPath, boolean legacyParserPath, IHidEvaluationGuardian hidGuardian)
	{
		return getValue(hid, parserPath, hidGuardian);
	}

	default void updateValue(String key, IRfNamedElement statementElement, IELParamValue leftValue, boolean onlyIfExists)
	{
	}

	default void pushScope(IRfNamedElement namedElement)
	{

	}

	default void popScope()
	{
	}

	default IELParamValue getResultValue()
	{
		return IELParamValue.UNDEFINED_VALUE;
	}

	default IELParamValue createEnclosedValueHolder(final IRfNamedElement namedElement)
	{
		return IELParamValue.UNDEFINED_VALUE;
	}

	default ELEnumTypeWrapper createEnumTypeWrapper(final IRfNamedElement namedElement)
	{
		return null;
	}

	default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(final boolean isFirstStackFrame, boolean filterOutAccessorFields)
	{
		return null;
	}

	default Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(final boolean isFirstStackFrame)
	{
		return debuggerGetVariables(isFirstStackFrame, false);
	}

	default boolean debuggerHasVariables(final boolean isInSameStackFrame)
	{
		// Asks for the non-first frame with accessor fields filtered out, and returns false when
		// the map is null or empty.
		final Map<DVTXVariableInfo, IELParamValue> variables = debuggerGetVariables(false, true);
		return (variables != null) && !variables.isEmpty();
	}

	/**
	 * @return true for evaluators that are numbers ({@link #getDVTNumber()})
	 */
	default boolean isDVTNumber() {
		return false;
	}

	default DVTNumber getDVTNumber() {
		return null;
	}

	default IELParamValue debuggerGetVariable(String variableName, IRfNamedElement xScopeElement)
	{
		return null;
	}

	/**
	 * Returns the text shown by the debugger for a variable value.
	 */
	default String debuggerGetValueString(String keyName, IELParamValue paramValue)
	{
		// Checks run in a fixed order: null first, then value kinds that display as an empty
		// string, then structs, then repeat-index keys, then the general string.
		if (paramValue == null)
		{
			return "[null]";
		}

		if (paramValue instanceof ELParamValues.ParamValueNumber.ArraySliceHolder)
		{
			return "";
		}

		if ((paramValue instanceof XArrayValueHolder && ((XArrayValueHolder) paramValue).isMapEntry()))
		{
			return "";
		}

		if (paramValue instanceof XValueHolder)
		{
			final XValueHolder xVariableValueHolder = (XValueHolder) paramValue;
			// Structs get a formatted text and other holders their unique string, so an
			// XValueHolder never reaches the later checks.
			if (xVariableValueHolder.isStruct(false))
			{
				return xVariableValueHolder.toNiceString(null, 10, false, false);
			}

			return xVariableValueHolder.toUniqueString(false);
		}

		if (paramValue instanceof ELParamValues.ParamValueNumber)
		{
			if (paramValue.getDVTNumber().isStruct(false))
			{
				return ((ELParamValues.ParamValueNumber) paramValue).toNiceStringStructs();
			}
		}

		// keyName must be non-null here, and repeat-index entries show their value as a plain
		// BigInteger string.
		if (keyName.startsWith("[repeat index @"))
		{
			return paramValue.bigIntegerValue().toString();
		}

		String niceString = paramValue.toNiceString(null, 16, false, false);
		// Long texts are cut, for example 12000 characters become the first 7500 followed by "
		// ...", 7504 in all.
		if (niceString.length() > 10000)
		{
			return niceString.substring(0, 7500).concat(" ...");
		}
		return niceString;
	}

	default int debuggerCollectionSize()
	{
		return -1;
	}

	default IRfNamedElement getNamedElement()
	{
		return null;
	}

	default IRfNamedElement getElement()
	{
		return null;
	}

	default IRfNamedElement setElement(final IRfNamedElement element)
	{
		return null;
	}

	default ELEnumTypeWrapper getEnumTypeWrapper()
	{
		return null;
	}

	default void prepareHotSwap()
	{
		// Does nothing when there is no manager, as with NullHidEvaluator.
		final ELManager manager = getManager();

		if (manager != null)
		{
			manager.prepareHotSwap();
		}
	}

	default ELParamValues getLastValueContainer()
	{
		return null;
	}

	default ELParamValues getFirstValueContainer()
	{
		return null;
	}

	default void resolveHidInContext(final IHidObject hid, final IHidEvaluationGuardian hidEvaluationGuardian, final ParserPath parserPath, boolean reEval)
	{
		if ((hid == null) || (hidEvaluationGuardian == null))
		{
			return;
		}

		// HidUtils picks which Hid to resolve, and a null pick ends the call quietly.
		final Hid hidToResolve = HidUtils.getHidToResolveInContext(hid, hidEvaluationGuardian);

		if (hidToResolve != null)
		{
			// Resolves against this evaluator with null as the fourth argument, passing reEval on
			// unchanged.
			hidToResolve.resolveInContext(this, hidEvaluationGuardian, parserPath, null, reEval);
		}
	}

	default IHidEvaluationGuardian getCachedSimGuardian(final boolean shouldCopy)
	{
		return null;
	}

	default boolean isBBox()
	{
		return false;
	}

	default boolean isTypeResolver()
	{
		return false;
	}
}
