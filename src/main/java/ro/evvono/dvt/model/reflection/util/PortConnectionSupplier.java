/*
 * Builds, on first request, the logic form for a port that an instance connects implicitly by
 * name, then keeps it for later calls. get looks up a signal with the port's name in the scope
 * around the instance and wraps port and signal in a PortSignalContext.
 * HidUtils.transformImplicitAssociation then builds the association operators, which LFConverter
 * converts and normalizes. The arguments of get are not used.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFOperatorConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;

/**
 * Supplies the logic form of an implicit port connection, computed once and cached.
 */
class PortConnectionSupplier implements DesignUtils.SupplierInDesign<LogicForm> {
    /**
     * Stays null until a conversion returns a value; a null result leaves it empty, so the next
     * call repeats the work.
     */
    LogicForm cache;
    private final IRfPortElement port;
    private final IRfInstanceElement instance;
    private final HidOperator implicitConnection;
    private final HidOperatorOccurrence occurrence;
    private final LFOperatorConverter converter;

    PortConnectionSupplier(IRfPortElement port, IRfInstanceElement instance, HidOperator implicitConnection, HidOperatorOccurrence occurrence, LFOperatorConverter converter) {
        this.port = port;
        this.instance = instance;
        this.implicitConnection = implicitConnection;
        this.occurrence = occurrence;
        this.converter = converter;
    }

    @Override
    public LogicForm get(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {

        if (cache != null) {
            return cache;
        }

        String name = port.getName();
        // An instance to bind is resolved in its bind scope; any other instance uses its enclosing
        // scope, cast to a named element.
        IRfNamedElement enclosingScope = instance.isInstanceToBind() ? instance.getBindInstanceScope() : (IRfNamedElement) instance.getEnclosingScope();

        IRfNamedElement signal = DesignUtils.resolveSignal(name, DesignUtils.DesignRequest.of(enclosingScope), null, null);

        ISContext context = new PortSignalContext(this, port, signal);

        // When an implicit connection operator exists, its qualifiers are used as they are;
        // without one, the occurrence's qualifiers get the complete-operator flag added.
        long qualifiers = implicitConnection != null ? implicitConnection.getQualifiers() : occurrence.getQualifiers() | HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;


        List<HidOperator> associations = new ArrayList<>();
        HidUtils.transformImplicitAssociation(implicitConnection, name, context, occurrence, qualifiers, false, associations, HidUtils.DEFAULT_BUILDERS);
        cache = LFConverter.INSTANCE.convertOperatorsAndNormalize(converter, associations, null);

        return cache;
    }
}
