/*
 * Debug console whose pages are LazyDesignHierarchyConsolePage instances and whose title comes
 * from the LAZY_DESIGN_HIERARCHY_VIEW entry of DebugConsoleFactory, so print and getOrCreate find
 * it under that title.
 */
package ro.evvono.dvt.ui.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.internal.console.IOConsolePage;

/**
 * A debug console for the Lazy Design Hierarchy View.
 * 
 */
public class LazyDesignHierarchyConsole extends IDebugConsole {

	public LazyDesignHierarchyConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
	}

	@Override
	public IOConsolePage createConsolePage(IConsoleView view) {
		LazyDesignHierarchyConsolePage page = new LazyDesignHierarchyConsolePage(this, view);
		return page;
	}

	@Override
	public String getTitle() {
		return DebugConsoleFactory.LAZY_DESIGN_HIERARCHY_VIEW.getTitle();
	}

}
