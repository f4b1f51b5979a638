package ro.evvono.dvt.ui.views.registers;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * RegistersView is a DVT view that displays hierarchy of register blocks within project.
 */
public abstract class RegistersViewCommon extends DVTLazyView implements IInterpreterViews, IDVTModelStateListener
{
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.RegistersView";

	/** The ViewKind set containing all that this view supports */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	/**
	 * The current contributor which returns the children of the hierarchy tree from Registers
	 * based on the current loaded data.
	 */
	protected IRegistersViewContributor currentContributor = 
			DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, IRegistersViewContributor.class);

	/** The currently loaded data container */
	protected ViewDataContainer dataContainer;
	
	/** True if the viewer is dirty and doesn't display the info contained in the last build event*/
	protected boolean dirty;
	
	/**
	 * The registers view model class that gives information about the children of the visible hierarchy.
	 */
	protected IRegistersViewModel registersViewModel;

	/** The label provider that is used to compute the label texts */
	protected DVTXRegistersLabelProvider labelProvider = new DVTXRegistersLabelProvider();

	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind()
	{
		return VIEW_KIND;
	}

	/** @Return the current contributor */
	public IRegistersViewContributor getCurrentContributor()
	{
		return currentContributor;
	}

	@Override
	public boolean isDirty()
	{
		return dirty;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer)
	{
		this.dataContainer = dataContainer;
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;		
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator nodes)
	{
		//no need to add listeners for this view
	}

	@Override
	public boolean supportsDecorations()
	{
		return false;
	}
	
	@Override
	public String getTreeSearchPort()
	{
		return null;
	}

	/**
	 * The currently loaded data container.
	 */
	@Override
	public ViewDataContainer getDataContainer()
	{
		return dataContainer;
	}
	
	/** @param The currentContributor to set. */
	public void setCurrentContributor(IRegistersViewContributor currentContributor)
	{
		this.currentContributor = currentContributor;
	}
	
	/** @return the text used by the Eclipse label provider for the Registers view */
	public String getLabelInfoText()
	{
		// - [no DVT Project or file selected] - if no accessible project
		// - the contributor label text or [Project Name]
		// - followed by the number of registers, unless a search is active
		IProject project = getProject();
		// An inaccessible project is treated like no project at all.
		if (project == null || !project.isAccessible())
			return "[no DVT Project or file selected]";
		
		boolean isSearchMode = false;
		StringMatcher[] searchSegments = getTreeSearchSegments();
		// A non-empty search pattern hides the register count, since the total would not match the
		// filtered tree.
		if (searchSegments != null && searchSegments.length != 0)
			isSearchMode = true;
	
		String labelText = "";
		// The contributor label is used only for interpreter contributors that have a history
		// item; otherwise only the project name is shown.
		if (getHistoryItem() != null && currentContributor instanceof IXRegistersContributor)
		{
			// on interpreter mode or on history items
			labelText = currentContributor.getTreeLabelText(getHistoryItem());
			// An empty contributor label falls back to the bracketed project name.
			if (labelText == null || labelText.isEmpty())
				labelText = "[" + project.getName() + "]";
			
			if (!isSearchMode)
				labelText += " " + getNumOfRegistersForLabel();
			return labelText;
		}
		else
		{
			// on pre-interpreter mode
			labelText = "[" + project.getName() + "]";
			
			if (!isSearchMode)
				labelText += " " + getNumOfRegistersForLabel();
			return labelText;
		}
	}
	
	/**
	 * @return the number of registers as text, as displayed after
	 * the project name on the label of the Registers view.
	 */
	public String getNumOfRegistersForLabel()
	{
		// An empty result means no model is set yet; the count itself comes from the contributor,
		// not the model.
		if (registersViewModel == null)
			return "";
		long numOfRegisters = currentContributor.getTotalRegisterCount();
		// Singular when exactly one, e.g. "[1 register]", otherwise "[0 registers]" or "[5
		// registers]".
		return "[" + numOfRegisters + (numOfRegisters == 1 ? " register]" : " registers]");
	}
	
	/**
	 * The currently loaded history item containing the last build event that was
	 * processed  and used for the current display.
	 * @return The item, or null if no history item is associated with the current view.
	 */
	protected abstract HistoryItem getHistoryItem();
}
