/*
 * Builds, on first request, the logic form for a port association of an instance, then keeps it
 * for later calls. get runs the association operator through HidUtils.transformAssociation with a
 * PortPositionContext, which maps every formal position or name to the held port. It then converts
 * and normalizes the resulting operators with LFConverter. The arguments of get are not used, so
 * the same result comes back whichever design or instance asks.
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
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;

/**
 * Supplies the logic form of a port association, computed once and cached.
 */
class AssociationPortSupplier implements DesignUtils.SupplierInDesign<LogicForm> {
    /**
     * While this is null, the next get call recomputes it, so a null conversion result is computed
     * again on each call.
     */
    LogicForm cache;
    private final HidOperator operator;
    private final IRfInstanceElement instance;
    private final HidOperatorOccurrence occurrence;
    private final LFOperatorConverter converter;
    private final IRfPortElement port;

    AssociationPortSupplier(HidOperator operator, IRfInstanceElement instance, HidOperatorOccurrence occurrence, LFOperatorConverter converter, IRfPortElement port) {
        this.operator = operator;
        this.instance = instance;

        this.occurrence = occurrence;
        this.converter = converter;
        this.port = port;
    }

    @Override
    public LogicForm get(IRfNamedElement enclosingDesignOrInstance, ELInstance closestAncestorInstance) {

        if (cache != null) {
            return cache;
        }

        ISContext context = new PortPositionContext(this, port);

        // The transformation starts at position 0, and the context answers with the port for any
        // position.
        int index = 0;
        List<HidOperator> associations = new ArrayList<>();
        HidUtils.transformAssociation(null, operator, index, context, instance, occurrence, operator.getQualifiers(), false, associations, HidUtils.DEFAULT_BUILDERS);
        cache = LFConverter.INSTANCE.convertOperatorsAndNormalize(converter, associations, null);

        return cache;
    }
}
