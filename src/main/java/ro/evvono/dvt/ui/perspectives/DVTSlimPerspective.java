/*
 * Builds the initial page layout for a DVT workbench perspective and arranges for all views except
 * the Project Explorer to be minimized once it opens. createInitialLayout first registers action
 * sets, File > New wizard shortcuts and Show View shortcuts. It then carves three view folders out
 * of the editor area and attaches a one-shot perspective listener to the active workbench window.
 * That listener reacts only to this perspective's id, on open or when a reset completes; it
 * removes itself and minimizes every other view part. The optional action sets are added through
 * helpers that log and swallow failures, so the rest of the layout is still built.
 */
package ro.evvono.dvt.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * DVT perspective.
 * 
 */
public class DVTSlimPerspective implements IPerspectiveFactory {

    /**
     * Perspective ID
     */
    public static final String ID =
            "ro.evvono.dvt.ui.perspectives.DVTSlimPerspective";

    /**
     * @see org.eclipse.ui.IPerspectiveFactory
     *      #createInitialLayout(org.eclipse.ui.IPageLayout)
     */
    @Override
    public void createInitialLayout(IPageLayout layout) {
        defineActions(layout);
        defineLayout(layout);

        //add a listener that minimizes all view parts at perspective startup -
        //we want to show just the project explorer
        IWorkbench workbench = PlatformUI.getWorkbench();
        // Without a workbench or an active window there is nowhere to attach the listener, so the
        // layout is still defined but no views get minimized.
        if (workbench == null) {
            return;
        }
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }
        // A new listener is attached on every call to createInitialLayout, which the workbench
        // makes when it builds this perspective's layout from the factory; the anonymous adapter
        // overrides only the open and change callbacks.
        window.addPerspectiveListener(new PerspectiveAdapter() {

            /**
             * All the parts excepting the project explorer are minimized
             * when the perspective is opened.
             */
            @Override
            public void perspectiveOpened(
                    IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                // The listener is registered on the whole window, so events for other perspectives
                // in the same window must be ignored; only this class's ID triggers hiding.
                if (!(DVTSlimPerspective.ID
                        .equals(perspective.getId()))) {
                    return;
                }
                hideViews(page);
            }

            @Override
            public void perspectiveChanged(IWorkbenchPage page,
                    IPerspectiveDescriptor perspective,
                    String changeId) {
                if (!(DVTSlimPerspective.ID
                        .equals(perspective.getId()))) {
                    return;
                }
                // Among change events only the one whose id is "resetComplete" matters, so the
                // freshly rebuilt layout is slimmed down again; other change ids leave the
                // listener registered and waiting.
                if (changeId.equals("resetComplete")) {
                    hideViews(page);
                }
            }

            private void hideViews(IWorkbenchPage page) {
                // Removing itself first makes each listener run hideViews at most once, whether it
                // was triggered by opening or by a reset, so later layout changes made by the user
                // are not overridden.
                page.getWorkbenchWindow().removePerspectiveListener(this);
                for (IViewReference ref : page.getViewReferences()) {
                    if (ref != null) {
                        // The Project Explorer is the one view left in its current state; every
                        // other non-null reference is minimized.
                        if (IPageLayout.ID_PROJECT_EXPLORER.equals(ref.getId())) {
                            continue;
                        }
                        try {
                            // Checking the current state first means setPartState is only called
                            // on parts that are not already minimized.
                            if (page.getPartState(ref) != IWorkbenchPage.STATE_MINIMIZED) {
                                page.setPartState(ref, IWorkbenchPage.STATE_MINIMIZED);
                            }
                        } catch (Exception e) {
                            // A failure on one view is logged and the loop moves on, so one bad
                            // part does not stop the remaining views from being minimized.
                            DVTLogger.INSTANCE.logError(e);
                        }
                    }
                }
            }

        });
    }

    /**
     * Defines actions, new wizard shortcuts and show view shortcuts for this perspective.
     */
    private void defineActions(IPageLayout layout) {

        // The two helper calls wrap their additions in try/catch, so a failure there is logged
        // instead of aborting the remaining shortcuts and the folder layout.
        layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
        addBlockSelectionActionSet(layout);

        layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
        layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
        layout.addActionSet("org.eclipse.ui.NavigateActionSet");
        addClearcaseActionSet(layout);

        // These ids populate the File > New shortcut list for this perspective, in the order they
        // are added here.
        layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
        layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
        layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
        layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
        layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
        layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

        // Show View shortcuts list the views offered from the Window > Show View menu; most of
        // them are also placed in folders by defineLayout, while SearchView and Bookmarks only get
        // placeholders there.
        layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
        layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
        layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
        layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.RefactoringConnectView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CoverageView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.ChecksView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TraceConnectionsView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.VerificationHierarchyView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.MacrosView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CallHierarchyView");
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");

    }

    /**
     * Clearcase action set.
     * 
     * @param layout
     *          Layout
     */
    private void addClearcaseActionSet(IPageLayout layout) {
        try {
            // The ClearCase set is opt-in: it is added only when this system property equals
            // "true" ignoring case, so -Dro.evvono.dvt.showClearcaseActionSet=TRUE enables it,
            // while an absent property or any other value skips it.
            String p = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
            if (p != null && p.equalsIgnoreCase("true")) {
                layout.addActionSet("com.rational.clearcase.ActionSet");
            }
        } catch (Exception e) {
            // A SecurityException from reading the property, or a failure while adding the set, is
            // logged and the layout continues without it.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Adds the text editor presentation (block selection) action set.
     * @param layout
     */
    private void addBlockSelectionActionSet(IPageLayout layout) {
        try {
            layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Defines the initial layout for a page.
     */
    private void defineLayout(IPageLayout layout) {
        // All three folders are positioned relative to the editor area id, and each split divides
        // whatever space the editor area holds at that moment, so the order of the createFolder
        // calls shapes the result.
        String editorArea = layout.getEditorArea();

        String packageExplorerFolderId = "nav";
        // The ratio goes to the left or top side of each split: here the new folder takes 23% of
        // the width, so on a 1000 px window the navigator gets 230 px and the editor keeps 770.
        IFolderLayout packageExplorerFolder =
                layout.createFolder(
                        packageExplorerFolderId, IPageLayout.LEFT, 0.23f, editorArea);
        packageExplorerFolder.addView(IPageLayout.ID_PROJECT_EXPLORER);

        String bottomFolderId = "bottom";
        // With BOTTOM the editor area keeps the top 70% and this folder gets the lower 30%;
        // because it is created before the outline folder, it spans beneath both the editor and
        // the outline.
        IFolderLayout bottomFolder =
                layout.createFolder(bottomFolderId, IPageLayout.BOTTOM, 0.7f, editorArea);
        bottomFolder.addView(IPageLayout.ID_PROBLEM_VIEW);
        bottomFolder.addView(IPageLayout.ID_TASK_LIST);
        bottomFolder.addView("ro.evvono.dvt.ui.views.MacrosView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.CoverageView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.ChecksView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.RefactoringConnectView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.LayersView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.CallHierarchyView");
        bottomFolder.addView("org.eclipse.ui.console.ConsoleView");
        bottomFolder.addView("ro.evvono.dvt.ui.views.InspectView");
        // A placeholder reserves a slot for the Search view without opening it, so the view lands
        // in this folder when it is first shown.
        bottomFolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");

        String outlineFolderId = "outline";
        // This split runs on the editor's remaining top region: the editor keeps 70% of its width
        // and the outline folder gets 30%, about 539 and 231 px of the 770 px in the earlier
        // example.
        IFolderLayout outlineFolder =
                layout.createFolder(
                        outlineFolderId, IPageLayout.RIGHT, 0.70f,
                        editorArea);
        outlineFolder.addView(IPageLayout.ID_OUTLINE);
        outlineFolder.addView("ro.evvono.dvt.ui.views.TypesView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.TypeHierarchyView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.CompileOrderView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.TraceConnectionsView");
        outlineFolder.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
        // Bookmarks, like Search in the bottom folder, is only reserved here and opens in the
        // right-hand folder when requested.
        outlineFolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
    }
}
