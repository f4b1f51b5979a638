package ro.evvono.dvt.ui.views;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.internal.ViewReference;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.callhierarchy.ICallHierarchyViewContributor;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.inspect.IInspectViewContributor;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.layers.QuickLayersView;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.ui.views.typehierarchy.QuickTypeHierarchyView;
import ro.evvono.dvt.ui.views.typehierarchy.TypeHierarchyView;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * General utilities used by View framework.
 *
 */
public class ViewsUtils extends ViewsUtilsCommon {
	public static final int VIEW_HEIGHT_IN_CHARS = 20;
	public static final int VIEW_WIDTH_IN_CHARS = 50;

	public static final String OVERRIDE_TEXT = "Override";

	/**
	 * Holds the same text as OVERRIDE_TEXT.
	 */
	public static final String INSERT_LAYER_TEXT = "Override";

	private static final String DID_YOU_KNOW_QUICKVEIEW_NOTIFICATION = "DID_YOU_KNOW_QUICKVEIEW_NOTIFICATION";
	private static final String DID_YOU_KNOW_EDITOR_NOTIFICATION = "DID_YOU_KNOW_EDITOR_NOTIFICATION";

	public static IProject openProjectSelectionDialog() {
		try {
			IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			List<IProject> dvtProjects = new LinkedList<IProject>();
			for (IProject project : allProjects) {
				// Only open projects carrying one of these natures count as DVT projects. Closed
				// projects are skipped because hasNature would throw on them.
				if (project.isOpen()
						&& (project.hasNature("ro.evvono.vlogdt.VlogNature") || project.hasNature("ro.evvono.edt.enature")
								|| project.hasNature("ro.evvono.vhdldt.VhdlNature")
								|| project.hasNature("ro.evvono.pssdt.pssnature")
								|| project.hasNature("ro.evvono.dvt.dvtnature"))) {
					dvtProjects.add(project);
				}
			}

			/* show a pop up if no DVT projects are accessible */
			if (dvtProjects.isEmpty()) {
				MessageDialog.openInformation(Utils.getActiveShell(), "No DVT project",
						"There are no DVT projects accessible in the workspace!");
				return null;
			}

			// With exactly one DVT project there is no prompt; it is revealed and returned
			// directly.
			if (dvtProjects.size() == 1) {
				// select the project
				DVTPlugin.getSelectionManager().selectAndReveal(dvtProjects.get(0),
						DVTUiUtils.getActiveWorkbenchWindow());
				return dvtProjects.get(0);
			}

			/* prompt user to select the project to use */

			ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), new WorkbenchLabelProvider());

			dialog.setElements(dvtProjects.toArray(new IProject[dvtProjects.size()]));
			dialog.setMultipleSelection(false);
			dialog.setTitle("Select DVT Project");
			dialog.setMessage("Select a DVT Project from Workspace");
			dialog.open();

			// getResult is null when the dialog is cancelled, so cancelling returns null just like
			// having no projects.
			Object[] result = dialog.getResult();
			if (result == null || result.length == 0) {
				return null;
			}

			if (result[0] == null || !(result[0] instanceof IProject))
				return null;

			DVTPlugin.getSelectionManager().selectAndReveal((IProject) result[0],
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());

			return (IProject) result[0];
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public static <T extends DVTQuickLazyView> DVTQuickLazyView openQuickLazyView(Class<T> clazz) {
		return openQuickLazyView(clazz, null);
	}

	public static <T extends DVTQuickLazyView> DVTQuickLazyView openQuickLazyView(Class<T> clazz, Object inputData) {
		try {
			// first get the project to use
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if (project == null || !project.isAccessible()) {
				project = openProjectSelectionDialog();
				if (project == null) {
					return null;
				}
			}

			// A project that fails this check opens no quick view, and the caller gets null the
			// same way as when the user cancels project selection.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return null;
			}

			DVTQuickLazyView quickView = null;

			// Every quick view class must declare a (Shell, IProject) constructor. Without it,
			// getDeclaredConstructor throws NoSuchMethodException, which is logged, and null is
			// returned.
			Constructor<T> ctor = clazz.getDeclaredConstructor(Shell.class, IProject.class);
			// The view is parented on the active window's shell. The project is the last selected
			// one, or the one picked in the dialog when none is selected or it is not accessible.
			quickView = (DVTQuickLazyView) ctor.newInstance(new Object[] { PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), project });

			if (quickView == null) {
				return null;
			}

			quickView.setInput(inputData);
			quickView.open();
			quickView.setFocus();
			// forceActive gives the popup keyboard focus even when another shell currently holds
			// it, so typing goes straight to the filter.
			quickView.getShell().forceActive();

			return quickView;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public static <T extends AbstractTreeInformationControl> AbstractTreeInformationControl openQuickView(Class<T> clazz) {
		return openQuickView(clazz, null);
	}

	public static <T extends AbstractTreeInformationControl> AbstractTreeInformationControl openQuickView(Class<T> clazz, Object inputData) {
		try {
			// first get the project to use
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if (project == null || !project.isAccessible()) {
				project = openProjectSelectionDialog();
				if (project == null) {
					return null;
				}
			}

			// Same gate as in openQuickLazyView: no quick view opens for a project that fails this
			// check.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return null;
			}

			AbstractTreeInformationControl quickView = null;

			Constructor<T> ctor = clazz.getDeclaredConstructor(Shell.class, IProject.class);
			quickView = (AbstractTreeInformationControl) ctor.newInstance(new Object[] { PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), project });

			if (quickView == null) {
				return null;
			}

			quickView.setInput(inputData);
			quickView.open();
			quickView.setFocus();
			quickView.getShell().forceActive();

			return quickView;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public static boolean selectFirstElement(final IDVTViewContributor viewContentProvider,
			StringMatcher matcher, List<IDVTElementWrapper> elements) {
		return selectElement(viewContentProvider, matcher, elements, null);
	}

	/**
	 * Depth-first, pre-order search. The first selectable wrapper is marked and the search stops.
	 * Children are examined only when their parent is not selectable, so a selectable parent
	 * always wins over its descendants.
	 */
	public static boolean selectElement(final IDVTViewContributor viewContentProvider, StringMatcher matcher,
			List<IDVTElementWrapper> elements, Object referenceData) {
		try {
			if (elements == null || elements.isEmpty()) {
				return false;
			}
			for (IDVTElementWrapper idvtElementWrapper : elements) {
				if (viewContentProvider.isSelectable(idvtElementWrapper, referenceData, matcher)) {
					idvtElementWrapper.setSelectedElement(idvtElementWrapper);
					return true;
				} else {
					List<IDVTElementWrapper> children = idvtElementWrapper.getChildren();
					// A true result from a subtree ends the whole search at once, so siblings
					// after it are never visited.
					if (selectElement(viewContentProvider, matcher, children, referenceData))
						return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Search for a matched element in a tree and selects it. The tree nodes should have attributes marked with
	 * MATCH. Such an attribute is added whenever an element is matched while searching in the tree. This function
	 * finds the first matching wrapper in the tree
	 */
	public static boolean selectFirstMatch(List<IDVTElementWrapper> nodes) {
		try {
			if (nodes == null || nodes.isEmpty()) {
				return false;
			}
			// Null entries are skipped, so sparse child lists do not stop the search. As in
			// selectElement, a matching parent hides any matching descendants.
			for (IDVTElementWrapper idvtElementWrapper : nodes) {
				if (idvtElementWrapper == null) {
					continue;
				}
				if (idvtElementWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
					idvtElementWrapper.setSelectedElement(idvtElementWrapper);
					return true;
				} else {
					List<IDVTElementWrapper> children = idvtElementWrapper.getChildren();
					if (selectFirstMatch(children))
						return true;
				}

			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	public static boolean projectContainsENature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.edt.enature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public static boolean projectContainsSLNNature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.slndt.slnnature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public static boolean projectContainsPSSNature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.pssdt.pssnature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public static boolean projectContainsMSDLNature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.msdldt.msdlnature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public static boolean projectContainsVhdlNature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.vhdldt.VhdlNature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	public static boolean projectContainsVlogNature(IProject project) {
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return (project.hasNature("ro.evvono.vlogdt.VlogNature"));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Unfilters the node before checking for cancellation, so a cancelled reset still leaves this
	 * node unfiltered while its subtree stays filtered. getAllChildren is used rather than
	 * getChildren so that children hidden by the filter are reset too.
	 */
	public static boolean resetFilter(IDVTElementWrapper node, ComplexFilter filter) {
		node.unfilter();

		if (isCanceled(filter)) {
			return false;
		}

		if (node.getAllChildren() != null) {
			for (IDVTElementWrapper child : node.getAllChildren()) {
				// The result of the recursive call is ignored, so a cancellation inside a subtree
				// still lets later siblings be reset, and they stop one by one on their own
				// cancellation check. Only a cancellation seen at the top node yields false.
				resetFilter(child, filter);
			}
			return true;
		}

		return true;
	}

	/**
	 * Invokes {@link IDVTElementWrapper#setAdditionalInfo(Object, String)} for all the wrappers of a tree and for each
	 * element of a collection
	 * 
	 * @param instanceTreeRoot the root of the tree
	 * @param attributes the attributes to set on every wrapper
	 * @param info the value stored for each attribute
	 */
	public static void addAdditionaInfoInTree(IDVTElementWrapper instanceTreeRoot, Collection<?> attributes,
			String info) {
		if (instanceTreeRoot == null) {
			return;
		}
		// attributes must not be null. Every attribute is set on this node before descending, and
		// only visible children (getChildren) are walked.
		for (Object attribute : attributes) {
			instanceTreeRoot.setAdditionalInfo(attribute, info);
		}
		if (instanceTreeRoot.getChildren() == null) {
			return;
		}
		for (IDVTElementWrapper child : instanceTreeRoot.getChildren()) {
			addAdditionaInfoInTree(child, attributes, info);
		}
	}

	/**
	 * Count all the wrappers from a tree.
	 */
	public static int countAllWrappersInTree(IDVTElementWrapper instanceTreeRoot) {
		// Only descendants are counted; the root itself is not. For example, a root with 2
		// children, where one child has 3 children, gives 2 + 3 = 5. A leaf or a null root gives
		// 0.
		if (instanceTreeRoot == null) {
			return 0;
		}

		if (instanceTreeRoot.getChildren() == null) {
			return 0;
		}

		int nofChildren = instanceTreeRoot.getChildren().size();
		for (IDVTElementWrapper child : instanceTreeRoot.getChildren()) {
			nofChildren += countAllWrappersInTree(child);
		}
		return nofChildren;
	}

	/**
	 * Prepares a text to be inserted into a label (it is limited in size and newlines may be replaced with spaces)
	 * 
	 * @param text the text to trim
	 * @param maxLength the maximum length before "..." is appended
	 * @param replaceNewlinesWithSpaces whether newlines are replaced with spaces
	 * @return the trimmed text
	 */
	public static String trimText(String text, int maxLength, boolean replaceNewlinesWithSpaces) {
		String newComment = "";
		if (text == null || text.isEmpty()) {
			return newComment;
		}

		newComment = text;
		if (replaceNewlinesWithSpaces) {
			newComment = DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, text, " ");
		}

		// maxLength counts characters before the suffix, so the result can be maxLength + 3 long.
		// For example, "abcdefgh" with maxLength 5 becomes "abcde...". A negative maxLength makes
		// substring throw.
		if (newComment.length() > maxLength) {
			newComment = newComment.substring(0, maxLength) + "...";
		}
		return newComment;
	}

	/**
	 * Generates a history item at the current cursor offset.
	 * 
	 * @param contributorClass the contributor class
	 * @param ignoreMethods if the found history items are methods they must be ignored
	 * @return the created history item
	 */
	public static <T extends IDVTViewContributor> HistoryItem getHistoryItemAtCurrentOffset(
			Class<T> contributorClass, final boolean ignoreMethods) {
		try {
			final IEditorPart[] editor = new IEditorPart[1];
			final int[] cursor = new int[1];

			/* read the active editor and its cursor in the UI thread */
			Utils.safeRunSynchInUIThread(() -> {
				editor[0] = DVTFileUtils.getInstance().getActiveEditor();

				if (editor[0] instanceof DVTEditor) {
					cursor[0] = ((DVTEditor) editor[0]).getCursor();
				} else {
					cursor[0] = -1;
				}
			});

			if (!(editor[0] instanceof DVTEditor))
				return null;

			// The contributor is looked up by the editor's language. Only the five contributor
			// kinds below can build a history item; any other kind gives null. ignoreMethods is
			// passed only to the type hierarchy contributor.
			T contributor = DVTViewContributors.getInstance().getViewContributor(
					((DVTEditor) editor[0]).getLanguageKind(), contributorClass);

			HistoryItem hItem = null;
			if (contributor instanceof ILayersViewContributor) {
				hItem = ((ILayersViewContributor) contributor).createHistoryItemForElementAtCursor(
						((DVTEditor) editor[0]), cursor[0]);
			} else if (contributor instanceof ITHViewContributor) {
				hItem = ((ITHViewContributor) contributor).createHistoryItemForElementAtCursor(
						((DVTEditor) editor[0]), cursor[0], ignoreMethods);
			} else if (contributor instanceof IUVMSequenceTreeViewContributor) {
				hItem = ((IUVMSequenceTreeViewContributor) contributor).createHistoryItemForElementAtCursor(
						((DVTEditor) editor[0]), cursor[0]);
			} else if (contributor instanceof ICallHierarchyViewContributor) {
				hItem = ((ICallHierarchyViewContributor) contributor).createHistoryItemForElementAtCursor(
						((DVTEditor) editor[0]), cursor[0]);
			} else if (contributor instanceof IInspectViewContributor) {
				hItem = ((IInspectViewContributor) contributor).createHistoryItemForElementAtCursor(
						((DVTEditor) editor[0]), cursor[0]);
			}

			if (hItem != null) {
				return hItem;
			} else {
				return null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Deprecated
	public static boolean isCanceled(IProgressMonitor monitor) {
		if (monitor == null) {
			return false;
		}

		if (monitor.isCanceled()) {
			return true;
		}
		return false;
	}

	public static boolean isCanceled(IDVTJob job) {
		if (job == null) {
			return false;
		}

		if (job.isCanceled()) {
			return true;
		}
		return false;
	}

	public static boolean isViewVisible(IDVTView view) {
		return isViewVisible((IWorkbenchPart) view);
	}

	public static boolean isViewVisible(IWorkbenchPart view) {
		// Filtered views and the refactoring view report their own visibility. Other parts are
		// checked against the active page only, so a part shown in an inactive window counts as
		// not visible.
		if (view instanceof AbstractFilteredView) {
			return ((AbstractFilteredView) view).isViewVisible();
		}
		if (view instanceof RefactoringConnectView) {
			return ((RefactoringConnectView) view).isViewVisible();
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return false;

		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return false;

		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null)
			return false;

		return activePage.isPartVisible(view);
	}

	/**
	 * Notifies a view with {@link DVTViewEvent} based on data extracted from trigger (typically dependent on
	 * contents of the modified automatic layer area in the editor) extracted from context (in this case project).
	 * 
	 * @param id ID of the view to notify. The view must be shown.
	 * @param event {@link DVTViewEvent} to fire.
	 * @param forceVisible if the view is hidden and this is <code>true</code> the view will be forcefully brought to
	 *            top
	 * @param window the window to consider for the view
	 **/
	public static void notifyViewById(String id, DVTViewEvent event, boolean forceVisible, IWorkbenchWindow window) {
		if (event == null)
			return;

		IViewPart view = getViewById(id, forceVisible, window);
		if (!(view instanceof IDVTView))
			return;

		ViewDataContainer viewData = ((IDVTView) view).getDataContainer();
		ViewDataContainer eventData = event.getDataContainer();

		if (eventData == null) {
			return;
		}

		/*
		 * Only views showing the same data are notified, unless overriding is forced
		 */
		if (!event.isForceOverride() && !eventData.equals(viewData)) {
			return;
		}

		switch (event.getKind()) {
		case TRIGGER:
			((AbstractFilteredView) view).setInput(new ViewDataContainer(eventData.getProject(), eventData
					.getHistoryItem()));
			updateView(((AbstractFilteredView) view), null, false);
			break;

		case CUSTOM:
			DVTViewEvent.CustomEventImplementation impl = event.getCustomImplementation();
			if (impl == null)
				return;

			// setUp must come before run so that the custom implementation acts on the view that
			// was found.
			impl.setUp(view);
			impl.run();
			break;
		}
	}

	/**
	 * @see #notifyViewById(String, DVTViewEvent, boolean, IWorkbenchWindow)
	 */
	public static void notifyViewById(String id, DVTViewEvent event, boolean forceVisible) {
		notifyViewById(id, event, forceVisible, Utils.getActiveWorkbenchWindow());
	}

	/**
	 * Notifies a view with {@link DVTViewEvent} based on data extracted from trigger (typically dependent on
	 * contents of the modified automatic layer area in the editor) extracted from context (in this case project).
	 * 
	 * @param id ID of the view to notify. The view must be shown.
	 * @param event {@link DVTViewEvent} to fire.
	 * @param forceVisible if the view is hidden and this is <code>true</code> the view will be forcefully brought to
	 *            top
	 **/
	public static void notifyAllViewsById(String id, DVTViewEvent event, boolean forceVisible) {
		if (id == null || id.isEmpty() || event == null) {
			return;
		}

		// Each window is handled independently, so with forceVisible the view may be created in
		// every window.
		IWorkbenchWindow[] allWindows = Utils.getAllWorkbenchWindows();
		if (allWindows == null) {
			return;
		}

		for (IWorkbenchWindow window : allWindows) {
			if (window == null) {
				continue;
			}
			notifyViewById(id, event, forceVisible, window);
		}
	}

	/**
	 * Simple wrapper over {@link IWorkbenchPage#findView(String)} that will open a view if it is not opened already.
	 * 
	 * <p>
	 * 
	 * If the view is hidden or not opened, it will be shown and brought to top if forceVisible is <code>true</code>.
	 * 
	 * @param id ID of the view to search in the window. Passing <code>null</code> or an empty string will cause
	 *            the method to return <code>null</code>
	 * @param forceVisible if the view is hidden and this is <code>true</code> the view will be forcefully brought to
	 *            top
	 * @param window the window to choose the view from
	 * 
	 * @return the first view instance matched by the ID or <code>null</code> if none is found or an exception is thrown
	 *         when attempting to show the view
	 */
	public static IViewPart getViewById(String id, boolean forceVisible, IWorkbenchWindow window) {
		if (id == null || id.isEmpty() || window == null) {
			return null;
		}

		try {
			IWorkbenchPage page = window.getActivePage();

			if (page == null) {
				return null;
			}

			IViewPart view = page.findView(id);
			/* the view was not found show it */
			if (view == null && forceVisible) {
				// A view with no reference at all is first created with VIEW_CREATE. The
				// VIEW_VISIBLE call that follows is what makes it shown, because creation alone
				// does not put it on top.
				if (page.findViewReference(id) == null) {
					/*
					 * The view is not even created, so we create it and then forcefully bring to top, since it won't
					 * always be on top after creation
					 */
					view = page.showView(id, null, IWorkbenchPage.VIEW_CREATE);
				}

				// This also runs when a reference already existed but findView returned null, as
				// for a view stacked behind another one.
				view = page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
			}

			if (view == null) {
				return null;
			}

			// bringToTop runs for views that were already found too, so forceVisible always raises
			// the view, not only newly created ones.
			if (forceVisible) {
				/*
				 * make sure view is on top
				 */
				page.bringToTop(view);
			}

			return view;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * @see #getViewById(String, boolean, IWorkbenchWindow)
	 */
	public static IViewPart getViewById(String id, boolean forceVisible) {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();

		return getViewById(id, forceVisible, window);
	}

	/**
	 * Will select even a hidden view in the current window if possible
	 * 
	 * @param id ID of the view to search in the active window. Passing <code>null</code> or an empty string will cause
	 *            the method to return <code>null</code>
	 * @param forceVisible if the view is hidden and this is <code>true</code> the view will be forcefully brought to
	 *            top
	 * @return the view (with reflection) of the first element matched with this ID, or <code>null</code> if no view is
	 *         found in the active page
	 */
	public static IViewPart getHiddenViewById(String id, boolean forceVisible) {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (id == null || id.isEmpty() || window == null) {
			return null;
		}

		try {
			IWorkbenchPage page = window.getActivePage();

			if (!(page instanceof WorkbenchPage)) {
				return null;
			}
			WorkbenchPage workbenchPage = (WorkbenchPage) page;
			// The page keeps its view references in a private field, read here by reflection.
			// findView skips hidden views, so this reaches views that are not shown. If the field
			// is missing, getDeclaredField throws, and the catch below returns null.
			Field field = workbenchPage.getClass().getDeclaredField("viewReferences");
			if (field == null) {
				return null;
			}
			field.setAccessible(true);
			Object viewReferencesField = field.get(workbenchPage);
			if (!(viewReferencesField instanceof List<?>)) {
				return null;
			}
			List<?> viewReferences = (List<?>) viewReferencesField;
			IViewPart view = null;
			// Only the first reference whose ID matches is used. getView(false) does not restore
			// the part, so a reference that was never instantiated yields null and falls through
			// to the forceVisible branch.
			for (Object referenceObj : viewReferences) {
				if (!(referenceObj instanceof ViewReference)) {
					continue;
				}
				ViewReference reference = (ViewReference) referenceObj;
				if (id.equals(reference.getId())) {
					view = reference.getView(false);
					break;
				}
			}
			/* the view was not found show it */
			if (view == null && forceVisible) {
				if (page.findViewReference(id) == null) {
					/*
					 * The view is not even created, so we create it and then forcefully bring to top, since it won't
					 * always be on top after creation
					 */
					view = page.showView(id, null, IWorkbenchPage.VIEW_CREATE);
				}

				view = page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
			}

			if (view == null) {
				return null;
			}

			if (forceVisible) {
				/*
				 * make sure view is on top
				 */
				page.bringToTop(view);
			}

			return view;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Builds an array with all open views of the desired type in the open windows of eclipse.
	 * 
	 * @param id the ID of the view to fetch
	 * @param forceVisible if the views are hidden and this is <code>true</code> the views will be brought to top
	 * @return the open views paired with the window they are in, or <code>null</code> if the ID is invalid or no
	 *         windows are available
	 */
	public static ViewInWindow[] getAllViewsById(String id, boolean forceVisible) {
		if (id == null || id.isEmpty()) {
			return null;
		}

		// The result holds at most one view per window: the first match found by getViewById.
		List<ViewInWindow> parts = new ArrayList<ViewInWindow>(2);

		IWorkbenchWindow[] allWindows = Utils.getAllWorkbenchWindows();
		if (allWindows == null) {
			return null;
		}

		for (IWorkbenchWindow window : allWindows) {
			if (window == null) {
				continue;
			}

			IViewPart vp = getViewById(id, forceVisible, window);
			if (vp != null) {
				parts.add(new ViewInWindow(vp, window));
			}
		}
		// When no window holds the view, the result is an empty array, not null.
		return parts.toArray(new ViewInWindow[parts.size()]);
	}

	/**
	 * Reflects the shown views upon SimApps build to keep the sync.
	 * 
	 * <p>
	 * Must be run synchronously with the caller!
	 * 
	 * @param event the simapps build event
	 */
	public static void notifySimAppsViews(BuildEvents event) {
		// Runs synchronously in the UI thread so the views are updated before the caller
		// continues. Views are only looked up, never opened, because forceVisible is false. Each
		// ID is cast to its own view class, so an ID must stay paired with its class.
		Utils.safeRunSynchInUIThread(() -> {
			IViewPart configDBView = ViewsUtils.getViewById(
					"ro.evvono.dvt.ui.views.ConfigDBView", false);
			IViewPart registersView = ViewsUtils.getViewById(
					"ro.evvono.dvt.ui.views.RegistersView", false);
			IViewPart factoryOverridesView = ViewsUtils.getViewById(
					"ro.evvono.dvt.ui.views.FactoryOverridesView", false);
			IViewPart vhView = ViewsUtils.getViewById(
					"ro.evvono.dvt.ui.views.VerificationHierarchyView", false);

			if (configDBView != null) {
				((ConfigDBView) configDBView).update(event);
			}
			if (registersView != null) {
				((RegistersView) registersView).update(event);
			}
			if (factoryOverridesView != null) {
				((FactoryOverridesView) factoryOverridesView).update(event);
			}
			if (vhView != null) {
				((VerificationHierarchyView) vhView).update(event);
			}
		});
	}

	public static void popOKDialog(int messageType, final String title, final String dialogMessage) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;

		Display display = workbench.getDisplay();

		if (display == null)
			return;

		// The dialog is deferred to the UI thread. In test mode it is dropped, so tests never
		// block on a modal dialog.
		display.asyncExec(() -> {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (TestHelper.isTestMode()) {
				return;
			}
			if (window != null) {
				// A single OK button, which is also the default button at index 0.
				new MessageDialog(window.getShell(), title, null, dialogMessage, messageType,
						new String[] { IDialogConstants.OK_LABEL }, 0).open();
			}
		});
	}

	private enum QuickViewNotifications {
		TYPE_HIERARCHY(TypeHierarchyView.class, QuickTypeHierarchyView.class, "Quick Type Hierarchy",
				"ro.evvono.dvt.ui.action.QuickTypeHierarchy", 512), LAYERS(LayersView.class,
				QuickLayersView.class, "Quick Layers", "ro.evvono.dvt.ui.action.QuickLayers", 256);

		private Class<? extends IFilterableView> fViewClass;
		private Class<? extends AbstractTreeInformationControl> fQuickClass;
		private String fTitle;
		private String fShortcut;
		private int fStyle;

		QuickViewNotifications(Class<? extends IFilterableView> viewClass,
				Class<? extends AbstractTreeInformationControl> quickClass, String title, String commandId, int style) {
			fViewClass = viewClass;
			fQuickClass = quickClass;
			fTitle = title;
			fStyle = style;

			// The shortcut is resolved once, when the enum constant is first initialised. A
			// binding changed later is not picked up, and when no binding exists fShortcut stays
			// null, which suppresses the notification.
			IBindingService bindingService = PlatformUI.getWorkbench().getService(
					IBindingService.class);
			if (bindingService == null)
				return;

			for (Binding binding : bindingService.getBindings()) {
				ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();
				if (parameterizedCommand == null)
					continue;
				Command command = parameterizedCommand.getCommand();
				if (command == null)
					continue;
				// Only the first binding found for the command is used, even if several key
				// sequences are bound to it.
				if (commandId.equals(command.getId())) {
					fShortcut = binding.getTriggerSequence().format();
					break;
				}
			}
		}

		public static QuickViewNotifications of(Class<? extends IFilterableView> viewClass) {
			for (QuickViewNotifications notification : values()) {
				// Matches the exact class by identity, so a subclass of a listed view gets no
				// notification.
				if (notification.fViewClass == viewClass) {
					return notification;
				}
			}
			return null;
		}

		public String getMessage() {
			if (fShortcut == null)
				return null;
			return "Press " + fShortcut + " in the editor to pop up the <a href=\"openQuickView\">" + fTitle
					+ " View</a>.";
		}
	}

	public static void showDidYouKnowQuickViewNotification(IFilterableView filterableView) {
		// Only filtered views can host the notification, because it is anchored on the view and
		// needs its history item.
		if (!(filterableView instanceof AbstractFilteredView)) {
			return;
		}
		AbstractFilteredView view = (AbstractFilteredView) filterableView;
		QuickViewNotifications qvn = QuickViewNotifications.of(filterableView.getClass());
		if (qvn == null)
			return;

		String message = qvn.getMessage();
		if (message == null)
			return;

		new SimpleDVTNotification(view, qvn.fStyle, DID_YOU_KNOW_QUICKVEIEW_NOTIFICATION).setText(message)
				.setShowPreferenceKey("show.notifications")
				.setListener("openQuickView", () -> openQuickView(qvn.fQuickClass, view.getHistoryItem())).create();
	}

	public static void showDidYouKnowEditorNotification(DVTEditor editor) {
		new SimpleDVTNotification(editor, SWT.HORIZONTAL, DID_YOU_KNOW_EDITOR_NOTIFICATION)
				.setText("Right-click in the Editor > Show to see the available Quick Views.")
				.setShowPreferenceKey("show.notifications").create();

	}

	public static void updateViewLabels(IDVTView view, EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdateKind) {
		view.updateLabels(labelUpdateKind);
	}

	/**
	 * Opens the view with the give ID on the current project if possible.
	 * <p>
	 * If it is already opened, it will re-focus it
	 * 
	 * @param id The ID of the view to open.
	 */
	public static void showViewById(String id) {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (id == null || id.isEmpty() || window == null) {
			return;
		}

		try {
			IWorkbenchPage page = window.getActivePage();

			if (page == null) {
				return;
			}
			IViewPart view = page.findView(id);
			/* the view was not found show it */
			if (view == null) {
				if (page.findViewReference(id) == null) {
					/*
					 * The view is not even created, so we create it and then forcefully bring to top, since it won't
					 * always be on top after creation
					 */
					view = page.showView(id, null, IWorkbenchPage.VIEW_CREATE);
				}

				view = page.showView(id, null, IWorkbenchPage.VIEW_VISIBLE);
			}

			if (view == null) {
				return;
			}

			/*
			 * make sure view is on top
			 */
			page.bringToTop(view);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Tries to find the view with the given ID in the active window and hide it.
	 * 
	 * @param id The ID of the view to close
	 */
	public static void closeViewById(String id) {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (id == null || id.isEmpty() || window == null) {
			return;
		}

		try {
			IWorkbenchPage page = window.getActivePage();

			if (page == null) {
				return;
			}

			IViewPart view = page.findView(id);
			/* the view was not found */
			if (view == null) {
				return;
			}

			/*
			 * check if any old references to this view exist
			 */
			if (page.findViewReference(id) == null) {
				return;
			}

			page.hideView(view);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Simple wrapper over {@link IWorkbenchPage#hideView(org.eclipse.ui.IViewPart)} that will hide the view if it
	 * exists
	 * 
	 * @param view the view to hide in the active window. Passing <code>null</code> will cause the method to return
	 */
	public static void closeView(IViewPart view) {
		try {
			IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
			if (window == null) {
				return;
			}

			IWorkbenchPage page = window.getActivePage();

			if (page == null) {
				return;
			}

			// The window and page are checked first, so a null view returns only after both are
			// found.
			if (view == null) {
				return;
			}

			page.hideView(view);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns all the shown instances of views that contain the given ID.<br>
	 * This is useful for multi instance views.
	 * 
	 * @param id ID of the view instances to search.
	 * @return a {@link List} containing all the instances of the view opened, or an empty {@link List} if none are
	 *         open.<br>
	 *         <code>Null</code> will be returned if the supplied ID, the active window or the active page are invalid.
	 */
	public static List<IViewPart> findViewsContainingId(String id) {
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (id == null || id.isEmpty() || window == null) {
			return null;
		}

		try {
			IWorkbenchPage page = window.getActivePage();

			if (page == null) {
				return null;
			}

			// An empty list means no instance is open. null is returned only for invalid input, a
			// missing window or page, or an error.
			List<IViewPart> viewParts = new ArrayList<IViewPart>(1);

			for (IViewReference reference : page.getViewReferences()) {
				if (reference instanceof ViewReference) {
					ViewReference ref = (ViewReference) reference;
					if (id.equals(ref.getId())) {
						// getView(true) instantiates views that have not been restored yet, so
						// every matching instance is returned, including lazily created ones.
						IViewPart viewPart = ref.getView(true);
						if (viewPart != null) {
							viewParts.add(viewPart);
						}
					}
				}
			}

			return viewParts;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Wraps a view with the window in which is opened, for the purpose of isolating a view from a particular window in
	 * case any operation needs to be performed afterwards.
	 *
	 */
	public static class ViewInWindow {
		/**
		 * @see #getView()
		 */
		private IViewPart view;
		/**
		 * @see #getWindow()
		 */
		private IWorkbenchWindow window;

		private ViewInWindow(IViewPart view, IWorkbenchWindow window) {
			this.view = view;
			this.window = window;
		}

		/**
		 * @return the view that this instance wraps
		 */
		public IViewPart getView() {
			return view;
		}

		/**
		 * @return the window in which the {@link #getView()} is opened
		 */
		public IWorkbenchWindow getWindow() {
			return window;
		}
	}

	/**
	 * Provides a {@link #getNameForPath(Object)} method which extracts the name of a tree path element, to be used
	 * in a label or other similar UI options.
	 *
	 * @param <T> any {@link Object} that is available from the tree described by underlying implementations
	 */
	public interface ITreePathAccessor<T> {
		/**
		 * Obtains the name identifier for the given path element.
		 * 
		 * @param path the tree path element
		 * @return the name for the given element as described by the implementation.
		 */
		String getNameForPath(T path);
	}
}
