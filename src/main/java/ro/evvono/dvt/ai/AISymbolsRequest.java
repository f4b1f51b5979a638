package ro.evvono.dvt.ai;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorRequest;

/**
 * An instance to notify the symbol collector when to stop its symbol collection.
 * Also to report who is the current active project
 *
 */
public class AISymbolsRequest implements ISymbolCollectorRequest {

    /**
     * Default limit of the number of results per symbol kind.
     */
    private static final Integer DEFAULT_SYMBOL_LIMIT = 100;
    /**
     * Types and macros are the kinds handed to the collector as defaults.
     */
    private static final DVTSymbolKind[] DEFAULT_SYMBOL_KINDS = new DVTSymbolKind[]{DVTSymbolKind.TYPE, DVTSymbolKind.MACRO};

    private final String query;
    private final int maxSymbolsPerCategory;
    /**
     * Symbols hidden because their file is protected; sized for one, the only count that gets
     * reported.
     */
    private final Set<ISymbolCollectorPrerequisite> protectedSymbols;
    private final BooleanSupplier isCanceledSupplier;

    public AISymbolsRequest(String query, BooleanSupplier isCanceledSupplier) {
        // Public callers get 100 results per symbol kind; only this package and subclasses can set
        // another limit.
        this(query, DEFAULT_SYMBOL_LIMIT.intValue(), isCanceledSupplier);

    }

    protected AISymbolsRequest(String query, int maxSymbolsPerCategory, BooleanSupplier isCanceledSupplier) {
        this.query = query;
        this.maxSymbolsPerCategory = maxSymbolsPerCategory;
        this.isCanceledSupplier = isCanceledSupplier;
        protectedSymbols = new HashSet<>(1);
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public IProject getProject() {
        return AIUtils.getInstance().getIProject();
    }

    @Override
    public DVTSymbolKind[] getDefaultSymbolKinds() {
        return DEFAULT_SYMBOL_KINDS;
    }

    @Override
    public int getMaxSymbolsPerCategory() {
        return maxSymbolsPerCategory;
    }

    @Override
    public boolean isCanceled() {
        // A null supplier means the request is never canceled.
        if (isCanceledSupplier == null) {
            return false;
        }
        return isCanceledSupplier.getAsBoolean();
    }

    @Override
    public boolean ignoreContentFilters() {
        // The filters that are enabled in the DVT plugin are ignored
        return true;
    }

    /**
     * The macro filter runs first, so a skipped macro is never recorded as protected even if its
     * file is.
     */
    @Override
    public boolean shouldSkipSymbol(ISymbolCollectorPrerequisite symbol) {
        // Some macros are filtered out
        if (symbol instanceof IMacroInfo && shouldSkipMacro((IMacroInfo) symbol)) {
            return true;
        }
        // Symbols from protected files are not returned; they are remembered for reporting.
        String filePath = AIUtils.getInstance().getFilePathForSymbol(symbol);
        if (AIProtectManager.INSTANCE.isFileProtected(filePath)) {
            // Recording here makes the request stateful, so each collection needs a fresh request
            // or protected hits from other queries would mix in.
            protectedSymbols.add(symbol);
            return true;
        }
        return false;
    }

    /**
     * Decide whether a macro is skipped, based on its language and category
     *
     * @param macro The macro to filter
     */
    private boolean shouldSkipMacro(IMacroInfo macro) {
        if (macro == null) {
            return true;
        }
        IRfNamedElement macroCategory = macro.getCategory();
        if (macroCategory == null) {
            return true;
        }
        if (LanguageKind.E.equals(macroCategory.getLanguageKind())) {
            // E macros are not supported. Skip them
            return true;
        }
        // filter out the conditional compilation categories
        String categoryName = macroCategory.getSignature();
        // Category names are compared exactly, case included.
        if ("If(n)def Controls".equals(categoryName)
                || "Ifndef Guards".equals(categoryName)
                ) {
            return true;
        }
        return false;
    }

    protected void handleProtectedSymbols() {
        if (protectedSymbols == null || protectedSymbols.size() != 1) {
            // Only the case of a single protected symbol is reported
            return;
        }
        // Report the protected file that was accessed
        ISymbolCollectorPrerequisite symbol = protectedSymbols.iterator().next();
        String fullPath = AIUtils.getInstance().getFilePathForSymbol(symbol);
        int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(fullPath);
        // A line of 0 or less reports nothing.
        if (protectFileLine > 0) {
            AIUtils.getInstance().onDidAccessProtectedFile(fullPath, protectFileLine);
        }
    }
}
