/*
 * Quick query popup for one project: the user types "<query key>:<search pattern>" into the
 * default filter, with content assist, and the lazy tree shows results held by a QuickQueryModel.
 * Each update or filter change first hands the filter text to the model through updateQuery, then
 * asks the tree to refresh or search. Opening a selection delegates to QuickQueryUtils and closes
 * the dialog, and closing cancels any model operation in progress. The tree accessor methods
 * return empty constants, null or false, so the tree applies no search segments, port or member
 * names of its own.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

public class QuickQueryView extends DVTQuickLazyView implements IRfFilterableTreeAccessor {

	public static final String ID = "ro.evvono.dvt.ui.views.QuickQueryView";

	private static final String TITLE = "Quick Query";

	/**
	 * Hint shown in the "default-filter" text box; the pattern wildcards are described by
	 * INFO_TEXT.
	 */
	private static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: <query key>:<search pattern>";

	private static final String INFO_TEXT = "Search patterns may contain: * = any string, ? = any character.";

	/**
	 * One model per dialog, created for the project and passed to every tree action.
	 */
	private final QuickQueryModel quickQueryModel;
	private final QuickQueryTestUtils quickQueryTestUtils = new QuickQueryTestUtils(this);

	public QuickQueryView(Shell parent, IProject project) {
		super(parent, SWT.RESIZE | SWT.TITLE, project);

		// Registers the "default-filter" id that every later lookup of the filter object uses.
		setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
		quickQueryModel = new QuickQueryModel(project);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);

		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		// Without the filter object the dialog area is returned without content assist.
		if (textFilterObject == null) {
			return control;
		}

		// Binds the quick query adapter and proposal provider singletons to the standard content
		// assist command; null gives no auto-activation characters and true installs the cue
		// decoration.
		new ContentAssistCommandAdapter(textFilterObject.getTextFilter(), QuickQueryContentAssistAdapter.getInstance(),
				QuickQueryContentAssistProvider.getInstance(), "org.eclipse.ui.edit.text.contentAssist.proposals", null,
				true);

		return control;
	}

	@Override
	protected boolean supportsQuickSearchGoToElement() {
		return false;
	}

	@Override
	protected String getId() {
		return ID;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.QUICK_QUERY_VIEW;
	}

	@Override
	public Objection getObjection() {
		return Objection.QUICK_QUERY;
	}

	@Override
	public QuickQueryTestUtils getLazyTreeTestUtils() {
		return quickQueryTestUtils;
	}

	@Override
	public boolean supportsDecorations() {
		return true;
	}

	@Override
	protected String getTitle() {
		// A project named top gives "Quick Query [top]"; with no project the title is just "Quick
		// Query".
		return TITLE + (project != null ? " [" + project.getName() + "]" : "");
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		return QuickQueryLabelProvider.getInstance();
	}

	@Override
	public IProject getProject() {
		return project;
	}

	/**
	 * The requested model class is ignored; the single quick query model is always returned.
	 */
	@Override
	public QuickQueryModel getModel(Class<? extends IDVTModel> modelClass) {
		return quickQueryModel;
	}

	@Override
	public String getMessageText() {
		// Checked in order: an inaccessible or non-DVT project first, then a missing model, then
		// "no matches" only if filter text was typed, otherwise no data.
		IProject selectedProject = getProject();
		boolean hasValidProject = selectedProject != null && selectedProject.isAccessible()
				&& Utils.hasDvtNature(getProject());
		if (!hasValidProject) {
			return "Select a DVT Project or file.";

		}
		if (quickQueryModel == null) {
			return LazyTreeMessageCompositeType.NO_DATA.getMessage();
		}

		String filter = getTextFilterObject("default-filter").getTextFilterText();
		if (!filter.isEmpty()) {
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		}

		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	/**
	 * Has no effect in this view.
	 */
	@Override
	public void setCancelActionEnabled(boolean flag) {
	}

	@Override
	public void setInput(Object information) {
		try {
			// When this plugin check fails for the project, the title, info text and query are
			// left unset.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}

			getShell().setText(getTitle());
			setTitleText(getTitle());
			setInfoText(INFO_TEXT);
			// Runs the first query and fills the tree.
			update();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void update() {
		try {
			// The model must hold the current query before the tree update reads it.
			updateQuery();
			getLazyTree().doAction(LazyTreeAction.UPDATE_VIEW, new LazyTreeUpdateViewActionArguments(this,
					quickQueryModel, true, true, true, Objection.QUICK_QUERY));

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		updateQuery();
		getLazyTree().doAction(LazyTreeAction.SEARCH,
				new LazyTreeSearchActionArguments(true, true, quickQueryModel, Objection.QUICK_QUERY));
	}

	private void updateQuery() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if (textFilterObject == null) {
			return;
		}

		// The raw filter text goes to the model unparsed, e.g. "<query key>:<search pattern>".
		quickQueryModel.updateQuery(textFilterObject.getTextFilterText());
		getLazyTree().setSearchBar(null);
	}

	@Override
	protected void gotoSelectedElement() {
		// Navigation needs a project, so nothing happens without one.
		if (project == null) {
			return;
		}

		TreePath selectedPath = getSelectedPath();

		if (selectedPath == null) {
			return;
		}

		goToElement(selectedPath);
	}

	@Override
	protected void goToElement(TreePath selectedPath) {
		QuickQueryUtils.goToElement(selectedPath, project);

		// Closes even when the element's kind is not handled and nothing was opened.
		close();
	}

	@Override
	public DVTBaseLabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		return ViewsUtils.EMPTY_SEARCH_SEGMENTS;
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		return ViewsUtils.EMPTY_SEARCH_STRICTNESS;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public boolean isFiltered() {
		return false;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public boolean close() {
		// Stops any query still running in the model before the dialog closes.
		quickQueryModel.cancelOperationInProgress();
		return super.close();
	}

}
