/*
 * Bundles the options a model uses when it finds neighbouring instances: whether collapsed nodes
 * are skipped, whether the starting path was collapsed, and an optional test for collapsed
 * ancestors. The iterator's next sets the collapsed flag, and prev sets the test.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.ElementPath;

public class ElTreeIteratorConfig {

	private boolean isPrevPathCollapsed;
	private boolean isSkipCollapsed;
	private Predicate<ElementPath> hasCollapsedPredicate;
	
	public ElTreeIteratorConfig(final boolean isSkipCollapsed) {
		this.isSkipCollapsed = isSkipCollapsed;
	}
	
	public void setPrevPathCollapsed(final boolean isPrevPathCollapsed) {
		this.isPrevPathCollapsed = isPrevPathCollapsed;
	}
	
	public boolean isPrevPathCollapsed() {
		return isPrevPathCollapsed;
	}
	
	public boolean isSkipCollapsed() {
		return isSkipCollapsed;
	}
	
	public void setHasCollapsedParentsPredicate(final Predicate<ElementPath> predicate) {
		this.hasCollapsedPredicate = predicate;
	}
	
	public boolean hasCollapsedParents(final ElementPath elementPath) {
		// With no predicate set, no path counts as having collapsed parents.
		if (hasCollapsedPredicate != null && hasCollapsedPredicate.test(elementPath)) {
			return true;
		}
		
		return false;
	}
}
