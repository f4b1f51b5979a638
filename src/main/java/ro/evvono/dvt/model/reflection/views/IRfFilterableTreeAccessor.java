package ro.evvono.dvt.model.reflection.views;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

public interface IRfFilterableTreeAccessor {

	/**
	 * @return the ILabelProvider for the tree
	 */
	ILabelProvider getTreeLabelProvider();

	/**
	 * @return the stringMatchers configured for the specific tree filter
	 */
	StringMatcher[] getTreeSearchSegments();

	/**
	 * @return some boolean configurations statuses concerning the search and filter
	 */
	boolean[] getTreeSearchStrictness();

	/**
	 * @return the searched tree filter text
	 */
	String getTreeSearchPort();

	/**
	 * For a certain tree node, this method retrieves all the node labels which should be matched against the search filter
	 * @param wrapper the ElementWrapper of the tree node
	 * @return a list of label to be checked against the search filter
	 */
	List<String> getMemberNames(IDVTElementWrapper wrapper);
	
	/**
	 * Returns the ports of the instance/interface specified in the path
	 */
	default List<? extends IRfNamedElement> getPorts(TreePath path) {
		// The default has no ports and returns null rather than an empty list, so callers must
		// check for null.
		return null;
	}

	/**
	 * @return true if there is a filter applied in the view
	 */
	boolean isFiltered();

	/**
	 * @return the update job for the current view
	 */
	UpdateJob getUpdateJob();
	
	/**
	 * For a certain tree node, this method retrieves all the node labels for filter next
	 * @param node the ElementWrapper of the tree node
	 * @return a list of label to be matched against the filter next
	 */
	default List<String> getUnfilteredMemberNames(IDVTElementWrapper node) {
		// The default returns null, meaning no names for filter next; callers must check for null.
		return null;
	}

}
