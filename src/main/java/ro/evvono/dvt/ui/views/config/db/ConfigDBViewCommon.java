/*
 * Shared base for the ConfigDB lazy view: it holds the dirty flag, the data container, the model
 * and the label provider, and exposes the view's id and kinds. It turns the hide preferences into
 * a filter list, chooses the history item (interpreter history first in interpreter mode, else the
 * data container's) and builds the header label from that item and the contributor. Subclasses
 * must assign configDBViewModel and pick the sort kind.
 */
package ro.evvono.dvt.ui.views.config.db;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Implements the common operations of the ConfigDB View
 */
public abstract class ConfigDBViewCommon extends DVTLazyView
		implements IInterpreterViews {

	public final static String VALUE = "Value";
	public final static String FIELD_NAME = "Field Name";
	public final static String APPLICABLE_TO = "Applicable To";
	public final static String CONTEXT = "Context";
	public final static String TYPE = "Type";
	public final static String CALL = "Call";


	/**
	 * Use the ConfigDB view contributor
	 */
	protected IXContributor currentContributor = XViewsUtils
			.getXConfigDBViewContributor();

	/**
	 * Set and read only through setDirty and isDirty.
	 */
	protected boolean dirty;
	protected ViewDataContainer dataContainer;
	/**
	 * Not assigned here; a subclass must set it before computeAndGetAllModelElements is called, as
	 * that method uses it directly.
	 */
	protected IConfigDBModel configDBViewModel;
	protected DVTXConfigDBLabelProvider labelProvider;

	public static final String ID = "ro.evvono.dvt.ui.views.ConfigDBView";
	/**
	 * The view declares itself as project information that handles all build events and GUI
	 * filters.
	 */
	public static final java.util.EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	/**
	 * Constructor
	 */
	public ConfigDBViewCommon() {
		labelProvider = new DVTXConfigDBLabelProvider();
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	@Override
	public IXContributor getCurrentContributor() {
		return currentContributor;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	public List<ConfigDBViewFilters> getHideFilters() {
		// A new list is built on each call in a fixed order; with only the read-only and
		// unassociated-getter preferences on, it holds GETTERS_WITHOUT_SETTERS then
		// HIDE_READ_ONLY_SETTERS, and it is empty when no hide preference is enabled.
		List<ConfigDBViewFilters> filters = new ArrayList<>();

		if (PrefConst.getConfigDBViewVlogHideUnassociatedSetters()) {
			filters.add(ConfigDBViewFilters.SETTERS_WITHOUT_GETTERS);
		}
		if (PrefConst.getConfigDBViewVlogHideAssociatedSettersAndGetters()) {
			filters.add(ConfigDBViewFilters.SETTERS_AND_GETTERS);
		}
		if (PrefConst.getConfigDBViewVlogHideUnassociatedGetters()) {
			filters.add(ConfigDBViewFilters.GETTERS_WITHOUT_SETTERS);
		}
		if (PrefConst.getConfigDBViewVlogHideReadOnlySetters()) {
			filters.add(ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS);
		}

		return filters;
	}

	/**
	 * Return the interpreter history item when in interpreter mode, otherwise
	 * the history item from the dataContainer.
	 */
	public HistoryItem getHistoryItem() {
		// In interpreter mode the project's interpreter history wins; a null result falls through
		// to the data container.
		if (IInterpreterViewsCommon.isInterpreterMode()) {
			IProject project = getProject();
			HistoryItem xvhHistoryItem = getXVHHistoryItem(project);
			if (xvhHistoryItem != null) {
				return xvhHistoryItem;
			}
		}

		// Without a data container there is no history item, so null is returned.
		if (this.dataContainer == null) {
			return null;
		}
		return this.dataContainer.getHistoryItem();
	}

	public List<Object> computeAndGetAllModelElements() {
		return this.configDBViewModel.computeAndGetAllModelElements();
	}

	/**
	 * Computes Label info for Text Label located in the Top part of the
	 * associated plugin view
	 */
	public String getLabelInfoText() {
		// if there is no accessible project
		IProject project = getProject();
		// A missing or inaccessible project gets a fixed placeholder label.
		if (project == null || !project.isAccessible()) {
			return "[no DVT Project or file selected]";
		}

		// normal case
		if (getHistoryItem() != null
				&& currentContributor instanceof IXConfigDBContributor) {
			// The contributor's label is used only when a history item exists and the contributor
			// is an IXConfigDBContributor.
			String labelText = ((IXConfigDBContributor) currentContributor)
					.getTreeLabelText(getHistoryItem());
			// A null or empty label falls back to the bracketed project name, e.g. project "demo"
			// gives "[demo]".
			if (labelText == null || labelText.isEmpty())
				labelText = new StringBuilder("[").append(project.getName())
						.append("]").toString();
			return labelText;
		}

		// Same bracketed project name as the fallback when no contributor label applies.
		return new StringBuilder("[").append(project.getName()).append("]")
				.toString();
	}

	/**
	 * Subclasses return EXEC_SORT or GROUP_SG, the two values of ConfigDBSortKind.
	 */
	public abstract ConfigDBSortKind getSortKind();
}
