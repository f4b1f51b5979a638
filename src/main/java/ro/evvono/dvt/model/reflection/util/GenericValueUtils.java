/*
 * Narrows the association helpers inherited from AssociationUtils to generic value associations.
 * Each method passes the operator on together with IS_GENERIC_VALUE_QUALIFIER, which selects the
 * formal part as the generic and the actual part as its value. Only isOrderedConnected and
 * isOrdered add logic of their own, and both do it by classifying the raw formal part. The class
 * holds no state, so its methods can be called in any order.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * HidOperator utils - for HidOperators that are Generic Values plus generic name
 */
public final class GenericValueUtils extends AssociationUtils {

    public static final IHid getGenericHid(IHidOperator association) {
        return getFormalPartHid(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final IHidObject getGenericHidObject(IHidOperator association) {
        return getFormalPartHidObject(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    /**
     * Marked not null, so callers can use the name without a check; the base getFormalPartName
     * produces it from the formal part.
     */
    @NotNull
    public static final String getGenericName(IHidOperator association) {
        return getFormalPartName(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    /**
     * Returns the actual part, meaning the value given to the generic; getValueHids returns that
     * part's hids flattened by the given options and is visible only inside this package.
     */
    public static IHidObject getValue(IHidOperator association) {
        return getActualPart(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    @NotNull
    static Set<IHid> getValueHids(IHidOperator association, Set<HidFlatteningOption> options) {
        return getActualPartHids(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, options);
    }

    /**
     * Like the other position getters below, this one reads its position through the base method
     * of the same name, with the generic value qualifier choosing which part of the association is
     * measured.
     */
    public static final int getOffset(IHidOperator association) {
        return getOffset(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final int getOffsetOutsideMacro(IHidOperator association) {
        return getOffsetOutsideMacro(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final int getVirtualOffset(IHidOperator association) {
        return getVirtualOffset(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final int getLine(IHidOperator association) {
        return getLine(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final int getOpenBoundary(IHidOperator association) {
        return getOpenBoundary(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    /**
     * Renders the association as text, passing every flag through unchanged in the same order,
     * with the generic qualifier inserted after the association.
     */
    public static final String toStringBuilder(HidOperator association,
                                               boolean showCompletePath,
                                               boolean showCompleteOperator,
                                               boolean addOperatorParentheses,
                                               boolean translateAssociations,
                                               boolean showMethodCallArguments,
                                               boolean showInvisibleAccess,
                                               LanguageKind languageKind) {

        return toStringBuilder(association,
                HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER,
                showCompletePath,
                showCompleteOperator,
                addOperatorParentheses,
                translateAssociations,
                showMethodCallArguments,
                showInvisibleAccess,
                languageKind);
    }

    public static final boolean isOrderedUnconnected(IHidOperator association) {
        return isOrderedUnconnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    /**
     * A generic association is "generic ordered connected" if its formal part is of connected type and it has an actual part.
     */
    public static final boolean isOrderedConnected(IHidOperator association) {

        // Only the type of the raw formal part and the presence of an actual part decide the
        // result. A connected formal part with an actual part gives true, while a connected one
        // without an actual part gives false.
        IHidObject formalPartRaw = getFormalPartRaw(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);

        if (isConnectedType(formalPartRaw) && internalHasActualPart(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
            return true;
        }

        return false;
    }

    public static final boolean isOpenUnconnected(IHidOperator association) {
        return isOpenUnconnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    /**
     * Forwards to the base isNamedUnconnected, just as isFullNamedConnected forwards to
     * isNamedConnected, adding no further condition.
     */
    public static final boolean isFullNamedUnconnected(IHidOperator association) {
        return isNamedUnconnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final boolean isFullNamedConnected(IHidOperator association) {
        return isNamedConnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final boolean isUnconnected(IHidOperator association) {
        return isUnconnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }

    public static final boolean isOrdered(IHidOperator association) {
        // Unlike isOrderedConnected, this does not check for an actual part: a formal part of
        // connected or unconnected type makes the association ordered, and any other type does
        // not.
        IHidObject formalPartRaw = getFormalPartRaw(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);

        if (isConnectedType(formalPartRaw) || isUnconnectedType(formalPartRaw)) {
            return true;
        }

        return false;
    }

    public static final boolean isImplicitNamedConnected(IHidOperator association) {
        return isImplicitNamedConnected(association, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
    }
}
