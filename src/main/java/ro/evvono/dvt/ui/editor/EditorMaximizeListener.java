/*
 * Shows a tip notification when a DVT editor is maximized. The enum's single instance is told of
 * each opened editor and hooks two triggers. One is a workbench command listener for the
 * maximize-part command; the other is a double-click listener on the tab folder holding the
 * editor. Both schedule a check 200 ms later, which shows the notification only if the active
 * editor is a maximized DVT editor.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.MultiPageEditorPart;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.views.ViewsUtils;

public enum EditorMaximizeListener {

	INSTANCE;
	
	private static final String ORG_ECLIPSE_UI_WINDOW_MAXIMIZE_PART = "org.eclipse.ui.window.maximizePart";

	private MouseListener fMaximizeDblClickListener;

	private IExecutionListener fMaximizeCommandListener;

	/**
	 * addMaximizeCommandListener runs first because it returns early once the double-click
	 * listener exists, and the next call creates it; so the command listener is registered only
	 * for the first opened editor.
	 */
	public final void editorOpened(DVTEditor editor) {
		addMaximizeCommandListener();
		addMaximizeDblClickListener(editor);
	}

	private void addMaximizeDblClickListener(DVTEditor editor) {
		// One shared listener instance serves every tab folder, which lets the remove-then-add
		// below avoid registering it twice on the same folder.
		if (fMaximizeDblClickListener == null) {
			fMaximizeDblClickListener = new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					showNotification();
				}
			};
		}
		CTabFolder tabFolder = getTabFolder(editor);
		if(tabFolder == null){
			return;
		}
		tabFolder.removeMouseListener(fMaximizeDblClickListener);
		tabFolder.addMouseListener(fMaximizeDblClickListener);
		// Unhooks the shared listener when the folder is disposed.
		tabFolder.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(fMaximizeDblClickListener != null){
					tabFolder.removeMouseListener(fMaximizeDblClickListener);
				}
			}
		});
	}

	/**
	 * Climbs from the parent of the editor's notifications host up to the root and keeps the last
	 * CTabFolder met, which is the outermost one; returns null if there is none.
	 */
	private CTabFolder getTabFolder(DVTEditor editor) {
		CTabFolder result = null;
		Composite parent = editor.getNotificationsHostComposite();
		while (parent != null) {
			 parent = parent.getParent();
			 if(parent instanceof CTabFolder){
				 result = (CTabFolder) parent;
			 }
		}
		return result;
	}

	private void addMaximizeCommandListener() {
		if (fMaximizeDblClickListener != null) {
			return;
		}

		ICommandService commandService = PlatformUI
				.getWorkbench().getAdapter(ICommandService.class);
		if (commandService == null) {
			return;	
		}
		
		fMaximizeCommandListener = new IExecutionListener() {

			@Override
			public void preExecute(String commandId, ExecutionEvent event) {
			}

			@Override
			public void postExecuteSuccess(String commandId, Object returnValue) {
				if (!ORG_ECLIPSE_UI_WINDOW_MAXIMIZE_PART.equals(commandId)) {
					return;
				}

				showNotification();
				

			}

			@Override
			public void postExecuteFailure(String commandId,
					ExecutionException exception) {
			}

			@Override
			public void notHandled(String commandId, NotHandledException exception) {
			}
		};
		commandService.addExecutionListener(fMaximizeCommandListener);
	}

	private void showNotification() {
		// The check runs 200 ms later on the display timer rather than inside the triggering
		// event.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().timerExec(200, () -> showNotificationDelayed());
	}

	private void showNotificationDelayed() {
		IWorkbenchPage page = DVTUiUtils.getActivePage();
		if(page == null){
			return;
		}
			IEditorPart activeEditor = page.getActiveEditor();
			if(!(activeEditor instanceof IDVTEditor)){
				return;
			}
			if(page.getPartState(
								page.getReference(activeEditor)) != IWorkbenchPage.STATE_MAXIMIZED){
				return;
			}
			
			// For a multi-page editor the notification targets the selected page, and only if that
			// page is itself a DVTEditor.
			if(activeEditor instanceof MultiPageEditorPart){
				Object activePage = ((MultiPageEditorPart) activeEditor).getSelectedPage();
				if(!(activePage instanceof DVTEditor)){
					return;
				}
				ViewsUtils.showDidYouKnowEditorNotification((DVTEditor) activePage);	
			}else{
				ViewsUtils.showDidYouKnowEditorNotification((DVTEditor) activeEditor);
			}
	}

}
