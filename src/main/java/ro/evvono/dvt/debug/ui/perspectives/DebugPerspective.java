/*
 * Defines the initial window layout of the debug perspective and changes which workbench
 * activities are enabled when the factory is built. The constructor replaces the Java and plug-in
 * development activities with the debug activity and leaves any other enabled activities as they
 * were. createInitialLayout places a folder of debug views above the editor, a second folder to
 * their right, and a console folder to the right of the editor. It then adds action sets and Show
 * View shortcuts.
 */
package ro.evvono.dvt.debug.ui.perspectives;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

//======================================================================================================================

public class DebugPerspective implements IPerspectiveFactory {
    /**
     * Public id of this perspective, for code that needs to refer to it.
     */
    public static final String ID = "ro.evvono.dvt.debug.ui.perspectives.DebugPerspective";

    /**
     * Disable the Java and plug-in development activities and enable the DVT debug activity
     */
    public DebugPerspective() {
        IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
        // The enabled ids are copied into a new mutable set so that every other enabled activity
        // stays enabled. Only the two development activities are removed and the debug activity is
        // added before the whole set is applied.
        List enabledActivityIds = Arrays.asList(workbenchActivitySupport.getActivityManager().getEnabledActivityIds().toArray());
        Set<String> activityIds = new HashSet<>(enabledActivityIds);
        activityIds.remove("org.eclipse.javaDevelopment");
        activityIds.remove("org.eclipse.plugInDevelopment");
        activityIds.add("ro.evvono.dvt.debug.activity.DVTDebug");
        workbenchActivitySupport.setEnabledActivityIds(activityIds);
    }

    /**
     * Create the initial layout of the debug perspective
     */
    public void createInitialLayout(IPageLayout layout) {
        layout.addActionSet("org.eclipse.debug.ui.breakpointActionSet");
        layout.addActionSet("ro.evvono.dvt.ui.03.menu.DVTLintActionSet");
        layout.addActionSet("ro.evvono.dvt.ui.06.menu.DVTDiagramsActionSet");
        
        //Above the editor: Debug views
        String editorArea = layout.getEditorArea();
        // The folder named "layout bottom" takes the top half, at ratio 0.50, of the space the
        // editor area held. Its name is also the reference the next folder is placed against, so
        // the two strings must stay the same.
        IFolderLayout folder = layout.createFolder("layout bottom", IPageLayout.TOP, 0.50f, editorArea);
        folder.addView("org.eclipse.debug.ui.DebugView");
        folder.addView("ro.evvono.dvt.ui.views.DVTDebugView");
        
        //Right of the debug views: Breakpoints, Variables, Expressions and Profiler
        IFolderLayout foo = layout.createFolder("layout right",
                IPageLayout.RIGHT, 0.50f, "layout bottom");
        // This folder splits the debug-view folder in half and holds the breakpoint, variable,
        // expression and profiler views.
        foo.addView("org.eclipse.debug.ui.BreakpointView");
        foo.addView("org.eclipse.debug.ui.VariableView");
        foo.addView("org.eclipse.debug.ui.ExpressionView");
        foo.addView("ro.evvono.dvt.ui.views.IntrpProfilerView");
        
        //Right of the editor: Console and DVT views
        foo = layout.createFolder("console",
                IPageLayout.RIGHT, 0.7f, editorArea);
        // The console folder sits to the right of the editor, and with the 0.7 ratio the editor
        // keeps 70 percent of that width. The console is the first of its five views.
        foo.addView("org.eclipse.ui.console.ConsoleView");
        foo.addView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
        foo.addView("ro.evvono.dvt.ui.views.FactoryOverridesView");
        foo.addView("ro.evvono.dvt.ui.views.ConfigDBView");
        foo.addView("ro.evvono.dvt.ui.views.RegistersView");

        layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
        layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
        // Only the views listed in setContentsOfShowViewMenu get Show View shortcuts, which is
        // fewer than the views placed in the layout.
        setContentsOfShowViewMenu(layout);
    }

    /**
     * Add listed views to show view menu
     * 
     * @param layout the layout
     */
    protected void setContentsOfShowViewMenu(IPageLayout layout) {
        // Shortcuts go to the five platform debug and console views and to the profiler view.
        layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView");
        layout.addShowViewShortcut("org.eclipse.debug.ui.VariableView");
        layout.addShowViewShortcut("org.eclipse.debug.ui.BreakpointView");
        layout.addShowViewShortcut("org.eclipse.debug.ui.ExpressionView");
        layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
        
        layout.addShowViewShortcut("ro.evvono.dvt.ui.views.IntrpProfilerView");
    }
}

//======================================================================================================================
