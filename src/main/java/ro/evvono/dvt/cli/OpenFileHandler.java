package ro.evvono.dvt.cli;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Handles {@code openFile} CLI command for DVT.
 * 
 */
public class OpenFileHandler extends AbstractCliHandlerDelegate {
	
	public String getCommandName() {
		return "openFile";
	}

	@Override
	public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd,
			CommandLine commandLine) throws DVTCliException, CoreException {
		IWorkspaceRoot wRoot = ResourcesPlugin.getWorkspace().getRoot();
		// let's start parsing some arguments
		if (commandLine.getArgs().length < 2) {
			throw new DVTCliException("You did not specify the path to file. It has to be the first parameter.");
		}
		String projectName = commandLine.getOptionValue(PROJECT);
		// Single-element arrays let the shared helper read the project and line number as mutable
		// holders.
		IProject[] project = new IProject[1];
		// if project was passed then check if exists
		if (projectName != null) {
			project[0] = wRoot.getProject(projectName);
			if (project[0] == null || !project[0].exists()) {
				throw new DVTCliException("Project '" + projectName + "' does not exist in the workspace.");
			}
		}
		Integer[] lineNo = new Integer[] {1};
		// let's see what's the line number
		String lineNoString = commandLine.getOptionValue(LINE);
		boolean multipleFiles = commandLine.getArgs().length > 2;
		// With several paths -line is rejected and each file's line is set to -1, meaning no jump;
		// one bad file becomes a warning and the rest still open.
		if(multipleFiles){
			if(lineNoString != null)
				throw new DVTCliException("Unsuported argument '-"+ LINE +"' when opening multiple files");
			
			for(String path: Arrays.copyOfRange(commandLine.getArgs(), 1, commandLine.getArgs().length)){
				try{
					lineNo[0] = -1; 
					openFile(wRoot, commandLine, cwd, path, project, lineNo);
				}catch(DVTCliException e){
					result.appendWarning(e.getMessage());
				}
			}
			return;
		}
		String path = commandLine.getArgs()[1];
		if (lineNoString != null) {
			try {
				lineNo[0] = Integer.parseInt(lineNoString);
			}
			catch (NumberFormatException e) {
				throw new DVTCliException("Invalid line number: '" + lineNoString + "'.");
			}
		}
		openFile(wRoot, commandLine, cwd, path, project, lineNo);
	}
	
	private void openFile(IWorkspaceRoot wRoot, CommandLine commandLine, String pwd, String path, IProject[] project, Integer[] lineNo) throws DVTCliException, CoreException{
		if (pwd == null || path == null) {
			throw new DVTCliException("Could not determine path '" + path + "' from command.");
		}
		IPath iPath = Path.fromOSString(path);
		// Relative paths are resolved against the caller's working directory, not the workspace.
		iPath = iPath.isAbsolute() ? iPath : Path.fromOSString(pwd).append(iPath);
		File file = iPath.toFile();
		
		if (!file.exists()) {
			throw new DVTCliException("File '" + file.getAbsolutePath() + "' does not exist.");
		}
		
		AtomicBoolean showInNavigator = new AtomicBoolean(false);
		if (commandLine.hasOption(SHOW_IN_NAVIGATOR)) {
			showInNavigator.set(true);
		}
		
		Exception[] failure = new Exception[1];
		
		IFile iFile = null;
		
		// try to find the IFile using absolute path given as a parameter
		if (project[0] != null) {
			iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project[0],
					file.getAbsolutePath());
		}
		if (iFile == null) {
			// try to search in all the files from workspace
			iFile = (IFile) findFileAndRefreshParentFolder(wRoot, file, project[0]);
		}

		final IFile finalIFile = iFile;
		
		// Editor work must run on the UI thread. syncExec waits for the runnable, so any editor
		// error is recorded before failure is checked below.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					String fileName = file.getName();
					// Waveform files go to the wave diagram editor and skip the navigator and line
					// handling.
					if (fileName.endsWith(".vcd") || fileName.endsWith(".dst")) {
						DVTFileUtils.getInstance().openEditor(file, 0, "ro.evvono.dvt.diagrams.wave");
					} else {
						IEditorPart editor = null;
						if (finalIFile != null) {
							editor = IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(), finalIFile);
						} else {
							IFileStore fileStore;
							try {
								fileStore = EFS.getStore(file.toURI()); 
							} catch (CoreException e) { 
								throw new PartInitException("CoreException opening the file store on the URI " + 
										file.toURI().toString(), e);
							}
							// Fallback when no editor is registered for the file name.
							String editorId = "org.eclipse.ui.DefaultTextEditor";
							final IEditorDescriptor defaultEditor = PlatformUI.getWorkbench().getEditorRegistry()
									.getDefaultEditor(file.getName());
							if (defaultEditor != null) {
								editorId = defaultEditor.getId();
							}
							editor = IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(),
									new FileStoreEditorInput(fileStore), editorId);
						}
						
						// should the file be shown in the Navigator view?
						if (showInNavigator.get()) {
							showInNavigator(editor);
						}
						
						// should it go to line?
						if (lineNo[0] != null && lineNo[0] != -1) {
							gotoLine(editor, lineNo[0]);
						}
					}
				}
				catch (Exception e) {
					failure[0] = e;
				}
			}
		});

		if (failure[0] != null) {
			throw new DVTCliException(failure[0].getMessage());
		}
	}
	
	/**
	 * Returns the first resource whose project is exactly the given one, or null when project is
	 * null or nothing matches.
	 */
	private IResource inProject(IProject project, IResource[] resources) {
		if(project == null) return null;
		if(resources.length == 0) return null;
		List<IResource> resourcesInProject = Arrays.asList(resources).stream()
				.filter(x -> x.getProject() == project)
				.collect(Collectors.toList());
		if(resourcesInProject.isEmpty()) return null;
		return resourcesInProject.get(0);
	}
	
	private IResource findFileAndRefreshParentFolder(IWorkspaceRoot wRoot, File file, IProject project) throws CoreException {
		IFile[] files = wRoot.findFilesForLocationURI(file.toURI());
		IResource fileInProject = null;
		if(project != null){
			// try to see if the file is inside the expected project
			fileInProject = inProject(project, files);
		}
		if(fileInProject == null){
			// just pick the first file from an open project
			if(files.length != 0) {
				for (IFile currentFile : files) {
					if (currentFile.getProject().isOpen()) {
						fileInProject = currentFile;
						break;
					}
				}
			}
		}
		// could not find any file in the workspace that is in an opened project
		if(fileInProject == null) return null;

		// refresh the parent folder so the file is up to date in the workspace
		fileInProject.getParent().refreshLocal(IResource.DEPTH_ONE, null);
		return fileInProject;
	}

	/**
	 * Places the caret in the supplied editorPart at the specified line. If an
	 * invalid line is specified, a {@link DVTCliException} is thrown
	 * 
	 * @param editor
	 *            the editor for which to move the cursor
	 * @param lineNo
	 *            the line number
	 */
	public static void gotoLine(IEditorPart editor, int lineNo) throws DVTCliException {
		// Editors that are not TextEditor are left alone, with no error.
		if (!(editor instanceof TextEditor textEditor)) {
			return;
		}

		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return;
		}

		IDocument document = documentProvider.getDocument(editorInput);
		if (document == null) {
			return;
		}
		IRegion lineInfo;
		// eclipse start line numbers from 0
		try {
			// The CLI line is 1-based; e.g. line 1 maps to document line 0. Line 0 or past the end
			// raises the range error.
			lineInfo = document.getLineInformation(lineNo - 1); 
		}
		catch (BadLocationException e) {
			throw new DVTCliException("Specified line number '" + lineNo + "' is out of the valid range 1 .. " + 
					document.getNumberOfLines());
		}
		
		textEditor.selectAndReveal(lineInfo.getOffset(), lineInfo.getLength());		
	}

	/**
	 * Shows the file that corresponds to the given editor in the navigator
	 * view.
	 * 
	 * @param editor
	 *            The editor which will be shown in the navigator
	 */
	public static void showInNavigator(IEditorPart editor) {
		// Only workspace-backed editors can be revealed; external file-store editors return here.
		if (!(editor.getEditorInput() instanceof FileEditorInput)) {
			return;
		}

		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		if (file == null) {
			return;
		}

		IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}

		// Project Explorer is tried first; if it is not open the method returns before the
		// Resource Navigator is tried.
		IViewPart projectExplorer = activeWorkbenchWindow.getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer");

		if (!(projectExplorer instanceof ISetSelectionTarget)) {
			return;
		}

		ISetSelectionTarget target = (ISetSelectionTarget) projectExplorer;
		ISelection selection = new StructuredSelection(file);
		target.selectReveal(selection);
		
		//Reveal file in the Navigator View
		IViewPart navigatorView = activeWorkbenchWindow.getActivePage().findView("org.eclipse.ui.views.ResourceNavigator");
		if (!(navigatorView instanceof ISetSelectionTarget)) {
			return;
		}

		ISetSelectionTarget navigatorTarget = (ISetSelectionTarget) navigatorView;
		selection = new StructuredSelection(file);
		navigatorTarget.selectReveal(selection);
	}
	
	@Override
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(OptionBuilder.hasArg().create(LINE));	
		options.addOption(OptionBuilder.hasArg().create(PROJECT));
		options.addOption(OptionBuilder.create(SHOW_IN_NAVIGATOR));
		return options;
	}
	
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
	
	public static final String LINE = "line";
	public static final String PROJECT = "project";
	public static final String SHOW_IN_NAVIGATOR = "showInNavigator";

}
