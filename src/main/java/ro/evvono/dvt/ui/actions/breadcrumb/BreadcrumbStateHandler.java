/*
 * Switches all breadcrumbs on or off for every visible editor when the toggle command runs.
 * execute first flips the command's toggle state, then reads it back through isBreadcrumbEnabled.
 * When off, it hides all four viewer kinds and clears their objections. When on, it shows or hides
 * each kind following the enabled flags that BreadcrumbMode keeps from the breadcrumb_type
 * preference. The design and scope kinds update differently for DVTEditor instances than for other
 * breadcrumb hosts, and the scope kind is handled only for DVTEditor.
 */
package ro.evvono.dvt.ui.actions.breadcrumb;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DPMListenerManager;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * Command handler used to activate / deactivate breadcrumb's state
 *
 */
public class BreadcrumbStateHandler extends AbstractHandler {
	
	public static final String COMMAND_ID = "ro.evvono.dvt.actions.breadcrumb.ToggleBreadcrumb";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// toggle state
		HandlerUtil.toggleCommandState(event.getCommand());
		
		// The state was flipped just above, so isBreadcrumbEnabled inside the loop reports the
		// value the user just chose.
		List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();
		if (visibleEditors == null) { return null; }
		
		// hide or show breadcrumb for all opened editors
		for (IEditorPart editorPart : visibleEditors) {
			// check if opened file should have a breadcrumb
			if (!(editorPart instanceof IDVTBreadcrumbHost)) { continue ; }
			
			IDVTBreadcrumbHost activeEditor = (IDVTBreadcrumbHost) editorPart;
			// Hosts that report they should have no breadcrumb are left untouched whether the
			// toggle is on or off.
			if (!activeEditor.shouldHaveBreadcrumb()) { continue; } 
			
			// deactivated: hide all breadcrumbs
			if (!isBreadcrumbEnabled()) {
				// All four kinds are hidden whatever their BreadcrumbMode flags say, so switching
				// back on restores each one from those flags.
				activeEditor.hideBreadcrumb(DHBreadcrumbViewer.class);
				activeEditor.hideBreadcrumb(ScopeBreadcrumbViewer.class);
				activeEditor.hideBreadcrumb(VHBreadcrumbViewer.class);
				activeEditor.hideBreadcrumb(FSBreadcrumbViewer.class);
				// The objections for every breadcrumb kind are cleared along with the viewers.
				ObjectionManager.getInstance().clear(Objection.VERIFICATION_BC);
				ObjectionManager.getInstance().clear(Objection.SCOPE_BC);
				ObjectionManager.getInstance().clear(Objection.DESIGN_BC);
				ObjectionManager.getInstance().clear(Objection.FILESYSTEM_BC);
				continue;
			}

			// activate design hierarchy breadcrumb
			if (!BreadcrumbMode.DESIGN.isEnabled()) {
				activeEditor.hideBreadcrumb(DHBreadcrumbViewer.class);
			} else {
				updateDesignBreadcrumb(activeEditor);
			}
			
			// activate filesystem breadcrumb
			if (!BreadcrumbMode.FILESYSTEM.isEnabled()) {
				activeEditor.hideBreadcrumb(FSBreadcrumbViewer.class);
			} else {
				activeEditor.updateBreadcrumb(FSBreadcrumbViewer.class, new FSBreadcrumbConfiguration(null));
			}

			// activate verification hierarchy breadcrumb
			if (!BreadcrumbMode.VERIFICATION.isEnabled()) {
				activeEditor.hideBreadcrumb(VHBreadcrumbViewer.class);
			} else {
				activeEditor.updateBreadcrumb(VHBreadcrumbViewer.class, null);
			}

			// activate scope breadcrumb
			// check for dvt editor to avoid direct call to instance 
			if (!(activeEditor instanceof DVTEditor)) { continue; }
			
			// Non-DVTEditor hosts never reach here, so their scope breadcrumb is neither shown nor
			// hidden.
			if (!BreadcrumbMode.SCOPE.isEnabled()) {
				// hide breadcrumb
				activeEditor.hideBreadcrumb(ScopeBreadcrumbViewer.class);
			} else {
				// get cursor scope for breadcrumb update
				IRfBreadcrumbElement cursorScopeForBreadcrumb = ((DVTEditor) activeEditor).getCursorScopeForBreadcrumb(true);
				// Without a scope at the cursor the existing scope breadcrumb stays as it is;
				// since this is the last step, nothing else for this editor is skipped.
				if (cursorScopeForBreadcrumb == null) { continue; }
				int cursorOffset = ((DVTEditor) activeEditor).getCursor();
				IFile file = activeEditor.getEditorInput().getAdapter(IFile.class);
				
				// update breadcrumb
				ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration(cursorScopeForBreadcrumb, cursorOffset, file, false);
				activeEditor.updateBreadcrumb(ScopeBreadcrumbViewer.class, configuration);
			}
		}
		return null;
	}
	
	/**
	 * Update (or create if doesn't exist) the Design Hierarchy breadcrumb
	 * for the given activeEditor
	 * 
	 * @param activeEditor
	 */
	private void updateDesignBreadcrumb(IDVTBreadcrumbHost activeEditor) {
		if (activeEditor == null) { return; }
		
		// check for dvt editor to avoid direct call to instance 
		if (activeEditor instanceof DVTEditor) {
			// A DVTEditor's design breadcrumb is refreshed through a forced path-manager
			// notification rather than a new configuration; when the editor holds no such viewer,
			// nothing is shown.
			AbstractBreadcrumbViewer dhBreadcrumb = activeEditor.getBreadcrumbViewer(DHBreadcrumbViewer.class);
			if (!(dhBreadcrumb instanceof DHBreadcrumbViewer)) { return; }
			// update breadcrumb
			DPMListenerManager.INSTANCE.notifyListener((DHBreadcrumbViewer)dhBreadcrumb,
					DPMNotification.DPMNotificationKind.FORCE_UPDATE);
		} else {
			// Other hosts get a fresh design configuration through updateBreadcrumb.
			activeEditor.updateBreadcrumb(DHBreadcrumbViewer.class, new DHBreadcrumbConfiguration(false, 0));
		}
	}

	/**
	 * @return true if breadcrumb command is enabled via menu 
	 */
	public static boolean isBreadcrumbEnabled()	{
		// Returns false when there is no active workbench window, and also when the toggle state
		// holds no Boolean.
		if (Utils.getActiveWorkbenchWindow() == null) { return false; }
		
		ICommandService commandService = Utils.getActiveWorkbenchWindow().getService(ICommandService.class);
		// The state is looked up under RegistryToggleState.STATE_ID, the same toggle state that
		// HandlerUtil.toggleCommandState flips in execute.
		ParameterizedCommand actualCommand = ParameterizedCommand.generateCommand(commandService.getCommand(COMMAND_ID), null);
		State state = actualCommand.getCommand().getState(RegistryToggleState.STATE_ID);
		if (state.getValue() instanceof Boolean) {
			return (boolean) state.getValue();
		}
		return false;
	}

}
