/*
 * Supplies the entries of the design hierarchy breadcrumb drop-down. For an ElementPath input it
 * gathers child instances from the elaborated design of the editor's project. It keeps those whose
 * drop-down label matches the current prefix filter and returns their hierarchy paths. The project
 * and elaboration manager are looked up again on each call through the viewer's editor, so no
 * design state is cached here. Tree expansion through hasChildren and getChildren is limited to
 * paths that the elaboration memory reports as generate blocks. Each method catches any Throwable,
 * logs it, and falls back to false, null or the matches gathered so far.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The content provider for the drop-down viewer of the design hierarchy breadcrumb
 * 
 */
public class DHBCDropDownContentProvider extends
		BCDropDownContentProvider implements ITreeContentProvider {

	/**
	 * Filter text stored by setPrefix and read afresh by getElements on every call, so a new
	 * prefix takes effect on the next refresh.
	 */
	private String prefix;
	/** The breadcrumb viewer */
	private DHBreadcrumbViewer breadcrumbViewer;
	
	/**
	 * Constructor
	 * 
	 * @param viewer The breadcrumb viewer
	 */
	public DHBCDropDownContentProvider(DHBreadcrumbViewer viewer) {
		breadcrumbViewer = viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object bcElement) {
		// Returns true only when the editor exists, the element is an ElementPath, an elaboration
		// manager exists for the project, the path is a generate block, and ELUtils returns a
		// non-empty child list when called with 1 as its last argument.
		try {
			IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
			if (editor == null) {
				return false;
			}
			if (!(bcElement instanceof ElementPath)) {
				return false;
			}

			// get the project
			IProject project = editor.getProject();

			ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		    if (elManager == null) {
		      return false;
		    }
		    IELMemory memory = elManager.getMemory();
		    // Any path that is not a generate block reports no children, so the drop-down shows no
		    // expand arrow for it.
		    if (!memory.isGenerateBlock((ElementPath)bcElement)) {
		      return false;
		    }

			return !ELUtils.getChildInstances(memory, ((ElementPath)bcElement).toElaborationForm(), 1).isEmpty();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Created before the try so that the catch block can still return the matches collected
		// before a failure.
		List<Object> result = new ArrayList<Object>();
		try {
			IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
			if (editor == null) {
				// These early exits return null rather than an empty array, so callers of
				// getElements see null for nothing to show and an empty array when nothing matched
				// the prefix.
				return null;
			}
			// get the project
			IProject project = editor.getProject();
			if (project == null) {
				return null;
			}
			if (!(inputElement instanceof ElementPath)) {
				return null;
			}
			// Passes Integer.MAX_VALUE as the last argument, where hasChildren passes 1.
			List<ELInstance> children = DHBreadcrumbUtils.getChildInstances((ElementPath) inputElement, project, Integer.MAX_VALUE);
			if (children.isEmpty()) {
				return null;
			}
			// The matcher is built once per call from the current prefix and reused for every
			// child.
			StringMatcher localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(getPrefix(), true, false);

			for (ELInstance child : children) {
				if (child == null) {
					continue;
				}
				ElementPath hierarchyPath = child.getHierarchyPath();
				// The drop-down label provider produces the text that is matched, so filtering
				// works on the same text the user sees in the list.
				String childText = breadcrumbViewer.getDropDownLabelProvider().getText(hierarchyPath);
				if (ViewsUtils.matchCamelCaseOrRegex(localMatcher, childText)) {
					result.add(hierarchyPath);
				}
			}
			return result.toArray();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			// Returns the matches gathered before the exception, which may be an empty array.
			return result.toArray();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object bcElement) {
		try {
			IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
			if (editor == null) {
				return null;
			}
		    ELManager elManager = RfMixedLangManager.getInstance().getELManager(editor.getProject());
			if (elManager == null) {
				return null;
			}
			// get the project
			IProject project = editor.getProject();
			if (project == null) {
				return null;
			}
			if (!(bcElement instanceof ElementPath)) {
				return null;
			}

		    ElementPath bcPath = (ElementPath) bcElement;
		    // Uses the same generate-block gate as hasChildren, so getChildren only returns
		    // entries for paths that show an expand arrow.
		    if (!elManager.getMemory().isGenerateBlock(bcPath)) {
		      return null;
		    }
		    // Returns child ElementPath objects, the same kind of element that getElements
		    // returns.
		    return DHBreadcrumbUtils.getChildrenPaths(project, bcPath, Integer.MAX_VALUE).toArray();
		
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider#getPrefix()
	 */
	@Override
	public String getPrefix() {
		return prefix;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider#setPrefix(java.lang.String)
	 */
	@Override
	public void setPrefix(String prefix) {
		// Stored as given, including null, and passed unchanged to the matcher factory in
		// getElements.
		this.prefix = prefix;
	}
}
