package ro.evvono.dvt.ui.debug;

import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class is a helper for the debug consoles. It contains all the available message consoles and knows how to open
 * them.
 */
public enum DebugConsoleFactory {
    /**
     * Each constant pairs a console title with the class that is created by reflection on first
     * open.
     */
    LAZY_DESIGN_HIERARCHY_VIEW("Lazy Design Hierarchy Debug Console", LazyDesignHierarchyConsole.class);

    private String title;

    Class<? extends IDebugConsole> consoleClass;

    DebugConsoleFactory(String title, Class<? extends IDebugConsole> consoleClass) {
        this.title = title;
        this.consoleClass = consoleClass;
    }

    public void open() {
        // Deferred to the UI thread, since consoles are created and registered there; failures are
        // logged, not thrown to the caller.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugConsoleUtils.getOrCreate(title, consoleClass);
                } catch (Exception ex) {
                    DVTLogger.INSTANCE.logError(ex);
                }
            }
        });
    }

    public String getTitle() {
        return title;
    }

}
