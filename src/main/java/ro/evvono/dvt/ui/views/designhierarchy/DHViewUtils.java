package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;

/**
 * Design Hierarchy utilities.
 */
public class DHViewUtils extends DHViewUtilsCommon {

	public static final String COPY_HIERARCHY_PATH = "Copy Hierarchy Path"; 
	/**
	 * Replacement text for a dot inside the top name when it is written to the breadcrumb XML.
	 */
	public static final String DOT_REPLACE_IN_TOP_STRING_IN_BC_XML = "___dvt_dot___";

	//***************************************************************************
	// UI dialogs utilities
	//***************************************************************************

	/**
	 * Pops a Design Hierarchy dialog with the given icon and text
	 */
	public static void popDialog(int iconKind, String text) {
		ViewsUtils.popOKDialog(iconKind, DHViewMessages.fDHPopUpDialogTitle, text);
	}

	/**
	 * Pops a Reveal dialog with the given icon and text
	 */
	public static void popRevealDialog(int iconKind, String text) {
		ViewsUtils.popOKDialog(iconKind, DHViewMessages.fDHRevealPopUpDialogTitle, text);
	}

	/**
	 * Returns the root of the lazy Design Hierarchy view, or null when there is no active window,
	 * no active page or no open view; getView(false) keeps a view that is not yet created from
	 * being created here.
	 */
	public static IDVTElementWrapper getDHRoot() {
		IWorkbenchWindow win = Utils.getActiveWorkbenchWindow();
		if (win == null) {
			return null;
		}
		IWorkbenchPage page = win.getActivePage();
		if (page == null) {
			return null;
		}
		String viewId = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";
		IViewReference viewRef = page.findViewReference(viewId);
		if (viewRef == null) {
			return null;
		}

		// The cast assumes the reference with this id is always a LazyDesignHierarchyView.
		LazyDesignHierarchyView view = (LazyDesignHierarchyView) viewRef.getView(false);
		if (view == null) {
			return null;
		}
		return view.getRoot();
	}

	/**
	 * Adds to {@code foundInstances} the hierarchy paths of the instances of the given design
	 * element known to the {@link ELManager} in elaboration mode, asking for at most
	 * {@code maxNumOfFoundInstances} instances.
	 */
	public static void findInstancesForDesignElementElabMode(IProject project, IRfNamedElement designElement, List<ElementPath> foundInstances, int maxNumOfFoundInstances) {
		// Does nothing without an elaboration manager for the project, or when the element is not
		// a design element; otherwise found paths are appended to the caller's list, which is
		// never cleared here.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if ( elManager == null ) return;
		if (! (designElement instanceof IRfDesignElement) ) {
			// Only these design elements have instances
			return;
		}

		List<ELInstance> memItems = elManager.getMemory().getInstancesFor(designElement, false, maxNumOfFoundInstances);
		for (ELInstance iMem : memItems) {
			foundInstances.add(iMem.getHierarchyPath());
		}
	}

	//***************************************************************************
	// Various factories
	//***************************************************************************

	/**
	 * Get the label provider for Design Hierarchy.
	 */
	public static IDHLabelProvider getLabelProvider() {
		// A RuntimeException from creating the provider is logged and null is returned, so callers
		// must check for null.
		try {
			return new DVTDHLabelProvider();
		} catch (RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
