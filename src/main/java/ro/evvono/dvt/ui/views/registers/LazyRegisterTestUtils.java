package ro.evvono.dvt.ui.views.registers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

/**
 * Object used to facilitate the access to private methods and fields
 * of the {@link RegistersView} view used in the testing process.
 * The methods from this object will only be used in automated testing 
 * context for evaluation a state of certain features/elements 
 * of the JUnit(testing) objects.
 */
@ForTestingOrDebuggingOnly
public class LazyRegisterTestUtils implements ILazyTreeTestUtils
{

	/**
	 * The lazy view for which we envoke private/protected
	 * methods and access private/protected fields.
	 */
	private IDVTLazyView lazyView;

	/**
	 * Constructor of the object.
	 * 
	 * @param lazyView view object for which we envoke private/protected
	 * methods and access private/protected fields.
	 */
	public LazyRegisterTestUtils(IDVTLazyView lazyView)
	{
		this.lazyView = lazyView;
	}

	@Override
	public IDVTLazyView getLazyView()
	{
		return lazyView;
	}

	@Override
	public boolean selectInLazyTree(String name, int maxHeight)
	{
		// Always reports failure; selecting by name is not supported for this view.
		return false;
	}

	/**
	 * Get the current environment objection name.
	 * @return the current environment objection name.
	 */
	@Override
	public Objection getObjection()
	{
		return Objection.REGISTERS;
	}

	/**
	 * Method used to interrogate the current registers contributor for its children.
	 * @param root the root passed on to the {@link RegistersView} view.
	 * @return the root elements of the registers tree, each holding its children.
	 */
	public List<Object> getTreeElementsForRoot(Object root)
	{
		// Every accessor below returns null when the view is not a RegistersView, so tests must
		// handle null.
		if (!(lazyView instanceof RegistersView))
		{
			return null;
		}
		return ((RegistersView) lazyView).getTreeElementsForRoot(root);
	}

	/**
	 * Gets the label provider used in the {@link RegistersView} view.
	 * @return label provider used in the {@link RegistersView} view.
	 */
	public ILabelProvider getTreeLabelProvider()
	{
		if (!(lazyView instanceof RegistersView))
		{
			return null;
		}
		RegistersView lazyRegistersView = (RegistersView) lazyView;
		// The label provider is returned only when it is a DVTBaseLabelProvider; any other type
		// gives null.
		if (!(lazyRegistersView.getLabelProvider() instanceof DVTBaseLabelProvider))
		{
			return null;
		}
		return lazyRegistersView.getLabelProvider();
	}

	/**
	 *
	 * @return the control parent of the {@link RegistersView} view.
	 */
	public Control getControlParent()
	{
		if (!(lazyView instanceof RegistersView))
		{
			return null;
		}
		return ((RegistersView)lazyView).getControlParent();
	}

	/**
	 *
	 * @return the currentContributor of the {@link RegistersView} view.
	 */
	public IRegistersViewContributor getCurrentContributor()
	{
		if (!(lazyView instanceof RegistersView))
		{
			return null;
		}
		return ((RegistersView)lazyView).getCurrentContributor();
	}

	/**
	 * Gets the elements displayed in the {@link RegistersView} tree.
	 * @return the elements displayed in the {@link RegistersView} tree.
	 */
	public List<Object> getVisibleContent()
	{
		if (!(lazyView instanceof RegistersView))
		{
			return null;
		}
		LazyTree lazyTree = lazyView.getLazyTree();
		// Copied into a new list so a test sees a snapshot that later tree updates do not change.
		return new ArrayList<Object>(lazyTree.getViewContent());
	}
}
