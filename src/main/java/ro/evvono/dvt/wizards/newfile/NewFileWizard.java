package ro.evvono.dvt.wizards.newfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.SimpleTemplateVariableResolver;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class NewFileWizard extends Wizard implements INewWizard {

	/**
	 * Id of the wizard
	 */
	public static final String ID = "ro.evvono.dvt.wizards.newfile.NewFileWizardLaunch";
	
	private NewFileWizardPage fPage;
	private ISelection fSelection;
	private IWorkbench fWorkbench;
	private IFile fFile;
	
	private boolean fIsCreateFromTemplateDisabled;

	public NewFileWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/**
	 * When true, the file still gets its evaluated initial contents, but the template is not
	 * re-applied in the editor.
	 */
	public NewFileWizard(boolean createFromTemplateDisabled) {
		super();
		setNeedsProgressMonitor(true);
		fIsCreateFromTemplateDisabled = createFromTemplateDisabled;
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		// Set dialog title
		setWindowTitle("New File");

		// Add page to the wizard
		fPage = new NewFileWizardPage(fSelection);
		this.addPage(fPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */
	@Override
	public boolean performFinish() {
		// Serialize the updated templates
		fPage.serializeTemplates();
		
		// Create the file
		final String containerName = fPage.removeFileSeparatorForAutoLinkedNetworkPath(fPage.getDirectoryName());
		final String fileName = fPage.getFileNameWithExtension();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(containerName, fileName, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		
		try {
			// Runs forked so the UI stays responsive, and not cancelable, so the file is never
			// left half-written by a user cancel. CoreException from doFinish arrives here wrapped
			// in InvocationTargetException.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		} catch (InvocationTargetException e) {
			DVTExceptionHandler.handle(e, getShell(), "Error", e.getMessage());
			return false;
		}

		// Select and reveal resource
		BasicNewResourceWizard.selectAndReveal(fFile, fWorkbench.getActiveWorkbenchWindow());

		// Remembered in a static field, so later wizard instances start from this extension.
		NewFileWizardPage.fLastSelectionExtension = fPage.getFileExtension();
		
		final TemplateContextType contextType = getContextType();
		final Template template = fPage.getSelectedTemplate();
		
		// Apply the selected template to the content of the new file
		this.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorPart editorPart = IDE.openEditor(page, fFile, true);
					if (editorPart == null) {
						return;
					}
					// Template application needs DVTEditor's text viewer. Other editors skip both
					// the template and the save.
					if (!(editorPart instanceof DVTEditor)) {
						return;
					}
					ITextEditor textEditor = (ITextEditor) editorPart;
					IDocumentProvider docProvider = textEditor.getDocumentProvider();
					if (docProvider == null) {
						return;
					}
					IEditorInput editorInput = editorPart.getEditorInput();
					if (editorInput == null) {
						return;
					}
					if (!fIsCreateFromTemplateDisabled) {
						IDocument doc = docProvider.getDocument(editorInput);
						if (doc == null) {
							return;
						}

						if (contextType == null) {
							return;
						}

						if (template == null) {
							return;
						}

						DocumentTemplateContext context = new DocumentTemplateContext(contextType, doc, new DVTPosition(0));
						// The replacement region sits at the end of the document, so the evaluated
						// template is appended after the contents written in doFinish.
						TemplateProposal templateProposal = new TemplateProposal(template, context, new Region(doc.getLength(), doc.getLength()), null, 0);
						templateProposal.apply(((DVTEditor) editorPart).getTextViewer(), (char) 0, 0, doc.getLength());
					}
					// Saves even when template creation is disabled, so the editor content matches
					// the file on disk.
					editorPart.doSave(new NullProgressMonitor());
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});

		return true;
	}

	/**
	 * The worker method. It will find the container and create the file if missing
	 * or just replace its contents.
	 */

	private void doFinish(String containerName, String fileName, IProgressMonitor monitor) throws CoreException {
		// Create a file that is located in the specified directory, with the specified name
		// using the given template
		monitor.beginTask("Creating " + fileName, 2);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IResource container = root.findMember(new Path(containerName));
		// A missing path, or one that resolves to a plain file, aborts the operation before any
		// file is created.
		if (container == null || !container.exists() || !(container instanceof IContainer)) {
			throwCoreException("Container \"" + containerName + "\" does not exist.");
		}
		// fFile is set here on the worker thread and read afterwards on the UI thread by
		// performFinish and the asyncExec runnable.
		fFile = DVTAutoLinkManager.getInstance().getFile((IContainer) container, fileName, monitor);
		InputStream stream = openContentStream();
		try {
			// Create or set the contents of the new file
			if (fFile.exists()) {
				fFile.setContents(stream, true, true, monitor);
			} else {
				fFile.create(stream, true, monitor);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			DVTUtilsCommon.INSTANCE.closeClosable(stream);
			throwCoreException("Could not create file \"" + fileName + "\": " + e.getMessage());
		}
		DVTUtilsCommon.INSTANCE.closeClosable(stream);
		monitor.worked(1);
	}

	/**
	 * Initializes file contents from the selected template, falling back to the default template.
	 */

	protected InputStream openContentStream() {
		StringBuilder buf = new StringBuilder();
		try {
			final TemplateContextType contextType = getContextType();
			// A new FileName resolver is added on every call, to a context type that may be shared
			// through the registry.
			contextType.addResolver(new FileName());
			DocumentTemplateContext context = new DocumentTemplateContext(contextType, new Document(), new DVTPosition(0));
			TemplateBuffer templateBuffer = context.evaluate(fPage.getSelectedTemplate());
			buf.append(templateBuffer.getString());
		} catch (Exception e) {
			// Any failure, including a null context type or template, drops the partial output and
			// falls back to the default template's raw pattern, which is not evaluated.
			buf.delete(0, buf.length());
			buf.append(NewFileWizardPage.DEFAULT_TEMPLATE.getPattern());
		}
		// Encoded with the platform default charset.
		return new ByteArrayInputStream(buf.toString().getBytes());
	}

	/**
	 * Template variable resolver for {@code file_name} variable
	 */
	public class FileName extends SimpleTemplateVariableResolver {
		public FileName() {
			super("file_name", "File name");
		}

		@Override
		protected String resolve(TemplateContext context) {
			// Takes the name up to the last dot, e.g. "top.sv" gives "top". A name with no dot
			// makes lastIndexOf return -1, and substring then throws.
			return fFile.getName().substring(0, fFile.getName().lastIndexOf("."));
		}
	}

	private void throwCoreException(String message) throws CoreException {
		// The plugin id is left empty and the code is OK, even though the severity is ERROR.
		IStatus status = new Status(IStatus.ERROR, "", IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.fWorkbench = workbench;
		// Repeats the constructor setting, so instances created by other means also get a progress
		// monitor.
		setNeedsProgressMonitor(true);
		this.fSelection = selection;
	}

	/**
	 * Get the context type for currently nature and context
	 * 
	 * @return
	 */
	public TemplateContextType getContextType() {
		// Extract the context id
		String id = fPage.getCurrentFileTemplateContext();
		// A null context type makes openContentStream use the default template and makes the
		// editor step skip template application.
		if (id == null) {
			return null;
		}

		// Get the context type for specified context id
		String nature = fPage.getCurrentFileNature();
		// Throws if the page returns a null nature; only an empty one is treated as no context.
		if (nature.isEmpty()) {
			return null;
		}
		TemplateContextType contextType = TemplatesViewUtils.getContextTypeRegistry(nature).getContextType(id);

		return contextType;
	}

	/**
	 * Get IFile that was created. Should be created with {@link #performFinish()} method.
	 * 
	 * @return IFile if {@code performFinish} was executed successfully and null otherwise
	 */
	public IFile getFile() {
		return fFile;
	}

	/**
	 * Returns name of created file <br/>
	 * If the file wasn't created with this wizard meaning that {@code performFinish} wasn't called, it returns null
	 * 
	 * @return
	 */
	public String getFileName() {
		if (null == fFile) {
			return null;
		}
		return fFile.getName();
	}

	/**
	 * Returns name of created file without extension <br/>
	 * If the file wasn't created with this wizard meaning that {@code performFinish} wasn't called, it returns null
	 * 
	 * @return
	 */
	public String getFileNameWithoutExtension() {
		if (null == fFile) {
			return null;
		}

		IPath path = fFile.getFullPath();
		if (null == path) {
			return null;
		}

		// Round-trips through the OS string form before dropping the extension, e.g. /p/dir/top.sv
		// gives "top".
		return Path.fromOSString(path.toOSString()).removeFileExtension().lastSegment();
	}

	protected void setPage(NewFileWizardPage page) {
		fPage = page;
	}
	
	protected NewFileWizardPage getPage() {
		return fPage;
	}
	
	protected ISelection getSelection() {
		return fSelection;
	}
}
