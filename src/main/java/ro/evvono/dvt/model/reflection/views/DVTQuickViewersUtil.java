/*
 * Pushes quick refreshes to the Compile Order view and opens or reveals elements in the lazy
 * Design Hierarchy view. The two Compile Order updates wrap a custom DVTViewEvent for the project
 * and dispatch it by view id, and the event ignores any view that is not a CompileOrderView.
 * Opening a hierarchy goes from the element at the cursor to its generic design element, then to
 * the element the hierarchy uses, then to a trimmed tree path from computeTopArguments, and ends
 * in resetForTop. Revealing validates on the caller's thread, then checks the search and generate
 * filters on a new thread before posting the reveal to the display thread.
 */
package ro.evvono.dvt.model.reflection.views;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyELTrimModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.AbstractElDesignHierarchyModel;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;

public class DVTQuickViewersUtil extends DVTQuickViewersUtilCommon {
	
	/**
	 * Quick update of errors in the Compile Order views.
	 */
	public static void updateErrorsInCompileOrder(IProject project) {
		// A null project sends no event.
		if(project == null) {
			return;
		}

		final DVTViewEvent event = new DVTViewEvent(DVTViewEvent.EventKind.CUSTOM, null, new ViewDataContainer(project, null));
		event.setOverrideView(false);
		event.setCustomImplementation(new DVTViewEvent.CustomEventImplementation() {
			@Override
			public void run() {
				// The event can be delivered to views of other types, and only a Compile Order
				// view is refreshed.
				if(!(view instanceof CompileOrderView)) {
					return;
				}
				// Error updates pass no build event, while rename updates pass INCREMENTAL_BUILD.
				ViewsUtils.updateView(((CompileOrderView)view), null, false);
			}
		});
		Utils.safeRunSynchInUIThread(new Runnable() {
			@Override
			public void run() {
				// Dispatch is by view id, so every open view with this id receives the event.
				ViewsUtils.notifyAllViewsById("ro.evvono.dvt.ui.views.CompileOrderView", event, false);
			}
		});

	}

	/**
	 * Quick update of renames in CompileOrderView.
	 */
	public static void updateRenameInCompileOrder(IProject project) {
		if(project == null) {
			return;
		}

		final DVTViewEvent event = new DVTViewEvent(DVTViewEvent.EventKind.CUSTOM, null, new ViewDataContainer(project, null));
		event.setOverrideView(false);
		event.setCustomImplementation(new DVTViewEvent.CustomEventImplementation() {
			@Override
			public void run() {
				if(!(view instanceof CompileOrderView)) {
					return;
				}
				ViewsUtils.updateView((CompileOrderView)view, BuildEvents.INCREMENTAL_BUILD, false);
			}
		});
		Utils.safeRunSynchInUIThread(new Runnable() {
			@Override
			public void run() {
				ViewsUtils.notifyAllViewsById("ro.evvono.dvt.ui.views.CompileOrderView", event, false);
			}
		});

	}

	public static void openDesignHierarchyForElementAtCursor() {
		IRfNamedElement namedElement = RfMixedLangManager.getInstance().getElementAtExactCursor();
		namedElement = DesignUtils.toGenericDesignElement(namedElement);
		// A null element or a VHDL component gets the information dialog. A resolved element
		// without a reflection project returns silently.
		if(namedElement != null && DesignUtils.getDesignKind(namedElement) != IRfNamedElement.ElementKind.VHDL_COMPONENT) {
			IRfSingleLangProject rfProject = namedElement.getRfProject();
			if (rfProject == null){
				return;
			}			
			// Maps the element to the one the hierarchy is built for before its top path is
			// computed.
			namedElement = RfMixedLangManager.getInstance().getNamedElementForDH(namedElement);
			updateNewDesignHierarchyViewer(namedElement);
		}
		else {
			DHViewUtils.popDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
		}
	}
	
	/**
	 * Shows the design hierarchy of the given element in the Design Hierarchy view.
	 */
	public static void updateNewDesignHierarchyViewer(IRfNamedElement topNamedElement) {
		// Only design, instance and entity-complement elements have a hierarchy. Other kinds,
		// including null, get the information dialog.
		if(topNamedElement instanceof IRfDesignElement || topNamedElement instanceof IRfInstanceElement || topNamedElement instanceof IRfEntityComplement) {
			IRfSingleLangProject rfProject = topNamedElement.getRfProject();
			if(rfProject == null) {
				return;
			}

			// A missing reflection project or Eclipse project ends the call without a dialog.
			IProject project = rfProject.getProject();
			if(project == null) {
				return;
			}

			// computeTopArguments always sets configName to null.
			DHTopArguments computedTop = computeTopArguments(project, topNamedElement);
			updateNewDesignHierarchyViewer(computedTop.top, computedTop.configName);
		}
		else {
			DHViewUtils.popDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
		}
	}
	
	/**
	 * Shows the design hierarchy starting from the given path in the Design Hierarchy view.
	 */
	public static void updateNewDesignHierarchyViewer(TreePath treePath, String configName) {
		if (treePath == null) {
			DHViewUtils.popDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
			return;
		}
		
		// If the view cannot be obtained, nothing is shown and no dialog appears.
		LazyDesignHierarchyView view = (LazyDesignHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyDesignHierarchyView", true);
		if(view == null) {
			return;
		}

		IRfNamedElement topNamedElement = treePath.getNamedElement();
		// The element at the path is checked against the same three types. On failure the view is
		// cleared as well as the dialog being shown.
		if(!(topNamedElement instanceof IRfDesignElement || topNamedElement instanceof IRfInstanceElement || topNamedElement instanceof IRfEntityComplement)) {
			DHViewUtils.popDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
			view.clean();
			return;
		}

		view.resetForTop(treePath);
	}
	
	/**
	 *	Given an explicit path, on LazyDesignHierarchyView performs a 'Reveal in View'
	 *	If the path is missing or doesn't point to a design element, then dialog is popped up
	 */
	public static void revealInDesignHierarchyView(TreePath treePath) {
		// These are the same checks as in updateNewDesignHierarchyViewer, but they use the reveal
		// variant of the dialog.
		if (treePath == null) {
			DHViewUtils.popRevealDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
			return;
		}
		
		LazyDesignHierarchyView view = (LazyDesignHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyDesignHierarchyView", true);
		if (view == null) {
			return;
		}
		
		IRfNamedElement topNamedElement = treePath.getNamedElement();
		if (!(topNamedElement instanceof IRfDesignElement || topNamedElement instanceof IRfInstanceElement || topNamedElement instanceof IRfEntityComplement)) {
			DHViewUtils.popRevealDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogText);
			view.clean();
			return;
		}
		
		// The filter checks can walk a whole instance subtree and wait on a dialog, so they run on
		// a new thread rather than the caller's.
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean[] isSearchFilteredElement = isSearchFilteredElement(treePath, view);
				// Result pairs: {false,false} goes on to the generate check, {true,true} stops
				// with the filtered popup, and {true,false}, from a cancelled long search, stops
				// silently.
				boolean shouldStopRevealAction = isSearchFilteredElement[0];
				boolean showPopUp = isSearchFilteredElement[1];
				if (shouldStopRevealAction) {
					if (showPopUp) {
						DHViewUtils.popRevealDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogSearchFilteredText);
					}
					return;
				} else {
					// Reached only when the search filter does not hide the element. A generate
					// element hidden by the label provider and without instance children gets its
					// own popup.
					if (isFilteredGenerate(treePath, topNamedElement, view)) {
						DHViewUtils.popRevealDialog(MessageDialog.INFORMATION, DHViewMessages.fDHPopUpDialogGenerateFilteredText);
						return;
					}
				}
				Display.getDefault().asyncExec(() -> {
					// Posted asynchronously to the display thread, so this worker ends without
					// waiting for the reveal.
					view.revealInDesignHierarchyView(treePath);
				});
			}
		};
		thread.start();
		
	}
	
	/**
	 * Checks whether the search filter is filtering out the target design element.
	 * <br><br>
	 * The first result is true if the reveal action should stop
	 * <br>
	 * The second result is true if a popup dialog should appear and false otherwise
	 */
	private static boolean[] isSearchFilteredElement(TreePath treePath, LazyDesignHierarchyView view) {
		boolean[] resultElementNotFiltered = new boolean[]{false, false};
		boolean[] resultElementFiltered = new boolean[]{true, true};
		// No active filter, a direct match of the path, or view.isMatched each count as not
		// filtered.
		if (!view.isFiltered()) {
			return resultElementNotFiltered;
		}
		boolean matchesPath = ViewsUtils.matchesPath(treePath, view.getLabelProvider(), view.getTreeSearchSegments(), view.getTreeSearchStrictness(), null, view.getViewColumnCount());
		if (matchesPath) {
			return resultElementNotFiltered;
		}
		if (view.isMatched(treePath)) {
			return resultElementNotFiltered;
		}
		
		// Beyond the path itself, the element still counts as visible if any descendant in the
		// elaboration memory matches the filter.
		ElementPath elementPath = TreePathUtils.getElementPathFromTreePath(treePath);
		
		// Without a project, mixed-language project or elaboration manager the descendants cannot
		// be checked, so the element is reported as filtered.
		IProject project = view.getProject();
		if (project == null) {
			return resultElementFiltered;
		}
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return resultElementFiltered;
		}
		ELManager manager = mixedLangProject.getELManager();
		if (manager == null) {
			return resultElementFiltered;
		}
		IELMemory elMemory = manager.getMemory();
		
		Map<ElementPath, ELInstance> nextElInstances = elMemory.subtreeOf(elementPath, true);
		// With no descendants left to match, the element is filtered out.
		if (nextElInstances == null || nextElInstances.isEmpty()) {
			return resultElementFiltered;
		}
		
		TreePath crtTreePath = treePath;
		// The clock starts just before the descendant walk, so only time spent matching
		// descendants counts toward the 500 ms limit.
		long startTimeMillis = System.currentTimeMillis();
		boolean checkTimeout = true;
		for (ELInstance elInstance : nextElInstances.values()) {
			// Each descendant path is built from the original target path.
			crtTreePath = TreePathUtils.getTreePathFromELInstance(treePath, elInstance, 
					manager, (view.getModel(IELModel.class) instanceof LazyELTrimModel), new NullProgressMonitor());
			// One matching descendant keeps the element visible and ends the walk at once.
			boolean localMatchesPath = ViewsUtils.matchesPath(crtTreePath, view.getLabelProvider(), 
					view.getTreeSearchSegments(), view.getTreeSearchStrictness(), null, view.getViewColumnCount());
			if (localMatchesPath) {
				return resultElementNotFiltered;
			} else {
				// After the user chooses to go on, the rest of the subtree is checked without
				// asking again.
				if (!checkTimeout) {
					continue;
				}
				if ((System.currentTimeMillis() - startTimeMillis) > 500) { // after 500 millis the user is asked whether to go on
					// The lambda cannot assign a local, so the answer is carried out of syncExec
					// in an AtomicBoolean.
					AtomicBoolean shouldStop = new AtomicBoolean(false);
					// syncExec blocks this worker until the user answers on the display thread.
					// For example, if 700 ms have passed after some descendant, the dialog opens
					// once: OK lets the walk finish, and Cancel returns {true,false}.
					Display.getDefault().syncExec(()->{
						MessageDialog ms = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								DHViewMessages.fDHRevealPopUpDialogTitle,
								null,
								DHViewMessages.fDHPopUpDialogSearchMaybeFilteredText,
								MessageDialog.INFORMATION,
								new String[]{IDialogConstants.CANCEL_LABEL, IDialogConstants.OK_LABEL},
								0);
						int option = ms.open();
						// Index 0 is the first button, CANCEL_LABEL, so cancelling stops the walk,
						// and any other return value continues it.
						if (option == 0) {
							shouldStop.set(true);
							return;
						}
					});
					if (shouldStop.get()) {
						return new boolean[]{true, false};
					}
					checkTimeout = false;
				}
			}
		}
		
		// Every descendant was checked and none matched, so the element is filtered.
		return resultElementFiltered;
	}

	/**
	 * Returns true only when the target is a VLOG_GENERATE design element, the label provider
	 * hides generates, and the hierarchy model reports no instance children under the path. A
	 * missing project, a missing mixed-language project or another model type returns false, so
	 * the reveal goes on.
	 */
	private static boolean isFilteredGenerate(TreePath treePath, IRfNamedElement topNamedElement, LazyDesignHierarchyView view) {
		IProject project = view.getProject();
		if (project == null) {
			return false;
		}
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return false;
		}
		IDVTModel model = view.getModel(IELModel.class);
		if (!(model instanceof AbstractElDesignHierarchyModel)) {
			return false;
		}
		
		ILabelProvider labelProvider = view.getLabelProvider();
		// A label provider of another type is treated as not hiding generates.
		boolean hideGenerates = (labelProvider instanceof DVTDHLabelProvider) && ((DVTDHLabelProvider)labelProvider).getHideGenerates();
		boolean isGenerate = (topNamedElement instanceof IRfDesignElement) && ((IRfDesignElement)topNamedElement).getKind() == IRfNamedElement.ElementKind.VLOG_GENERATE;
		if (isGenerate && hideGenerates && !((AbstractElDesignHierarchyModel)model).hasInstanceChildren(treePath, mixedLangProject.getELManager())) {
			return true;
		}
		return false;
	}
	
}
