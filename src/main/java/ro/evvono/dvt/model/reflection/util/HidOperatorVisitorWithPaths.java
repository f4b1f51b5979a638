/*
 * Gathers each operator matching a set of qualifiers while a hid holder is visited, pairing it
 * with the parser path current at the hit. visitHit also records whether hits arrive on one parser
 * path with non-decreasing offsets. getSortedHidOperators uses that record to skip sorting, and
 * otherwise sorts with HidOperator.OPERATOR_COMPARATOR. The list is never cleared, so a second
 * visit appends to it.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidObjectWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;

public final class HidOperatorVisitorWithPaths extends HidOperatorVisitor {
    /**
     * Compares wrappers by their operators alone and ignores the parser paths.
     */
    public static final Comparator<HidObjectWrapper<HidOperator>> OPERATOR_WRAPPER_COMPARATOR = (w1, w2) -> HidOperator.OPERATOR_COMPARATOR.compare(w1.hidObject, w2.hidObject);

    private List<HidOperatorWrapper> objectsWithPaths = new ArrayList<>();
    private ParserPath prevParserPath;
    private int prevOffset;
    /**
     * Starts true and can only turn false; once it is false, visitHit skips its checks.
     */
    private boolean hasSortedResults = true;

    public HidOperatorVisitorWithPaths(int operatorType, boolean enterEncryptedCode) {
        super(operatorType, enterEncryptedCode);
    }

    public HidOperatorVisitorWithPaths(HidOperatorQualifier[] qualifiers, boolean enterEncryptedCode) {
        super(qualifiers, null, enterEncryptedCode);
    }

    @Override
    public boolean visitHit(HidOperator operator, IRfNamedElement scope) {
        //sorting detection
        if (hasSortedResults) {
            // Parser paths are compared by identity, so a hit on a different path object marks the
            // results unsorted even if the paths match in content.
            if (prevParserPath != null && prevParserPath != parserPath) {
                hasSortedResults = false;
            }
            prevParserPath = parserPath;

            final int offset = operator.getOccurrence().getOffset();
            // A hit at a lower offset than the previous one breaks ascending order; equal offsets
            // keep it.
            if (prevOffset != -1 && prevOffset > offset) {
                hasSortedResults = false;
            }
            prevOffset = offset;
        }

        objectsWithPaths.add(HidOperatorWrapper.of(operator, parserPath));
        return true;
    }

    public static List<HidOperatorWrapper> getHidOperators(IRfNamedElement source, HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode) {

        // When local is set, the search runs in the source's own hid holder; otherwise the source
        // itself must be a hid holder, or the cast fails.
        IHidHolder searchHolder = local ? source.getHidHolder() : (IHidHolder) source;

        // A missing holder or null qualifiers give null rather than an empty list, so callers must
        // check for it.
        if (searchHolder == null) {
            return null;
        }

        if (qualifiers == null) {
            return null;
        }

        HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(qualifiers, enterEncryptedCode);
        searchHolder.visitHidObject(null, visitor);

        // Returns the visitor's own list, not a copy.
        return visitor.objectsWithPaths;
    }

    public static List<HidOperatorWrapper> getSortedHidOperators(IRfNamedElement source, HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode) {
        IHidHolder searchHolder = local ? source.getHidHolder() : (IHidHolder) source;

        if (searchHolder == null) {
            return null;
        }

        if (qualifiers == null) {
            return null;
        }

        HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(qualifiers, enterEncryptedCode);
        searchHolder.visitHidObject(null, visitor);

        if (!visitor.hasSortedResults()) {
            Collections.sort(visitor.objectsWithPaths, OPERATOR_WRAPPER_COMPARATOR);
        }

        return visitor.objectsWithPaths;
    }

    public boolean hasSortedResults() {
        return hasSortedResults;
    }

    @NotNull
    public List<HidOperatorWrapper> getObjectsWithPaths() {
        return objectsWithPaths;
    }
}
