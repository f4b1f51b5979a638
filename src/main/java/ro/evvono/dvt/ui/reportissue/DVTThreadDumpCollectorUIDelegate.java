/*
 * Shows a singleton Thread Dump Collector dialog where the user enters a sampling period in
 * milliseconds and starts or stops the collector from one toggle button. INSTANCE keeps the most
 * recently opened dialog in fDialog, so outside callers can ask whether it is open and re-enable
 * it through isDialogOpen and enableDialog. The toggle button's label doubles as its state.
 * "Start" launches collection with the validated interval. "Stop" ends it, reports the zip path it
 * produced and can open the extracted log. switchState changes the period field, button label and
 * warning message together, so they never disagree for long.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum DVTThreadDumpCollectorUIDelegate {
	
	INSTANCE;
	
	/**
	 * Holds only the latest dialog, since showPopUpDialog replaces it each time. It stays non-null
	 * after that dialog closes, so callers must check whether its shell is null or disposed.
	 */
	private ThreadDumpDialog fDialog;
	private static final String THREAD_DUMP_IN_PROGRESS_MESSAGE = "A thread dump is currently in progress.";
	
	public void showPopUpDialog(boolean fSessionInProgress) {
		// The dialog starts enabled only when no collection session is running; otherwise it opens
		// showing "Stop" and the in-progress warning.
		fDialog = new ThreadDumpDialog(DVTUiUtils.getActiveWorkbenchWindow().getShell(), !fSessionInProgress);
		fDialog.open();
	}
	
	public boolean isDialogOpen() {
		if (fDialog == null || fDialog.getShell() == null || fDialog.getShell().isDisposed()) {
			return false;
		}
		return true;
	}
	
	public void enableDialog() {
		// Returns early when there is no dialog, it is already enabled, or its shell is gone, so
		// repeated calls or calls after the dialog closed do nothing.
		if (fDialog == null || fDialog.isEnabled() || fDialog.getShell() == null || fDialog.getShell().isDisposed()) {
			return;
		}
		
		fDialog.switchState(true);
	}
	
	public void updateStatusBar(String message, boolean isError, boolean displayInLSMode) {
		SmartCopyUtils.updateStatusBarWithInfo(message);
	}
	
	private class ThreadDumpDialog extends TitleAreaDialog {
		
		private boolean fDialogEnabled;
		private Text fDialogPeriodText;
		
		/**
		 * enabled decides the initial button label, the period field's enabled state and whether
		 * create shows the in-progress warning.
		 */
		public ThreadDumpDialog(Shell parentShell, boolean enabled) {
			super(parentShell);
			setShellStyle(SWT.SHELL_TRIM);
			fDialogEnabled = enabled;
		}
		
		@Override
		protected Point getInitialSize() {
			return new Point(425, 250);
		}
		
		@Override
		public void create() {
			// super.create() builds the dialog area and button bar first, so the title and message
			// set below land on existing widgets; the final layout fits the shell to them.
			super.create();
			
			setTitleImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_TITLE));
			setTitle("Fill in the Thread Dump Collector parameters.");
			if (fDialogEnabled == false) {
				setMessage(THREAD_DUMP_IN_PROGRESS_MESSAGE, IMessageProvider.WARNING);
			}
			
			getShell().layout();
		}
		
		public boolean isEnabled() {
			return fDialogEnabled;
		}
		
		public void switchState(boolean enable) {
			fDialogEnabled = enable;
			
			// Widget updates are queued on the display thread through asyncExec, so callers off
			// the UI thread may use this; fDialogEnabled changes at once while the widgets follow
			// later.
			Display.getDefault().asyncExec(() -> {
				if (enable) {
					fDialogPeriodText.setEnabled(true);
					getButton(IDialogConstants.CLIENT_ID).setText("Start");
					// Clearing the warning and then validating lets an invalid period show its
					// error again and disable the button.
					setMessage(null, IMessageProvider.WARNING);
					validateFields();
				} else {
					fDialogPeriodText.setEnabled(false);
					getButton(IDialogConstants.CLIENT_ID).setText("Stop");
					setMessage(THREAD_DUMP_IN_PROGRESS_MESSAGE, IMessageProvider.WARNING);
				}
			});
		}
		
		@Override
		protected void configureShell(final Shell shell) {
			super.configureShell(shell);
			shell.setText("DVT Thread Dump Collector");
			shell.setImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_IMAGE));
		}
		
		@Override
		protected void createButtonsForButtonBar(final Composite parent) {
			createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
			// The label chosen here is what buttonPressed later reads to decide between starting
			// and stopping.
			createButton(parent, IDialogConstants.CLIENT_ID, fDialogEnabled ? "Start" : "Stop", true).setEnabled(true);
		}
		
		@Override
		protected void buttonPressed(final int buttonId) {
			// Close, and the toggle when its label is neither "Start" nor "Stop", fall through to
			// close().
			if (buttonId == IDialogConstants.CLIENT_ID) {
				final Button button = getButton(buttonId);
				if ("Start".equals(button.getText())) {
					
					// interval holds the last value accepted by validateFields, or 500 if the
					// field was never edited.
					boolean started = DVTThreadDumpCollector.with().interval(interval).start();
					
					if (started) {
						SmartCopyUtils.updateStatusBarWithInfo("DVT Thread Dump Collector started!");
						switchState(false);
					} else {
						// A failed start leaves the dialog enabled and only reports the error in
						// the status bar.
						SmartCopyUtils.updateStatusBarWithError("DVT Thread Dump Collector could not start! Report the issue from Help > DVT Quick Help > Report an Issue...");
					}
					return;
				} else if ("Stop".equals(button.getText())) {
					
					String zipFileLocation = DVTThreadDumpCollector.stop();
					SmartCopyUtils.updateStatusBarWithInfo("DVT Thread Dump Collector finished: " + zipFileLocation);
					// Re-enabling happens before the optional extraction, so the dialog is ready
					// for a new run even if opening the log fails; such failures are only logged.
					switchState(true);
					
					if (openInEditor.getSelection()) {
						// try-with-resources closes the zip once the temporary file has been
						// extracted.
						try (ZipFile zip = new ZipFile(zipFileLocation);) {
							File extracted = DVTFileUtils.getInstance().extractTemporaryFileFromZip(zip);
							DVTFileUtils.getInstance().openFile(extracted);
						} catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
					return;
				}
			}
			close();
		}
		
		@Override
		protected boolean isResizable() {
			return true;
		}
		
		@Override
		public boolean isHelpAvailable() {
			return false;
		}
		
		@Override
		protected Control createDialogArea(final Composite parent) {
			final Composite container = (Composite) super.createDialogArea(parent);
			
			Composite composite = new Composite(container, SWT.NONE);
			GridLayoutFactory.fillDefaults()
				.numColumns(2)
				.margins(10, 10)
				.applyTo(composite);
			GridDataFactory.fillDefaults().applyTo(composite);
			
			{
				final Label label = new Label(composite, SWT.NONE);
				GridDataFactory.fillDefaults()
					.align(SWT.LEFT, SWT.CENTER)
					.applyTo(label);
				label.setText("Period (milliseconds): ");
				
				fDialogPeriodText = new Text(composite, SWT.BORDER);
				GridDataFactory.fillDefaults()
					.grab(true, false)
					.align(SWT.FILL, SWT.CENTER)
					.applyTo(fDialogPeriodText);
				fDialogPeriodText.setText(String.valueOf(interval));
				// Disabled while a session runs so the period cannot change mid-collection.
				fDialogPeriodText.setEnabled(fDialogEnabled);
				fDialogPeriodText.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(final ModifyEvent modifyevent) {
						validateFields();
					}
					
				});
			}
			
			{
				final Label label = new Label(composite, SWT.NONE);
				GridDataFactory.fillDefaults()
					.align(SWT.LEFT, SWT.CENTER)
					.applyTo(label);
				label.setText("Open log file in editor: ");
				
				openInEditor = new Button(composite, SWT.CHECK);
				openInEditor.setSelection(false);
			}
			
			return container;
		}
		
		/**
		 * The initializer runs at construction, before createDialogArea copies the value into the
		 * text field.
		 */
		private int interval = 500;
		private Button openInEditor;
		
		private boolean validateFields() {
			try {
				// Each failing check shows an error, disables the toggle button and returns false.
				if (fDialogPeriodText.getText().isEmpty()) {
					setMessage("Period field must not be empty!", IMessageProvider.ERROR);
					getButton(IDialogConstants.CLIENT_ID).setEnabled(false);
					return false;
				}
				// Accepts only positive integers without leading zeros: "500" passes, while "0",
				// "0500", "-5" and "5.0" fail.
				if (fDialogPeriodText.getText().matches("[1-9]\\d*") == false) {
					setMessage("Period field must be a valid number!", IMessageProvider.ERROR);
					getButton(IDialogConstants.CLIENT_ID).setEnabled(false);
					return false;
				}
				setMessage(null, IMessageProvider.ERROR);
				getButton(IDialogConstants.CLIENT_ID).setEnabled(true);
				// A digit string beyond int range, such as "99999999999", passes the pattern but
				// makes parseInt throw; the catch logs it and interval keeps its previous value.
				interval = Integer.parseInt(fDialogPeriodText.getText());
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return true;
			}
			return true;
		}
		
	}
	
	public static IProject getCurrentProject() {
		return RfGUIReferencesUtils.getCurrentProject();
	}
	
}
