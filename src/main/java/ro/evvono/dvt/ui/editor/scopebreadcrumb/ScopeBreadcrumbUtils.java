/*
 * Builds the scope breadcrumb and its labels for a language editor, and leaves the language rules
 * to subclasses through abstract hooks. computeBreadcrumbInput asks the subclass for the ancestor
 * segments of the cursor's scope and wraps them in a BreadcrumbInput, or removes the breadcrumb
 * when there are none. getText builds each segment's label from the hooks for action blocks,
 * asserts, macros, functions and extra name info. getQualifiedNamed joins those labels along the
 * segments into an ElementPath. The other helpers decide which segments are hidden roots or
 * GUI-filtered, and open the type hierarchy view.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;

public abstract class ScopeBreadcrumbUtils extends ThickBreadcrumbUtils {
    /**
     * Longest label that trimElementName keeps; longer names are cut to this many characters and
     * get "..." appended.
     */
    private final static int TRIM_THRESHOLD = 1024;

    @Override
    public BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost activeEditor, AbstractBreadcrumbConfiguration cursorScope, boolean isFullPath) {
        // Any Throwable from the subclass hooks is logged and becomes a null result, so it never
        // reaches the breadcrumb host. This null differs from REMOVE_BREADCRUMB, which means the
        // cursor is in no scope.
        try {
            BreadcrumbInput inputFromCursorScope = getInputFromCursorScope(cursorScope);
            if (inputFromCursorScope != null)
                return inputFromCursorScope;

            // not inside a scope
            return BreadcrumbInput.REMOVE_BREADCRUMB;
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
            return null;
        }
    }

    /**
     * Returns null for a null or empty ancestor list, so the caller falls back to
     * REMOVE_BREADCRUMB. Otherwise the segments are wrapped with this class's serializer and a
     * null first argument.
     */
    private BreadcrumbInput getInputFromCursorScope(AbstractBreadcrumbConfiguration scope) {
        List<BreadcrumbSegment> scopeAncestors = computeScopeAncestors(scope);
        if (scopeAncestors == null || scopeAncestors.isEmpty())
            return null;

        return new BreadcrumbInput(null, scopeAncestors, getBreadcrumbSerializer());
    }
    
    /**
     * True only for a named library or package element whose project has exactly one valid library
     * or package, as counted by computeValidLibsOrPacks. A missing reflection project or Eclipse
     * project gives false.
     */
    public boolean isSingleLibOrPackage(Object element) {
        if (!(element instanceof IRfNamedElement))
            return false;
        if (!isLibOrPackage(element))
            return false;
        IRfSingleLangProject project = ((IRfNamedElement) element).getRfProject();
        if (project == null)
            return false;
        IProject coreProject = project.getProject();
        if (coreProject == null)
            return false;

        return computeValidLibsOrPacks(coreProject).size() == 1;
    }

    /**
     * A def element is first replaced by its named element. Elements that are not named are never
     * filtered, and any result other than NOT_FILTERED counts as filtered. The name is passed
     * lazily as a supplier.
     */
    public boolean isGUIFiltered(Object element) {
        if (element instanceof IRfDefElement) {
            element = ((IRfDefElement) element).getNamedElement();
        }

        IRfNamedElement candidate;
        if (element instanceof IRfNamedElement)
            candidate = (IRfNamedElement) element;
        else
            return false;
        DVTGUIFilterMatcher.GUIFilterResult res = DVTNamedElementGUIFilterMatcher
                .filterElement(ViewSet.ViewName.SCOPE_BREADCRUMB, candidate, () -> candidate.getName());
        return res != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED;
    }

    /**
     * Does nothing when the subclass builds no history item. Otherwise it sends a TRIGGER event
     * with the project and history item to the type hierarchy view, addressed by its id.
     */
    public void showTypeHierarchy(IProject project, IRfNamedElement element) {
        HistoryItem hItem = createHistoryItem(project, element);
        if (hItem == null)
            return;

        ViewDataContainer dataContainer = new ViewDataContainer(project, hItem);
        ViewsUtils.notifyViewById("ro.evvono.dvt.ui.views.TypeHierarchyView",
                new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER, "", dataContainer), true);
    }

    /**
     * Elements that are not breadcrumb elements get an empty label. Action blocks and asserts take
     * their whole label from their own hooks and skip the prefix, suffix and trimming below.
     */
    public String getText(Object element, boolean isForDropdown) {
        if (!(element instanceof IRfBreadcrumbElement))
            return "";

        if (isActionBlock(element))
            return getActionBlockName((IRfActionBlockElement) element, isForDropdown);
        if (isAssert(element))
            return getAssertExpectName(element, isForDropdown);

        String prefix = "";
        // Any nature other than the two listed counts as Verilog/VHDL. Only there do elements
        // inside a macro that are not macros themselves get a "# " prefix, so a function foo
        // inside a macro reads "# foo()".
        boolean isVlogOrVHDLLang = (!"ro.evvono.edt.enature".equals(getLanguageNature()) && !"ro.evvono.slndt.slnnature".equals(getLanguageNature()));
        // hint that current scope is a macro. #MACRO_NAME
        if (isVlogOrVHDLLang && (isInsideMacro(element) && !isMacro(element)))
            prefix += "# ";

        String postfix = "";
        if (isFunction(element))
            postfix += "()";

        // Additional info replaces the plain name instead of being appended to it. For info X on a
        // function, the label is prefix + X + "()" in the path and prefix + X in the dropdown,
        // because the suffix is cleared for dropdowns.
        String additionalInfo = getNameAdditionalInfo((IRfBreadcrumbElement) element, isForDropdown);
        if (additionalInfo == null || additionalInfo.isEmpty()) {
            return trimElementName(prefix + ((IRfBreadcrumbElement) element).getName() + postfix);
        }

        if (isForDropdown)
            postfix = "";
        return trimElementName(prefix + additionalInfo + postfix);
    }

    /**
     * A null name becomes "". A 1500-character name becomes its first 1024 characters plus "...",
     * 1027 characters in all.
     */
    protected String trimElementName(String name) {
        if (name == null)
            return "";
        if (name.length() > TRIM_THRESHOLD) {
            return name.substring(0, TRIM_THRESHOLD) + "...";
        }
        return name;
    }

    /**
     * Walks the segments in list order, skips root items and joins each segment's path label (not
     * its dropdown label). It stops after the segment that is the same object as upToElement,
     * compared by identity. If upToElement is never met, the full path comes back. A segment
     * without an element, null segments or a null upToElement make the result null.
     */
    public ElementPath getQualifiedNamed(BreadcrumbInput input, IRfBreadcrumbElement upToElement) {
        List<BreadcrumbSegment> segments = input.getInputSegments();
        if (segments == null || upToElement == null)
            return null;

        ElementPath instancePath = ElementPath.EMPTY_PATH;
        for (BreadcrumbSegment bcSegment : segments) {
            IRfBreadcrumbElement segmentElement = bcSegment.getElement();
            if (segmentElement == null)
                return null;
            if (isRootItem(segmentElement))
                continue;

            instancePath = ElementPath.join(instancePath, getText(segmentElement, false));
            if (upToElement == segmentElement)
                break;
        }

        return instancePath;
    }

    /**
     * Returns the element's name; action blocks and asserts use their display text instead of getName().
     */
    public String getElementName(IRfBreadcrumbElement element) {
        // When an element is both an assert and an action block, the assert label wins. Both kinds
        // use their dropdown form.
        boolean isAssertAction = isAssert(element);
        boolean actionBlock = isActionBlock(element);
        if (!actionBlock && !isAssertAction) {
            return element.getName();
        } else if (isAssertAction) {
            return getAssertExpectName(element, true);
        } else {
            return getActionBlockName((IRfActionBlockElement) element, true);
        }
    }

    @Override
    public String getBCType() {
        return BreadcrumbMode.SCOPE.getName();
    }

    /**
     * Only named elements can be dummy roots. Root items qualify, and the two lib-or-package
     * checks together accept every library or package element, whether or not it is the project's
     * only one.
     */
    @Override
    public boolean isDummyRootItem(AbstractBreadcrumbItem selectedSegment) {
        if (selectedSegment == null)
            return false;

        Object data = selectedSegment.getData();
        if (!(data instanceof IRfNamedElement))
            return false;
        if (isRootItem(data))
            return true;
        if (isSingleLibOrPackage(data))
            return true;
        if (isLibOrPackage(data) && !isSingleLibOrPackage(data))
            return true;
        return false;
    }

    /**
     * Wraps the element in a plain tree wrapper for the diagram view; a subclass can override this
     * to supply another wrapper.
     */
    public IDVTElementWrapper createShowDiagramWrapper(IRfBreadcrumbElement bcElement) {
        return new DVTTreeElementWrapper(bcElement);
    }

    /**
     * Searches all valid children for <b>element</b>
     *
     * @param element
     *            element for which to compute children
     * @param project
     *            element's project
     */
    public abstract List<? extends IRfBreadcrumbElement> computeScopeChildren(IRfBreadcrumbElement element, IProject project, int fullPathDepth);

    /**
     * Returns anything that can be added as a post fix to the <b>element</b>'s name to make its display text unique.
     */
    public abstract String getNameAdditionalInfo(IRfBreadcrumbElement element, boolean isForDropdown);

    public abstract void openElement(IDVTBreadcrumbHost activeEditor, Object selectedSegment);

    public abstract boolean isInsideMacro(Object element);

    public abstract boolean isMacro(Object element);

    public abstract boolean isRootItem(Object element);

    public abstract boolean isFunction(Object element);

    public abstract Image getImage(Object element);

    public abstract boolean isLibElement(IRfBreadcrumbElement element);

    public abstract String getLanguageNature();

    public abstract IRfBreadcrumbElement resolveFunctionHolder(IRfBreadcrumbElement element);

    public abstract boolean isLibOrPackage(Object element);

    public abstract boolean copyQNExcludeParent(IRfScopeElement scopeToBeTheParent);

    public abstract boolean getShowUnnamedActionBlocks();

    public abstract void setShowUnnamedActionBlocks(boolean showUnnamedActionBlocks);

    /**
     * getText and getElementName call this; the flag is true for the dropdown label and false for
     * the path label.
     */
    public abstract String getActionBlockName(IRfActionBlockElement bcElement, boolean isForDropdown);

    public abstract String getAssertExpectName(Object element, boolean isForDropdown);

    public abstract boolean isAnonymousElement(IRfBreadcrumbElement bcElement);

    public abstract boolean isActionBlock(Object element);

    public abstract boolean isAssert(Object element);

    /**
     * The returned segments become the breadcrumb input, and getQualifiedNamed joins them in list
     * order; a null or empty list removes the breadcrumb.
     */
    protected abstract List<BreadcrumbSegment> computeScopeAncestors(AbstractBreadcrumbConfiguration scope);

    /**
     * isSingleLibOrPackage treats a list of exactly one entry as a single library or package.
     */
    protected abstract List<IRfBreadcrumbElement> computeValidLibsOrPacks(IProject project);

    /**
     * Returning null turns showTypeHierarchy into a no-op.
     */
    protected abstract HistoryItem createHistoryItem(IProject project, IRfNamedElement element);
    
    protected abstract IRfNamedElement getTypeHierarchyElement(IRfBreadcrumbElement element);
    
    public abstract IRfBreadcrumbElement getScopeForBreadcrumb(ITextEditor activeEditor, int currentPosition, boolean isFullPath);
}
