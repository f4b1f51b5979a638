package ro.evvono.dvt.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

/**
 * Shared hyperlink logic; subclasses decide how UI work is scheduled and how errors are shown.
 */
public abstract class DVTConsoleHyperlinkUtilsCommon {

	protected static final String NO_COMPONENT_FOUND_MESSAGE_FORMAT = "Could not find any component with the '%s' hierarchy path inside the current project!";

	/**
	 * Tries to open the file that has the filePath of the provided project and set the cursor at the provided line.
	 *
	 * @param project the project to look into in order to open the file editor
	 * @param filePath the path of the file to be opened
	 * @param line position of the cursor
	 */
	public abstract void openFileHyperlink(IProject project, String filePath, int line);

	/**
	 * Opens the open hyperlink callback inside the UI Thread.
	 */
	public abstract void open(Runnable openHyperlink);
	/**
	 * Tries to navigate to the location provided by the hierarchyPath if there is at least one component that matches the hierarchy.
	 * Covers both cases when we navigate by design instance hierarchy and uvm component hierarchy.
	 */
	public void openHierarchyPathHyperlink(IProject project, String hierarchyPath) {
		openHierarchyPathHyperlink(project, hierarchyPath, "");
	}

	/**
	 * Tries to navigate to the location provided by the hierarchyPath if there is at least one component that matches the hierarchy.
	 * Covers both cases when we navigate by design instance hierarchy and uvm component hierarchy.
	 */
	public void openHierarchyPathHyperlink(IProject project, String hierarchyPath, String uvmTestTop) {
		
		// Without a project neither lookup can run, so the user gets the not-found dialog at once.
		if (project == null) {
			popNoComponentFoundDialog(hierarchyPath);
			return;
		}
		
		// first, try to find a VH Element for that hierarchyPath
		final GoToInfo xvmComponentPath = getUVMComponentPath(project, hierarchyPath, uvmTestTop);
		if (xvmComponentPath != null) {
			open(() -> xvmComponentPath.open(project, true));
			return;
		}

		// second, try to find a design instance for that hierarchyPath
		final ElementPath elementPath = computeElementPath(hierarchyPath);
		if (elementPath == null) {
			popNoComponentFoundDialog(hierarchyPath);
			return;
		}
		
		final IRfNamedElement designInstanceElement = getDesignInstanceElement(project, elementPath);		
		if (designInstanceElement != null) {
			open(() -> DVTRfUtils.goToDeclaration(designInstanceElement, true));
			// The last segment is dropped so the breadcrumb shows the parent of the target; for
			// example "top.dut.u0" leaves "top.dut".
			updateDesignBreadcrumb(elementPath.removeLastSegment());
			return;
		}

		// we did not find any navigating path for the provided hierarchy
		popNoComponentFoundDialog(hierarchyPath);
	}

	protected ElementPath computeElementPath(final String hierarchyPath) {
		// Any "/" makes "/" the only separator; for example "top/a.b" splits into "top" and "a.b",
		// not three parts.
		return hierarchyPath.contains("/") ? ElementPath.from(hierarchyPath, "/") : ElementPath.from(hierarchyPath, "."); 
	}

	protected void updateDesignBreadcrumb(ElementPath elementPath) {
		final IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor))
			return;
		final DVTEditor dvtEditor = (DVTEditor) activeEditor;
		DesignPathManager.getInstance().updateFor(dvtEditor, elementPath);
	}

	/**
	 * Returns null whenever the elaboration manager, its memory or the instance is not yet there,
	 * so callers treat "not elaborated" the same as "not found".
	 */
	protected IRfNamedElement getDesignInstanceElement(final IProject project, final ElementPath elementPath) {
		final ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return null;
		}
		final IELMemory memory = elManager.getMemory();
		if (memory == null) {
			return null;
		}
		final ELInstance instance = memory.instanceFor(elementPath);
		if (instance == null) {
			return null;
		}
		return instance.getDescription();
	}

	protected void updateBreadcrumb(String reportObject, String uvmTestTop, String filePath, IProject project) {
		// Without a report object there is no hierarchy to show, so nothing is updated.
		if ((reportObject == null) || reportObject.isEmpty()) {
			return;
		}

		// first, we try to update the VH Breadcrumb
		List<String> names = splitHierarchyPath(reportObject);
		List<String> types = Collections.singletonList(uvmTestTop);
		// When the XVM database is not ready, the Verilog contributor is used as a fallback.
		IVHViewContributor vhContributor = !XViewsUtils.getXVHContributor().isXVMDatabaseReady() ?
				VHViewUtils.getViewContributor(LanguageKind.VLOG) : XViewsUtils.getXVHContributor();
		if (vhContributor.isValidVHElement(names, types, project)) {
			vhContributor.setVHBreadcrumbData(names, types, filePath, project);
			return;
		}

		// if it could not be updated above, then update the Design Breadcrumb
		final ElementPath elementPath = computeElementPath(reportObject);
		if (elementPath == null) {
			return;
		}
		
		final IRfNamedElement designInstanceElement = getDesignInstanceElement(project, elementPath);		
		if (designInstanceElement == null) {
			return;
		}

		// The full path is passed here, unlike navigation, which passes the parent path.
		updateDesignBreadcrumb(elementPath);
	}

	public boolean isValidHyperlink(String hierarchyPath, String uvmTestTop, IProject project) {
		return isValidVHElement(hierarchyPath, uvmTestTop, project) || isValidDesignElement(hierarchyPath, project); 
	}

	private boolean isValidDesignElement(final String hierarchyPath, final IProject project) {
		final ElementPath elementPath = computeElementPath(hierarchyPath);
		if (elementPath == null) {
			return false;
		}
		
		final IRfNamedElement designInstanceElement = getDesignInstanceElement(project, elementPath);		
		if (designInstanceElement != null) {
			return true;
		}
		return false;
	}

	private boolean isValidVHElement(String reportObject, String uvmTestTop, IProject project) {
		List<String> names = splitHierarchyPath(reportObject);
		List<String> types = Collections.singletonList(uvmTestTop);
		IVHViewContributor vhContributor = !XViewsUtils.getXVHContributor().isXVMDatabaseReady() ?
				VHViewUtils.getViewContributor(LanguageKind.VLOG) : XViewsUtils.getXVHContributor();
		return vhContributor.isValidVHElement(names, types, project);
	}
	
	private GoToInfo getUVMComponentPath(final IProject project, final String logHierarchyPath, final String logUvmTestTop) {
		final List<String> logHierarchyPathList = splitHierarchyPath(logHierarchyPath);
		final IVHViewContributor vhContributor = (!XViewsUtils.getXVHContributor().isXVMDatabaseReady()) ? VHViewUtils.getViewContributor(LanguageKind.VLOG) : XViewsUtils.getXVHContributor();
		return vhContributor.getTypeMarker(logHierarchyPathList, Collections.singletonList(logUvmTestTop), project);
	}

	protected List<String> splitHierarchyPath(String logHierarchyPath) {
		// Both separators are accepted here; for example "top/env.agent" yields "top", "env" and
		// "agent", which differs from computeElementPath.
		logHierarchyPath = logHierarchyPath.replace("/", ".");
		List<String> logHierarchyPathList = Arrays.asList(DVTStringUtil.split(".", logHierarchyPath));
		return logHierarchyPathList;
	}

	public abstract void popNoComponentFoundDialog(final String hierarchyPath);
	
	protected String noComponentFoundMessage(final String hierarchyPath) {
		return String.format(NO_COMPONENT_FOUND_MESSAGE_FORMAT , hierarchyPath);
	}
}
