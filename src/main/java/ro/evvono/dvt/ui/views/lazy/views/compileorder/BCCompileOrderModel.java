/*
 * A compile-order model that adds nothing to BCCompileOrderModelCommon beyond forwarding its
 * constructor arguments and returning null for both the tree search strictness and the tree search
 * segments.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.utils.StringMatcher;

public class BCCompileOrderModel extends BCCompileOrderModelCommon {

	public BCCompileOrderModel(DVTBaseLabelProvider labelProvider, IProject project, IRfFilterableTreeAccessor view, boolean showBuildConfigArgFiles) {
		super(labelProvider, project, view, showBuildConfigArgFiles);
	}

	/**
	 * Both overrides return null rather than empty arrays.
	 */
	@Override
	protected boolean[] getTreeSearchStrictness() {
		return null;
	}

	@Override
	protected StringMatcher[] getTreeSearchSegments() {
		return null;
	}

}
