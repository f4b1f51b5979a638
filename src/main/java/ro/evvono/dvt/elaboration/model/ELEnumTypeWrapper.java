package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Wraps a {@link IRfEnumElement} and associates a {@link IELParamValue value}
 * to each enum item.
 * <p>
 * Also, predefined enum methods are handled here.
 */
public class ELEnumTypeWrapper {

    /**
     * Item names follow the order returned by getEnumValues(true); a null collection gives zero
     * items. The flag passed to ELParamValues.create is false only for VHDL enums.
     */
    private ELEnumTypeWrapper(@NotNull IRfEnumElement enumType) {
        itemValues = ELParamValues.create(enumType.getLanguageKind() != LanguageKind.VHDL);
        type = enumType;
        Collection<? extends IRfNamedElement> enumItems = enumType.getEnumValues(true);
        int itemCount = enumItems != null ? enumItems.size() : 0;
        itemNames = new String[itemCount];
        if (enumItems != null) {
            int i = 0;
            for (IRfNamedElement item : enumItems) {
                itemNames[i++] = item.getName();
            }
        }
    }

    public static ELEnumTypeWrapper create(@NotNull IRfEnumElement enumType) {
        return new ELEnumTypeWrapper(enumType);
    }

    /**
     * Gets the wrapper for this enum (type).
     *
     * @param enumType    the enum type
     * @param evaluator   the evaluator that is visiting this enum type; this is
     *                    needed for getting the loaded parameter values!
     * @return    the wrapper for this enum (type)
     */
    public static ELEnumTypeWrapper create(@NotNull IRfEnumElement enumType, @NotNull ELParamValuesHidEvaluator evaluator) {
        // Without a manager nothing is cached, and null is returned.
        ELManager manager = evaluator.getManager();
        if (manager == null) return null;
        // retrieve the wrapper, if any
        ELEnumTypeWrapper enumTypeWrapper = manager.getEnumTypeWrapper(enumType);
        if (enumTypeWrapper != null) {
            return enumTypeWrapper;
        }
        // create one
        enumTypeWrapper = new ELEnumTypeWrapper(enumType);
        // update the values from the evaluator or from the library's external constants
        String[] enumItems = enumTypeWrapper.getItemNames();
        // The first item's name selects the container. The evaluator's values take precedence over
        // the library's external constants, and an enum with no items loads no values.
        if (enumItems.length > 0) {
            ELParamValues evaluatorValues = evaluator.getValueContainer(enumItems[0]);
            ELParamValues enumValues = evaluatorValues != null ? evaluatorValues : manager.getExternalConstants(enumType.getEnclosingLibrary());
            enumTypeWrapper.updateValues(enumValues != null ? enumValues.getEntries() : null);
        }
        // cache it in the manager
        manager.addEnumTypeWrapper(enumType, enumTypeWrapper);
        return enumTypeWrapper;
    }

    /**
     * Simply makes sure we have actual values (not just simple type casted
     * numbers)
     */
    public void updateValues(Map<String, IELParamValue> enumValues) {
        if (enumValues == null) return;
        // Items whose evaluation failed or are missing keep whatever value they already had.
        for (String itemName : itemNames) {
            IELParamValue value = enumValues.get(itemName);
            if (ELUtils.isUnsuccessfulEval(value)) continue;
            IELParamValue itemValue = ELParamValues.ParamValueNumber.of(value.getDVTNumber(), type.getEnumItem(itemName), this);
            updateItemValue(itemName , itemValue);
        }
    }

    public IELParamValue executePredefinedMethod(IELParamValue paramValue, String methodName, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues) {
        if ("first".equals(methodName)) {
            return first();
        } else if ("last".equals(methodName)) {
            return last();
        } else if ("name".equals(methodName)) {
            return name(paramValue);
        } else if ("num".equals(methodName)) {
            return num();
        } else {
            // next/prev take an optional step count; an absent or undefined count means 1. Any
            // other unknown method name returns null.
            boolean isNext = "next".equals(methodName);
            boolean isPrev = "prev".equals(methodName);

            if (isNext || isPrev) {
                int nth = 1;
                // check for arg
                IELParamValue nthValue = null;
                if (specifiedArgumentValues != null && !specifiedArgumentValues.isEmpty()) {
                    // Only the first supplied argument is read; any further ones are ignored.
                    HidEvalCenter.MethodCallStatement.ArgumentInfo firstArg = specifiedArgumentValues.values().iterator().next();
                    // get value
                    nthValue = XUtils.getValue(firstArg.argValueScope);
                }

                if (nthValue != null)
                    nth = DVTNumber.isUndefined(nthValue.getDVTNumber()) ? 1 : nthValue.intValue();
                return isNext ? next(paramValue, nth) : prev(paramValue, nth);
            }
            return null;
        }
    }

    @Override
    public String toString() {
        int options = QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS | QualifiedNameOptions.USE_DESIGN_PATHS_AS_SCOPE;
        return type.getQualifiedName(type, null, options) + "@" + "enum";
    }

    public String getQualifiedTypeName() {
        int options = QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS | QualifiedNameOptions.USE_DESIGN_PATHS_AS_SCOPE;
        return type.getQualifiedName(type, null, options);
    }

    /**
     * We also keep a mapping between the enum "literal" (e.g. A1_REG) and the corresponding cast number (e.g. 0).
     *
     * This way, the name((A1_REG)#0) will actually work as expected (by returning "A1_REG").
     */
    public void updateItemValue(String name, IELParamValue enumItemValue) {
        // enum item name -> value
        itemValues.put(name, enumItemValue);
        // always display values in binary (KEEP THIS CONSTANT!)
        if (ELUtils.isUnsuccessfulEval(enumItemValue) || DVTNumber.isUndefined(enumItemValue.getDVTNumber())) return;
        // The reverse entry, binary string to name, lives in the same container as name to value.
        // The base-2 formatting must match the lookup in name(), or the lookup finds nothing.
        itemValues.put(enumItemValue.toNiceString(null, 2, false, false), ELUtils.stringToValue(name));
    }

    // =============================================
    // == Enum predefined methods
    // ==

    /**
     * Gets the first value of the enum type.
     */
    public IELParamValue first() {
        // An empty enum yields UNDEFINED_VALUE rather than failing on the array index.
        if (itemNames.length == 0)
            return IELParamValue.UNDEFINED_VALUE;
        return getItemValue(itemNames[0]);
    }

    /**
     * Gets the last value of the enum type.
     */
    public IELParamValue last() {
        if (itemNames.length == 0)
            return IELParamValue.UNDEFINED_VALUE;
        return getItemValue(itemNames[itemNames.length - 1]);
    }

    /**
     * Gets the name of the enum item whose value is {@code enumItemValue}, or an empty string if there is none.
     */
    public IELParamValue name(IELParamValue enumItemValue) {
        if (ELUtils.isUnsuccessfulEval(enumItemValue)) {
            return ELUtils.stringToValue("");
        }

        if (DVTNumber.isUndefined(enumItemValue.getDVTNumber())) {
            return ELUtils.stringToValue("");
        }

        // Same base-2 formatting as updateItemValue, so the key matches the stored reverse entry.
        String value = enumItemValue.toNiceString(null, 2, false, false);
        IELParamValue nameValue = getItemValue(value);
        if (nameValue != null) {
            return nameValue;
        }

        return ELUtils.stringToValue("");
    }

    /**
     * The total number of elements in the enumeration.
     */
    public IELParamValue num() {
        // The count is returned as a 32-bit vector with bits 31 down to 0.
        return ELParamValues.ParamValueNumber.of(VlogBitVector.create(false, 31, 0, BigInteger.valueOf(itemNames.length)));
    }

    /**
     * The next value of the enum type.
     */
    public IELParamValue next(IELParamValue enumItemValue, int nth) {
        if (itemNames.length == 0)
            return IELParamValue.UNDEFINED_VALUE;

        DVTNumber itemValue = enumItemValue.getDVTNumber();
        int itemIndex = -1;

        // Linear search that stops at the first item whose number equals the given value.
        for (int i = 0; i < itemNames.length; i++) {
            IELParamValue tmpItemValue = getItemValue(itemNames[i]);
            if (tmpItemValue != null && itemValue.equals(tmpItemValue.getDVTNumber())) {
                itemIndex = i;
                break;
            }
        }

        // enum value not found -> return current value
        if (itemIndex == -1) {
            // A value that is not an item of this enum is returned unchanged.
            return enumItemValue;
        }

        // add difference
        itemIndex += nth;

        // adjust index if negative
        while (itemIndex < 0) {
            itemIndex += itemNames.length;
        }

        // Forward steps wrap around. With 3 items, index 2 plus 1 is 3, which becomes 0.
        itemIndex %= itemNames.length;
        return getItemValue(itemNames[itemIndex]);
    }

    /**
     * The previous value of the enum type.
     */
    public IELParamValue prev(IELParamValue enumItemValue, int nth) {
        // prev is next with the step negated, so the wrapping rules are identical.
        return next(enumItemValue, -nth);
    }

    /**
     * Gets the enum item's value
     */
    public IELParamValue getItemValue(String name) {
        return itemValues.getValueDirectly(name);
    }

    /**
     * Gets the enum item values
     */
    public Collection<IELParamValue> getItemValues() {
        return itemValues.getEntries().values();
    }

    /**
     * Gets the enum item names
     */
    public String[] getItemNames() {
        // The internal array itself is returned, not a copy; changes to it affect this wrapper.
        return itemNames;
    }

    /**
     * Gets the actual enum design type.
     */
    public IRfEnumElement getType() {
        return type;
    }

    /**
     * The wrapped enum type
     */
    private final IRfEnumElement type;

    /**
     * The names of the enum items
     */
    private final String[] itemNames;

    /**
     * The enum "items" to actual values mapping
     */
    private final ELParamValues itemValues;
}
