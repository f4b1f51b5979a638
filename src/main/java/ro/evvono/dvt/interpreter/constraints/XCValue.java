/*
 * Links a constraint-solver IntVariable to the elaborated value and scope it models, so that
 * solved values can be written back. Factory methods choose the domain from the kind of value.
 * Enums get their sorted item values, object handles get a single id, and numbers get the full
 * range of their sign and width. Constant arrays get their distinct elements. After solving,
 * initArrays handles array size variables by capping them and constraining the array. updateValue
 * writes the solution into all other values and rebuilds packed struct members through their
 * select proxies. The rand, no-update and randc settings control how each instance takes part.
 */
package ro.evvono.dvt.interpreter.constraints;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCValue
{
	/**
	 * Null for instances made by createRandVariable, the IntVariable-based factory and the dummy
	 * constructor; internalUpdateValue and getLsb then return early because the value is null.
	 */
	private ELParamValueScope valueAndScope;
	/**
	 * A non-null holder together with an intVar name ending in ".size" marks an array size
	 * variable, which only initArrays handles.
	 */
	private XArrayValueHolder arrayValueHolder;
	private IntVariable intVar;
	private IHidOperator hidOperator;

	/**
	 * isRand can be cleared once the domain turns out to be fixed; isOriginalRand keeps the flag
	 * given at construction.
	 */
	private boolean isRand;
	private boolean isOriginalRand;

	/**
	 * When set, each value written back is also passed to the factory's randc update under this
	 * name.
	 */
	private String randcVariableName;

	/**
	 * When true, internalUpdateValue writes nothing back.
	 */
	private boolean isNoValueUpdate;

	protected static XCValue createVariable(XCModel model, XCModel.VariableName variableName, ELParamValueScope valueAndScope,
			XArrayValueHolder xArrayValueHolder, boolean isRand, IHidEvaluationGuardian guardian)
	{
		// The error is only logged; the variable is still built from whatever value
		// XUtils.getValue returns.
		if (ELUtils.isUnsuccessfulEval(valueAndScope))
		{
			guardian.logError("Undefined value! ('" + variableName + "' is undefined)");
		}

		IELParamValue value = XUtils.getValue(valueAndScope);
		ELEnumTypeWrapper enumTypeWrapper = value.getEnumTypeWrapper();
		if (enumTypeWrapper != null)
		{ // it is an enum
			Collection<IELParamValue> itemValues = enumTypeWrapper.getItemValues();
			List<BigInteger> enumItemValues = new ArrayList<>(itemValues.size());

			for (IELParamValue itemValue : itemValues)
			{

				// Only items of the enum-element number type go into the domain; all other items
				// are skipped.
				if (itemValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum)
				{
					enumItemValues.add(itemValue.getDVTNumber().bigIntegerValue());
				}
			}
			// The domain is passed to the solver in ascending order, for example items 2, 0, 5
			// become [0, 2, 5].
			Collections.sort(enumItemValues);
			XCValue result = createVariable(model, variableName, valueAndScope, xArrayValueHolder,
					enumItemValues.toArray(new BigInteger[enumItemValues.size()]), isRand, guardian);
			return result;
		}
		else if (value instanceof XValueHolder)
		{ // it is a user object

			if (value.isNull())
			{ // we assign it to an NULL object !
				// A null handle becomes the cached signed 32-bit constant 0 and not a named
				// variable, so it is never random.
				return model.createVariable(model.getCachedConstant(true, 32, BigInteger.ZERO), false, null);
			}
			else
			{
				// lb and ub are both the object's unique id, so the variable has exactly one value
				// and handles compare by id.
				BigInteger uniqueId = BigInteger.valueOf(((XValueHolder) value).uniqueValuesId());

				XCValue result = createVariable(model, variableName, valueAndScope, xArrayValueHolder, true, 32, uniqueId,
						uniqueId, isRand, guardian);
				return result;
			}
		}
		else
		{
			DVTNumber number = value.getDVTNumber();
			boolean sign = number.hasSign();
			int nofBits = number.getSize();

			// For a signed 8-bit value, lb is the negated 2^7 = -128 and ub is the 7-bit mask 127;
			// an unsigned 8-bit value spans 0 to the 8-bit mask 255.
			BigInteger lb = sign ? VlogBitVector.getPowerOfTwo(nofBits - 1).negate() : BigInteger.ZERO;
			BigInteger ub = sign ? VlogBitVector.getPowerOfTwoMask(nofBits - 1)
					: VlogBitVector.getPowerOfTwoMask(nofBits);

			XCValue result = createVariable(model, variableName, valueAndScope, xArrayValueHolder, sign, nofBits, lb, ub,
					isRand, guardian);
			return result;
		}
	}

	/**
	 * Sign and width come from the value itself, not from the items. Unlike the bounds-based
	 * overload, this one adds no foreach expander and never clears isRand.
	 */
	protected static XCValue createVariable(Model model, XCModel.VariableName variableName, ELParamValueScope valueAndScope,
			XArrayValueHolder arrayValueHolder, BigInteger[] values, boolean isRand, IHidEvaluationGuardian guardian)
	{
		if (ELUtils.isUnsuccessfulEval(valueAndScope))
		{
			guardian.logError("Undefined value! ('" + variableName + "' is undefined)");
		}

		IELParamValue value = XUtils.getValue(valueAndScope);

		XCValue result = new XCValue(valueAndScope, isRand);

		boolean sign = value.hasSign();
		int nofBits = value.getSize();

		result.intVar = model.intVar(variableName.toString(), sign, nofBits, values);

		result.arrayValueHolder = arrayValueHolder;

		return result;
	}

	/**
	 * Has no value scope and no intVar; setIntVar must supply the variable before it can be
	 * solved.
	 */
	public static XCValue createRandVariable()
	{
		XCValue result = new XCValue((ELParamValueScope) null, true);
		result.isRand = true;
		result.isOriginalRand = true;
		return result;
	}

	private static XCValue createVariable(XCModel model, XCModel.VariableName variableName, ELParamValueScope valueAndScope,
			XArrayValueHolder arrayValueHolder, boolean sign, int nofBits, BigInteger lb, BigInteger ub, boolean isRand,
			IHidEvaluationGuardian guardian)
	{

		if (ELUtils.isUnsuccessfulEval(valueAndScope))
		{
			guardian.logError("Undefined value! ('" + variableName + "' is undefined)");
		}

		XCValue result = new XCValue(valueAndScope, isRand);

		result.intVar = model.intVar(variableName.toString(), sign, nofBits, lb, ub);
		result.arrayValueHolder = arrayValueHolder;

		// A "size" member of an array always gets the default foreach expander; a "sum" member
		// gets it only for arrays without a fixed size.
		if (arrayValueHolder != null && "size".equals(variableName.lastSegment()) )
		{
			XCModel.setDefaultForeachExpander(model, result, arrayValueHolder, guardian);
		}
		else if (arrayValueHolder != null && "sum".equals(variableName.lastSegment()) )
		{ // only for arrays that are not fixed size
			if(!arrayValueHolder.isFixedSizeArray())
				XCModel.setDefaultForeachExpander(model, result, arrayValueHolder, guardian);
		}

        // A domain that is already one value leaves the solver no choice, so the variable stops
        // counting as random while isOriginalRand stays true; an object handle with id 42 has lb =
        // ub = 42 and ends up here.
        if(result.isRand && result.intVar.isInstantiated())
        {
            result.isRand = false;
        }


		return result;
	}

	/**
	 * Returns null when evaluation failed, so callers must check the result.
	 */
	protected static XCValue createConstant(Model model, String name, ELParamValueScope valueAndScope,
			IHidEvaluationGuardian guardian)
	{
		if (ELUtils.isUnsuccessfulEval(valueAndScope))
		{
			guardian.logError("Undefined constant variable value!");
			return null;
		}

		IELParamValue value = XUtils.getValue(valueAndScope);

		XCValue result = new XCValue(valueAndScope, false);

		if (value instanceof XArrayValueHolder)
		{
			Set<BigInteger> values = new HashSet<>();
			int nofBits;
			boolean sign;
			int size = ((XArrayValueHolder) value).size();

			// An empty array has no element to sample, so sign and width come from a freshly
			// created element holder and the domain stays empty.
			if (size == 0)
			{

				IELParamValue itemValueHolder = ((XArrayValueHolder) value).createElementValueHolder();
				nofBits = itemValueHolder.getSize();
				sign = itemValueHolder.hasSign();

			}
			else
			{
				// Elements are read from indexes offset to offset + size - 1, so arrays whose
				// first index is not zero are read from their real first element.
				int offset = ((XArrayValueHolder) value).getIndexOffset();

				IELParamValue itemValueHolder = ((XArrayValueHolder) value).getZValue(0 + offset);
				nofBits = itemValueHolder.getSize();
				sign = itemValueHolder.hasSign();

				for (int i = 0; i < size; i++)
				{
					IELParamValue zValue = ((XArrayValueHolder) value).getZValue(i + offset);
					BigInteger itemNumber = zValue.bigIntegerValue();

					// Duplicates collapse through the set; elements [3, 1, 3] give the domain [1,
					// 3].
					if (!values.contains(itemNumber))
					{
						values.add(itemNumber);
					}
				}
			}

			// Only an empty array reaches here; its variable gets an empty IntDomain and is
			// flagged constant.
			if (values.isEmpty())
			{
				result.intVar = model.intVar(name, sign, nofBits, new IntDomain());
				result.intVar.setConstant(true);
				return result;
			}

			List<BigInteger> valuesList = new ArrayList<>(values);
			Collections.sort(valuesList);

			result.intVar = model.intVar(name, sign, nofBits, valuesList.toArray(new BigInteger[valuesList.size()]));
			return result;
		}

		DVTNumber number = value.getDVTNumber();

		boolean sign = value.hasSign();
		int nofBits = value.getSize();

		// A named constant gets its own variable; an unnamed one shares a cached variable for the
		// same sign, width and value.
		if (name != null)
		{
			result.intVar = model.intVar(name, sign, nofBits, number.bigIntegerValue());
		}
		else
		{
			// try cache
			result.intVar = model.getCachedConstant(sign, nofBits, number.bigIntegerValue());
		}

		return result;
	}

	public boolean isRand()
	{
		return isRand;
	}

	public boolean isOriginalRand()
	{
		return isOriginalRand;
	}

	public IELParamValue getValue()
	{
		return XUtils.getValue(valueAndScope);
	}

	public IHidEvaluator getScope()
	{
		return XUtils.getScope(valueAndScope);
	}

	/**
	 * The private constructor used here sets only intVar and isRand, so isOriginalRand stays false
	 * and no value is linked.
	 */
	protected static XCValue createVariable(IntVariable intVar, boolean isRand)
	{
		return new XCValue(intVar, isRand);
	}

	private XCValue(ELParamValueScope valueAndScope, boolean isRand)
	{
		this.valueAndScope = valueAndScope;
		this.isRand = isRand;
		this.isOriginalRand = isRand;
	}

	private XCValue(IntVariable intVar, boolean isRand)
	{
		this.intVar = intVar;
		this.isRand = isRand;
	}

	/**
	 * Dummy constructor
	 */
	public XCValue()
	{

	}

	public IntVariable getIntVar()
	{
		return intVar;
	}

	public void setIntVar(IntVariable intVar)
	{
		this.intVar = intVar;
	}

	public IHidOperator getHidOperator()
	{
		return hidOperator;
	}

	public void setHidOperator(IHidOperator hidOperator)
	{
		this.hidOperator = hidOperator;
	}

	/**
	 * Acts only on array size variables. It writes the solved size into the value, caps it at the
	 * factory limit and then constrains the array to that size.
	 */
	public void initArrays(XCModel model, IHidEvaluationGuardian guardian)
	{
		boolean isArraySizeVariable = arrayValueHolder != null && intVar.getName()
				.endsWith(".size");

		if (isArraySizeVariable == false)
		{
			return;
		}

		// set the size of the array
		this.internalUpdateValue(null, guardian);

		//check to not exceed a to big value
		XValueHolderFactory factory = guardian.getFactory();

		if (factory.isAddExtraDebugInfo())
		{
			guardian.logWarning("Array '"+intVar.getName()+"' size is "+intVar.value().intValue());
		}

		int size = intVar.value().intValue();
		int maxDynamicArrayLimit = factory.getMaxDynamicArrayLimit();
		// For example, a solved size of 5000 with a limit of 1000 logs an error and constrains the
		// array to 1000 elements.
		if (size > maxDynamicArrayLimit)
		{
			XCModel.VariableName variableName = model.getRandomFieldName(arrayValueHolder, false, factory);

			factory.logError("Dynamic array '" + variableName + "' of size '" + size
					+ "' exceeds max allowed size '" + maxDynamicArrayLimit
					+ "' (use +dvtx_solver_max_array_size to adjust max value)");
			size=maxDynamicArrayLimit;
		}

		arrayValueHolder.constrainArraySize(size, guardian);
	}

	/**
	 * Size variables are skipped here because initArrays already wrote them back.
	 */
	public void updateValue(StringBuilder extraInfoText, IHidEvaluationGuardian guardian)
	{
		boolean isArraySizeVariable = arrayValueHolder != null && intVar.getName()
				.endsWith(".size");

		if (isArraySizeVariable == true)
		{
			return;
		}

		internalUpdateValue(extraInfoText, guardian);
	}

	/**
	 * Turns the solver's value into a bit vector shaped like the current value and writes it into
	 * the value. Object handles, missing values and no-update instances are skipped.
	 */
	private void internalUpdateValue(StringBuilder extraInfoText, IHidEvaluationGuardian guardian)
	{
		IELParamValue value = XUtils.getValue(valueAndScope);

		if (value == null || isNoValueUpdate == true)
		{
			return; // not eligible
		}

		if (value instanceof XValueHolder)
		{
			return; // it is a user object
		}

		try
		{
			// The finally block turns this off again on every exit, including exceptions.
			guardian.setOnlyIfArrayItemExists(true); // writing to a value is ONLY allowed if the element of the
			// array already exists
			DVTNumber number = value.getDVTNumber();
			int nofBits = number.getSize();
			boolean sign = number.hasSign();
			boolean is4State = number.is4State();
			boolean isString = number.isString();
			boolean isUnion = number.isUnion();
			boolean isReversed = number instanceof VlogBitVector && ((VlogBitVector) number).isReversed();

			Map<String, StructMemberContextInfo> memberInfoByName = (number instanceof VlogBitVector
					? ((VlogBitVector) number).getMemberInfoByName()
					: null);

			// A reversed range keeps its orientation: 8 bits give [0:7] instead of [7:0].
			int msb = isReversed ? 0 : nofBits - 1;
			int lsb = isReversed ? nofBits - 1 : 0;

			// The generated vector copies the value's sign, width, 4-state, string and union flags
			// and its struct member info, and takes its bits from intVar.value().
			VlogBitVector generatedNumber = VlogBitVector.create(sign, msb, lsb, null, is4State, isString, isUnion,
					false, memberInfoByName, null, intVar.value());

			IELParamValue original = XUtils.getOriginal(value, false);
			// The context comes from the original value, so the generated number is transformed
			// into the original's shape before it is written.
			BitVectorContext context = BitVectorContext.of(original.getDVTNumber(), original.getElement());

			IELParamValue generatedValue = context.transform(ELParamValues.ParamValueNumber.of(generatedNumber));

			// packed struct members are rebuilt from their base value before being updated
			value = recomputeValueBeforeUpdate(value);

			value.updateValue(generatedValue, guardian);

			if (extraInfoText != null)
			{
				// Each entry looks like "        name == 8'hff;\n", or shows the string form for
				// string vectors.
				extraInfoText.append("        ").append(intVar.getName()).append(" == ");

				if (value instanceof VlogBitVector && ((VlogBitVector) value).isString() == true)
				{
					extraInfoText.append(ELUtils.valueToString(value));
				}
				else
				{
					extraInfoText.append(value.getSize()).append("'h").append(value.toStringRadix(16));
				}

				extraInfoText.append(";\n");
			}

			if (randcVariableName != null)
			{
				XValueHolderFactory factory = guardian.getFactory();
				factory.updateRandcVariable(randcVariableName, generatedValue);
			}
		}
		finally
		{
			guardian.setOnlyIfArrayItemExists(false);
		}
	}

	/**
	 * Works recursively. For a packed struct member with a select proxy, the value before the
	 * select is rebuilt first, so nested members are handled. The same selects are then applied
	 * again, and the result is wrapped as a new member through the struct item's context. Values
	 * with no proxy come back unchanged.
	 */
	private IELParamValue recomputeValueBeforeUpdate(IELParamValue value)
	{
		if (value instanceof ELParamValues.ParamValueNumber.PackedStructMember == false)
		{
			return value;
		}

		IRfNamedElement structItem = ((ELParamValues.ParamValueNumber.PackedStructMember) value).getStructItem();
		BitVectorContext structItemContext = ((ELParamValues.ParamValueNumber.PackedStructMember) value).getStructItemContext();

		XSelectProxy selectProxy = ((ELParamValues.ParamValueNumber.PackedStructMember) value).getSelectProxy();
		if (selectProxy != null)
		{
			IELParamValue valueBeforeSelect = selectProxy.getValueBeforeSelectRaw();
			value = recomputeValueBeforeUpdate(valueBeforeSelect);
		}

		if (selectProxy == null)
		{
			return value;
		}

		XSelectProxy updatedSelectProxy = new XSelectProxy(value, selectProxy.computedSelects,
				selectProxy.context, selectProxy.guardian);
		IELParamValue selectedValue = XValueHolderFactory.createSelectProxyValue(value, updatedSelectProxy, false,
				true, LanguageKind.VLOG);

		return new ELParamValues.ParamValueNumber.PackedStructMember(structItemContext.transform(selectedValue), structItem,
				structItemContext, null);
	}

	public void setRandcName(String randcVariableName)
	{
		this.randcVariableName = randcVariableName;
	}

	public void setNoValueUpdate(boolean isNoValueUpdate)
	{
		this.isNoValueUpdate = isNoValueUpdate;
	}

	public boolean isNoValueUpdate()
	{
		return isNoValueUpdate;
	}

	public int getLsb()
	{
		IELParamValue value = XUtils.getValue(valueAndScope);
		if (value == null)
		{
			return 0;
		}

		DVTNumber dvtNumber = value.getDVTNumber();
		if (dvtNumber == null)
		{
			return 0;
		}

		int[] packed = dvtNumber.getPacked();
		// The last two packed entries hold the range bounds, and the smaller one is the lsb, so
		// [7, 0] and [0, 7] both give 0; a negative result is clamped to 0.
		int lsb = Math.min(packed[(packed.length - 1)], packed[(packed.length - 2)]);
		return lsb >= 0 ? lsb : 0;
	}

	public boolean isEnum()
	{
		IELParamValue value = XUtils.getValue(valueAndScope);

		// True only when the value itself is an enum element number; a null value fails the
		// instanceof test.
		if (value != null && value instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
}
