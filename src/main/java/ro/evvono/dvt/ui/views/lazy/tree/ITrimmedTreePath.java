/*
 * Declares a path trimmed relative to another TreePath, exposing its parents relative to it.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

public interface ITrimmedTreePath {
	void setRelativeToPath(TreePath relativeToPath);

	TreePath getRelativeToPath();

	List<TreePath> getParentsRelativeTo();
}
