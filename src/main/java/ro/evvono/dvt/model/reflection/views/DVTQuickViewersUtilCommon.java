/*
 * Turns a named element into the arguments for opening the design hierarchy: a top tree path
 * trimmed by TreePathUtils and a configuration name.
 */
package ro.evvono.dvt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public class DVTQuickViewersUtilCommon {
	
	public static class DHTopArguments {
		public TreePath top;
		public String configName;
		
		public DHTopArguments(TreePath top, String configName) {
			this.top = top;
			this.configName = configName;
		}
	}
	
	/**
	 * Initializes the arguments needed to run {@code updateNewDesignHierarchyViewer}.
	 */
	public static DHTopArguments computeTopArguments(IProject project, IRfNamedElement topNamedElement) {
		// The configuration name is always null here, and only the path is computed from the
		// project and element.
		return new DHTopArguments(TreePathUtils.getElabTopTrimmedTreePath(project, topNamedElement), null);
	}
}
