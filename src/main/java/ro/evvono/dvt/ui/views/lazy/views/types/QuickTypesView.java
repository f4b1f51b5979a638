/*
 * Shows the types of the current project in a lazy-tree pop-up and filters them by a text pattern.
 * The constructor builds a TypesModel from the view's label provider, project, "default-filter"
 * string matcher, the view itself and the type contributors. setInput refreshes the titles and
 * asks the lazy tree to update from that model. stringMatcherUpdated runs a search on the same
 * model whenever the filter changes. Choosing an element stores it on its declaring file,
 * navigates to it and closes the pop-up unless the element is a language element or a string.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

public class QuickTypesView extends DVTQuickLazyView implements IRfFilterableTreeAccessor {

	//--------------------------------------------------------------------------
	//
	//  Constants - declarations and definitions
	//
	//--------------------------------------------------------------------------

	public static final String			ID							= "ro.evvono.dvt.ui.views.LazyQuickTypesView";
	public static final String			TITLE						= "Quick Types";

	/**
	 * Hint shown in the empty filter field; INFO_TEXT goes to the info area when setInput runs.
	 */
	private static final String			DEFAULT_FILTER_HELPER_TEXT	= "Filter by: type_name";
	private static final String			INFO_TEXT					= "Search patterns may contain: * = any string, ? = any character.";


	//--------------------------------------------------------------------------
	//
	//  Private and protected fields
	//
	//--------------------------------------------------------------------------

	private DVTLabelProviderProxy<ITypesViewContributor>			labelProvider			= new DVTLabelProviderProxy<ITypesViewContributor>(
			ITypesViewContributor.class, "default-tree");

	/**
	 * Controls the leading "*" in getTitle and is the value isFiltered reports.
	 */
	private boolean											hasGUIFilteredElements;

	/**
	 * The only model this view has: getModel returns it for any requested class, and the update
	 * and search actions both run on it. setInput recreates it if it is null.
	 */
	private IDVTModel										quickTypesModel;

	private final TypesTestUtils							lazyTreeTestUtils	= new TypesTestUtils(this);

	private SortByTypeAction								sortByTypeAction			= new SortByTypeAction(this);

	/**
	 * Contributors are looked up once per view instance and passed to every TypesModel this view
	 * creates.
	 */
	private List<ITypesViewContributor>						allTypesContibutors = DVTViewContributors.getInstance().getAllInstanceOf(ITypesViewContributor.class);


	public QuickTypesView(final Shell parent, final IProject project) {
		super(parent, SWT.RESIZE | SWT.TITLE, project);
		// The filter id "default-filter" is also used for the helper text, search bar, search
		// segments and strictness below, so all of them refer to one filter.
		this.quickTypesModel = new TypesModel(getLabelProvider(), getProject(),
				getStringMatcher( "default-filter"), this, allTypesContibutors);
		setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
	}

	@Override
	protected String getId() {
		return ID;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.QUICK_TYPES_VIEW;
	}

	@Override
	public Objection getObjection() {
		return Objection.QUICK_TYPES_VIEW;
	}

	@Override
	public TypesTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}
	
	@Override
	public boolean supportsDecorations(){
		return true;
	}

	@Override
	protected String getTitle(){
		StringBuilder titleSB = new StringBuilder();
		// Example: with filtered elements and a project named "core" the title is "*Quick Types
		// [core]"; with no project and no filtering it is just "Quick Types".
		titleSB.append(hasGUIFilteredElements ? "*" : "");
		titleSB.append(TITLE);
		titleSB.append((project != null) ? " [" + project.getName() + "]" : "");
		return titleSB.toString();
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		// Rebuilds the proxy if the field was cleared, so callers never get null.
		if (labelProvider == null) {
			labelProvider = new DVTLabelProviderProxy<ITypesViewContributor>(ITypesViewContributor.class, "default-tree");
		}
		return labelProvider;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		return quickTypesModel;
	}

	@Override
	public String getMessageText() {
		// Checked first, so a missing, closed or non-DVT project shows a hint to select one
		// instead of a model message.
		if (getProject() == null || getProject().isAccessible() == false || Utils.hasDvtNature(getProject()) == false) {
			return "Select a DVT Project or file.";
		}
		// A non-empty filter means the tree is showing search results. The message then tells
		// apart a missing model, matches hidden by GUI filters, and no matches at all.
		if (getTextFilterObject("default-filter").getTextFilterText().isEmpty() == false) {
			// searching
			if (quickTypesModel == null) {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
			if (((TypesModel) quickTypesModel).isSearchedElementFiltered()) {
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			}
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		} else {
			// no searching
			if (((TypesModel) quickTypesModel).hasGUIFilteredElements()) {
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			}
			return LazyTreeMessageCompositeType.NO_DATA.getMessage();
		}
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {}

	@Override
	public void setInput(Object information) {
		try {
			// When this check on the project returns false, the view gets no title, info text or
			// update.
			boolean rfs = DVTPlugin.getDefault().collect().c(project, "F636F7265");
			if (rfs == false) {
				return;
			}
			// The shell title and the view title both come from getTitle, so they show the same
			// marker and project name.
			getShell().setText(getTitle());
			setTitleText(getTitle());
			setInfoText(INFO_TEXT);
			// Uses the same arguments as the constructor, so the update below always has a model
			// to work on.
			if (quickTypesModel == null) {
				quickTypesModel = new TypesModel(getLabelProvider(), getProject(),
						getStringMatcher( "default-filter"), this, allTypesContibutors);
			}
			update();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void update() {
		try {
			// *** notify the proxy for update view
			LazyTree lazyTree = getLazyTree();
			// Asks the lazy tree to refresh from quickTypesModel. Exceptions are logged rather
			// than rethrown, so a failed refresh leaves the dialog open.
			lazyTree.doAction(
					LazyTreeAction.UPDATE_VIEW, 
					new LazyTreeUpdateViewActionArguments(this, quickTypesModel, true, false, false, Objection.QUICK_TYPES_VIEW));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected void fillDialogMenu(IMenuManager viewMenu) {
		super.fillDialogMenu(viewMenu);
		// The named separator puts the sort action in its own group after the base menu entries.
		viewMenu.add(new Separator("Sorters"));
		viewMenu.add(sortByTypeAction);
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// The search bar is set from the current filter before the search action runs, so the
		// search uses the latest text. The uIJobTextFilterId argument is not used.
		getLazyTree().setSearchBar(getTextFilterObject("default-filter"));
		
		getLazyTree().doAction(
				LazyTreeAction.SEARCH, 
				new LazyTreeSearchActionArguments(true, true, quickTypesModel, Objection.QUICK_TYPES_VIEW));
	}

	@Override
	protected void gotoSelectedElement(){
		// Without a project or a selection there is nothing to navigate to.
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
		try {
			Object selectedElement = selectedPath.getElement();
			// Only wrapped elements can be navigated; any other selection is ignored and the
			// pop-up stays open.
			if (selectedElement instanceof IDVTElementWrapper selectedWrapper) {
				// The wrapper is stored on its declaring file before navigation starts.
				setDataForPathManager(selectedWrapper);
				RfMixedLangManager.getInstance().gotoElement(getProject(), selectedWrapper);
				Object element = selectedWrapper.getRfElement();
				// Language elements and plain strings keep the pop-up open; any other wrapped
				// element closes it after navigation.
				if (element instanceof DVTLanguageElement || element instanceof String) {
					return;
				}
				close();
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Follows the chain wrapper, named element, declaration, defining file, workspace resource,
	 * and returns quietly at the first missing link. At the end it stores the wrapper in that
	 * resource's session properties under FILE_INSTANCE_QN. A CoreException from
	 * setSessionProperty propagates to goToElement, which logs it.
	 */
	private void setDataForPathManager(IDVTElementWrapper wrapper) throws CoreException {
		if (wrapper == null) {
			return;
		}
		Object element = wrapper.getRfElement();
		if (!(element instanceof IRfNamedElement)) {
			return;
		}
		IRfDefElement declaration = ((IRfNamedElement) element).getDeclaration();
		if (declaration == null) {
			return;
		}
		IRfFileDef fileDef = declaration.getDefFile();
		if (fileDef == null) {
			return;
		}
		IResource file = (IResource) fileDef.getAdapter(IResource.class);
		if (file == null) {
			return;
		}
		file.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, wrapper);
	}
	
	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		return getSearchSegments("default-filter");
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		return getSearchStrictness("default-filter");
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
		return hasGUIFilteredElements;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

}
