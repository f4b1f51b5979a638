/*
 * Collects matching operators like HidOperatorVisitorWithPaths, but also keeps the scope handed to
 * each hit, wrapping operator, scope and parser path together. visitHit tracks whether hits arrive
 * on a single parser path with non-decreasing offsets. getSortedHidOperators sorts with
 * OPERATOR_COMPARATOR only when that order was broken. The comparator orders by usage index first,
 * not by the operator comparator.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorScopeWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;

/**
 * Collects the visited operators together with their scopes and parser paths.
 */
public final class HidOperatorVisitorWithScopes extends HidOperatorVisitor {
    private List<HidOperatorScopeWrapper> objectsWithPaths = new ArrayList<>();
    private ParserPath prevParserPath;
    private int prevOffset;
    private boolean hasSortedResults = true;

    public HidOperatorVisitorWithScopes(int operatorType, boolean enterEncryptedCode) {
        super(operatorType, enterEncryptedCode);
    }

    public HidOperatorVisitorWithScopes(HidOperatorQualifier[] qualifiers, boolean enterEncryptedCode) {
        super(qualifiers, null, enterEncryptedCode);
    }

    @Override
    public boolean visitHit(HidOperator operator, IRfNamedElement scope) {
        //sorting detection
        if (hasSortedResults) {
            // Because this is an identity comparison, any switch to another parser path object
            // ends the sorted state for good.
            if (prevParserPath != null && prevParserPath != parserPath) {
                hasSortedResults = false;
            }
            prevParserPath = parserPath;

            final int offset = operator.getOccurrence().getOffset();
            if (prevOffset != -1 && prevOffset > offset) {
                hasSortedResults = false;
            }
            prevOffset = offset;
        }

        // Each hit keeps the scope it was reported with, alongside the current parser path.
        objectsWithPaths.add(HidOperatorScopeWrapper.of(operator, scope, parserPath));
        return true;
    }

    public static List<HidOperatorScopeWrapper> getHidOperators(IRfNamedElement source, HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode) {

        // With local set, the source's own hid holder is searched; otherwise the source is cast to
        // a holder and must be one.
        IHidHolder searchHolder = local ? source.getHidHolder() : (IHidHolder) source;

        // A null holder or null qualifiers return null instead of an empty list.
        if (searchHolder == null) {
            return null;
        }

        if (qualifiers == null) {
            return null;
        }

        HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(qualifiers, enterEncryptedCode);
        searchHolder.visitHidObject(null, visitor);

        return visitor.objectsWithPaths;
    }

    /**
     * Operators without a usage index (-1) come first, ordered by offset; the rest follow in
     * ascending usage index, with offset breaking ties. For example, pairs of usage index and
     * offset (2, 10), (-1, 40), (0, 7) and (2, 5) sort to (-1, 40), (0, 7), (2, 5), (2, 10).
     */
    public static final Comparator<HidOperatorScopeWrapper> OPERATOR_COMPARATOR = (w1, w2) -> {

        int usageIndex = w1.hidObject.getUsageIndex();
        int otherUsageIndex = w2.hidObject.getUsageIndex();

        if (usageIndex == -1) {
            if (otherUsageIndex == -1) {
                return w1.hidObject.getOccurrence().getOffset() - w2.hidObject.getOccurrence().getOffset();
            } else {
                return -1;
            }
        }

        if (otherUsageIndex == -1) {
            return 1;
        }

        if (usageIndex < otherUsageIndex) {
            return -1;
        } else if (usageIndex > otherUsageIndex) {
            return 1;
        } else {
            return w1.hidObject.getOccurrence().getOffset() - w2.hidObject.getOccurrence().getOffset();
        }
    };

    public static List<HidOperatorScopeWrapper> getSortedHidOperators(IRfNamedElement source, HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode) {
        IHidHolder searchHolder = local ? source.getHidHolder() : (IHidHolder) source;

        if (searchHolder == null) {
            return null;
        }

        if (qualifiers == null) {
            return null;
        }

        HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(qualifiers, enterEncryptedCode);
        searchHolder.visitHidObject(null, visitor);

        // If the sort is skipped, the list keeps visit order, which ascends by offset on one path;
        // sorting instead groups by usage index first.
        if (!visitor.hasSortedResults()) {
            Collections.sort(visitor.objectsWithPaths, OPERATOR_COMPARATOR);
        }

        // Returns the collected list itself, not a copy.
        return visitor.objectsWithPaths;
    }

    public boolean hasSortedResults() {
        return hasSortedResults;
    }

    @NotNull
    public List<HidOperatorScopeWrapper> getObjectsWithPaths() {
        return objectsWithPaths;
    }

}
