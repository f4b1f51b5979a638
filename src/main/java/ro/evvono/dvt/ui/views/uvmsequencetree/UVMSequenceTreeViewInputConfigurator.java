/*
 * Bundles the parameters a sequence tree contributor needs to build its view input: the history
 * item, the source (the view passes its project), the filter segments with their strictness flags,
 * whether to show the language name as a root, whether to prepend package names, and the update
 * job. All fields are set once in the constructor, and only the prepend-package flag can be
 * changed afterwards, through its setter.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Configuration object used to retrieve the sequence tree view input elements.
 *
 */
public class UVMSequenceTreeViewInputConfigurator {

    private final HistoryItem fHistoryItem;
    private final Object fSource;
    private final StringMatcher[] fSearchSegments;
    /**
     * The view fills this and the segments above from its "default-filter" text filter.
     */
    private final boolean[] fSearchStrictness;
    /**
     * The view sets this when the project has more than one DVT nature.
     */
    private final boolean fShowLanguageNameAsRoot;
    private boolean prependPackage;
    /**
     * Carries the running job, so whoever receives the configurator can check whether it has been
     * cancelled.
     */
    private UpdateJob fUpdateJob;

    public UVMSequenceTreeViewInputConfigurator(final HistoryItem historyItem,
                                                final Object source,
                                                final StringMatcher[] searchSegments,
                                                final boolean[] searchStrictness,
                                                final boolean showLanguageNameAsRoot,
                                                final boolean isPrependPackage,
                                                final UpdateJob updateJob) {
        fHistoryItem = historyItem;
        fSource = source;
        fSearchSegments = searchSegments;
        fSearchStrictness = searchStrictness;
        fShowLanguageNameAsRoot = showLanguageNameAsRoot;
        fUpdateJob = updateJob;
        // The prepend-package flag is set through its setter, the only field that stays writable
        // after construction.
        setPrependPackage(isPrependPackage);
    }

    public StringMatcher[] getSearchSegments() {
        return fSearchSegments;
    }

    public boolean[] getSearchStrictness() {
        return fSearchStrictness;
    }

    public Object getSource() {
        return fSource;
    }

    public boolean isShowLanguageNameAsRootElement() {
        return fShowLanguageNameAsRoot;
    }

    public boolean isPrependPackage() {
        return prependPackage;
    }

    public void setPrependPackage(final boolean fprependPackage) {
        this.prependPackage = fprependPackage;
    }

    public HistoryItem getHistoryItem() {
        return fHistoryItem;
    }

    /**
     * @return the fUpdateJob
     */
    public UpdateJob getUpdateJob() {
        return fUpdateJob;
    }
}
