/*
 * Holds the displayed text of one interpreter variable together with the elaborated value it came
 * from. The text is set at construction or through setValue. The value object supplies type names,
 * child variables, collection size and the multi-radix detail text. Child variables are built by
 * the evaluator from the value's own variable map.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector__structMemberInfo;

/**
 * @brief Implements debugger IValue
 */
public class IntrpValue extends IntrpDebugElement implements IValue {

	/**
	 * Matches sized hex literals with a one- or two-digit width, such as "8'hff" or "16'hxz". Only
	 * such texts, enums and packed-struct members get the per-base detail lines.
	 */
	private final static Pattern HEXA_NUMBER_PATTERN = Pattern.compile("^(\\d{1,2}\\'h[0-9a-fA-FxXzZ?]+)$");
	private final static String ACTUAL_VALUE = "Actual value : ";
	private final static String TWO_SPACES = "  ";
	private final static String NEW_LINE = "\n";
	/**
	 * LinkedHashMap keeps insertion order, so the details list bases 2, 8, 10 and 16 in that
	 * order.
	 */
	private final static Map<Integer, String> BASES = new LinkedHashMap<>();

	private IntrpVariable variable;
	private String value;

	private IIntrpEvaluator evaluator;
	private IELParamValue xValue;
	
	static {
		BASES.put(2, "Base  2: ");
		BASES.put(8, "Base  8: ");
		BASES.put(10, "Base 10: ");
		BASES.put(16, "Base 16: ");
	}

	public IntrpValue(IDebugTarget target, IntrpVariable variable, String value, IIntrpEvaluator evaluator, IELParamValue xValue) {
		super(target);
		this.variable = variable;
		this.value = value;
		this.evaluator = evaluator;
		this.xValue = xValue;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public String getReferenceTypeName() throws DebugException {
		
		// A number reports the declaring variable's type name, and any other value asks the
		// evaluator for its actual type.
		if(xValue instanceof ELParamValues.ParamValueNumber) {
			return variable.getReferenceTypeName();
		}
		else {
			return this.evaluator.getActualTypeName(xValue);
		}

	}

	public String getValueString() throws DebugException {
		return this.value;
	}
	
	public boolean isEnumOrPackedStruct() {
		if(xValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) {
			return true;
		}

		if(xValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element && ((ELParamValues.ParamValueNumber.ParamValueNumber_Element)xValue).getDVTNumber() instanceof VlogBitVector__structMemberInfo) {
			return true;
		}

		return false;
	}

	public String getDetailsValueString() {
		// Details are empty once the target is gone or terminated.
		if(getDebugTarget() == null || getDebugTarget().isTerminated()) {
			return "";
		}

		final String valueString = new StringBuilder(ACTUAL_VALUE).append(value).toString();

		Matcher isNumber = HEXA_NUMBER_PATTERN.matcher(value);
		if(!isNumber.matches() &&
				!isEnumOrPackedStruct()) {
			return valueString;
		}

		if(xValue == null) {
			return valueString;
		}

		BitVectorContext paramContext = BitVectorContext.of(null, false);

		StringBuilder details = new StringBuilder(ACTUAL_VALUE);
		// Enums and packed-struct members repeat the displayed text on the first line. Hex
		// literals are rendered again in the radix set in the preferences. After that comes one
		// line per base, each indented by two spaces.
		if(isEnumOrPackedStruct()) {
			details.append(value).append(NEW_LINE);
		} else {
			details = details.append(xValue.toNiceString(paramContext, 
					PrefConst.getParamRadix(), 
					false,
					false)).append(NEW_LINE);
		}

		for(Map.Entry<Integer, String> base : BASES.entrySet()) {
			details.append(TWO_SPACES).append(base.getValue()).append(xValue.toNiceString(paramContext, base.getKey(), false,false)).append(NEW_LINE);
		}
		
		return details.toString();
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public boolean isAllocated() throws DebugException {
		return false;
	}

	public IVariable[] getVariables() throws DebugException {
		final Map<DVTXVariableInfo, IELParamValue> variables = new LinkedHashMap<DVTXVariableInfo, IELParamValue>();

		// Passes false for the first-frame flag, unlike IntrpStackFrame. LinkedHashMap keeps the
		// order the value returned.
		Map<DVTXVariableInfo, IELParamValue> myVariables = xValue.debuggerGetVariables(false);
		if(myVariables != null) {
			variables.putAll(myVariables);
		}

		return this.evaluator.getVariables(xValue,variables);
	}

	public boolean hasVariables() throws DebugException {
		if(this.xValue == null) {
			return false;
		}

		return this.xValue.debuggerHasVariables(false);
	}
	
	/**
	 * IntrpVariable.getName shows this size whenever it is zero or more.
	 */
	public int collectionSize() {
		return xValue.debuggerCollectionSize();
	}
}
