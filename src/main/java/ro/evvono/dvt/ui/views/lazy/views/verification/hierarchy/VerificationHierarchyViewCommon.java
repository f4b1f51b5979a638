/*
 * Base of the verification hierarchy view, holding the current language contributor, the data
 * container, the dirty flag and the language-dependent queries built on them. The contributor
 * starts as the E one when registered, else the VLOG one, and can be replaced by
 * setCurrentContributor; getCurrentLanguageKind and getPorts depend on it. getTops merges the top
 * items of every contributor that the subclass supplies, and getPorts turns a path's members into
 * named elements.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.actions.history.IVHHistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IVHViewModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class VerificationHierarchyViewCommon extends DVTLazyView {

    public static final String ID = "ro.evvono.dvt.ui.views.VerificationHierarchyView";

    public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.DYNAMIC_ELEMENT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

    /**
     * If neither contributor is registered this stays null until setCurrentContributor is called,
     * and getCurrentLanguageKind would then fail.
     */
    protected IVHViewContributor currentContributor = (VHViewUtils.getViewContributor(LanguageKind.E) != null) ? VHViewUtils.getViewContributor(LanguageKind.E) : VHViewUtils.getViewContributor(LanguageKind.VLOG);

    protected IVHViewModel verificationHierarchyModel;

    protected ViewDataContainer dataContainer;

    /**
     * Whether the view is marked as dirty. The method {@link #setDirty(boolean)} can be used to update this value.
     */
    protected boolean dirty;

    @Override
    public void setInput(ViewDataContainer dataContainer) {
        this.dataContainer = dataContainer;
    }

    @Override
    public ViewDataContainer getDataContainer() {
        return dataContainer;
    }

    @Override
    public void setDirty(boolean isDirty) {
        this.dirty  = isDirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public EnumSet<ViewKind> getKind() {
        return VIEW_KIND;
    }

    public IVHViewContributor getCurrentContributor() {
        return currentContributor;
    }

    public LanguageKind getCurrentLanguageKind() {
        return currentContributor.getLanguageKind();
    }

    /**
     * Results are appended in contributor order, and duplicates across contributors are kept.
     */
    public List<HistoryItem> getTops() {
        List<HistoryItem> results = new ArrayList<>();

        for (IVHViewContributor contributor : getViewContributors()) {
            results.addAll(contributor.getTops(getProject()));
        }

        return results;
    }

    /**
     * Returns null for a null path, a null members input or a path without an element; otherwise
     * it returns the named elements of the members, skipping wrappers for which the contributor
     * gives none.
     */
    @Override
    public List<? extends IRfNamedElement> getPorts(TreePath path) {

        if (path == null) {
            return null;
        }

        Object wrapper = path.getElement();
        List<IRfNamedElement> result = new ArrayList<>();

        IDVTViewWithMembersContributor contributor = VHViewUtils.getViewContributor(getCurrentLanguageKind());
        // A "*" pattern is passed instead of the view's text filter, so the typed filter does not
        // narrow this list.
        MembersViewInput input = contributor.getMembersInput(path.getElement(), new StringMatcher("*", true, false));

        if (input == null) {
            return null;
        }

        List<IDVTElementWrapper> elements = input.getElements();

        if (elements == null) {
            elements = Collections.emptyList();
        }

        for (IDVTElementWrapper element : elements) {

            IRfNamedElement namedElement = contributor.getMemberNamedElement(element);

            if (namedElement == null) {
                continue;
            }

            result.add(namedElement);
        }

        if (wrapper == null) {
            return null;
        }

        return result;
    }

    public void setCurrentContributor(IVHViewContributor currentContributor) {
        this.currentContributor = currentContributor;
    }

    @Override
    public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
    }

    /**
     * Checks if whether the decorations are supported.
     * 
     * @return <code>true</code> if the viewer provides support for decorations, <code>false</code> otherwise.
     */
    @Override
    public boolean supportsDecorations() {
        return false;
    }

    /**
     * Returns an empty string when no "default-filter" exists; the ports view passes this value as
     * portToPromote, where any non-null value builds a promote matcher.
     */
    @Override
    public String getTreeSearchPort() {
        TextFilterObject textFilterObject = getTextFilterObject("default-filter");

        if (textFilterObject == null) {
            return "";
        }

        return textFilterObject.getSearchPort();
    }

    /**
     * @return the name of the currently loaded test or null if no test is loaded.
     */
    public String getTestName() {

        if (dataContainer == null) {
            return null;
        }
        // A history item that is not an IVHHistoryItem counts as no test loaded.
        HistoryItem historyItem = dataContainer.getHistoryItem();
        if (!(historyItem instanceof IVHHistoryItem)) {
            return null;
        }
        return ((IVHHistoryItem) historyItem).getTestName();
    }

    /**
     * Subclasses supply the contributors, and getTops queries each one in turn.
     */
    public abstract List<IVHViewContributor> getViewContributors();

}
