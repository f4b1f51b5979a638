/*
 * Gives the generic association helpers a port-connection view. Each accessor passes the
 * association to the matching AssociationUtils method together with the port-connection qualifier,
 * so the formal part is read as the port and the actual part as the connected signal. The two
 * getAssociations methods build a LogicForm for one connection through
 * DesignUtils.makeStandInLogic2, and port.isOutput() sets the direction. The implicit variant
 * first resolves a signal named like the port and falls back to the explicit path when none is
 * found.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Every accessor below is static and only adds HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER to
 * the call. Its result, including how it handles null or non-matching operators, is therefore that
 * of the AssociationUtils method it calls.
 */
public final class PortConnectionUtils extends AssociationUtils {

    public final static IHid getPortHid(IHidOperator association) {
        return getFormalPartHid(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    @NotNull
    public final static String getPortName(IHidOperator association) {
        return getFormalPartName(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static IHidObject getSignal(IHidOperator association) {
        return getActualPart(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    /**
     * The flattening options are passed through unchanged; getAssociations passes an empty set,
     * which asks for no flattening.
     */
    @NotNull
    public final static Set<IHid> getSignalHids(final IHidOperator association, final Set<HidFlatteningOption> options) {
        return getActualPartHids(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, options);
    }

    public final static int getOffset(final IHidOperator association) {
        return getOffset(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static int getVirtualOffset(final IHidOperator association) {
        return getVirtualOffset(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static int getLine(final IHidOperator association) {
        return getLine(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    /**
     * Takes the same flags as the inherited toStringBuilder, with the port-connection qualifier
     * inserted as the second argument; despite its name it returns a String.
     */
    public final static String toStringBuilder(final HidOperator association, final boolean showCompletePath, final boolean showCompleteOperator,
            final boolean addOperatorParentheses, final boolean translateAssociations, final boolean showMethodCallArguments,
            final boolean showInvisibleAccess, final LanguageKind languageKind) {
        return toStringBuilder(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER, showCompletePath, showCompleteOperator, addOperatorParentheses,
                translateAssociations, showMethodCallArguments, showInvisibleAccess, languageKind);
    }

    public final static int getOpenBoundary(final IHidOperator association) {
        return getOpenBoundary(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static int getClosedBoundary(final IHidOperator association) {
        return getClosedBoundary(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isOrderedUnconnected(final IHidOperator association) {
        return isOrderedUnconnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isOrderedConnected(final IHidOperator association) {
        return isOrderedConnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isDotStarConnected(IHidOperator connection) {
        return isDotStarConnected(connection, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isOpenUnconnected(final IHidOperator association) {
        return isOpenUnconnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isImplicitNamedConnected(final IHidOperator association) {
        return isImplicitNamedConnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    /**
     * isFullNamedUnconnected and isFullNamedConnected call isNamedUnconnected and
     * isNamedConnected; only the public names carry the FullNamed prefix.
     */
    public final static boolean isFullNamedUnconnected(final IHidOperator association) {
        return isNamedUnconnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isFullNamedConnected(final IHidOperator association) {
        return isNamedConnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isUnconnected(final IHidOperator association) {
        return isUnconnected(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }

    public final static boolean isOrdered(IHidOperator association) {
        return isOrdered(association, HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
    }


    /**
     * The logic of a port connection of an instance: the port loads the hids of the connected
     * expression, or, for an output port, each connected hid loads the port.
     */
    public static LogicForm getAssociations(LFOperatorConverter converter, HidOperator connection, IRfPortElement port,
            IRfInstanceElement instance, ELInstance closestAncestorInstance, HidOperatorOccurrence occurrence) {
        // The hid set from getSignalHids is copied into an ArrayList, the list form also used by
        // getImplicitAssociations; for an output port the third argument is true.
        return DesignUtils.makeStandInLogic2(port,
                new ArrayList<>(getSignalHids(connection, EnumSet.noneOf(HidFlatteningOption.class))), port.isOutput(),
                occurrence);
    }

    /**
     * Same as {@link #getAssociations}, for a port connected implicitly (by name). Such a
     * connection has no written actual part, so the signal is the one named like the port in the
     * scope that holds the instance (the bind target for a bind instance).
     */
    public static LogicForm getImplicitAssociations(LFOperatorConverter converter, HidOperator implicitConnection,
            IRfPortElement port, IRfInstanceElement instance, ELInstance closestAncestorInstance,
            HidOperatorOccurrence occurrence) {
        // Chooses the scope for the lookup. A bind instance uses its bind instance scope; any
        // other instance uses its enclosing scope when that is a named element, and otherwise null
        // goes to DesignRequest.of.
        IRfNamedElement enclosingScope = instance.isInstanceToBind() ? instance.getBindInstanceScope()
                : instance.getEnclosingScope() instanceof IRfNamedElement ? (IRfNamedElement) instance.getEnclosingScope() : null;
        // The lookup is by the port's name, so for a port clk a signal clk is searched in that
        // scope, and closestAncestorInstance is also given to resolveSignal.
        IRfNamedElement signal = DesignUtils.resolveSignal(port.getName(), DesignUtils.DesignRequest.of(enclosingScope),
                closestAncestorInstance, null);
        // With no matching signal, the implicit connection is handled like an explicit one, so its
        // own actual-part hids from getSignalHids are used.
        if (signal == null) {
            return getAssociations(converter, implicitConnection, port, instance, closestAncestorInstance, occurrence);
        }
        // The new occurrence reuses the connection's offset, virtual offset and line, so the
        // signal is placed at the connection's position; the remaining fields are 0 and null.
        HidOccurrence signalOccurrence = new HidOccurrence(occurrence.getOffset(), occurrence.getVirtualOffset(),
                occurrence.getLine(), 0, null);
        // A single hid named after the resolved signal makes up the whole list, and the direction
        // again follows port.isOutput().
        return DesignUtils.makeStandInLogic2(port,
                Collections.singletonList(HidUtils.makeStandInHid(signal.getName(), signal, signalOccurrence, 0)),
                port.isOutput(), occurrence);
    }
}
