package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * Workbench action for copy hierarchy path functionality
 * 
 * Copies the path to selected signal(s) from the design
 * hierarchy view to the clipboard(System clipboard)
 */
public class DVTCopyHierarchyPathAction extends Action {

	/**
	 * A port set here is appended as the last segment of every copied path.
	 */
	IProject project;
	Tree tree;
	IRfPortElement portElement;

	/**
	 * Default constructor
	 * 
	 * @param tree
	 *            the tree whose selected items are copied
	 * @param project
	 *            the project used to pick the line delimiter
	 */
	public DVTCopyHierarchyPathAction(Tree tree, IProject project) {
		super("Copy Hierarchy Path");

		this.tree = tree;
		this.project = project;
	}

	public DVTCopyHierarchyPathAction(Tree tree, IProject project, IRfPortElement porte) {
		super("Copy Hierarchy Path");

		this.tree = tree;
		this.project = project;
		this.portElement = porte;
	}

	/**
	 * Method executed each time the user wants to copy a path of a signal from
	 * the design hierarchy to the clipboard
	 */
	@Override
	public void run() {

		// verify if the copy option should be executed
		if (tree == null || tree.isDisposed()) {
			return;
		}

		// check if the selection are valid
		TreeItem[] sel = tree.getSelection();
		if (sel == null || sel.length == 0) {
			return;
		}

		// get all the elements(trees) that need to be put into the
		// clipboard
		StringBuilder result = new StringBuilder();
		// Lines are joined with the project's line delimiter, so pasted text matches the project's
		// line endings.
		String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);

		String copyHierarchyPathSegmentSeparator = getCopyHierarchyPathSegmentSeparator();

		for (TreeItem treeItem : sel) {
			final String path = DHViewUtils.getPathForElement(treeItem.getData(),
																copyHierarchyPathSegmentSeparator);
			// Selections with no path are skipped, so they leave no blank lines.
			if (path != null && !path.isEmpty()) {
				if (portElement != null && !portElement.getName().isEmpty()) {
					//add also signal/port/method name
					result.append(path).append(copyHierarchyPathSegmentSeparator)
							.append(portElement.getName()).append(lineDelimiter);
				} else {
					result.append(path).append(lineDelimiter);
				}
			}
		}

		// copy the paths to the clipboard
		Utils.copyToClipboard(result.toString().trim(), 3);
	}

	/**
	 * Reads the separator from the plugin preference store on each call, so a changed preference
	 * takes effect on the next copy.
	 */
	public static String getCopyHierarchyPathSegmentSeparator() {
		return	DVTPlugin.getDefault().getPreferenceStore().getString(
	     		 "copyHierarchyPathSegmentSeparator");
	}
}
