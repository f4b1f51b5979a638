package ro.evvono.dvt.ui.actions;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactoring;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.dvt.ui.search.PortSignalEnum;

/**
 * Base action for rename refactorings started from a DVT editor. Subclasses supply the element
 * lookup, delegate and messages; the hooks that return fixed values here (connection checks,
 * session checks, validity) let subclasses veto or extend the flow without overriding run().
 */
public abstract class RenameRefactorAction extends TextEditorAction {

    /**
     * Must name the same digest algorithm the parser used when it stored file hashes, or every
     * dirty file would compare as out of sync.
     */
    private static final String MD5_STRING = "MD5";

    private static final String DIALOG_MESSAGE = "The following files need to be incrementally compiled before the refactoring operation.\n"
            + "Do you want to proceed?";
    /**
     * The preferences page id.
     */
    protected static final String RENAME_REFACTORING_PREFERENCES_PAGE = "Rename Refactoring Preferences Page";

    /**
     * The rename across the design hierarchy label text.
     */
    public static final String RENAME_ACROSS_THE_DESIGN_HIERARCHY_ACTION_LABEL = "Rename Port Across the Design Hierarchy";

    protected static final String DIALOG_ERROR_MESSAGE = "The operation is not allowed on the current selection. Please select a port or a signal.";

    protected static final String DIALOG_WARNING_MESSAGE = "The selected {0} is not connected outside this module.\nDo you want to proceed with a local rename?";

    public static final String RENAME_REFACTORING_ACROSS_DESIGN_HIERARCHY_PREFERENCES_PAGE = "Rename Refactoring Across Design Hierarchy Preferences Page";

    /**
     * Constant the specifies the message of the InformationBox when the instance mode is off and the signal is not connected to the parent - Rename port across the design hierarchy option.
     */
    protected static final String SIGNAL_NOT_CONNECTED = "Signal not connected";

    /**
     * Constant the specifies the message of the InformationBox when a port form an instance is already connected to a signal/port from the parent - Rename port across the design hierarchy option.
     */
    protected static final String PORT_ALREADY_CONNECTED = "The selected port is already connected.";

    /**
     * Constant the specifies the message of the InformationBox when a input port form an instance grid is already connected to a output signal - Rename port across the design hierarchy option.
     */
    protected static final String MESSAGE_INPUT_OUTPUT_PORT = "Cannot connect an input port as output.";

    /**
     * Constant the specifies the message of the InformationBox when an output port form an instance grid is already connected to an input signal - Rename port across the design hierarchy option.
     */
    protected static final String MESSAGE_OUTPUT_INPUT_PORT = "Cannot connect an output port as input.";

    protected static final String THE_SELECTED_ELEMENT_IS_NOT_ELABORATED = "The selected element is not elaborated.";

    protected static final String IS_PRECOMPILED_ELEMENT_RENAME_MESSAGE = "The selected element cannot be refactored because it is precompiled.";

	/**
	 * Kept next to the inherited text editor so wizard pages and hooks get the DVTEditor type
	 * without casting.
	 */
	protected DVTEditor dvtEditor;

    /**
     * Constructor for RenameRefactorAction.
     *
     * @param bundle the bundle
     * @param prefix the key prefix
     * @param editor the text editor
     */
    public RenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
        super(bundle, prefix, editor);
		this.dvtEditor = editor;
    }

    /**
     * Test mode suppresses every popup because a modal dialog would block an unattended run.
     */
    protected void popUnelaboratedElementAtCursor() {
        if (TestHelper.isTestMode()) {
            return;
        }
        RfGUIReferencesUtils.popUpUnsupportedOperation(THE_SELECTED_ELEMENT_IS_NOT_ELABORATED);

    }

    protected void popPortAlreadyConnected() {
        if (TestHelper.isTestMode()) {
            return;
        }
        RfGUIReferencesUtils.popUpUnsupportedOperation(PORT_ALREADY_CONNECTED);

    }

    /**
     * Runs this action: validates the element at cursor and opens the rename wizard.
     */
    @Override
    public void run() {

        // Get the current project. Do nothing if the current project is null.
        final IProject project = getProject();
        if(null == project) {

            return;

        }

        // Check if there are out of syn files in the current project.
        final Map<IFile, IDocument> outOfSyncFilesMap = computeOutOfSyncFilesMap(project);
		
        // A false result means the user declined the compile prompt or cancelled the progress
        // dialog; the rename is abandoned.
        if (!ensureFilesInSync(outOfSyncFilesMap)) {
            return;
        }

        // Get the refactoring info.
        DVTRenameRefactorInfo refactorInfo = getRefactoringInfo();
        
        // Get the unsupported element message.
        final String unsupportedElementMessage = getUnsupportedElementMessage();

        // The unsupported message is fetched before this check so the same text serves both the
        // null case and the context check below.
        if (refactorInfo == null) {

            RenameUtils.INSTANCE.popUnsupportedElement(unsupportedElementMessage);
            return;

        }

        // Check that the rename refactor is done on a valid context.
        boolean isRenameRefactorValidContext = RenameUtils.INSTANCE.isRenameRefactorValidContext(refactorInfo.getElement(), project, true, unsupportedElementMessage, getPredefinedElementMessage());

        if (!isRenameRefactorValidContext) {

            return;

        }

        // Check if the refactoring is done on a valid element.
        boolean shouldContinue = isValidElementForRefactoringOperation(refactorInfo);
        if (!shouldContinue) {
        	return;
        }

        // Test mode drives the wizard through a helper thread instead of opening it on the
        // caller's shell.
        if(TestHelper.isTestMode()) {

            testApplyChanges(refactorInfo);

        } else {

            openRenameWizard(refactorInfo);

        }

        // Runs whether or not the wizard finished, so reparsing never depends on the outcome; a
        // null map is a no-op.
        Map<IFile, IDocument> outOfSyncAffectedFilesMap = computeOutOfSyncAffectedDirtyDocuments(project,refactorInfo);

		scheduleReparseForModifiedFiles(outOfSyncAffectedFilesMap, null, false);

    }

    /**
     * Opens the rename wizard.
     *
     * @param refactorInfo the DVTRenameRefactorInfo
     */
    protected void openRenameWizard(DVTRenameRefactorInfo refactorInfo) {

        // The delegate, processor and refactoring are built before the session check, so they are
        // created even when the wizard is then not opened.
        DVTRenameDelegate delegate = getRefactorDelegate(refactorInfo);

        DVTRenameProcessor processor = getRefactorProcessor(delegate);

        DVTRenameRefactoring refactoring = new DVTRenameRefactoring(processor);

        DVTRenamePreferencesPage preferencesPage = getPage(refactorInfo);

        // Hook for subclasses to stash context before the wizard is built; does nothing here.
        setInfoForRenameOperation(refactorInfo, dvtEditor);

        DVTRenameWizard wizard = getRefactorWizard(refactoring, preferencesPage);

        boolean anotherRefactoringSession = alreadyAnExistingRefactoringSessionInProgress(wizard);

        // When a subclass reports a session already running, this call returns quietly with no
        // message.
        if (anotherRefactoringSession) {

			return;

        }

        RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);

        try {

            // The empty string is the dialog title. Cancelling the wizard raises
            // InterruptedException, which is deliberately treated as a normal exit.
            op.run(getShell(), "");

        } catch (InterruptedException e) {

        }

    }
    
    
	/**
	 * Returns true when there is nothing to sync, or when the user agreed and the blocking reparse
	 * was not cancelled. A null or empty map skips both the prompt and the progress dialog.
	 */
	public static boolean ensureFilesInSync(final Map<IFile, IDocument> unsavedFilesMap) {
        
		if (unsavedFilesMap == null || unsavedFilesMap.isEmpty()) {
            return true;
        }
        
		int[] messageDialogExitCode = getMessageDialogUserOption(unsavedFilesMap);
        // Index 0 is the "Yes" button; any other code, including closing the dialog, means no.
        if(messageDialogExitCode[0] != 0){
			return false;
        }

        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        
        try {
            // Forked and cancelable: the reparse runs off the UI thread while the dialog stays
            // responsive. Errors are only logged, so a failed reparse still counts as in sync
            // unless the monitor was cancelled.
            progressDialog.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                	try {
                		scheduleReparseForModifiedFiles(unsavedFilesMap, monitor, true);
                    } catch (Exception ex) {
                        DVTLogger.INSTANCE.logError(ex);
                    }
                }
            });
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return !progressDialog.getProgressMonitor().isCanceled();
    }


	/**
	 * Blocking mode reparses each file in turn on the caller's thread with the given monitor;
	 * otherwise reparses are queued and this returns at once. Files unknown to the model and
	 * entries without a document are skipped.
	 */
	public static void scheduleReparseForModifiedFiles(final Map<IFile, IDocument> unsavedFilesMap, IProgressMonitor monitor, boolean blockingReparse) {

		if (unsavedFilesMap == null || unsavedFilesMap.isEmpty()) {
			return;
		}
		
        // Schedule a reparse for all the affected files.
		Set<Map.Entry<IFile, IDocument>> entrySet = unsavedFilesMap.entrySet();
		for (Map.Entry<IFile, IDocument> entry : entrySet) {
			IFile file = entry.getKey();
			
			IDVTFile modelFile = RfSearchUtils.getIDVTFile(file, file.getProject());
			if (modelFile == null) {
				continue;
			}
			
			IDocument document = entry.getValue();
			if (document == null) {
				continue;
			}
			
			if(blockingReparse) {
				modelFile.blockingReparse(monitor, document);
			} else {
				modelFile.scheduleReparse(false, true, 0, document, false, true);	
			}
		}

	}

	/**
	 * The code is returned in an array because the anonymous Runnable can only write to an
	 * effectively final holder. Starting at 0 means "Yes", which is also the result in test mode.
	 */
	public static int[] getMessageDialogUserOption(final Map<IFile, IDocument> unsavedFilesMap) {

		int[] messageDialogExitCode = new int[1];
        messageDialogExitCode[0] = 0;

		// In test mode there should be no modal dialog, so the dialog exit code is not set.
		if (TestHelper.isTestMode()) {
			return messageDialogExitCode;
		}

		// Sorted so the dialog lists files in a stable order regardless of HashMap iteration.
		List<String> filesFullPathList = unsavedFilesMap.keySet().stream().map(iFile -> iFile.getLocation().toOSString()).collect(Collectors.toList());
		Collections.sort(filesFullPathList);
        final String[] filesFullPathArray = filesFullPathList.toArray(new String[filesFullPathList.size()]);

        // syncExec, not asyncExec: the caller needs the user's answer before it goes on, and may
        // be off the UI thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Database out of sync", null, DIALOG_MESSAGE,
						MessageDialog.INFORMATION, new String[] { "Yes", "No" }, 0) {
					@Override
					protected Control createCustomArea(Composite parent) {
						org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
						list.setItems(filesFullPathArray);
						GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
						// Fixed height so a long file list scrolls instead of growing the dialog.
						gridData.heightHint = 150;
						list.setLayoutData(gridData);
						return list;
					}
				};
				messageDialogExitCode[0] = dialog.open();

			}
		});

		return messageDialogExitCode;
    }
	
	
    
    
    /**
     * Gets the refactoring info.
     *
     * @return the refactoring info
     */
    public DVTRenameRefactorInfo getRefactoringInfo() {

        ITextEditor textEditor = getTextEditor();

        if(null == textEditor) {

            return null;

        }

        IDocumentProvider documentProvider = textEditor.getDocumentProvider();

        if(null == documentProvider) {

            return null;

        }

        IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
        if (document == null) {

            return null;

        }

        // Checked after the document lookups because getCursor() exists only on DVTEditor.
        if(!(textEditor instanceof DVTEditor)) {

            return null;

        }

        int offset = ((DVTEditor) textEditor).getCursor();

        return getRefactorinfo(textEditor, document, offset);

    }

    /**
     * Gets the shell.
     *
     * @return the shell
     */
    private Shell getShell() {

        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    }

    /**
     * Tests apply changes.
     *
     * @param refactorInfo the DVTRenameRefactorInfo
     */
    private void testApplyChanges(DVTRenameRefactorInfo refactorInfo){

        DVTRenameDelegate delegate = getRefactorDelegate(refactorInfo);

        DVTRenameProcessor processor = new DVTRenameProcessor(delegate);

        DVTRenameRefactoring refactoring = new DVTRenameRefactoring(processor);

        DVTRenamePreferencesPage page = getPage(refactorInfo);

        testSetInfoForRenameOperation(refactorInfo, dvtEditor);

        DVTRenameWizard wizard = new DVTRenameWizard(refactoring, page);

        RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);

        Runnable r = new Runnable() {

            public void run() {

                try {

                    op.run(getShell(),"");

                } catch (InterruptedException e) {

                    DVTLogger.INSTANCE.logError(e);

                }

            }

        };

        // The helper answers the wizard with "OK" and the rename text configured for the test.
        TestHelper.runRefactoringThread(wizard, r, "OK", TestHelper.getInstance().getRefactoringText());

    }

	/**
	 * Default hooks for port and signal handling. Subclasses that rename across the design
	 * hierarchy override them; here they report no warning, connections present and a signal
	 * match.
	 */
	public boolean popUnconnectedPortSignalWarning(PortSignalEnum portOrSignalEnum) {
		return false;
	}

    public boolean hasPortConnections(DVTRenameRefactorInfo refactorInfo) {
    	return true;
    }

    public PortSignalEnum getPortSignalEnum(DVTRenameRefactorInfo refactorInfo){
    	return PortSignalEnum.SIGNAL_MATCH;
    }
    /**
     * Pop no port or signal element.
     */
    public void popNoPortOrSignalElement(){

    }

    /**
     * Gets the page.
     *
     * @param refactorInfo the DVTRenameRefactorInfo
     * @return the page
     */
    public DVTRenamePreferencesPage getPage(DVTRenameRefactorInfo refactorInfo){

        return new DVTRenamePreferencesPage(RENAME_REFACTORING_PREFERENCES_PAGE, refactorInfo, dvtEditor);

    }

    /**
     * Gets the refactorinfo.
     *
     * @param textEditor the text editor
     * @param document the document
     * @param offset the offset
     * @return the refactorinfo
     */
    protected abstract DVTRenameRefactorInfo getRefactorinfo(final ITextEditor textEditor, final IDocument document,
            final int offset);

    /**
     * Gets the refactor delegate.
     *
     * @param refactorInfo the DVTRenameRefactorInfo
     * @return the refactor delegate
     */
    protected abstract DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo);

    /**
     * Gets the refactor processor.
     *
     * @param delegate the delegate
     * @return the refactor processor
     */
    protected DVTRenameProcessor getRefactorProcessor(DVTRenameDelegate delegate) {
        return new DVTRenameProcessor(delegate);
    }

    /**
     * Gets the refactor wizard.
     *
     * @param refactoring the refactoring
     * @param preferencesPage the preferences page
     * @return the refactor wizard
     */
    protected DVTRenameWizard getRefactorWizard(DVTRenameRefactoring refactoring, DVTRenamePreferencesPage preferencesPage) {
        return new DVTRenameWizard(refactoring, preferencesPage);
    }

    /**
     * Gets the unsupported element message.
     *
     * @return the unsupported element message
     */
    protected abstract String getUnsupportedElementMessage();

    /**
     * Gets the predefined element message.
     *
     * @return the predefined element message
     */
    protected abstract String getPredefinedElementMessage();

    /**
     * Compute out of sync files map.
     *
     * @param currentProject the current project
     * @return the map
     */
	public static Map<IFile, IDocument> computeOutOfSyncFilesMap(final IProject currentProject) {

		if (currentProject == null) {
			return null;
		}
		final Map<IFile, IDocument> result = new HashMap<IFile, IDocument>();

		// Get the editor window and check for unsaved changes
		IWorkbench workbench = DVTPlugin.getDefault().getWorkbench();

		IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
		if (windows == null || windows.length == 0) {

			return result;

		}

		for (int windowIndex = 0; windowIndex < windows.length; windowIndex++) {

			IWorkbenchPage pages[] = windows[windowIndex].getPages();
			for (int x = 0; x < pages.length; x++) {

				// Get the file editor parts and check for dirty content
				IEditorReference editorRefs[] = pages[x].getEditorReferences();
				for (int editorIndex = 0; editorIndex < editorRefs.length; editorIndex++) {

					// false: editors that were never restored are not instantiated, since an
					// unrestored editor cannot be dirty.
					IEditorPart ep = editorRefs[editorIndex].getEditor(false);
					if (ep instanceof DVTEditor && ep.isDirty()) {

						IDocument document = ((DVTEditor) ep).getDocument();
						IResource resource = ((DVTEditor) ep).getEditorInput().getAdapter(IResource.class);
						if (resource instanceof IFile) {

							IFile file = (IFile) resource;
							IProject project = file.getProject();
							if (currentProject.equals(project)) {

								// Verify content consistency
								RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

								String[] natures = null;
								try {

									// Each nature has its own single-language database. A file is
									// checked in every database that knows it, and one mismatch is
									// enough to add it.
									natures = project.getDescription().getNatureIds();
									for (String nature : natures) {

										IRfSingleLangProject singleLangProject = rfMixedLangProject.getSingleLangProject(nature);
										if (singleLangProject == null) {

											continue;
										}
										// Get the MD5 for the file from the current database
										IRfFileDef fileDef = singleLangProject.getFile(file);

										if (fileDef == null) {

											continue;

										}
										byte[] fileDefMd5 = fileDef.getParserPath().getMd5();

										MessageDigest md = null;

										try {

											md = MessageDigest.getInstance(MD5_STRING);

											String string = document.get();

											// Hashes with the platform default charset; the stored
											// hash must have been made the same way for the
											// comparison to hold.
											md.update(string.getBytes());

											byte[] documentMd5 = md.digest();

											boolean isMd5Equals = Arrays.equals(documentMd5, fileDefMd5) ;

											if (!isMd5Equals) {

												result.put(file, document);

											}

										} catch (NoSuchAlgorithmException e) {

											DVTLogger.INSTANCE.logError(e);

										}

									}

								} catch (CoreException e) {

									DVTLogger.INSTANCE.logError(e);
								}

							}

						}

					}

				}

			}

		}

		return result;
	}

    /**
     * Compute out of sync affected dirty documents.
     *
     * @param currentProject the current project of the DVT Editor
     * @param refactorInfo the refactor info
     * @return the map the affected resources that has unsaved changes
     */
    private Map<IFile, IDocument> computeOutOfSyncAffectedDirtyDocuments(final IProject currentProject, final DVTRenameRefactorInfo refactorInfo) {

        if(currentProject == null) {

            return null;

        }

        // Check if there are matches available
        if(refactorInfo == null || refactorInfo.getMatches() == null) {

            return null;

        }

        // Check if there are affected resources
        Set<IResource> affectedResources = refactorInfo.getMatches().keySet();
        if(affectedResources == null || affectedResources.isEmpty()) {

            return null;

        }

        // Get the available windows
        IWorkbench workbench = DVTPlugin.getDefault().getWorkbench();
        if (workbench == null) {

            return null;

        }

        IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();

        // Check the windows
        if(windows == null || windows.length == 0) {

            return null;

        }

        return computeOutOfSyncAffectedDirtyDocuments(currentProject, affectedResources, windows);

    }


	/**
	 * Collects the documents of dirty DVT editors that belong to the current project and to the affected resources.
	 *
	 * @param currentProject the current project
	 * @param affectedResources the affected resources
	 * @param windows the workbench windows to search
	 * @return the affected files mapped to their unsaved documents
	 */
	public static Map<IFile, IDocument> computeOutOfSyncAffectedDirtyDocuments(final IProject currentProject, final Set<? extends IResource> affectedResources,
			IWorkbenchWindow[] windows) {
		Map<IFile, IDocument> result = new HashMap<IFile, IDocument>();

        // Go through all the windows
        for(int windowIndex = 0; windowIndex < windows.length; windowIndex++) {

            IWorkbenchPage pages[] = windows[windowIndex].getPages();

            for(int x = 0; x < pages.length; x++) {

                // Get the file editor parts and check for dirty content
                IEditorReference editorRefs[] = pages[x].getEditorReferences();
                for(int editorIndex = 0; editorIndex < editorRefs.length; editorIndex++) {

                    IEditorPart ep = editorRefs[editorIndex].getEditor(false);
                    if(ep instanceof DVTEditor && ep.isDirty()) {

                        IDocument document = ((DVTEditor) ep).getDocument();

                        IEditorInput editorInput = ((DVTEditor) ep).getEditorInput();

                        if(editorInput == null) {

                            continue;

                        }

                        // Get the resource from the editor input
                        IResource resource = editorInput.getAdapter(IResource.class);

                        // Check the resource
                        if(!(resource instanceof IFile)) {

                            continue;

                        }

                        IFile file = (IFile) resource;

                        // Get the project from the resource
                        IProject project = file.getProject();

                        // Compare with the current project
                        if(!currentProject.equals(project)) {

                            continue;

                        }

                        // Check if it is an affected file
                        if(!affectedResources.contains(file)) {

                            continue;

                        }

                        result.put(file, document);

                    }

                }

            }

        }
		return result;
	}

    /**
     * Gets the project.
     *
     * @return the project
     */
    private IProject getProject() {

        ITextEditor textEditor = getTextEditor();

        if(textEditor == null) {

            return null;

        }

        // Takes the project from the editor's resource adapter; editors on non-workspace input
        // yield null, and run() then stops silently.
        IResource resouce = textEditor.getAdapter(IResource.class);

        if(resouce == null) {

            return null;

        }

        return resouce.getProject();
    }

    public boolean alreadyAnExistingRefactoringSessionInProgress(DVTRenameWizard wizard) {
    	return false;
    }
    
    public void setInfoForRenameOperation(DVTRenameRefactorInfo refactorInfo, DVTEditor dvtEditor) {

    }
    
    public void testSetInfoForRenameOperation(DVTRenameRefactorInfo refactorInfo, DVTEditor dvtEditor) {
    	
    }

	public boolean isValidElementForRefactoringOperation(DVTRenameRefactorInfo refactorInfo) {
		return true;
	}
    
}
