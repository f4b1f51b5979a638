/*
 * Concrete compile-order model that forwards its constructor arguments to its superclass unchanged
 * and returns null for both the tree search strictness and the tree search segments.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.utils.StringMatcher;

public class CompileOrderModel extends CompileOrderModelCommon {
	protected CompileOrderModel(DVTBaseLabelProvider labelProvider, IProject project, IRfFilterableTreeAccessor view,
			boolean showFilesWithErrors) {
		super(labelProvider, project, view, showFilesWithErrors);
	}

	@Override
	protected boolean[] getTreeSearchStrictness() {
		return null;
	}

	@Override
	protected StringMatcher[] getTreeSearchSegments() {
		return null;
	}

}
