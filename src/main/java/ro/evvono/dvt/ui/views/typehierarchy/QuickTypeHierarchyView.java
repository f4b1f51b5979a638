/*
 * Pop-up tree that shows the type hierarchy for a history item and switches between the full type
 * and the supertype hierarchy with Ctrl+T. setInput stores the item and calls update, which shows
 * a placeholder and schedules the update job. The job's non-GUI step asks the contributor for the
 * item's language to build the hierarchy into fElements, and the GUI step puts them in the tree.
 * The type, supertype and subtype display preferences are global, so the constructor saves them,
 * every update overwrites them, and close writes the saved values back.
 */
package ro.evvono.dvt.ui.views.typehierarchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.AbstractTreeInformationControl;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/** This class contains a pop-up information control which displays all information regarding the 
 * QuickTHViews */
public class QuickTypeHierarchyView extends AbstractTreeInformationControl implements IUpdateJobImpl {
	
	public static final String ID = "ro.evvono.dvt.ui.views.QuickTypeHierarchyView";
	public static final String TITLE = "Quick Type Hierarchy";

	private static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: type name";
	/**
	 * Six lines of text shown in place of a hierarchy when there is no accessible project.
	 */
	private static final List<IDVTElementWrapper> WARNING_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(6) {
		private static final long serialVersionUID = 1L;
		{
			add(new BasicElementWrapper("WARNING!"));
			add(new BasicElementWrapper("Functionality for files"));
			add(new BasicElementWrapper("outside a project is"));
			add(new BasicElementWrapper("limited. Create a project"));
			add(new BasicElementWrapper("or use linked resources"));
			add(new BasicElementWrapper("to existing project."));
		}
	};
	private static final List<IDVTElementWrapper> UPDATE_JOB_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new BasicElementWrapper("Updating..."));
		}
	};

	/**
	 * Collected once when the class loads and shared by all instances.
	 */
	private static final List<ITHViewContributor> fAllHierarchyContributors = DVTViewContributors.getInstance()
			.getAllInstanceOf(ITHViewContributor.class);

	/**
	 * Keyed by each contributor's language kind; if two contributors report the same kind, the
	 * later one in the list replaces the earlier.
	 */
	private final Map<LanguageKind, ITHViewContributor> fAllHierarchyContributorsByLanguageKind = new EnumMap<LanguageKind, ITHViewContributor>(
			LanguageKind.class);

	private final UpdateJob fUpdateJob;
	/**
	 * True shows the full type hierarchy, false the supertype hierarchy; Ctrl+T flips it.
	 */
	private boolean fCurrentHierarchyIsFullType;
	private boolean fShowSubtypePrefToRestore;
	private boolean fShowSupertypePrefToRestore;
	private boolean fShowTypePrefToRestore;
	private HistoryItem fHistoryItem;

	DVTLabelProviderProxy<ITHViewContributor> fLabelProvider = new DVTLabelProviderProxy<>(ITHViewContributor.class,
			"default-tree");

	/**
	 * Filled by updateNonGuiPart and read by updateGuiPart; it stays null until the first update
	 * run.
	 */
	private List<IDVTElementWrapper> fElements;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            Shell
	 */
	public QuickTypeHierarchyView(Shell parent, IProject project) {
		super(null, parent, SWT.RESIZE, SWT.H_SCROLL | SWT.V_SCROLL, project);

		// store current hierarchy type preferences
		fCurrentHierarchyIsFullType = true;
		// These saved values are written back in close, so close must run for the user's own
		// settings to return.
		fShowTypePrefToRestore = PrefConst.getTHViewShowType();
		fShowSupertypePrefToRestore = PrefConst.getTHViewShowSupertype();
		fShowSubtypePrefToRestore = PrefConst.getTHViewShowSubtype();

		// set current hierarchy type preferences
		PrefConst.setTHViewShowType(fCurrentHierarchyIsFullType);
		// With fCurrentHierarchyIsFullType true this sets show-type true, show-supertype false and
		// show-subtype false; after Ctrl+T it becomes false, true and false. Subtypes are never
		// shown.
		PrefConst.setTHViewShowSupertype(!fCurrentHierarchyIsFullType);
		PrefConst.setTHViewShowSubtype(false);

		// prepare the tree and tables update job
		fUpdateJob = new UpdateJob("Update Quick Layers View", this);

		for (ITHViewContributor contrib : fAllHierarchyContributors) {
			fAllHierarchyContributorsByLanguageKind.put(contrib.getLanguageKind(), contrib);
		}
		
		setTextFilterMessage("default-filter", DEFAULT_FILTER_HELPER_TEXT);
	}

	@Override
	protected String getTitle() {
		// For a project named demo the title reads "Quick Type Hierarchy [demo]"; without a
		// project it is the plain title.
		return new StringBuilder(TITLE).append(fProject != null ? " [" + fProject.getName() + "]" : "").toString();
	}

	@Override
	protected DVTBaseLabelProvider getLabelProvider() {
		// Recreated when null, so callers always get a provider.
		if (fLabelProvider == null) {
			fLabelProvider = new DVTLabelProviderProxy<>(ITHViewContributor.class, "default-tree");
		}
		return fLabelProvider;
	}

	@Override
	protected String getId() {
		return ID;
	}

	@Override
	protected void fillDialogMenu(IMenuManager viewMenu) {
		super.fillDialogMenu(viewMenu);
	}

	/** Update the Quick Type Hierarchy Tree (show the loading tree or the warning message) */
	@Override
	public void update() {
		if (fProject == null || !fProject.isAccessible()) {
			// A copy is passed, so the shared static list itself is not handed to the tree.
			setInputWrappers(new ArrayList<>(WARNING_MESSAGE_INPUT));
		} else {
			setInputWrappers(new ArrayList<>(UPDATE_JOB_MESSAGE_INPUT));
			// Cancel comes before schedule, so a pending or running update is replaced by a fresh
			// one.
			fUpdateJob.cancel();
			fUpdateJob.schedule();
		}
	}

	@Override
	public void updateNonGuiPart(UpdateJob updateJob) {
		try {
			// Reset before any early return, so a missing contributor or a cancel leaves fElements
			// empty rather than holding the previous results.
			fElements = new ArrayList<>();
			// set the preferences according to whatever the user currently wants to see
			PrefConst.setTHViewShowType(fCurrentHierarchyIsFullType);
			PrefConst.setTHViewShowSupertype(!fCurrentHierarchyIsFullType);
			PrefConst.setTHViewShowSubtype(false);

			ITHViewContributor contentProvider = getViewContributor(fHistoryItem);
			if (contentProvider == null) {
				return; // no contributor for this history item
			}

			if (ViewsUtils.isCanceled(updateJob)) {
				return;
			}

			StringMatcher matcher = getStringMatcher("default-filter");
			// The current filter's matcher, which may be null, is passed twice, together with the
			// history item and the running job.
			THViewInput dataSet = contentProvider.getInput(new THViewInputConfigurator(
				             fHistoryItem, matcher, matcher, false, false, true,
				             updateJob));

			List<IDVTElementWrapper> hierarchyElems = dataSet.getHierarchyElements();
			// With no filter, the element for the history item is selected; with a filter, the
			// first matching element is selected.
			if (matcher == null) {
				ViewsUtils.selectElement(contentProvider, null, hierarchyElems, fHistoryItem);
			} else {
				ViewsUtils.selectFirstElement(contentProvider, matcher, hierarchyElems);
			}

			fElements.addAll(dataSet.getHierarchyElements());
			// In test mode the same elements are mirrored into TestHelper's shared list.
			if (TestHelper.isTestMode()) {
				TestHelper.fQuickHierarchyElements.clear();
				TestHelper.fQuickHierarchyElements.addAll(dataSet.getHierarchyElements());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	@Override
	public void updateGuiPart(UpdateJob updateJob) {
		try {
			if (fElements != null) {
				setInputWrappers(fElements);
			}

			// The hint names the view that Ctrl+T will switch to, which is the opposite of the one
			// shown.
			if (fCurrentHierarchyIsFullType) {
				setInfoText("Search patterns may contain: * = any string, ? = any character.\nPress 'Ctrl+T' to see the supertype hierarchy");
			} else {
				setInfoText("Search patterns may contain: * = any string, ? = any character.\nPress 'Ctrl+T' to see the full type hierarchy");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	@Override
	protected void gotoSelectedElement() {
		if (fProject == null) {
			return;
		}
		IDVTElementWrapper selectedWrapper = getSelectedWrapper();

		ITHViewContributor contrib = DVTViewContributors.getInstance().getViewContributor(selectedWrapper,
				ITHViewContributor.class);
		if (contrib != null) {
			// Navigation goes through the contributor found for the selected wrapper, not the one
			// chosen by language for the history item.
			contrib.gotoElement(fProject, new GotoDataContainer(selectedWrapper, 
							fHistoryItem));
		}
		Object selectedElement = selectedWrapper.getRfElement();
		// the Quick Type Hierarchy View stays open for language elements and plain strings
		if (!(selectedElement instanceof DVTLanguageElement) && !(selectedElement instanceof String)) {
			close();
		}
	}

	private ITHViewContributor getViewContributor(HistoryItem historyItem) {
		if (historyItem == null) {
			return null;
		}
		return fAllHierarchyContributorsByLanguageKind.get(fHistoryItem.getLanguage());
	}

	@Override
	public void setInput(Object information) {
		try {
			if (!DVTPlugin.getDefault().collect().c(fProject, "F636F7265")) {
				// feature is not registered - disable it
				return;
			}

			if (!(information instanceof UpdateViewEvent)) {
				return;
			}
			// The stored item is what getViewContributor and the update job work from.
			fHistoryItem = (HistoryItem) information;

			setInfoText("Search patterns may contain: * = any string, ? = any character.\nPress 'Ctrl+T' to see the supertype hierarchy");
			update();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean close() {
		// restore preferences overridden by the shortcuts
		PrefConst.setTHViewShowSupertype(fShowSupertypePrefToRestore);
		PrefConst.setTHViewShowType(fShowTypePrefToRestore);
		PrefConst.setTHViewShowSubtype(fShowSubtypePrefToRestore);
		return super.close();
	}

	/** Handle shortcut key triggered events inside the Quick Type Hierarchy */
	@Override
	public void handleKeyEvent(KeyEvent event) {
		if (event.character == '\u0014') { // Key Ctrl-T
			// change hierarchy view to what it was not
			fCurrentHierarchyIsFullType = !fCurrentHierarchyIsFullType;
			update();
			// Shows the new hint text at once, without waiting for the job scheduled by update.
			updateGuiPart(fUpdateJob);
		}
	}
	
	/**
	 * Override creating the filter element to be able to add a key listener
	 */
	@Override
	protected void createTextFilter(String textFilterId, Composite parent, String treeId,
			boolean searchForPorts) {
		super.createTextFilter(textFilterId, parent, treeId, searchForPorts);
		TextFilterObject createdFilter = getTextFilterObject(textFilterId);
		if (createdFilter == null) {
			return;
		}
		
		// This listener makes Ctrl+T work while focus is in the filter text field.
		createdFilter.getTextFilter().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				handleKeyEvent(e);
			}
		});
	}
}
