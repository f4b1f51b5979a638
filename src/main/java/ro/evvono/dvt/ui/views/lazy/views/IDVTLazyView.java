/*
 * Defines what a lazy tree view must supply to the code that drives it: the project, models looked
 * up by type, the label provider, the iterator type, the objection, the test utilities and the
 * underlying LazyTree, plus hooks for switching between message, button and tree composites.
 * Default methods make some behaviour opt-in: no button composite, no node count, one column, no
 * select-top option, and empty selection handlers.
 */
package ro.evvono.dvt.ui.views.lazy.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyELShowInstancesOfModuleDHModel;

public interface IDVTLazyView {
	void setCancelActionEnabled(boolean enable);

	void swapToMessageComposite();

	default void swapToButtonComposite() {
		// default: do nothing.
	}

	void swapToTreeComposite();

	void createToolBar();

	IProject getProject();

	IDVTModel getModel(Class<? extends IDVTModel> modelType);

	ILabelProvider getLabelProvider();

	void selectionChanged();

	LazyTreeIteratorType getIteratorType();

	/**
	 * The default pair reports that no count is available: -1 here and false from
	 * hasTotalNumOfNodes.
	 */
	default long getTotalNumOfNodes() {
		return -1;
	}

	default boolean hasTotalNumOfNodes() {
		return false;
	}

	Objection getObjection();

	ILazyTreeTestUtils getLazyTreeTestUtils();

	void addViewSpecificListeners(AbstractTreeIterator treeIterator);

	boolean supportsDecorations();

	/**
	 * reset caches specific to the model of the view
	 */
	default void resetModelSpecifiCaches() {
		// The model is requested as IELModel, and only a LazyELShowInstancesOfModuleDHModel has
		// its cache reset; any other model, or a null one, fails the instanceof test and returns
		// without action.
		final IDVTModel model = getModel(IELModel.class);

		if (!(model instanceof LazyELShowInstancesOfModuleDHModel)) {
			return;
		}

		((LazyELShowInstancesOfModuleDHModel) model).resetCache();
	}

	LazyTree getLazyTree();

	String getMessageText();

	default int getViewColumnCount() {
		return 1;
	}

	default void selectTop() {
	}

	default boolean shouldShowSelectTopOption() {
		return false;
	}

	default void fireSelectionChanged(final SelectionChangedEvent event) {
	};

}
