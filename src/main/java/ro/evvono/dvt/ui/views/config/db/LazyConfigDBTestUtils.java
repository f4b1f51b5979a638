/*
 * Test and debug helper wrapping a lazy view to expose the config_db model, the visible rows, the
 * label provider, the parent control and the contributor. Each of these view-specific accessors
 * first checks that the wrapped view is a ConfigDBView and returns null otherwise, so callers must
 * handle null when given another kind of view.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

@ForTestingOrDebuggingOnly
public class LazyConfigDBTestUtils implements ILazyTreeTestUtils {
	
	private IDVTLazyView lazyView;
	
	public LazyConfigDBTestUtils(IDVTLazyView lazyView) {
		this.lazyView = lazyView;
	}

	@Override
	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	@Override
	public boolean selectInLazyTree(String name, int num) {
		// Always reports false without selecting anything.
		return false;
	}
	
	@Override
	public Objection getObjection() {
		// Tags these helpers with the config_db kind.
		return Objection.CONFIG_DB;
	}
	
	/**
	 * Computes and returns the full set of model elements for the config_db view.
	 * The elements are returned as DVTTreeElementWrapper
	 * 
	 * @return
	 * 		A <code>List</code> with the tree elements
	 */
	public List<Object> computeAndGetAllModelElements() {
		if (!(this.lazyView instanceof ConfigDBView)) return null;
		// Delegates the full recursive model walk to the view itself.
		return ((ConfigDBView)this.lazyView).computeAndGetAllModelElements();
	}
	
	public List<Object> getVisibleContent() {
		if (!(this.lazyView instanceof ConfigDBView)) return null;

		LazyTree lazyTree = this.lazyView.getLazyTree();
		
		// Copies the tree's current content into a new list, so changes to the returned list do
		// not touch the tree's own collection.
		return new ArrayList<>(lazyTree.getViewContent());
	}
	
	public ILabelProvider getTreeLabelProvider() {
		if (!(this.lazyView instanceof ConfigDBView)) return null;
		ConfigDBView lazyConfigDBView = (ConfigDBView) this.lazyView;
		
		// Returns null when the view's label provider is not a DVTBaseLabelProvider, even though
		// any ILabelProvider would fit the return type.
		if(!(lazyConfigDBView.getLabelProvider() instanceof DVTBaseLabelProvider)) return null;
		
		return lazyConfigDBView.getLabelProvider();
	}
	
	public Control getControlParent() {
		if (!(this.lazyView instanceof ConfigDBView)) return null;

		return ((ConfigDBView)this.lazyView).getControlParent();
	}
	
	/**
	 * Returns the currently selected contributor
	 * 
	 * @return
	 * 		An <code>IXConfigDBContributor</code> instance
	 */
	public IXConfigDBContributor getCurrentContributor() {
		if (!(this.lazyView instanceof ConfigDBView)) return null;

		IXContributor currentContributor = ((ConfigDBView)this.lazyView).getCurrentContributor();
		// A contributor that does not support config_db yields null instead of failing on the
		// cast.
		if (!(currentContributor instanceof IXConfigDBContributor)) return null;
		
		return (IXConfigDBContributor)currentContributor;
	}

}
