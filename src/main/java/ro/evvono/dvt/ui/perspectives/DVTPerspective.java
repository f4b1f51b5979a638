/*
 * Builds the starting window arrangement for an Eclipse perspective. createInitialLayout first
 * registers menu and toolbar action sets, New-wizard entries and Show View entries, then arranges
 * views into four folders around the editor area. The ClearCase action set is added only when a
 * system property enables it. The order of the folder splits matters: the bottom-right folder is
 * placed relative to a view that the bottom folder must already hold, and the outline folder is
 * split off whatever editor space the earlier folders leave.
 */
package ro.evvono.dvt.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Sets the default perspective
 */
public class DVTPerspective implements IPerspectiveFactory {

	/** view and perspective id */
	public static final String ID = "ro.evvono.dvt.ui.perspectives.DVTPerspective";

	/**
	 * Called by the workbench with an empty page layout; it fills in the available actions first
	 * and then the view placement.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	/**
	 * Only makes items available in menus, toolbars and shortcut lists; none of these calls opens
	 * a view.
	 */
	private void defineActions(IPageLayout layout) {
		// Add "action sets".
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		layout.addActionSet("org.eclipse.ui.WorkingSetActionSet");

		// Text editor presentation (block selection) actions
		addBlockSelectionActionSet(layout);

		// Our toolbar and menu items
		layout.addActionSet("ro.evvono.dvt.ui.03.toolbar.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.toolbar.DVTDiagramsActionSet");
		layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");

		// Conditional, unlike the action sets added above it; see the property check inside.
		addClearcaseActionSet(layout);

		// Add the DVT New Wizard menu to the layout.
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch");
		layout.addNewWizardShortcut("ro.evvono.dvt.ui.wizards.createlinkedresources");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.NewProjectFromTemplateWizard");
		layout.addNewWizardShortcut("ro.evvono.dvt.wizards.AddFromProjectTemplateWizard");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

		// Access to views.
		layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypeHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut("ro.evvono.dvt.ai.eclipse.AIChat");
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TypesView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CompileOrderView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CoverageView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.RefactoringConnectView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.ChecksView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LayersView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.TraceConnectionsView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.MacrosView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.CallHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
		layout.addShowViewShortcut("ro.evvono.dvt.ui.views.InspectView");
	}

	/**
	 * The property value is compared ignoring case, so "TRUE" or "True" enables the set, while an
	 * unset property (null) or any other text such as "yes" leaves it out. Any exception, for
	 * example a SecurityException from reading the property, is logged, and perspective creation
	 * carries on.
	 */
	private void addClearcaseActionSet(IPageLayout layout) {
		// The ClearCase action set is added only when this property is "true"
		try {
			String showClearCase = System.getProperty("ro.evvono.dvt.showClearcaseActionSet");
			if (showClearCase != null && showClearCase.equalsIgnoreCase("true")) {
				layout.addActionSet("com.rational.clearcase.ActionSet");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Wrapped in its own try block so that a failure adding the text-editor presentation set is
	 * logged without skipping the action sets and shortcuts registered after it.
	 */
	private void addBlockSelectionActionSet(IPageLayout layout) {
		// Add "show segments" / "block selection" actions for Text Editor.
		try {
			layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Each createFolder ratio splits the reference part, and the left or top side gets that
	 * fraction. For example, LEFT 0.23 gives the navigator folder 23% of the width, and BOTTOM 0.7
	 * leaves the editor 70% of the height and the bottom folder 30%.
	 */
	private void defineLayout(IPageLayout layout) {
		final String editorArea = layout.getEditorArea();
	
		// Top Left: Navigator (with PlaceHolder)
		final IFolderLayout topLeft = layout.createFolder("nav", IPageLayout.LEFT, 0.23f, editorArea);
		topLeft.addView(IPageLayout.ID_PROJECT_EXPLORER);
		topLeft.addView("ro.evvono.dvt.ai.eclipse.AIChat");
		topLeft.addView("ro.evvono.dvt.ui.views.templates.CodeTemplatesView");
		topLeft.addView("ro.evvono.dvt.ui.views.TypeHierarchyView");
		topLeft.addView("ro.evvono.dvt.ui.views.TraceConnectionsView");
		// A placeholder opens nothing now; it reserves this folder as the place where Bookmarks
		// appears if the user opens it later.
		topLeft.addPlaceholder(IPageLayout.ID_BOOKMARKS);
	
		// Bottom: Problems, Tasks, Console, others (with PlaceHolders)
		final IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
		// These views open as tabs in the bottom folder, and MacrosView must be added here before
		// the bottom-right folder below refers to it.
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(IPageLayout.ID_TASK_LIST);
		bottom.addView("ro.evvono.dvt.ui.views.MacrosView");
		bottom.addView("ro.evvono.dvt.ui.views.FactoryOverridesView");
		bottom.addView("ro.evvono.dvt.ui.views.ConfigDBView");
		bottom.addView("ro.evvono.dvt.ui.views.RegistersView");
		bottom.addView("ro.evvono.dvt.ui.views.PowerDomainView");
		bottom.addView("ro.evvono.dvt.ui.views.CoverageView");
		bottom.addView("ro.evvono.dvt.ui.views.ChecksView");
		bottom.addView("ro.evvono.dvt.ui.views.RefactoringConnectView");
		bottom.addView("ro.evvono.dvt.ui.views.LayersView");
		bottom.addView("ro.evvono.dvt.ui.views.UVMSequenceTreeView");
		bottom.addView("ro.evvono.dvt.ui.views.CallHierarchyView");
		bottom.addView("org.eclipse.ui.console.ConsoleView");
		// Search, Progress and the HidHolderView id are not opened initially; the placeholders
		// only fix this folder as their location when they are shown.
		bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");	
		bottom.addPlaceholder("org.eclipse.ui.views.ProgressView");
		bottom.addPlaceholder("ro.evvono.dvt.tests.ui.views.HidHolderView");
		
		// Bottom Right: Inspect
		final IFolderLayout bottomRight = layout.createFolder("bottom-right", IPageLayout.RIGHT, 0.63F , "ro.evvono.dvt.ui.views.MacrosView"); //placed relative to MacrosView
		// The folder created just above splits the part holding MacrosView with ratio 0.63. The
		// bottom folder keeps 63% of that width, and InspectView gets the remaining 37% at its
		// right.
		bottomRight.addView("ro.evvono.dvt.ui.views.InspectView");				
		
		// Top Right: Outline
		final IFolderLayout topRight = layout.createFolder("outline", IPageLayout.RIGHT, 0.7f, editorArea);
		// This folder is created last, so it splits only the editor region left after the
		// navigator and bottom folders. The outline column therefore spans the editor's height,
		// not the bottom panel, and the editor keeps 70% of that width.
		topRight.addView(IPageLayout.ID_OUTLINE);
		topRight.addView("ro.evvono.dvt.ui.views.TypesView");
		topRight.addView("ro.evvono.dvt.ui.views.UVMComponentsHierarchyView");
		topRight.addView("ro.evvono.dvt.ui.views.CompileOrderView");
		topRight.addView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
		topRight.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView");		
	}
}
