/*
 * Shows the interpreter debug tree inside an Eclipse debug view. createViewer builds a
 * DVTDebugLazyTreeViewer. createActions registers the seven debug command actions and then hooks a
 * DVTDebugContextProvider into the window's debug context service. The viewer also receives that
 * provider, so its selections are fired as the debug context. dispose undoes this in order: viewer
 * listeners first, then the provider, then the base view.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.DebugCommandAction;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * View for debugging the interpreter debug targets.
 */
public class DVTDebugView extends AbstractDebugView {

	/**
	 * The ID of the view.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.DVTDebugView";

	/**
	 * Set only when createContextProvider succeeds; dispose removes it from the context service
	 * and clears it.
	 */
	private DVTDebugContextProvider contextProvider;

	/**
	 * The viewer builds its tree lazily when the base view first asks for its control.
	 */
	@Override
	protected Viewer createViewer(Composite parent) {
		return new DVTDebugLazyTreeViewer(parent);
	}

	/**
	 * Creates the context provider and add it to the provider service
	 */
	private void createContextProvider() throws Exception {
		// Each missing piece throws, and createActions logs it. The view then has no provider, and
		// the viewer's setSelection returns early because its provider is null.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null){
			throw new Exception(DVTDebugViewUtils.FAILED_TO_CREATE_CONTEXT_PROVIDER_EXCEPTION_MESSAGE);
		}
		
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			throw new Exception(DVTDebugViewUtils.FAILED_TO_CREATE_CONTEXT_PROVIDER_EXCEPTION_MESSAGE);
		}
		
		// Context services are per window, so the provider is tied to the window that was active
		// at this point.
		IDebugContextService contextService = DebugUITools.getDebugContextManager().getContextService(activeWorkbenchWindow);
		if (contextService == null) {
			throw new Exception(DVTDebugViewUtils.FAILED_TO_CREATE_CONTEXT_PROVIDER_EXCEPTION_MESSAGE);
		}

		// Registered first, then handed to the viewer; the cast holds because createViewer returns
		// only DVTDebugLazyTreeViewer.
		contextProvider = new DVTDebugContextProvider(this);
		contextService.addDebugContextProvider(contextProvider);
		
		((DVTDebugLazyTreeViewer) getViewer()).setContextProvider(contextProvider);
	}

	@Override
	protected void createActions() {
		// Each action is stored under a DVTDebugViewUtils key, and fillContextMenu fetches it by
		// the same key, so a new action needs both places.
		addDebugCommandAction(DVTDebugViewUtils.DVT_RESUME, new DVTResumeCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_SUSPEND, new DVTSuspendCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_TERMINATE, new DVTTerminateCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_STEP_INTO, new DVTStepIntoCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_STEP_OVER, new DVTStepOverCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_STEP_RETURN, new DVTStepReturnCommandAction());
		addDebugCommandAction(DVTDebugViewUtils.DVT_DROP_TO_FRAME, new DVTDropToFrameCommandAction());
		
		// Runs after the actions exist; failures are logged instead of thrown so the view still
		// opens without a context provider.
		try {
			createContextProvider();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Adds the {@link DebugCommandAction} to the Debug View
	 *
	 * @param actionID the action ID
	 * @param debugCommandAction the action
	 */
	private void addDebugCommandAction(String actionID, DebugCommandAction debugCommandAction) {
		// init binds the action to this view part before it is registered under its key.
		debugCommandAction.init(this);
		setAction(actionID, debugCommandAction);
	}

	@Override
	protected void fillContextMenu(IMenuManager menu) {
		// The menu order here matches the registration order in createActions.
		menu.add(getAction(DVTDebugViewUtils.DVT_RESUME));
		menu.add(getAction(DVTDebugViewUtils.DVT_SUSPEND));
		menu.add(getAction(DVTDebugViewUtils.DVT_TERMINATE));
		menu.add(getAction(DVTDebugViewUtils.DVT_STEP_INTO));
		menu.add(getAction(DVTDebugViewUtils.DVT_STEP_OVER));
		menu.add(getAction(DVTDebugViewUtils.DVT_STEP_RETURN));
		menu.add(getAction(DVTDebugViewUtils.DVT_DROP_TO_FRAME));
	}

	@Override
	protected void configureToolBar(IToolBarManager tbm) {
		//Nothing to do here
	}

	@Override
	protected String getHelpContextId() {
		// No help context is offered for this view.
		return null;
	}

	/**
	 * Toggles the group threads by kind
	 *
	 * @param isGroupThreadsByKind should group threads by kind
	 */
	public void toggleGroupThreadsByKind(boolean isGroupThreadsByKind) {
		DVTDebugLazyTreeViewer viewer = (DVTDebugLazyTreeViewer) getViewer();
		// The viewer records the flag even when no launch is shown, so it applies to the next
		// model it builds.
		viewer.refreshOnToggleGroupThreadsByKind(isGroupThreadsByKind);
	}

	@Override
	public void dispose() {
		DVTDebugLazyTreeViewer viewer = (DVTDebugLazyTreeViewer) getViewer();
		// Removes the viewer's debug event and launch listeners before the context provider goes
		// away.
		viewer.dispose();

		// Removes the provider from the context service of this view's workbench window.
		DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow()).removeDebugContextProvider(contextProvider);
		contextProvider = null;

		super.dispose();
	}
}
