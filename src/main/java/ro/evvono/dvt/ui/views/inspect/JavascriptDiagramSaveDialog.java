/*
 * A modal dialog that collects a file name, an extension and a target directory, then writes the
 * SVG text it was given to that file. Every edit to the name, directory or extension runs
 * validate, which picks one status. That status is shown in the message line, and an ERROR status
 * turns the Save button off. Save copies the field values, closes the dialog and does the write in
 * a background job. The job reports the outcome in the workbench status bar on the UI thread.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StoppableJob;

public class JavascriptDiagramSaveDialog extends Dialog
{
	private static class MessageLine extends org.eclipse.swt.custom.CLabel
	{

		public MessageLine(org.eclipse.swt.widgets.Composite parent)
		{
			super(parent, org.eclipse.swt.SWT.LEFT);
		}

		/**
		 * Maps the severity to the matching JFace dialog icon. OK gives no icon, and so does any
		 * severity other than ERROR, WARNING or INFO.
		 */
		private org.eclipse.swt.graphics.Image findImage(org.eclipse.core.runtime.IStatus status)
		{
			if(status.isOK())
			{
				return null;
			}
			else if(status.matches(org.eclipse.core.runtime.IStatus.ERROR))
			{
				return org.eclipse.jface.resource.JFaceResources.getImage(
						org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_ERROR);
			}
			else if(status.matches(org.eclipse.core.runtime.IStatus.WARNING))
			{
				return org.eclipse.jface.resource.JFaceResources.getImage(
						org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_WARNING);
			}
			else if(status.matches(org.eclipse.core.runtime.IStatus.INFO))
			{
				return org.eclipse.jface.resource.JFaceResources.getImage(
						org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_INFO);
			}
			return null;
		}

		/**
		 * A null or OK status, or one with no message text, blanks the line. Any other status
		 * shows its message and icon. Both branches reset the background to the parent's colour.
		 */
		public void setErrorStatus(org.eclipse.core.runtime.IStatus status)
		{
			if(status == null || status.isOK() || status.getMessage() == null || status.getMessage().length() <= 0)
			{
				ro.evvono.dvt.ui.utils.DVTColorUtil.INSTANCE.setBackground(this,
						ro.evvono.dvt.ui.utils.DVTColorUtil.INSTANCE.getBackground(getParent()), true);
				setText("");
				setImage(null);
			}
			else
			{
				// Mnemonics are escaped so that an '&' in a message is shown as written and is not
				// taken as an accelerator marker.
				setText(org.eclipse.jface.action.LegacyActionTools.escapeMnemonics(status.getMessage()));
				setImage(findImage(status));
				ro.evvono.dvt.ui.utils.DVTColorUtil.INSTANCE.setBackground(this,
						ro.evvono.dvt.ui.utils.DVTColorUtil.INSTANCE.getBackground(getParent()), true);
			}
		}
	}

	/**
	 * A single shared listener serves every button made by createButton. It finds the action to
	 * run from the widget's own data, so no button needs its own listener instance.
	 */
	private static final SelectionListener SELECTION_LISTENER = new SelectionAdapter()
	{
		@Override
		public void widgetSelected(SelectionEvent event)
		{
			runWidgetSelectedAction(event.widget);
		}
	};
	
	/**
	 * The index of each entry matches its index in extensionCombo, because setDefaults adds them
	 * in this order; save relies on that to read the extension back by selection index.
	 */
	private static final String[] EXTENSIONS = {".svg"};
	
	/**
	 * The key under which createButton stores each button's Runnable and from which
	 * runWidgetSelectedAction reads it back.
	 */
	private static final String SELECTION_RUNNABLE = "selection.runnable";

	/**
	 * The ERROR statuses disable Save, and validate stops at the first one that applies.
	 */
	private static final org.eclipse.core.runtime.IStatus EMPTY_FILE_STATUS = new org.eclipse.core.runtime.Status(
			org.eclipse.core.runtime.IStatus.ERROR, "ro.evvono.dvt", "Enter a file name.");
	
	private static final org.eclipse.core.runtime.IStatus EMPTY_DIRECTORY_STATUS = new org.eclipse.core.runtime.Status(
			org.eclipse.core.runtime.IStatus.ERROR, "ro.evvono.dvt", "Enter a directory name.");

	private static final org.eclipse.core.runtime.IStatus DIRECTORY_IS_FILE_STATUS = new org.eclipse.core.runtime.Status(
			org.eclipse.core.runtime.IStatus.ERROR, "ro.evvono.dvt", "A file with the same name as the directory exists.");
	
	private static final org.eclipse.core.runtime.IStatus DIRECTORY_IS_NOT_WRITABLE_STATUS = 
			new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "ro.evvono.dvt",
					"Directory is not writable.");
	
	private static final org.eclipse.core.runtime.IStatus FILE_EXISTS_AS_RO_STATUS = 
			new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "ro.evvono.dvt",
					"A file with the same name exists and it is read-only.");
	
	/**
	 * The WARNING statuses keep Save enabled. An existing file is overwritten by Files.write, and
	 * a missing directory is made by Files.createDirectories in save.
	 */
	private static final org.eclipse.core.runtime.IStatus FILE_EXISTS_STATUS = 
			new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.WARNING, "ro.evvono.dvt",
					"A file with the same name exists, it will be overwritten.");
	
	private static final org.eclipse.core.runtime.IStatus NON_EXISTING_DIRECTORY_STATUS = 
			new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.WARNING, "ro.evvono.dvt",
					"Directory doesn't exist, it will be created.");
	
	/**
	 * The text written as UTF-8 bytes when the job runs; it is held as given and not checked by
	 * validate.
	 */
	private final String svgContent;
	
	// Composite in the contents area
	private org.eclipse.swt.widgets.Composite contentsComposite;

	// Status shown in the status area
	private org.eclipse.core.runtime.IStatus lastStatus;
	private MessageLine statusLine;
	
	private org.eclipse.swt.widgets.Text fileText;
	private String fileTextName;
	private org.eclipse.swt.widgets.Combo extensionCombo;
	private org.eclipse.swt.widgets.Text directoryText;
	private org.eclipse.swt.widgets.Button browseButton;
	private org.eclipse.swt.widgets.Button saveButton;
	
	/**
	 * parentShell is passed on to the JFace Dialog. svgContent is what save writes out.
	 * fileTextName becomes the default file name, without an extension.
	 */
	public JavascriptDiagramSaveDialog(Shell parentShell, String svgContent, String fileTextName)
	{
		super(parentShell);
		this.svgContent = svgContent;
		// The suggested name goes through DVTStringUtil.replaceAll with COLON_COLON and an
		// underscore before setDefaults puts it into the name field.
		this.fileTextName = DVTStringUtil.replaceAll(DVTStringUtil.COLON_COLON, fileTextName, "_");
		// The dialog starts with an OK status, so the message line is blank until validate first
		// runs.
		lastStatus = new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.OK, "org.eclipse.jface",
				org.eclipse.core.runtime.IStatus.OK, "", null);
	}
	
	@Override
	protected void configureShell(org.eclipse.swt.widgets.Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Save Diagram");
	}
	
	/**
	 * Build order matters here. setDefaults calls validate, and validate writes to statusLine and
	 * saveButton, so the main, status and bottom areas must exist first. Listeners are added after
	 * the defaults are set, which is why setDefaults runs validate itself.
	 */
	@Override
	protected final org.eclipse.swt.widgets.Control createContents(org.eclipse.swt.widgets.Composite parent)
	{
		contentsComposite = new org.eclipse.swt.widgets.Composite(parent, org.eclipse.swt.SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);
		createMainArea(contentsComposite);
		createStatusLineArea(contentsComposite);
		createBottomArea(contentsComposite);
		setDefaults();
		addListeners();
		applyDialogFont(contentsComposite);
		return contentsComposite;
	}
	
	/**
	 * Shows whatever lastStatus holds when the line is created, which at this point is the blank
	 * OK status set in the constructor.
	 */
	private void createStatusLineArea(org.eclipse.swt.widgets.Composite parent)
	{
		statusLine = new MessageLine(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(statusLine);
		statusLine.setErrorStatus(lastStatus);
	}

	protected void createMainArea(org.eclipse.swt.widgets.Composite parent)
	{
		org.eclipse.swt.widgets.Composite mainComposite = new org.eclipse.swt.widgets.Composite(parent,
				org.eclipse.swt.SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);
		// Three columns give two rows: a label, the name field and the extension combo, then a
		// label, the directory field and the Browse button.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(mainComposite);

		org.eclipse.swt.widgets.Label label =  new org.eclipse.swt.widgets.Label(mainComposite, org.eclipse.swt.SWT.NONE);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER).applyTo(label);
		label.setText("Name:");
		
		fileText = new org.eclipse.swt.widgets.Text(mainComposite, org.eclipse.swt.SWT.SINGLE | org.eclipse.swt.SWT.BORDER);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER).grab(true, false)
				.minSize(300, -1).applyTo(fileText);
		
		extensionCombo = new org.eclipse.swt.widgets.Combo(mainComposite, org.eclipse.swt.SWT.DROP_DOWN | org.eclipse.swt.SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER)
				.applyTo(extensionCombo);
		
		label =  new org.eclipse.swt.widgets.Label(mainComposite, org.eclipse.swt.SWT.NONE);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER).applyTo(label);
		label.setText("Directory:");
		
		directoryText = new org.eclipse.swt.widgets.Text(mainComposite, org.eclipse.swt.SWT.SINGLE | org.eclipse.swt.SWT.BORDER);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER).grab(true, false)
				.minSize(300, -1).applyTo(directoryText);
		
		browseButton = new org.eclipse.swt.widgets.Button(mainComposite, org.eclipse.swt.SWT.PUSH);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER).applyTo(browseButton);
		browseButton.setText("Browse...");		
	}
	
	/**
	 * Only the Save button is kept in a field, because updateButtonsForStatus must enable and
	 * disable it; Cancel just closes the dialog.
	 */
	protected void createBottomArea(org.eclipse.swt.widgets.Composite parent)
	{
		org.eclipse.swt.widgets.Composite buttonsComposite = createButtonsComposite(parent, 2);
		createButton(buttonsComposite, org.eclipse.swt.SWT.PUSH, "Cancel", () -> close());
		saveButton = createButton(buttonsComposite, org.eclipse.swt.SWT.PUSH, "Save", () -> save());
	}
	
	/**
	 * Aligned to the end of the row, with equal-width columns, so the buttons sit on the right at
	 * the same size.
	 */
	protected org.eclipse.swt.widgets.Composite createButtonsComposite(org.eclipse.swt.widgets.Composite parent, int numColumns)
	{
		org.eclipse.swt.widgets.Composite buttonsComposite = new org.eclipse.swt.widgets.Composite(parent, org.eclipse.swt.SWT.NONE);
		GridDataFactory.fillDefaults().align(org.eclipse.swt.SWT.END, org.eclipse.swt.SWT.CENTER)
				.grab(false, false).applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().numColumns(numColumns).equalWidth(true).applyTo(buttonsComposite);
		return buttonsComposite;
	}

	protected void addListeners()
	{
		ModifyListener listener = (ModifyEvent e) -> validate();
		fileText.addModifyListener(listener);
		directoryText.addModifyListener(listener);
		extensionCombo.addModifyListener((ModifyEvent e) -> validate());
		// After the directory chooser closes, validate runs again. When a folder is picked,
		// setText has already fired the modify listener, so this call also covers the case where
		// the chooser was cancelled.
		browseButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				openDirectoryBrowser();
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
	}

	/**
	 * The first and only extension is selected. This matters because validate reads the selected
	 * item by index, and save reads the EXTENSIONS entry at that index.
	 */
	protected void setDefaults()
	{
		fileText.setText(fileTextName);
		for(int i = 0; i < EXTENSIONS.length; i++)
		{
			extensionCombo.add(EXTENSIONS[i]);
			if(i == 0)
			{
				extensionCombo.select(i);
			}
		}
		// The directory field starts with the directory last stored through DVTFileUtils, which
		// openDirectoryBrowser updates.
		directoryText.setText(DVTFileUtils.getInstance().getLastDirectory());
		validate();
	}

	/**
	 * When action is null the button gets no listener, so clicking it does nothing. Otherwise the
	 * Runnable is stored on the widget and run by the shared SELECTION_LISTENER.
	 */
	protected org.eclipse.swt.widgets.Button createButton(org.eclipse.swt.widgets.Composite composite, int style, String text, Runnable action)
	{
		GridDataFactory gridDataFactory = GridDataFactory.fillDefaults().grab(true, true);
		org.eclipse.swt.widgets.Button button = new org.eclipse.swt.widgets.Button(composite, style);
		if(text != null)
		{
			button.setText(text);
		}
		if(gridDataFactory != null)
		{
			gridDataFactory.applyTo(button);
		}
		if(action != null)
		{
			button.setData(SELECTION_RUNNABLE, action);
			button.addSelectionListener(SELECTION_LISTENER);
		}
		return button;
	}

	/**
	 * If the widget has no data under SELECTION_RUNNABLE the method returns quietly; otherwise
	 * that data must be a Runnable, and it is run on the calling thread.
	 */
	protected static void runWidgetSelectedAction(org.eclipse.swt.widgets.Widget widget)
	{
		Object action = widget.getData(SELECTION_RUNNABLE);
		if(action == null)
		{
			return;
		}
		Runnable runnable = (Runnable)action;
		runnable.run();
	}
	
	/**
	 * lastStatus is always recorded. The message line and the Save button are updated only while
	 * the status line exists and is not disposed.
	 */
	protected void updateStatus(org.eclipse.core.runtime.IStatus newStatus)
	{
		lastStatus = newStatus;
		if(statusLine != null && !statusLine.isDisposed())
		{
			updateButtonsForStatus(newStatus);
			statusLine.setErrorStatus(newStatus);
		}
	}

	/**
	 * matches(ERROR) is true only for an error severity, so OK and WARNING statuses both leave
	 * Save enabled.
	 */
	protected void updateButtonsForStatus(org.eclipse.core.runtime.IStatus status)
	{
		if(saveButton != null && !saveButton.isDisposed())
		{
			saveButton.setEnabled(!status.matches(org.eclipse.core.runtime.IStatus.ERROR));
		}
	}
	
	private void openDirectoryBrowser()
	{
		// Start browsing from the last used directory
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
		
		// open returns null when the user cancels; in that case the field and the stored last
		// directory are left unchanged.
		String dirName = dialog.open();
		if(dirName == null)
		{
			return;
		}
		directoryText.setText(dirName);
		// Only a folder chosen here becomes the stored last directory; a path typed into the field
		// is not stored.
		DVTFileUtils.getInstance().setLastDirectory(dirName);		
	}
	
	/**
	 * The checks run in a fixed order and the first one that fails sets the status. For example,
	 * an empty name reports only "Enter a file name." even when the directory is also empty.
	 */
	private void validate()
	{
		String fileName = fileText.getText();
		if(fileName == null || fileName.isEmpty())
		{
			updateStatus(EMPTY_FILE_STATUS);
			return;
		}
		
		String directoryName = directoryText.getText();
		if(directoryName == null || directoryName.isEmpty())
		{
			updateStatus(EMPTY_DIRECTORY_STATUS);
			return;
		}
		
		// A missing directory returns at once with a warning, so the later checks, including the
		// one for an existing file, are skipped. For example, a typed "/tmp/new" that does not
		// exist yet gives the warning and leaves Save enabled.
		File directory = new File(directoryName);
		if(!directory.exists())
		{
			updateStatus(NON_EXISTING_DIRECTORY_STATUS);
			return;
		}
		
		if(!directory.isDirectory())
		{
			updateStatus(DIRECTORY_IS_FILE_STATUS);
			return;
		}
		
		// Both write and execute permission are needed to create a file inside a directory on
		// POSIX systems, so either one missing counts as not writable.
		if(!directory.canWrite() || !directory.canExecute())
		{
			updateStatus(DIRECTORY_IS_NOT_WRITABLE_STATUS);
			return;
		}
		
		String extension = extensionCombo.getItem(extensionCombo.getSelectionIndex());
		// The extension is joined directly to the name, so the name "diagram" with ".svg" is
		// checked as "diagram.svg" in the chosen directory.
		File file = new File(directory, fileName + extension);
		if(file.exists())
		{
			if(!file.canWrite())
			{
				updateStatus(FILE_EXISTS_AS_RO_STATUS);
				return;
			}
			
			updateStatus(FILE_EXISTS_STATUS);
			return;
		}
		
		updateStatus(org.eclipse.core.runtime.Status.OK_STATUS);
	}
	
	private void save()
	{
		// All field values are read before close(), because closing disposes the widgets and they
		// cannot be read afterwards.
		String fileName = fileText.getText();
		String extension = EXTENSIONS[extensionCombo.getSelectionIndex()];
		String directoryName = directoryText.getText();
		
		// The save operation is done in a separate job.
		close();
		StoppableJob job = new StoppableJob("Saving Diagram")
		{
			@Override
			protected org.eclipse.core.runtime.IStatus stoppableRun(org.eclipse.core.runtime.IProgressMonitor monitor)
			{
				try
				{
					monitor.beginTask(fileName, org.eclipse.core.runtime.IProgressMonitor.UNKNOWN);
					// Creates any missing parent directories, which is what the non-existing
					// directory warning promises; it does nothing when the directory already
					// exists.
					java.nio.file.Files.createDirectories(new File(directoryName).toPath());
					// With no open options, Files.write creates the file or truncates an existing
					// one, which gives the overwrite the existing-file warning describes.
					java.nio.file.Files.write(
							new File(directoryName, fileName + extension).toPath(),
							svgContent.getBytes(java.nio.charset.StandardCharsets.UTF_8));
					
					displayStatusNotification("Diagram saved successfully!", false);
				}
				catch(Exception e)
				{
					// Any failure in creating directories or writing is logged, shown in the
					// status bar, and returned as an ERROR status that carries the exception.
					DVTLogger.INSTANCE.logError(e);
					displayStatusNotification("Diagram was not saved!", true);
					return new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, 
							"ro.evvono.dvt", "Error while saving diagram.", e);
				}
				finally
				{
					// Runs on both the success path and the failure path, so the progress task is
					// always ended.
					monitor.done();
				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
		// Runs at build priority. setUser(true) marks it as a job the user started, so the
		// platform shows its progress.
		job.setPriority(StoppableJob.BUILD);
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Called from the job's worker thread. asyncExec moves the status-bar update onto the UI
	 * thread without blocking the job.
	 */
	private void displayStatusNotification(String message, boolean isError)
	{
		Display.getDefault().asyncExec(() ->
		{
			if(isError)
			{
				SmartCopyUtils.updateStatusBarWithError(message);
			}
			else
			{
				SmartCopyUtils.updateStatusBarWithInfo(message);
			}
		});
	}
}
