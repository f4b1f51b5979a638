package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Utils regarding functions for {@link ISDataAbstract} object hierarchy.
 **/
public class SDataUtils {

    /**
     * Static helpers only; no instances.
     */
    private SDataUtils() {}

    /**
     * @return the data type associated with the data abstract object. Modify the returned object and subsequently
     * the data might become corrupted. To prevent that use copy() to modify.
     */
    public final static ISDataType getDataType(ISDataAbstract abstract_) {
        // Anything that is not a variable is assumed to be a data type; other ISDataAbstract
        // implementations would throw ClassCastException.
        return abstract_ instanceof SDataVariable ?
                ((SDataVariable) abstract_).type :
                ((ISDataType) abstract_);
    }

    /**
     * @return null or if the case the cast {@link SDataVariable}
     */
    public final static SDataVariable getVariable(ISDataAbstract abstract_) {
        return abstract_ instanceof SDataVariable ?
                ((SDataVariable) abstract_) :
                null;
    }

    /**
     * Should be used with caution. Always perform a null check on the returned value. We
     * don't return default un-named IRfElement elements. If you need want a specific
     * default then extract the variable by {@link #getVariable(ISDataAbstract)} and perform
     * a null check.
     */
    public final static IRfNamedElement getVariableElement(ISDataAbstract abstract_) {
        return abstract_ instanceof SDataVariable ?
                ((SDataVariable) abstract_).getVariable() :
                null;
    }

    /**
     * Obtain the variable name if it is a variable, otherwise a shortened text of the given expression.
     * See {@link SDataVariable#getVariableName()} for more info.
     */
    public final static String getVariableName(ISDataAbstract abstract_, IHidObject holder) {
        // "unknown" is the sentinel returned by unnamed variables, so it also routes named
        // variables literally called "unknown" to the text fallback.
        String var = abstract_ instanceof SDataVariable ?
                ((SDataVariable) abstract_).getVariableName() :
                "unknown";
        if (!"unknown".equals(var)) {
            return var;
        }

        var = HidUtils.toStringBuilder(holder, true, true, true, true, false, false).toString();
        // Long expression text is cut to 30 characters plus "...", e.g. a 45-character text
        // becomes 33 characters.
        if (var.length() > 30) {
            var = var.substring(0, 30) + "...";
        }
        return var.isEmpty() ? "unknown" : var;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final static boolean isIllegalDataType(ISDataAbstract abstract_) {
        // Identity comparison against the shared sentinels; an equal but distinct instance does
        // not match.
        return abstract_ == SDataAbstracts.ILLEGAL | abstract_ == SDataAbstracts.NON_STANDARD;
    }

    public final static boolean isUndefinedDataType(ISDataAbstract abstract_) {
        return abstract_ == SDataAbstracts.UNDEFINED | abstract_ == SDataAbstracts.TYPE_UNDEFINED;
    }

    /**
     * Returns the sentinel itself for any of the five dummy types, and null for real types, so the
     * result doubles as a test and a value.
     */
    public final static ISDataAbstract getUndefinedDataType(ISDataAbstract abstract_) {
        return
                (abstract_ == SDataAbstracts.UNDEFINED
                        | abstract_ == SDataAbstracts.TYPE_UNDEFINED
                        | abstract_ == SDataAbstracts.ILLEGAL
                        | abstract_ == SDataAbstracts.NON_STANDARD
                        | abstract_ == SDataAbstracts.PARAMETER_UNTYPED)
                        ? abstract_
                        : null;
    }
}
