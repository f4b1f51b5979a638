/*
 * Formats every eligible source file under a selection of projects, folders and files as one
 * cancellable workspace operation shown in a progress dialog. For each root it refreshes the
 * resource tree and visits it with an inner visitor that fills a shared file-to-editor-id map and
 * a shared set of files whose open buffers are unsaved. The run then stops if any collected file
 * is dirty, asks for write access, and warns about and drops files that stay read-only. Each
 * remaining document is formatted inside a sequential rewrite session and committed, or compared
 * to a reference when testing. Progress goes to a named message console, and failed files are
 * listed in a dialog at the end.
 */
package ro.evvono.dvt.ui.editor.formatter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;

/**
 * Utility class for formatting multiple files.
 * 
 */
public class DVTMultipleFilesFormatter {

	/** Name of the formatter console. */
	public static final String FORMAT_MULTIPLE_FILES = "Format Multiple Files";

	// start the formatter for all files in the resource list
    /**
     * Formats a list of IResource.
     * 
     * @param roots
     *            Contains folders and files that needs to be formatted.
     */
    public static void formatResources(final List<IResource> roots, final boolean isTesting) {
        // The dialog is parented to the active shell, so a shell must exist when this is called.
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
                DVTUiUtils.getActiveWorkbenchShell());

        try {
            // Passing false for fork runs execute on the calling thread, and true makes the
            // dialog's cancel button set monitor.isCanceled(), which the visitor and the
            // formatting loop both poll. Wrapping the work in a WorkspaceModifyOperation runs it
            // as a single workspace operation.
            progressDialog.run(false, true, new WorkspaceModifyOperation() {
                @Override
                protected void execute(final IProgressMonitor monitor)
                        throws CoreException, InvocationTargetException, InterruptedException {

                    // Maps each collected file to the editor id that decided its nature. Keying by
                    // file means a file reached through two overlapping roots is formatted once.
                    final Map<IFile, String> filesToFormat = new HashMap<IFile, String>();
                    final Set<IFile> dirtyFiles = new HashSet<IFile>();
                    final Set<IFile> problematicFiles = new HashSet<IFile>();
                    final ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
                    
                    // A null or empty selection shows the warning popup and formats nothing.
                    if ((roots == null) || roots.isEmpty()) {
                    	showNoFilesPopUp();
                    	return;
                    }

                    // start formatter console
                    MessageConsole formatFilesConsole = getFormatFilesConsole(false);
                    // The lookup does not create the console, so a first run has nothing to clear.
                    // The first consolePrint call below creates it.
                    if (formatFilesConsole != null)
                        formatFilesConsole.clearConsole();

                    for(final IResource root : roots){
                        // A root that is neither a container nor a file makes execute return at
                        // once, so nothing from any root is formatted.
                        if(!(root instanceof IContainer) && !(root instanceof IFile))
                            return;
                        final IResourceVisitor visitor = new IResourceVisitor() {
                            // Returning false on cancel stops the descent into that resource's
                            // children, and every later resource also returns false straight away,
                            // so a cancelled walk ends quickly.
                            @Override
                            public boolean visit(IResource resource)
                                    throws CoreException {
                                // check if the formatting process was cancelled,
								if (monitor.isCanceled()) {
									// if yes, stop visiting
									return false;
								}

                                // Folders and projects return true so that their members are
                                // visited too.
                                if (!(resource instanceof IFile))
									return true;

								// check to add this file
                                final IFile file = (IFile) resource;
                                // Only collected files are checked for unsaved changes. A buffer
                                // exists only if something has already connected to it, for
                                // example an open editor, so a null buffer means the file has no
                                // pending edits.
                                if (isFileCollected(file)) {
                                    // get first the TextFileBuffer for the file
                                    TextFileBufferInfo bufferedManagerInfo = DVTFileUtils
                                        .getInstance().getTextFileBufferInfo(file);
                                    IPath path = bufferedManagerInfo.getPath();
                                    LocationKind locationKind = bufferedManagerInfo
                                        .getLocationKind();
                                        
                                    ITextFileBuffer textFileBuffer = bufferManager
                                        .getTextFileBuffer(path, locationKind);
                                    if (textFileBuffer != null
                                        && textFileBuffer.isDirty())
                                    	dirtyFiles.add(file);
                                }
								
								return true;
                                }

                            /**
                             * Checks if this file is collected for formatting.
                             * 
                             * @param file
                             * @return True if the file is collected for formatting.
                             */
                            private boolean isFileCollected(IFile file) {
                                // Files without a local file-system location or not accessible are
                                // never collected. This is why the later getLocation() calls on
                                // collected files are not null-checked.
                                if (file.getLocation() == null
										|| !file.isAccessible())
									return false;

									IProject project = file.getProject();
                                    if (project == null)
										return false;

                                    // check the property to see if this is an
									// imported file
									String editorIdOrLanguageSyntax =
											PropertiesManager.getSessionProperty(file,
											PropertyTypes.QN_IMPORTED_FILE);
                                    // The imported-file session property holds either a language
                                    // syntax name or an editor id. When it does not parse as a
                                    // syntax, the raw value is taken as the editor id. Otherwise
                                    // the two AMS syntaxes choose the Vlog-AMS editor, other
                                    // Verilog or VHDL syntaxes choose their editor, and any other
                                    // language kind leaves the id empty.
                                    IBuildConfigParserConstants.LanguageSyntax languageSyntax;
									languageSyntax =
											IBuildConfigParserConstants.LanguageSyntax.from(editorIdOrLanguageSyntax);
                                    String editorId = "";
                                    if (languageSyntax == null) {
                                        if (editorIdOrLanguageSyntax != null)
                                            editorId = editorIdOrLanguageSyntax;
                                    } else if (IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23 != languageSyntax
                                            && IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_AMS != languageSyntax) {
                                        if (languageSyntax.languageKind == LanguageKind.VLOG)
                                            editorId = "ro.evvono.vlogdt.ui.editor.VlogEditor";
                                        else if (languageSyntax.languageKind == LanguageKind.VHDL)
                                            editorId = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
                                    } else {
                                        // Vlog-AMS format file
                                        editorId = "ro.evvono.vlogdt.ui.editor.VlogAmsEditor";
                                    }


                                    // get the file nature
									String fileNature = getFileNatureForEditorId(editorId);
									// This first try succeeds only if the project has the nature
									// that the property-derived id maps to. The Vlog-AMS id is not
									// in getFileNatureForEditorId, so AMS files always fall
									// through to the default-editor lookup below.
									if (fileNature != null &&
											DVTNature.hasNature(project, fileNature)) {
									filesToFormat.put(file, editorId);
									return true;
									}

									// Fallback to the editor normally associated with the file.
									// The id stored in the map is whichever id passed the nature
									// check.
									editorId = DVTFileUtils.getInstance()
									.getEditorIDForFile(file);
									fileNature =
											getFileNatureForEditorId(editorId);
                                    if (fileNature != null &&
                                               DVTNature
													.hasNature(project, fileNature)) {
                                    filesToFormat.put(file, editorId);
										return true;
									}
									// A file whose nature is missing from its project is neither
									// formatted nor checked for being dirty.
									return false;
								}
								};
                                    // For example, a folder named rtl gives the header "Start
                                    // formatting multiple files from 'rtl' folder", while a single
                                    // file replaces the whole text.
                                    String sectionText = "Start formatting multiple files";
									if((root.getType() == IResource.PROJECT))
										sectionText += " from '" + root.getName() + "' project";
									else if(root.getType() == IResource.FOLDER)
										sectionText += " from '" + root.getName() + "' folder";
									else if(root.getType() == IResource.FILE)
										sectionText = "Start formatting '" + root.getName() + "' file";
									consolePrintSection(sectionText);
									consolePrint("Refreshing resource tree...");
									// Syncing the workspace with the disk first lets the visitor
									// see files that were added or deleted outside the workbench.
									root.refreshLocal(IResource.DEPTH_INFINITE, null);
                                    consolePrint("Gathering information...");
									// The walk goes to unlimited depth and excludes phantom
									// resources.
									root.accept(visitor, IResource.DEPTH_INFINITE,
                                            false);
                                    // The map is shared by all roots, so this count is cumulative.
                                    // With two roots holding 3 and 4 distinct files, the lines
                                    // read "Found 3" and then "Found 7".
                                    consolePrint("Found " + filesToFormat.size()
                                            + " files to format.");
                            }

                            // A window is needed to parent the dialogs below. Without one the run
                            // ends after collecting and formats nothing.
                            IWorkbenchWindow workbench = DVTUiUtils
                                    .getActiveWorkbenchWindow();
                            if (workbench == null)
								return;

							// One unsaved file aborts the whole run, so formatting never works on
							// a buffer whose content differs from the file on disk.
							if (!dirtyFiles.isEmpty()) {
								FileListDialog dirtyFilesDialog =
										new FileListDialog(workbench
												.getShell(),
												"The following files are opened and modified but not saved, " +
												"please save them and try again:",
												FileListDialog.Kind.ERROR, dirtyFiles);
								dirtyFilesDialog.open();
                                return;
                            }

                            try {
                                // This asks for write access to every collected file at once. A
                                // failure is only logged, because the canWrite check below catches
                                // any file that is still not writable.
                                DVTFileModificationValidator.validateEdit(null, filesToFormat.keySet().toArray(
                                        new IFile[filesToFormat.size()]), false);
                            } catch (CoreException e) {
                                DVTLogger.INSTANCE.logError(e);
                            }

                            // check which of the remaining files are read only
                            // and notify the user
                            Set<IFile> stillReadOnlyFiles = new HashSet<IFile>();
                            Set<String> stillReadOnlyPaths = new HashSet<String>();

                            for (IFile fileToFormat : filesToFormat.keySet()) {
                                // Write access is checked on the local java.io.File, which
                                // reflects the state left after validateEdit.
                                if (!fileToFormat.getLocation().toFile().canWrite()) {
                                    stillReadOnlyFiles.add(fileToFormat);
                                    stillReadOnlyPaths.add(fileToFormat.getLocation().toOSString());
                                }
                            }

                            if (!stillReadOnlyFiles.isEmpty()) {
                                // The console lists the full OS path of each skipped file, one per
                                // line.
                                consolePrint("Found " + stillReadOnlyFiles.size() + " read-only files that will be skipped:\n"
                                            + DVTStringUtil.join(stillReadOnlyPaths, "\n"));
                                // do not format read only files
                                filesToFormat.keySet().removeAll(stillReadOnlyFiles);

                                FileListDialog stillReadOnlyDialog = new FileListDialog(
                                        workbench.getShell(),
                                        "The following files are read only and will not be formatted. Continue?",
                                        FileListDialog.Kind.WARNING, stillReadOnlyFiles);

                                int response = stillReadOnlyDialog.open();
                                // Any dialog result other than 0 ends the run before anything is
                                // formatted.
                                if (response != 0)
									return;
							}

							if (monitor.isCanceled())
								return;

							// from this point on we are going to set the content
							// for every item in
							// the queue
                            int numFiles = filesToFormat.size();
                            // This catches the case where every collected file was read-only or
                            // none were found.
                            if (numFiles == 0) {
                            	showNoFilesPopUp();
                            	return;
                            }
                                
							// The total work equals the number of files, and each file adds one
							// unit through monitor.worked(1).
							monitor.beginTask("Formatting files", numFiles);
                            
                            int count = 0;
							for (Map.Entry<IFile, String> fileEntry : filesToFormat
                                    .entrySet()) {

								if (monitor.isCanceled())
									return;

                                IFile file = fileEntry.getKey();
                                String editorId = fileEntry.getValue();
                                // count is incremented before printing, so the third of ten files
                                // shows "(3/10) " followed by its OS path.
                                monitor.subTask("(" + (++count) + "/" + numFiles
										+ ") " + file.getLocation().toOSString());
                                try {
                                    // get the file nature
                                    String fileNature = getFileNatureForEditorId(editorId);
                                    // get the source viewer configuration for this file
                                    DVTSourceViewerConfiguration config = RfMixedLangManager
                                            .getInstance()
                                            .getSourceViewerConfigurationForFile(fileNature, file.getProject());
                                    // The configuration is chosen by the nature of the stored
                                    // editor id and the file's project. Without one, the file is
                                    // reported and skipped.
                                    if (config == null) {
                                    	problematicFiles.add(file);
                                    	consolePrint("Encountered problems while " +
                                    			"formatting: " + file.getFullPath().toOSString());
                                        continue;
                                    }

                                    // Testing mode is switched on in the configuration before any
                                    // document work. setNormal() below switches the parser back
                                    // afterwards.
                                    if (isTesting)
										config.setTesting();

                                    IDocument document = null;
                                    // shouldDisconnect records that this loop, and not an open
                                    // editor, owns the buffer connection, so only a connection
                                    // made here is released later.
                                    boolean shouldDisconnect = false;
                                    // get first the TextFileBuffer for the file
                                    TextFileBufferInfo bufferedManagerInfo = DVTFileUtils
                                            .getInstance().getTextFileBufferInfo(file);
                                    IPath path = bufferedManagerInfo.getPath();
                                    LocationKind locationKind = bufferedManagerInfo
                                            .getLocationKind();

                                    ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
                                    // first get the file buffer
                                    if (textFileBuffer == null) {
                                        // if no file buffered found then
										// connect a new one to document
                                        shouldDisconnect = true;
                                        // Connecting creates the buffer and loads the file's
                                        // content into its document.
                                        bufferManager.connect(path, locationKind, null);
                                    }
                                    
                                    // The buffer is fetched again because it only exists after the
                                    // connect above when none was there before.
                                    textFileBuffer = bufferManager.getTextFileBuffer(
											path, locationKind);
                                    // get the document
                                    document = textFileBuffer.getDocument();
                                    if (!(document instanceof IDocumentExtension4)) {
                                    	/*
                                    	 *  unable to format this file
                                    	 *  - this really should never happen
                                    	 */
                                    	problematicFiles.add(file);
                                    	consolePrint("Encountered problems while " +
                                    			"formatting: " + file.getFullPath().toOSString());
                                    	continue;
									}
                                    IDocumentExtension4 extension = (IDocumentExtension4) document;
                                    DocumentRewriteSession rewriteSession = null;
									try {
                                        // start a long running operation on the
                                        // document
                                        // An existing session is reused; it is replaced only when
                                        // it is not SEQUENTIAL.
                                        rewriteSession = extension.getActiveRewriteSession();
										// If no session is active, a SEQUENTIAL one is started.
										if (rewriteSession == null)
											rewriteSession = extension
													.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);

                                        // check if rewriteSession type is sequential
                                        if (rewriteSession.getSessionType() != DocumentRewriteSessionType.SEQUENTIAL){
                                            // A session of another type is stopped and replaced,
                                            // so the formatter always runs under a SEQUENTIAL
                                            // session.
                                            extension.stopRewriteSession(rewriteSession);
                                            rewriteSession = extension
                                                    .startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                                        }

                                        // The partitioner must be installed before formatting,
                                        // since the formatter works on the document's partitions.
                                        config.setupDocumentPartitioner(document);

                                        IContentFormatter formatter = config
                                                .getContentFormatter(null);
                                        // Only DVTContentFormatter offers the popup suppression,
                                        // file-aware format call and failure flag used below. Any
                                        // other formatter marks the file as problematic.
                                        if (!(formatter instanceof DVTContentFormatter)) {
                                        	/*
                                        	 *  unable to format this file
                                        	 *  - this really should never happen
                                        	 */
                                        	problematicFiles.add(file);
                                        	consolePrint("Encountered problems while " +
                                        			"formatting: " + file.getFullPath().toOSString());
                                        	continue;
                                        }
                                    
                                        // detect the indentation used in the document
                                        config.detectIndentation(document);

                                        // run the formatter
                                        DVTContentFormatter dvtFormatter = (DVTContentFormatter) formatter;
                                        // The per-file failure popup is turned off so that one
                                        // failed file does not interrupt a batch. Failures are
                                        // read through isFormatFailed() instead and listed at the
                                        // end.
                                        dvtFormatter.setDoNotShowFormatFailedPopup(true);
                                        // The region from offset 0 with the document's full length
                                        // covers the whole file.
                                        dvtFormatter.format(document, new Region(0, document.getLength()), file);
                                        
                                        // save document content using text
										// buffer
                                        if (isTesting)
                                            MultipleFilesFormatTestHelper
                                                    .getInstance()
                                                    .compareToReference(
                                                            document.get(), file);
                                        else
										    textFileBuffer.commit(null, false);

										// check if the format failed and if
										// yes, then add it to
                                        // problematic files
                                        if (dvtFormatter.isFormatFailed()){
                                        	problematicFiles.add(file);
                                        	consolePrint("Encountered problems while " +
                                        			"formatting: " + file.getFullPath().toOSString());
                                        }
                                        
                                        // stop the long running operation on the document
                                        extension.stopRewriteSession(rewriteSession);
                                        
                                        // set again the parser for normal work
										config.setNormal();
                                    } catch (Exception e) {
                                    	// On an exception the rewrite session is stopped and the
                                    	// parser is set back for normal work here.
                                    	if (rewriteSession != null)
                                    		extension.stopRewriteSession(rewriteSession);
                                    	config.setNormal();
                                    	problematicFiles.add(file);
										DVTLogger.INSTANCE.logError(e);
									}
                                    // disconnect the manager from text buffer if was
                                    // necessary
                                    if (shouldDisconnect) {
                                        // Releases only the connection made by this loop. A buffer
                                        // owned by an open editor stays connected.
                                        bufferManager.disconnect(
                                                    path, locationKind, null);
                                    }
                                } catch (CoreException e) {
                                	// Reached by failures outside the inner try, such as reading
                                	// the buffer info or connecting or disconnecting the buffer.
                                	problematicFiles.add(file);
                                    DVTLogger.INSTANCE.logError(e);
                                }
                                monitor.worked(1);
                            }
							// refresh the file system
                            consolePrint("Refreshing resource tree after changes...");
                            // A second refresh of every root brings the workspace in line with the
                            // files rewritten on disk.
                            for(final IResource root : roots){
								root.refreshLocal(IResource.DEPTH_INFINITE, null);
                            }

							// notify the user about the problematic files
							if (!problematicFiles.isEmpty()) {

								// The dialog lists every file recorded as problematic, whether
								// from a missing configuration, a missing document extension, a
								// format failure or an exception.
								FileListDialog problematicFilesDialog = new FileListDialog(
										workbench.getShell(),
										"Problems were encountered while " +
										"formatting the following files, the " +
										"code has been reverted to its original value:",
										FileListDialog.Kind.ERROR, problematicFiles);
								problematicFilesDialog.open();
							}

							// The monitor is completed and the console marks the end only when the
							// loop ran to completion without a cancel.
							monitor.done();
							consolePrint("Done formatting.\n");
						}

						// Shows the warning status inside an error dialog parented to the active
						// shell. This works here because execute runs on the calling thread.
						private void showNoFilesPopUp() {
                            ErrorDialog.openError(DVTUiUtils.getActiveWorkbenchShell(), null, "Nothing to format!",
                                    new Status(IStatus.WARNING, "ro.evvono.dvt",
                                            "No valid source files were included in your selection."));
                        }
						
                            // Maps six known editor ids to their project nature ids. A null id or
                            // any other id yields null, which callers treat as "not formattable".
                            final String getFileNatureForEditorId(String editorId) {
                                if (editorId == null)
									return null;

								if (editorId
										.equals("ro.evvono.vlogdt.ui.editor.VlogEditor"))
									return "ro.evvono.vlogdt.VlogNature";

								if (editorId
										.equals("ro.evvono.vhdldt.ui.editor.VhdlEditor"))
									return "ro.evvono.vhdldt.VhdlNature";

                                if (editorId
                                        .equals("ro.evvono.edt.ui.editor.EEditor"))
                                    return "ro.evvono.edt.enature";

                                if (editorId
                                        .equals("ro.evvono.slndt.ui.editor.SLNEditor"))
                                    return "ro.evvono.slndt.slnnature";

                                if (editorId
                                        .equals("ro.evvono.msdldt.ui.editor.MSDLEditor"))
                                    return "ro.evvono.msdldt.msdlnature";

                                if (editorId
                                        .equals("ro.evvono.pssdt.ui.editor.PSSEditor"))
                                    return "ro.evvono.pssdt.pssnature";

								return null;
							}
                        });
                } catch (Exception e) {
                    // This catches failures raised by the dialog run, including
                    // InvocationTargetException and InterruptedException. They are only logged.
                    DVTLogger.INSTANCE.logError(e);
                }
	}

	/**
	 * Publish a message in output console with a section marker.
	 * 
	 * @param string
	 */
	protected static void consolePrintSection(String string) {
		// Each section starts with a line of four asterisks, which marks where a new root begins
		// in the console.
		consolePrint("****\n" + string);
	}

	/**
	 * Gets the format multiple files console.
     * 
     * @param createIfNone
     *            if true, then the console will be created if none.
	 * @return the format multiple files console.
	 */
	public static MessageConsole getFormatFilesConsole(boolean createIfNone) {
		// Consoles are matched by name, and the first one named FORMAT_MULTIPLE_FILES is returned,
		// cast to MessageConsole.
		IConsoleManager consoleManager = ConsolePlugin.getDefault()
				.getConsoleManager();
		for (int i = 0; i < consoleManager.getConsoles().length; i++) {
			if (FORMAT_MULTIPLE_FILES.equals(consoleManager.getConsoles()[i]
					.getName()))
				return (MessageConsole) consoleManager.getConsoles()[i];
		}

        // With createIfNone false, a missing console is reported as null rather than created.
        if (!createIfNone)
			return null;

        // if no console was found, create a new one
        MessageConsole myConsole = new MessageConsole(FORMAT_MULTIPLE_FILES,
				null);
		// Registering the new console makes later lookups by name find it, so repeated prints
		// reuse one console.
		consoleManager.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}

	/**
	 * Prints a message in the format multiple files console.
	 * 
	 * @param string
	 */
	protected static void consolePrint(String string) {
        	// Passing true means the console is created on first use. Each message opens its own
        	// stream, and try-with-resources closes it after the single println.
        	MessageConsole myConsole = getFormatFilesConsole(true);
			try (MessageConsoleStream newMessageStream = myConsole
					.newMessageStream();) {
                newMessageStream.println(string);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
	}

}
