/*
 * Builds the compile order tree for build config files and serves the view's navigation and
 * inspection requests. getInput checks the view, project and parsed files, then walks the top file
 * instance recursively through toWrappers. That walk wraps each file instance that passes the GUI
 * filters, together with its invocations and their language element ranges, and tallies counts in
 * a BCCompileOrderInfo. After a hierarchical search marks matches, countElements fills the
 * not-filtered count, which feeds the table summary text. gotoInclude and the inspect helper work
 * from wrappers in the resulting tree, and subclasses supply file lookup and editor opening.
 */
package ro.evvono.dvt.model.reflection.views;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.BCLabelProvider;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Common class for BC Compile Order contributors
 */
public abstract class BCCompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {

    /**
     * Information about built compile order
     */
    private static class BCCompileOrderInfo {

        /**
         * Number of file instances kept in the tree. toWrappers increments it for each non-null
         * instance and decrements it again when a GUI filter hides that instance.
         */
        private int nofTotal;
        /**
         * Number of file instances left visible after the search, copied from the input's
         * not-filtered count in getInput before toString is called.
         */
        private int nofFiltered;
        /**
         * Number of invocations, summed from the size of each invocation list the walk reaches.
         */
        private int nofInvocs;

        @Override
        /**
         * Returns a string that describes compile order from perspective of GUI filters
         */
        public String toString() {
            // When the filtered count differs, both numbers are shown: nofTotal 5, nofFiltered 2
            // and nofInvocs 3 give [2/5 files, 3 invocations], while equal counts of 3 give [3
            // files, 3 invocations].
            if (nofTotal != nofFiltered) {
                return "[" + nofFiltered + "/" + nofTotal + " file" + (nofTotal > 1 ? "s" : "") + ", " + nofInvocs
                        + " invocation" + (nofInvocs > 1 ? "s" : "") + "]";
            } else {
                return "[" + nofTotal + " file" + (nofTotal > 1 ? "s" : "") + ", " + nofInvocs + " invocation"
                        + (nofInvocs > 1 ? "s" : "") + "]";
            }
        }
    }

    /**
     * A single label provider is shared by every element; its text is what the GUI filters, search
     * matching and selection checks compare.
     */
    private BCLabelProvider fLabelProvider = new BCLabelProvider();

    /**
     * {@inheritDoc}
     */
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.BC;
    }

    @Override
    public boolean adaptsTo(Object elem) {
        // Both tree wrappers and bare file instances count as build config elements here; any
        // other object does not.
        if (!(elem instanceof BCTreeElementWrapper) && !(elem instanceof BCFileInstance)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object elem) {
        return fLabelProvider;
    }

    @Override
    public String getComment(Object elem) {
        return null;
    }

    @Override
    public boolean isSelectable(Object object, Object selection, StringMatcher searchMatcher) {
        // Only a non-null, non-language element inside a tree wrapper can be selected. When a
        // search matcher is given, the element's label must also match it by camel case or regex.
        if (!(object instanceof BCTreeElementWrapper)) {
            return false;
        }
        BCTreeElementWrapper wrapper = (BCTreeElementWrapper) object;
        Object rfElem = wrapper.getRfElement();
        if (rfElem == null) {
            return false;
        }
        if (rfElem instanceof BCLanguageElement) {
            return false;
        }
        if (searchMatcher != null && !ViewsUtils.matchCamelCaseOrRegex(searchMatcher, fLabelProvider.getText(object))) {
            return false;
        }
        return true;
    }

    @Override
    public void gotoImport(IProject project, IDVTElementWrapper elem) {
    }

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor#canShowGotoIncludeMenu(ro.evvono.dvt.ui.views.
     * IDVTElementWrapper)
     */
    @Override
    public boolean canShowGotoIncludeMenu(IDVTElementWrapper fileWrapper) {
        // The goto include action is offered only for wrappers holding a file instance, because
        // gotoInclude needs a file and its including parent file.
        if (!(fileWrapper instanceof BCTreeElementWrapper)) {
            return false;
        }

        BCTreeElementWrapper bcElem = (BCTreeElementWrapper) fileWrapper;
        Object fileInstance = bcElem.getRfElement();

        if (!(fileInstance instanceof BCFileInstance)) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor#canShowGotoImportMenu(ro.evvono.dvt.ui.views.IDVTElementWrapper
     * )
     */
    @Override
    public boolean canShowGotoImportMenu(IDVTElementWrapper fileWrapper) {
        return false;
    }

    /**
     * Fill the given root with wrappers for the file instances, their children subtrees and invocations, and return
     * the resulting counts.
     */
    private BCCompileOrderInfo getCompileOrderData(BCTreeElementWrapper root,
            Collection<BCFileInstance> fileInstances, ArrayList<BCDvtInit> invocations,
            CompileOrderViewInputConfigurator configurator,
            CompileOrderViewInput input) {
        BCCompileOrderInfo result = new BCCompileOrderInfo();
        // toWrappers fills root in place and accumulates the counts into result, which is returned
        // as the only output besides the tree.
        toWrappers(root, fileInstances, invocations, result, configurator, input);
        return result;
    }

    /**
     * Convert a collection of {@link BCFileInstance} to {@link BCTreeElementWrapper} subtrees and 
     * {@link BCDvtInit} to {@link BCTreeElementWrapper} and add them under the given root
     */
    private void toWrappers(BCTreeElementWrapper root, Collection<BCFileInstance> fileInstances,
                    ArrayList<BCDvtInit> invocations,     BCCompileOrderInfo result,
                    CompileOrderViewInputConfigurator configurator,
                    CompileOrderViewInput input) {
        try {
            if (fileInstances == null) {
                return;
            }

            // The walk is depth first. Each kept file instance is added and its subtree built
            // before the next sibling is visited, so tree order follows the collection's order.
            for (BCFileInstance fileInstance : fileInstances) {
                if (fileInstance == null) {
                    continue;
                }
                // The instance is counted up front and decremented below if the filter hides it,
                // so nofTotal ends up counting only kept instances.
                result.nofTotal++;

                // if canceled, just abort the operation
                if (configurator.isCanceled()) {
                    // On cancel the walk stops where it is and leaves a partial tree under root.
                    // Outer recursion levels also stop at their next cancel check.
                    return;
                }
                // create the wrapper and add it to children
                BCTreeElementWrapper wrapper = new BCTreeElementWrapper(fileInstance);
                wrapper.setProject(configurator.getProject());
                // The label is computed once and handed to the filter through a lambda, so the
                // filter matches the same text the view shows.
                String text = getLabelProvider(wrapper).getText(wrapper);

                DVTGUIFilterMatcher.ITextProvider textProvider = () -> text;
                DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTCompileOrderGUIFilterMatcher.filterElement(
                                ViewSet.ViewName.COMPILE_ORDER, configurator.getProject(), fileInstance, textProvider);

                // A hidden instance is skipped together with its whole subtree, so none of its
                // children or invocations are counted or added.
                if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    // Once a searched element is known to be hidden, later hidden instances skip
                    // the path checks, and the flag stays set for the rest of the walk.
                    if (!input.hasSearchedElementFiltered()) {
                        // First check if the element is direct child
                        if (ViewsUtils.matchesPath(wrapper, configurator.getView())) {
                            input.setHasSearchedElementFiltered(true);
                        }
                        // Check if one of the children files is the searched element
                        else {
                            // Otherwise the descendants of the hidden instance are searched for
                            // the view's path.
                            input.setHasSearchedElementFiltered(hasFilteredSearchedLocalMember(fileInstance,
                                            configurator.getView()));
                        }
                    }

                    input.setHasGUIFilteredElements(true);
                    result.nofTotal--;
                    continue;
                }
                root.addChild(wrapper);

                // create wrappers for current file instance children and add them under its wrapper
                toWrappers(wrapper, fileInstance.getBCChildren(), fileInstance.getInvocations(), result, configurator,
                                input);
            }

            // Invocations are handled after the file instances at this level, so under each parent
            // the child files come before its invocations. The top call passes null and adds none.
            if (invocations == null) {
                return;
            }

            // The whole list size is added at once, before the per-item loop runs.
            result.nofInvocs += invocations.size();
            BCTreeElementWrapper childDvtInitWrapper;
            BCTreeElementWrapper languageElementWrapper;
            Map<LanguageKind, Pair<Integer, Integer>> languageElemMap;

            // add any invocation init elements in the tree
            for (BCDvtInit child : invocations) {
                if (child == null) {
                    continue;
                }

                // if canceled, just abort the operation
                if (configurator.isCanceled()) {
                    return;
                }
                // create the wrapper and add it to children
                childDvtInitWrapper = new BCTreeElementWrapper(child);
                childDvtInitWrapper.setProject(configurator.getProject());

                // Each invocation gets a node even when it has no language elements; the map only
                // adds children beneath that node.
                root.addChild(childDvtInitWrapper);
                languageElemMap = child.getLanguageElements();

                if (languageElemMap == null) {
                    continue;
                }

                // Each map entry becomes one child node: a language element of that kind, with the
                // pair's first and second values passed as its index bounds.
                for (Map.Entry<LanguageKind, Pair<Integer, Integer>> languageEntry : languageElemMap.entrySet()) {
                    LanguageKind languageKind = languageEntry.getKey();
                    Pair<Integer, Integer> indexInterval = languageEntry.getValue();

                    languageElementWrapper = new BCTreeElementWrapper(new LanguageElementFileInstance(languageKind,
                                    indexInterval.getFirst(), indexInterval.getSecond()));
                    childDvtInitWrapper.addChild(languageElementWrapper);
                }
            }
        } catch (Exception e) {
            // Errors are logged and the tree built so far is kept, so getInput still reports what
            // was added before the failure.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Check recursively if given BCFileInstance has a local member depending children filtered
     *
     * @param parentInstance Parent file instance
     * @param view searched by find
     * @return <code>true</code> if searched path has filtered local members,
     *         <code>false</code> otherwise
     */
    private boolean hasFilteredSearchedLocalMember(BCFileInstance parentInstance,
                    IRfFilterableTreeAccessor view) {
        // getBCChildren is used without a null check, so this relies on it returning a list.
        List<BCFileInstance> childInstances = parentInstance.getBCChildren();

        // An instance with no children ends the recursion.
        if (childInstances.isEmpty()) {
            return false;
        }
        // All descendant file instances are visited depth first, returning at the first one whose
        // wrapper matches the view's searched path.
        for (BCFileInstance fileInstance : childInstances) {
            if (ViewsUtilsCommon.matchesPath(new BCTreeElementWrapper(fileInstance), view)) {
                return true;
            }
            if (hasFilteredSearchedLocalMember(fileInstance, view)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get data for BC table.
     */
    @Override
    public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator) {
        try {
            CompileOrderViewInput input = CompileOrderViewInput.emptyInput();
            IRfFilterableTreeAccessor view = configurator.getView();

            // Each guard below returns the empty input: a view other than the compile order view,
            // the build config argument files option turned off, a missing or inaccessible
            // project, a failing plugin check on the project, no parsed files, or no file instance
            // under the default key.
            if (!(view instanceof CompileOrderView)) {
                return input;
            }
            CompileOrderView compileOrderView = (CompileOrderView) view;
            if (!compileOrderView.getShowBuildConfigArgFiles()) {
                // if "Show BC argument files" filter is not active, don't process the project
                return input;
            }

            IProject project = configurator.getProject();
            if (project == null || !project.isAccessible()) {
                return input;
            }

            if (!DVTPlugin.getDefault().collect()
                            .c(project, "F636F7265")) {
                return input;
            }

            RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);

            Map<String, BCFileInstance> prjFiles = configurator.getParsedBCFiles();
            if (prjFiles == null) {
                return input;
            }

            BCFileInstance topBCFileInstance =
                            prjFiles.get("default");
            if (topBCFileInstance == null) {
                return input;
            }
            
            // The root wrapper holds no element; only its children are handed to the view at the
            // end.
            BCTreeElementWrapper root = new BCTreeElementWrapper();
            
            // The top instance is passed as a one-element list with no invocations. The walk
            // starts from it and reaches every included file through getBCChildren.
            BCCompileOrderInfo compileInfo = getCompileOrderData(root, Arrays.asList(topBCFileInstance), null,
                            configurator, input);

            // When every file was filtered out, a fresh empty input is returned, so flags
            // toWrappers set on input are not passed back.
            if (compileInfo.nofTotal == 0) {
                return CompileOrderViewInput.emptyInput();
            }

            input.setElementCount(compileInfo.nofTotal);

            // The search marks matching wrappers, and countElements reads those marks, so it must
            // run after this call.
            ViewsUtils.hierarchicalSearch(root, fLabelProvider, configurator.getUpdateJob(),
                            configurator.getSearchSegments(), configurator.getSearchStrictness());

            // Without search segments, every kept file counts as not filtered; with them, only
            // wrappers marked as matches count. For example, 4 kept files with 1 match gives table
            // info starting [1/4 files.
            if (configurator.getSearchSegments() == null || configurator.getSearchSegments().length == 0) {
                input.setNotFilteredElementCount(input.getElementCount());
            } else {
                countElements(root, configurator, input);
            }
            compileInfo.nofFiltered = input.getNotFilteredElementCount();

            String tableInfo = compileInfo.toString();
            input.setTableInfo(tableInfo);

            // Only the root's children are published, so the view's top level is the default file
            // instance.
            if (root.getChildren() != null) {
                input.getElements().addAll(root.getChildren());
            }

            return input;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return CompileOrderViewInput.emptyInput();
       }
    }

    /**
     * Recursively counts the file instance wrappers the search marked with a MATCH attribute.
     * Invocation and language element wrappers are walked but never counted, and a cancel stops
     * the walk with a partial count.
     */
    private void countElements(final IDVTElementWrapper root, final CompileOrderViewInputConfigurator configurator,
                    final CompileOrderViewInput input) {
        if (root == null) {
            return;
        }
        if ((root.getRfElement() instanceof BCFileInstance)
                        && (root.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null)) {
            input.incrementNotFilteredElementCount();
        }
        if (!root.hasChildren()) {
            return;
        }

        List<IDVTElementWrapper> children = root.getChildren();
        for (IDVTElementWrapper child : children) {
            if (configurator.isCanceled()) {
                return;
            }
            countElements(child, configurator, input);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor#gotoInclude(org.eclipse.core.resources.
     * IProject, ro.evvono.dvt.ui.views.IDVTElementWrapper)
     */
    @Override
    public void gotoInclude(IProject project, IDVTElementWrapper wrapper) {
        // The selection must wrap a file instance and its parent must wrap one too; otherwise
        // there is nothing to navigate.
        if (!(wrapper instanceof BCTreeElementWrapper)) {
            return;
        }

        BCTreeElementWrapper selectedElement = (BCTreeElementWrapper) wrapper;
        if (!(selectedElement.getRfElement() instanceof BCFileInstance)) {
            return;
        }

        BCFileInstance fileInstance = (BCFileInstance) selectedElement.getRfElement();
        BCTreeElementWrapper parentWrapper = selectedElement.getParent();
        if (parentWrapper == null) {
            return;
        }

        // The top file's parent is the element-less root, so navigation stops here for it.
        if (!(parentWrapper.getRfElement() instanceof BCFileInstance)) {
            return;
        }

        BCFileInstance parentFileInstance = (BCFileInstance) parentWrapper.getRfElement();
        if (parentFileInstance == null) {
            return;
        }

        List<BuildConfigProperty> includeProps = BuildConfigManager.getIncludeProperties(project);
        // Keeps the include properties whose value, normalized to OS separators, equals the
        // selected file's path as stored.
        includeProps = includeProps.stream()
                        .filter(property -> Path.fromOSString(property.getValue()).toOSString().equals(
                                fileInstance.getFilePath()))
                        .collect(Collectors.toList());

        if ((includeProps == null) || includeProps.isEmpty()) {
            return;
        }

        BuildConfigToken includePropToken = null;
        // Picks the first remaining property whose ATTRIBUTE_TOKEN was written in the parent's
        // file, comparing both paths in OS form. A file included from several parents thereby
        // resolves to the right include statement. For example, a.bc included from top.bc and from
        // sub.bc, with top.bc as the parent, selects the token in top.bc.
        for (BuildConfigProperty includeProp : includeProps) {
            BuildConfigToken tokenConfigFile = (BuildConfigToken) includeProp.getAttributes()
                            .get("ATTRIBUTE_TOKEN");

            if (tokenConfigFile == null) {
                continue;
            }

            String filePath = Path.fromOSString(parentFileInstance.getFilePath()).toOSString();
            if (filePath == null) {
                continue;
            }

            String tokenFilePath = Path.fromOSString(tokenConfigFile.getFilename()).toOSString();
            if ((tokenFilePath == null) || !filePath.equals(tokenFilePath)) {
                continue;
            }

            includePropToken = tokenConfigFile;
            break;
        }

        if (includePropToken == null) {
            return;
        }

        // Opens the parent build file with the include argument token selected, through the hooks
        // a subclass supplies.
        IFile buildFile = getBuildFile(project, includePropToken.getFilename());
        if (buildFile == null) {
            return;
        }

        gotoTopFile(buildFile, includePropToken.getOffset(), includePropToken.getLength());
    }

    @Override
    public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
        return null;
    }

    /**
     * Returns the inspect view content of the file wrapped by the given element.
     */
    public InspectViewInput getInspectContent(IDVTElementWrapper wrapper) {
        // Returns null for a non-wrapper, a non-file element, a path not found in the wrapper's
        // project, or any exception, which is logged.
        try {
            if (!(wrapper instanceof BCTreeElementWrapper)) {
                return null;
            }

            Object elem = wrapper.getRfElement();
            if (!(elem instanceof BCFileInstance)) {
                return null;
            }
            BCFileInstance bcFileInstance = (BCFileInstance) elem;
            // The file instance path is treated as absolute and mapped to a file of the wrapper's
            // project.
            IFile file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(wrapper.getProject(),
                            bcFileInstance.getFilePath());
            if (file == null) {
                return null;
            }

            return DVTInspectViewUtils.getInstance().processFile(file);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Search for the build config file.
     *
     * @param project the project to search for the file
     * @param includedTopFile the build config file
 * @return the {@link IFile} of the file, if it has been found within the project. Null otherwise.
     */
    protected abstract IFile getBuildFile(IProject project, String includedTopFile);

    /**
     * Goto to the offset region of the top file (parent of build config file that has <code>includedTopFile</code> as
     * argument).
     *
     * @param buildFile the {@link IFile} of the build config file
     * @param offset the offset of the nested include argument
     * @param length the length of the nested include argument
     */
    protected abstract void gotoTopFile(IFile buildFile, int offset, int length);
}
