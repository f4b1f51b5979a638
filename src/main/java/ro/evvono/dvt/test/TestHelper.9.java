package ro.evvono.dvt.test;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.w3c.dom.Document;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;
import ro.evvono.dvt.ui.editor.contentasisst.DVTParameterListValidator;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserView;
import ro.evvono.dvt.utils.DVTBuildUtils;

@ForTestingOrDebuggingOnly
@SuppressWarnings("restriction")
public class TestHelper
    extends TestHelperCommon {

    public static IProject project;
    private static boolean fWidgetDisabled;

    /**
     * Test only helper for {@link CopyHierarchyPathAction}.
     * @param line
     * @param column
     * @return
     */
    public static String doCopyHierarchyWirePathAction(int line, int column) {
        DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // Line and column are taken as 1-based here and shifted down by one before computing the
        // offset. getPositionalTooltipInformation and getContextInformationValidator pass their
        // values to computeOffset unchanged.
        int offset = getInstance().computeOffset(editor, line - 1, column - 1);
        editor.setCursor(offset);
        CopyHierarchyPathAction copyHierarchyPathAction = editor.testHelpCopyHierarchyWirePathAction();
        // A null action means the editor offers no wire path copy at this cursor position, so
        // nothing is put on the clipboard and null is returned.
        if (copyHierarchyPathAction == null) {
            return null;
        }
        copyHierarchyPathAction.run();
        // The result is read back from the system clipboard, so any other clipboard write between
        // run and this paste changes what is returned.
        return Utils.pasteFromClipboard();
    }

    /**
     * Returns the elaboration memory string of the given project, or null if there is none.
     * @param project
     * @return
     */
    public static String getElaborationMemory(IProject project) {
        if (project == null) {
            return null;
        }
        RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
        if (mixedLangProject == null) {
            return null;
        }
        return mixedLangProject.getELManager().getMemoryString(false);
    }

    /**
     * Tries to get all hyperlinks have text "Open Declaration", otherwise return false;
     *
     * @param lineNumber
     * @param columnNumber
     * @return
     */
    public static boolean openDeclarationHyperlink(int lineNumber, int columnNumber) {
        // Both coordinates are 1-based on input; the hyperlink lookup expects 0-based values.
        final int line = lineNumber - 1;
        final int column = columnNumber - 1;
        IHyperlink[] allHyperlinks = getInstance().getAllHyperlinks(line, column);
        if (allHyperlinks != null && allHyperlinks.length > 0) {
            for (IHyperlink hyperlink : allHyperlinks) {
                // Only the first hyperlink whose text is exactly "Open Declaration" is opened; any
                // other hyperlinks at the position are ignored.
                if ("Open Declaration".equals(hyperlink.getHyperlinkText())) {
                    hyperlink.open();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Helper method to return the content assist processor for completions.
     * find it from the DVTSourceViewerConfiguration, get the configuration from the DVTEditor, this one is the needed.
     * @param dvtEditor
     * @return
     */
    private static IContentAssistProcessor getContentAssistProcessor(DVTEditor dvtEditor) {
        DVTSourceViewerConfiguration svc = dvtEditor.testGetSourceViewerConfiguration();
        if (svc == null) {
            return null;
        }
        final ISourceViewer sv = dvtEditor.testGetSourceViewer();
        if (sv == null) {
            return null;
        }
        IContentAssistant contentAssistant = svc.getContentAssistant(sv);
        if (contentAssistant == null) {
            return null;
        }
        // Only the processor registered for this partition content type is used, so completions in
        // other partitions are not reached through this helper.
        IContentAssistProcessor ca = contentAssistant.getContentAssistProcessor("__dftl_partition_content_type");
        return ca;
    }

    /**
     * for positional tooltip.
     * @param dvtEditor
     * @return
     */
    public static IContextInformation getPositionalTooltipInformation(DVTEditor dvtEditor, int currentLine, int currentColumn) {
        final IContentAssistProcessor ca = getContentAssistProcessor(dvtEditor);
        if (ca == null) {
            return null;
        }
        final int offset = getInstance().computeOffset(dvtEditor, currentLine, currentColumn);
        final IContextInformation[] tooltipInfo = ca.computeContextInformation(dvtEditor.getTextViewer(), offset);
        if (tooltipInfo == null || tooltipInfo.length == 0) {
            return null;
        }
        // When several context informations are computed, only the first is returned.
        return tooltipInfo[0];
    }

    /**
     * for positional tooltip.
     * @param dvtEditor
     * @return
     */
    public static IContextInformationValidator getContextInformationValidator(DVTEditor dvtEditor, int currentLine, int currentColumn, IContextInformation info,
            TextPresentation presentation) {
        IContentAssistProcessor processor = getContentAssistProcessor(dvtEditor);
        if (processor == null) {
            return null;
        }
        IContextInformationValidator validator = processor.getContextInformationValidator();
        // Only DVTParameterListValidator can be installed and given a presentation below; any
        // other validator type yields null.
        if (!(validator instanceof DVTParameterListValidator)) {
            return null;
        }
        ISourceViewer sourceViewer = dvtEditor.testGetSourceViewer();
        if (sourceViewer == null) {
            return null;
        }
        // install must come before updatePresentation so the validator knows the info and viewer
        // it styles against.
        final int offset = getInstance().computeOffset(dvtEditor, currentLine, currentColumn);
        ((DVTParameterListValidator) validator).install(info, sourceViewer, offset);
        ((DVTParameterListValidator) validator).updatePresentation(offset, presentation);
        return validator;
    }

    /**
     * get information about bold text present in infoDisplayString
     * @param presentation
     * @param info
     * @return
     */
    public static String getBoldRegion(TextPresentation presentation, IContextInformation info) {
        if (!(info instanceof DVTProposalContextInformation)) {
            return "";
        }
        String infoDisplayString = ((DVTProposalContextInformation) info).getInformationDisplayString();
        if (infoDisplayString == null || infoDisplayString.isEmpty()) {
            return "";
        }
        for (Iterator<StyleRange> slIter = presentation.getAllStyleRangeIterator(); slIter.hasNext();) {
            // Returns the text covered by the first bold style range, taking its start and length
            // as offsets into the information display string. An empty string means the info is
            // not a DVTProposalContextInformation, has no display string, or no range is bold.
            Object obj = slIter.next();
            if ((obj instanceof StyleRange) && (((StyleRange) obj).fontStyle == SWT.BOLD))
                return infoDisplayString.substring(((StyleRange) obj).start, ((StyleRange) obj).start + ((StyleRange) obj).length);
        }
        return "";
    }

    /**
     * Helper method to search for an element in a view
     *
     * @param view
     * @param toSearch
     */
    public static void doSearchInView(IDVTLazyView view, String toSearch) {
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.search(toSearch);
    }

    /**
     * Helper method to select an element in a view
     *
     * @param nodeName
     * @param nodeNum
     */
    public static void doSelectionInView(IDVTLazyView view, String nodeName, int nodeNum) {
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.selectInLazyTree(nodeName, nodeNum);
    }

    /**
     * Helper method to run an action in a view
     *
     * @param action
     * @param args
     */
    public static void doActionInView(IDVTLazyView view, LazyTreeAction action, LazyTreeActionArguments args) {
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return;
        }
        lazyTreeTestUtils.doAction(action, args);
        // The wait happens only after the action is dispatched, so a test returns once the
        // objection carried by the arguments is cleared. With no objection it returns immediately.
        if (args != null && args.getObjection() != null) {
            ObjectionManager.getInstance().waitFor(args.getObjection());
        }
    }

    /**
     * Final step which waits the pending job for IOConsole (Console view).
     */
    @Override
    public void waitPendingConsoleUpdates() {
        out.println("Waiting for IOConsole Updater...");
        // The filter excludes only the "IOConsole Updater" job, so the syncer waits on that job
        // alone. The filter keeps a job when the predicate is false.
        TestSyncHelper.INSTANCE.runAndWaitForJobs(
                EclipseJobsSyncer.build("WAIT_PENDING_CONSOLE_UPDATES")
                        .withTimeout(ObjectionManager.getTimeout())
                        .withJobsFilter(j -> !j.getName().equals("IOConsole Updater"))
                        .toSyncer(),
                () -> {});
    }

    @Override
    public List<String> getDHTopModules() {
        // No design hierarchy top modules are reported by this helper; callers get null, not an
        // empty list.
        return null;
    }

    /**
     * @param kind if null, files of all language kinds are returned
     */
    public static ArrayList<IFile> getCompiledFiles(final LanguageKind kind, IProject project,
            boolean isVisitAutoLinked)
        throws CoreException {
        final ArrayList<IFile> result = new ArrayList<IFile>();
        // Returning false from the visitor skips the children of that resource. This is how the
        // auto-linked folder is pruned when isVisitAutoLinked is false.
        project.accept(resource -> {
            // The folder which contains Auto-Linked files is visited only on request.
            if ((resource instanceof IFolder) && "DVT Auto-Linked".equals(resource.getName())) {
                return isVisitAutoLinked;
            }
            if (!(resource instanceof IFile)) {
                return true;
            }
            final LazyPersistentPropertiesManager.IPropertyValue property = LazyPersistentPropertiesManager.INSTANCE.getProperty(resource,
                    new LazyPersistentPropertiesManager.PropertyKind(PropertyTypes.QN_IMPORTED_FILE));
            // Files without the imported file property were not compiled, so they are left out.
            if (property == null) {
                return true;
            }

            final IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.from(property.value());
            // A property value that maps to no known language syntax excludes the file even when
            // kind is null.
            if (languageSyntax != null && (kind == null || kind.equals(languageSyntax.languageKind))) {
                result.add((IFile) resource);
            }
            return true;
        });
        return result;
    }

    /**
     * Set the mode of showing/hiding messages regarding rebuild projects.
     * @param on If true the messages will show
     */
    @Override
    public void showMultipleRebuildMessage(boolean on) {
        DVTBuildUtils.showMultipleRebuildMessage(on);
    }

    /**
     * use selectAndGoToElementInLazyDH(long timeout) with default 5 seconds timeout.
     */
    public static void selectAndGoToElementInLazyDH() {
        // 5_000 ms gives the 5 second default timeout.
        selectAndGoToElementInLazyDH(5_000);
    }

    public static void selectAndGoToElementInLazyDH(long timeout) {
        // IllegalArgumentException is passed in the class array, so an attempt that throws it is
        // retried until the timeout runs out. This is typical while the tree has not been
        // populated yet.
        SYNCER.runWithRetry(timeout, () -> {
            LazyDesignHierarchyView desHierView = ((LazyDesignHierarchyView) TestHelper.getInstance().getView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView"));
            // Only the first root item of the tree is selected.
            TreeItem itemSelected = desHierView.getLazyTreeTestUtils().testGetViewTree().getItem(0);
            desHierView.getLazyTreeTestUtils().testGetViewTree().setSelection(itemSelected);
            desHierView.getLazyTreeTestUtils().testGetViewTree().showSelection();
            // Setting the selection programmatically does not fire SWT selection listeners, so a
            // synthetic selection event is sent by hand before navigating.
            desHierView.getLazyTreeTestUtils().testGetViewTree().notifyListeners(SWT.Selection, new DVTSyntheticEvent(true));
            desHierView.gotoSelectedElement(null);
        }, new Class[] { IllegalArgumentException.class });
    }

    /**
     * Helper method to pin opened inspect view
     */
    public static void pinInspectView() {
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).setPinned(true);
    }

    /**
     * Helper method to unpin opened inspect view
     */
    public static void unPinInspectView() {
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).setPinned(false);
    }

    /**
     * Helper method to clone opened inspect view
     */
    public static void cloneInspectView() {
        IViewPart view = getInstance().getView("ro.evvono.dvt.ui.views.InspectView");
        if (!(view instanceof InspectView)) {
            return;
        }
        ((InspectView) view).testCloneAction();
    }

    /**
     * Helper method to get number of active instances of InspectView class
     */
    public static int getNoInspectViews() {
        return InspectView.getNoActiveInstances();
    }

    @Override
    public void openFlexiblePerspective(String... viewsToOpen) {
        try {
            // The order matters: the perspective is shown clean, every view is hidden, and only
            // the requested views are opened again.
            closeAllPerspectives();
            PlatformUI.getWorkbench().showPerspective("ro.evvono.dvt.tests.ui.DVTFlexiblePerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            hideAllViews();
            showViews(viewsToOpen);
        } catch (WorkbenchException e) {
            // WorkbenchException is checked; it is wrapped so the override keeps an unchecked
            // signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * Helper method to set check Group by package in UVMBrowserView
     */
    public static void setCheckUVMGroupByPackageButton(boolean checked) {
        XVMBrowserView uvmBrowserView = (XVMBrowserView) getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
        if (uvmBrowserView == null) {
            throw new RuntimeException("UVM Browser null!");
        }

        uvmBrowserView.testSetCheckGroupByPackageButton(checked);
        // The toggle refreshes the UVM browser asynchronously, and the wait on the UVM_BROWSER
        // objection makes the change visible before returning.
        ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
    }

    /**
     * Helper method to set check prepend package in UVMBrowserView
     */
    public static void setCheckUVMPrependPackageButton(boolean checked) {
        XVMBrowserView uvmBrowserView = (XVMBrowserView) getInstance().getView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
        if (uvmBrowserView == null) {
            throw new RuntimeException("UVM Browser null!");
        }

        uvmBrowserView.testSetCheckPrependPackageButton(checked);
        // Waits for the UVM browser refresh triggered by the toggle, as for group by package.
        ObjectionManager.getInstance().waitFor(Objection.UVM_BROWSER);
    }

    /**
     * Run build phase and returns its setup, or null if it could not be started
     * @param testFileNameChd
     * @param args
     * @return
     */
    public static XUVMElaborationSetup runBuildPhase(String testFileNameChd, String[] args, boolean explicitlySaveModel) {
        final IXUVMElaborationStarter uvmEM = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
        if (uvmEM == null) {
            DVTLogger.INSTANCE.logError("Unable to create UVMElaborationManager");
            return null;
        }
        // The project name is passed alongside the static project field, so that field must be set
        // before calling.
        XUVMElaborationSetup setup = uvmEM.buildSetup(args, project, project.getName(), explicitlySaveModel, true, true, false);
        // This compares the setup by reference against the cancel status, so only that exact
        // instance is treated as cancelled.
        if (setup == Status.CANCEL_STATUS) {
            return null;
        }
        // The CHD file name is set on the setup before start so the started phase uses it.
        setup.withCHDFileName(testFileNameChd);
        uvmEM.start(setup);
        return setup;
    }

    /**
     * Run build phase and returns its setup, or null if it could not be started
     * @param testFileNameChd
     * @param args
     * @return
     */
    public static XUVMElaborationSetup runBuildPhase(String testFileNameChd, String[] args) {
        return runBuildPhase(testFileNameChd, args, false);
    }

    public static File searchSerializedXModelTestFileToLoad(String testName) {
        final IXUVMElaborationStarter uvmEM = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
        List<File> modelFiles = uvmEM.getUVMBuildPhaseSerializedModels(project, false);
        for (File file : modelFiles) {
            Document doc;
            try {
                // Any failure while reading a model's metadata aborts the whole search, even when
                // a later file would match.
                doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            final String loadedTestName = XVMBuildPhaseXMLParser.INSTANCE.getTestName(doc);
            // Names are compared exactly; the first file whose serialized test name matches wins.
            if (loadedTestName != null && loadedTestName.equals(testName)) {
                return file;
            }
        }
        // Reaching here means no serialized model carries the test name, including when there are
        // no models at all.
        throw new IllegalStateException("Unable to locate file with testname serialized " + testName);
    }

    /**
     * Returns the lines of the {@link XConsole} of the project.
     *
     * @param project the project of the console
     * @param isSimulatorMode selects the console by simulator mode
     * @return
     */
    public static Collection<? extends String> getXConsoleContent(IProject project, boolean isSimulatorMode) {
        // the false parameter is for not creating the console
        final XConsole console = XConsoleRegistry.getConsole(project, isSimulatorMode, false);
        if (console == null) {
            return Collections.emptyList();
        }
        final String consoleContent = console.testGetConsoleContent();
        if (consoleContent == null) {
            return Collections.emptyList();
        }
        // Lines are split on "\n" only, and trailing empty lines are dropped by split.
        return Arrays.asList(consoleContent.split("\n"));
    }

    public static void clearXConsole(IProject project, boolean isSimulatorMode) {
        // the false parameter is for not creating the console
        final XConsole console = XConsoleRegistry.getConsole(project, isSimulatorMode, false);
        if (console == null) {
            return;
        }
        console.testCleanConsole();
    }

    @Override
    public boolean searchInLazyView(String nodeLabel, String viewId) {
        return searchInLazyView(nodeLabel, viewId, true);
    }

    public boolean searchInLazyView(String nodeLabel, String viewId, boolean waitLoading) {
        DVTLazyView view = getInstance().getLazyView(viewId);
        if (view == null) {
            return false;
        }
        ILazyTreeTestUtils lazyTreeTestUtils = view.getLazyTreeTestUtils();
        if (lazyTreeTestUtils == null) {
            return false;
        }
        lazyTreeTestUtils.search(nodeLabel, waitLoading);
        return true;
    }

    public static void setFWidgetDisabled() {
        fWidgetDisabled = true;
    }

    @ProductSafe
    public static boolean isFWidgetDisabled() {
        // Outside test mode this always reports false, whatever setFWidgetDisabled has stored. The
        // flag is never reset once set.
        if (!isTestMode()) {
            return false;
        }
        return fWidgetDisabled;
    }

    @Override
    public void replace(IDocument document, int offset, int length, String text)
            throws BadLocationException {
        document.replace(offset, length, text);
    }

    /**
     * Runs the "IncludingFile" action of the active DVT editor; both the editor before and after it must be DVT editors.
     */
    @Override
    public void showIncludingFile() {
        IEditorPart editor = getActiveEditor();
        if (!(editor instanceof DVTEditor)) {
            throw new ClassCastException("Editor should be a DVTEditor!");
        }
        // getAction may return null if "IncludingFile" is not registered; run is then not
        // reachable.
        IAction action = ((DVTEditor) editor).getAction("IncludingFile");
        action.run();
        // The editor is read again because the action may open or activate a different editor.
        IEditorPart newEditor = getActiveEditor();
        if (!(newEditor instanceof DVTEditor)) {
            throw new ClassCastException("Editor should be a DVTEditor!");
        }
    }

    /**
     * Lets code run inside APIs that take a Runnable while still capturing an exception. run
     * stores any Throwable instead of letting it propagate, and checkException rethrows it later
     * on the caller's thread.
     */
    public abstract static class RunnableWithException<E extends Throwable> implements Runnable {

        private E exception;

        public abstract void unsafeRun() throws E;

        @Override
        public void run() {
            try {
                unsafeRun();
            } catch (Throwable e) {
                // The cast is unchecked. A Throwable of another type, such as a RuntimeException,
                // is stored too and rethrown from checkException as if it were E.
                exception = (E) e;
            }
        }

        /**
         * Call this after run has completed; before that, or when unsafeRun succeeded, nothing is
         * thrown.
         */
        public void checkException() throws E {
            if (exception != null) {
                throw exception;
            }
        }

        public E getException() {
            return exception;
        }

    }

    /**
     * Turns the end of a search query into the clearing of the QUERY_DONE objection, so a test can
     * block until the search finishes.
     */
    private static class QueryDoneListener implements IQueryListener {

        @Override
        public void queryAdded(ISearchQuery query) {}

        @Override
        public void queryRemoved(ISearchQuery query) {}

        @Override
        public void queryStarting(ISearchQuery query) {}

        @Override
        public void queryFinished(ISearchQuery query) {
            // Any finished query clears the objection, not only the query the test started.
            ObjectionManager.getInstance().clear(Objection.QUERY_DONE);
        }

        public void waitForQueryDoneObjection() {
            ObjectionManager.getInstance().waitFor(Objection.QUERY_DONE);
        }
    }

    public enum WindowMode {
        MAXIMIZE_WINDOW, MINIMIZE_WINDOW, DEFAULT_WINDOW
    }
}
