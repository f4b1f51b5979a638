/*
 * Connects an interpreter run to the Eclipse debug framework. The static factory builds the target
 * and registers it with the platform breakpoint manager as both breakpoint listener and manager
 * listener, and removeBreakpointManager undoes that registration. Breakpoints for the run are
 * those whose marker resource lies in the target's project, and their line and path are read from
 * marker attributes. When hot swap fails, a dialog on the UI thread offers to terminate the
 * session, and modified elements are collected from open DVTEditor instances on the display
 * thread. Termination detaches the target from its launch, removes the launch, shuts down source
 * lookup and clears Debug View decorations.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.InstructionPointerManager;
import org.eclipse.debug.internal.ui.sourcelookup.SourceLookupFacility;
import org.eclipse.debug.internal.ui.views.launch.DecorationManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Debug target of an interpreter launch.
 *
 */
public class IntrpDebugTarget extends IntrpDebugTargetCommon {

	private ILaunch launch;

	/**
	 * Set once in the constructor from the contributors enabled for the project; nothing in this
	 * class reassigns it.
	 */
	private List<IReflectionContributor> reflectionContributors;

	/**
	 * Creates and returns a new debug target
	 *
	 * @param launch
	 *            the parent launch for this debug target
	 * @return IntrpDebugTarget
	 */
	public static IntrpDebugTarget create(IProject project, ILaunch launch, String name, String testName, IIntrpEvaluator intrpEvaluator, IXThreadScheduler xThreadScheduler) {
		// Listeners are registered only after the object is fully built, so events never reach a
		// half-constructed target; removeBreakpointManager removes the same pair.
		IntrpDebugTarget debugTarget = new IntrpDebugTarget(project, launch, name, testName, intrpEvaluator, xThreadScheduler);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(debugTarget);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointManagerListener(debugTarget);
		return debugTarget;
	}

	/**
	 * Constructor for IntrpDebugTarget
	 *
	 * @param launch
	 *            the launch the target is contained in
	 */
	private IntrpDebugTarget(IProject project, ILaunch launch, String name, String testName, IIntrpEvaluator intrpEvaluator, IXThreadScheduler xThreadScheduler) {
		super(project, name, testName, intrpEvaluator, xThreadScheduler);
		this.launch = launch;
		this.reflectionContributors = RfMixedLangManager.getInstance().getEnabledContributors(project);
	}

	@Override
	public void openHotSwapFailedDialog() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		// The dialog runs asynchronously, so this method returns before the user answers; only
		// index 1 (Terminate) ends the session, and any other result leaves it running.
		Utils.asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Hot Code Replace Failed!", null, "Some code changes could not be hot swapped. "
					+ "Do you want to terminate the current debug session?", MessageDialog.INFORMATION, new String[] { "Cancel", "Terminate" }, 0);
			int optionId = dialog.open();
			if (optionId != 1) {
				return;
			}
			terminate();
		});
	}

	@Override
	protected void getEditorModifiedElements(Map<IRfNamedElement, Boolean> allChanged) {

		IWorkbench workbench = PlatformUI.getWorkbench();
		// Without a workbench or a usable display there are no editors to scan, so allChanged is
		// left untouched.
		if (workbench == null) {
			return;
		}

		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}

		// syncExec blocks the caller until the lambda has run on the UI thread, so allChanged is
		// filled by the time this method returns.
		display.syncExec(() -> {
			IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}

			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null) {
				return;
			}

			IEditorReference[] openEditorsReference = activePage.getEditorReferences();
			if (openEditorsReference == null) {
				return;
			}

			for (IEditorReference editorReference : openEditorsReference) {
				// Passing false does not restore editors that were never instantiated, so unopened
				// tabs are skipped rather than loaded.
				IEditorPart editor = editorReference.getEditor(false);
				if (editor instanceof DVTEditor) {
					getAllChangesForEditor(allChanged, (DVTEditor) editor);
				}
			}
		});
	}

	@Override
	protected void handleTerminate() {
		// remove the target from the launch
		launch.removeDebugTarget(this);
		// The launch is also removed from the launch manager, so it no longer appears among the
		// manager's launches.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);

		SourceLookupFacility.shutdown();
		removeDecorations();
	}

	/**
	 * Remove the decorations for the target on the Debug View.
	 */
	public void removeDecorations() {
		DecorationManager.removeDecorations(this);
		InstructionPointerManager.getDefault().removeAnnotations(this);
	}

	@Override
	protected void removeBreakpointManager() {

		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		try {
			// Looked up reflectively, so a breakpoint manager class without this method simply
			// skips the step; it is invoked with a null array and true.
			Method enableTriggerPointsM = breakpointManager.getClass().getMethod("enableTriggerPoints", IBreakpoint[].class, boolean.class);
			enableTriggerPointsM.invoke(breakpointManager, null, true);
		} catch (ReflectiveOperationException ef) {
			// enableTriggerPoints unavailable or failed; ignore
		}
		IBreakpoint[] breakpoints;
		try {
			breakpoints = breakpointManager.getBreakpoints();
			// Only BaseBreakpoint instances get their hit counts restored. A CoreException ends
			// the loop early, but listener removal below still runs.
			for (IBreakpoint breakpoint : breakpoints) {
				if (breakpoint instanceof BaseBreakpoint) {
					((BaseBreakpoint) breakpoint).restoreHitCount();
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Runs even when reading breakpoints failed, which undoes the registration made in create.
		breakpointManager.removeBreakpointListener(this);
		breakpointManager.removeBreakpointManagerListener(this);
	}

	/**
	 * Returns this debug target's launch
	 *
	 * @return launch the launch this target is contained in
	 */
	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	protected IBreakpoint[] getBreakpoints() {
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		// Returns null, not an empty array, when breakpoints are disabled globally, so callers
		// must tell the two cases apart.
		if (!breakpointManager.isEnabled()) {
			return null;
		}

		IBreakpoint[] allBreakpoints = breakpointManager.getBreakpoints();
		List<IBreakpoint> currentBreakpoints = new ArrayList<>();
		for (IBreakpoint breakpoint : allBreakpoints) {
			// Projects are compared by identity, keeping only breakpoints whose marker resource
			// belongs to this target's project.
			if (breakpoint.getMarker().getResource().getProject() == this.getProject()) {
				currentBreakpoints.add(breakpoint);
			}
		}

		if (!currentBreakpoints.isEmpty()) {
			// The flag is only raised here; an empty result leaves its earlier value unchanged.
			hasBreakpoints = true;
		}
		return currentBreakpoints.toArray(new IBreakpoint[0]);
	}

	@Override
	protected int getBreakpointLine(LineBreakpoint breakpoint) {
		IMarker marker = breakpoint.getMarker();
		IResource resource = marker.getResource();
		if (resource == null) {
			// -1 is the no-line value, both when the marker has no resource and when it lacks a
			// LINE_NUMBER attribute.
			return -1;
		}
		return marker.getAttribute(IMarker.LINE_NUMBER, -1);
	}

	@Override
	protected IPath getBreakpointPath(LineBreakpoint breakpoint) {
		IMarker marker = breakpoint.getMarker();
		IResource resource = marker.getResource();
		if (resource == null) {
			return null;
		}
		// getLocation gives the file-system path of the resource.
		return marker.getResource().getLocation();
	}

	public boolean isDebugMode() {
		// Any mode other than run counts as debug, and so does having no launch; for example, a
		// profile launch returns true.
		if (this.launch != null && ILaunchManager.RUN_MODE.equals(this.launch.getLaunchMode())) {
			return false;
		}
		return true;
	}

	public List<IReflectionContributor> getReflectionContributors() {
		return reflectionContributors;
	}
}
