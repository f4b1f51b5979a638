/*
 * Text editor for build configuration files. It puts a quick-reference help link above the text
 * area, accepts workspace resources and operating-system files dragged into the text as
 * project-relative path lines, and registers its actions, key scope and context menu. The
 * constructor calls createEditorConfiguration, which adds preference and decorator listeners that
 * dispose later removes. createPartControl builds the layout and then installs the drop target. A
 * drop passes from a DropListener's toArray through handle and appendDirective into
 * insertDraggedElementPath. Many reference, outline and test hooks return null or do nothing.
 */
package ro.evvono.dvt.ui.buildconfig.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextDropTargetEffect;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.CopyFileInfoAction;
import ro.evvono.dvt.ui.actions.CopyFileInfoKind;
import ro.evvono.dvt.ui.buildconfig.editor.actions.BCOpenFileAction;
import ro.evvono.dvt.ui.buildconfig.editor.actions.ToggleCommentAction;
import ro.evvono.dvt.ui.editor.DVTContentAssistAction;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.actions.ShowIncludingFileAction;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.highlight.BCSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.search.ui.IBaseShowConstraintsAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowEmittersAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTHelpListener;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.buildconfig.DefaultBuildConfigGenerator;

/**
 * Uses fPreferenceListener and fSourceViewerConfiguration without declaring them; the listener is
 * registered in createEditorConfiguration and removed and set to null in dispose.
 */
public class BCEditor extends BCEditorCommon {

	/**
	 * The link listener compares the selection event's text against this value, so it must match
	 * the href embedded in INFO_LABEL.
	 */
	private static final String HELP_HREF = "HELP";

		/**
		 * SWT Link markup: only the text inside the anchor is clickable, and selecting it reports
		 * the href as the event text.
		 */
		private static final String INFO_LABEL = "<a href=\""
				+ HELP_HREF + "\">Build configuration quick reference...</a>";

	/** Action ID for toggle comment. */
	public final static String TOGGLE_COMMENT = "ro.evvono.dvt.ui.buildconfig.editor.ToggleComment";

	/** Action ID for open file action. */
	public final static String OPEN_FILE = "ro.evvono.dvt.ui.buildconfig.editor.OpenFile";

	/** Action id for copy full path action. */
	public final static String COPY_FULL_PATH = "ro.evvono.dvt.ui.editor.CopyFullPath";

	/** Action id for copy file name action. */
	public final static String COPY_FILE_NAME = "ro.evvono.dvt.ui.editor.CopyFileName";

	/** Action id for show including file action. */
	public final static String SHOW_INCLUDING_FILE = "ro.evvono.dvt.ui.editor.ShowIncludingFile";

	/**
	 * Utility class for referencing resource into editor using drag & drop
	 * mechanism.
	 */
	@SuppressWarnings("restriction")
	private abstract class DropListener extends StyledTextDropTargetEffect {

		/**
		 * Create a new {@link DropListener} for the given
		 * {@link StyledText}control.
		 * 
		 * @param textWidget
		 */
		private DropListener(StyledText textWidget) {
			super(textWidget);
		}

		/**
		 * Determines if the target supports the transfer.
		 */
		public abstract boolean isSupported(DropTargetEvent event);

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.custom.StyledTextDropTargetEffect#dragEnter(org
		 * .eclipse.swt.dnd.DropTargetEvent)
		 */
		@Override
		public void dragEnter(DropTargetEvent event) {
			// Unsupported data types leave the event untouched, so the other listener on the same
			// drop target can still set the operation.
			if (!isSupported(event)) {
				return;
			}

			// Forces a copy operation whatever modifier the user holds; the scroll and select
			// feedback let the caret track the drop point.
			event.detail = DND.DROP_COPY;
				event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.custom.StyledTextDropTargetEffect#
		 * dragOperationChanged(org.eclipse.swt.dnd.DropTargetEvent)
		 */
		public void dragOperationChanged(DropTargetEvent event) {
			// Reuses dragEnter, so pressing a modifier key mid-drag is reset back to a copy.
			dragEnter(event);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.custom.StyledTextDropTargetEffect#dragOver(org.eclipse
		 * .swt.dnd.DropTargetEvent)
		 */
		@Override
		public void dragOver(DropTargetEvent event) {
			if (!isSupported(event)) {
				return;
			}
			event.detail = DND.DROP_COPY;

				event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;
			// The superclass supplies the scrolling and caret-following effect for the StyledText.
			super.dragOver(event);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.custom.StyledTextDropTargetEffect#drop(org.eclipse.swt
		 * .dnd.DropTargetEvent)
		 */
		@Override
		public void drop(DropTargetEvent event) {

			// No isSupported check here: both listeners receive the drop, and the one whose
			// toArray does not recognise the data type returns an empty list, which handle
			// ignores.
			final List<IPath> resources = toArray(event.data);
			handle(resources);

			return;
		}

		/**
		 * Converts the given drop target event data to an array of file/resource
		 * paths.
		 * 
		 * @param data
		 *            Drop target event data
		 * @return Array of file/resource paths
		 */
		protected abstract List<IPath> toArray(Object data);

		/**
		 * Actually handle the drop.
		 * 
		 * @param paths
		 */
		private void handle(List<IPath> paths) {

			// An empty list ends here, so a drop with nothing recognisable inserts no text.
			if (paths.isEmpty())
				return;

			// Uses the document's own line delimiter so the inserted lines match the existing
			// ones.
			final String lineDelimiter = DVTDocumentCommon
					.getLineDelimiter(BCEditor.this);
			final StringBuilder concatResourcesPath = new StringBuilder();
			int i;
			// Every path except the last is appended and followed by a delimiter only if it
			// resolved. For example, resolvable paths a, b and c build "a", delimiter, "b",
			// delimiter, "c".
			for (i = 0; i < paths.size() - 1; i++)
				if (appendDirective(concatResourcesPath, paths.get(i)))
				concatResourcesPath.append(lineDelimiter);

			// The last path is appended with no trailing delimiter; if it does not resolve, the
			// whole drop is abandoned even when earlier paths resolved.
			if (!appendDirective(concatResourcesPath, paths.get(i)))
				return;

			// The joined lines are placed relative to the caret by insertDraggedElementPath.
			insertDraggedElementPath(concatResourcesPath.toString());
		}

	}

	/**
	 * Handles drops of workspace IResource arrays and turns them into absolute file-system
	 * locations.
	 */
	private class ResourceDropListener extends DropListener {

		public ResourceDropListener(StyledText textWidget) {
			super(textWidget);
		}

		/**
		 * Only support dragging of resources.
		 */
		@Override
		public boolean isSupported(DropTargetEvent event) {
			ResourceTransfer resourceTransfer = ResourceTransfer.getInstance();
			return resourceTransfer.isSupportedType(event.currentDataType);
		}

		/**
		 * Transforms given data object, an array of <code>IResource</code>
		 * objects, to a list of their locations.
		 */
		@Override
		protected List<IPath> toArray(Object data) {

			// Data of another type, such as a string array from a file drop, gives an empty list.
			if (!(data instanceof IResource[])) {
				return Collections.emptyList();
			}
			
			List<IPath> result = new ArrayList<IPath>();
			for (IResource resource : (IResource[]) data) {
				IPath draggedResourceLocation = resource.getLocation();
				// A null location is only tolerated for linked resources not named "DVT
				// Auto-Linked", which are resolved through DVTFileUtils; any other resource
				// without a location is skipped.
				if (draggedResourceLocation == null) {
					// If it's an auto linked file just get the file from regular location
					if (resource.isLinked() && !resource.getName().equals("DVT Auto-Linked")) {
						draggedResourceLocation = DVTFileUtils.getInstance().resolveAutoLinkPath(resource);
					} else {
						continue;
					}
				}
				result.add(draggedResourceLocation);
			}
			return result;
		}
	}

	/**
	 * Handles drops of operating-system files, whose data are absolute path strings.
	 */
	private class FileDropListener extends DropListener {
		public FileDropListener(StyledText textWidget) {
			super(textWidget);
		}

		/**
		 * Only support dragging of files.
		 */
		@Override
		public boolean isSupported(DropTargetEvent event) {
			FileTransfer fileTransfer = FileTransfer.getInstance();
			return fileTransfer.isSupportedType(event.currentDataType);
		}

		/**
		 * Transforms given data object, an array of <code>String</code>
		 * objects, to a list of paths.
		 */
		@Override
		protected List<IPath> toArray(Object data) {

			// Data of another type, such as a resource array, gives an empty list so this listener
			// inserts nothing.
			if (!(data instanceof String[])) {
				return Collections.emptyList();
			}
			
			List<IPath> result = new ArrayList<IPath>();
			// Paths are parsed with platform separators here; appendDirective later writes them in
			// portable form.
			for (String pathString : (String[]) data)
				result.add(Path.fromOSString(pathString));
			
			return result;
		}
	}

	/**
	 * Constructor; calls createEditorConfiguration()
	 */
	public BCEditor() {
		// Runs once per instance, so each editor registers its listeners once and dispose removes
		// them.
		createEditorConfiguration();
	}

	/**
	 * Creates the editor configuration and adds the preference and label
	 * decorator listeners.
	 */
	protected void createEditorConfiguration() {
		// The shared configuration in BCEditorCommon is built for this editor before any listener
		// is registered.
		super.createEditorConfiguration(this);

		DVTPlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(fPreferenceListener);
		// Registers this editor with the workbench decorator manager; dispose removes it again.
		DVTPlugin.getDefault().getWorkbench().getDecoratorManager().addListener(this);
	}

	/**
	 * Creates a quick reference help link above the editor, unless the edited
	 * file is itself a help file.
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		// Help files get the plain editor without the link bar, so a help file opened from the
		// link shows no link of its own.
		if (!isShowingHelpFile()) {
			// A one-column grid: the first row is the link bar, which grows only horizontally, and
			// the second row holds the editor, which takes the remaining space.
			Composite container = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(container);
			
			Composite linkWrapper4Margins = new Composite(container, SWT.NONE);
			GridLayoutFactory.fillDefaults().spacing(0, 0).margins(5, 5).applyTo(linkWrapper4Margins);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(linkWrapper4Margins);
			
			// The bordered box takes its colors from the notification entries of the JFace color
			// registry.
			Composite linkWrapper4Border = new Composite(linkWrapper4Margins, SWT.BORDER);
			GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(linkWrapper4Border);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(linkWrapper4Border);
			
			DVTColorUtil.INSTANCE.setBackground(linkWrapper4Border, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor"));
			DVTColorUtil.INSTANCE.setForeground(linkWrapper4Border, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"));
			
			Link link = new Link(linkWrapper4Border, SWT.SINGLE);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).applyTo(link);
			link.setText(INFO_LABEL);
			
			DVTUiUtils.setPlatformLinkColor(link);
			// The link copies its parent's background so it blends into the notification box.
			DVTColorUtil.INSTANCE.setBackground(link, DVTColorUtil.INSTANCE.getBackground(link.getParent()));
			
			link.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (HELP_HREF.equals(e.text)) {
						// Null when the editor input has no workspace file behind it.
						IFile file = (IFile) getAdapter(IResource.class);
						// Do not enable help for removed files.
						if (file == null)
							return;
						
						IProject project = file.getProject();
						
						// The help file is named after the active build configuration, so an
						// active configuration "default" gives "default.build.help"; the code then
						// expects it in the project's .dvt folder.
						DefaultBuildConfigGenerator generator = getDefaultBuildConfigGenerator(project);
			    		String fileName = BuildConfigManager.getActiveBuildConfigName(project)
			    				  					 + ".build" + ".help";
			            generator.writeFile(project.getLocation().toFile(), fileName);
			            try {
			            	// The file was written through a java.io.File, so the folder is
			            	// refreshed before the workspace handle is used to open it.
			            	project.getFolder(".dvt/").refreshLocal(IResource.DEPTH_INFINITE, null);
			            	IFile helpFile = project.getFile(".dvt/" + fileName);
			            	// Opened with the build configuration editor id, so it comes up in
			            	// this editor type, where isShowingHelpFile hides the link bar.
			            	IDE.openEditor(DVTUiUtils.getActivePage(), helpFile, "ro.evvono.dvt.ui.editor.BuildConfigEditor");
			            } catch (CoreException e1) {
							// A failed refresh or open is only logged; the user gets no message.
							DVTLogger.INSTANCE.logError(e1);
						}
					}
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// NOP
				}
			});

			// FillLayout makes the editor's controls fill the second grid row.
			Composite newParent = new Composite(container, SWT.NONE);
			newParent.setLayout(new FillLayout(SWT.HORIZONTAL));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(newParent);
			super.createPartControl(newParent);
		} else {
			super.createPartControl(parent);
		}
		
		ISourceViewer sourceViewer = getSourceViewer();
		if (null != sourceViewer) {
			StyledText textWidget = sourceViewer.getTextWidget();
			if (null != textWidget)
				textWidget.addHelpListener(DVTHelpListener.getInstance());
		}
		
		// When the part control is created again, the control must have
		// some grid layout data set, otherwise an exception is encountered
		Control[] children = parent.getChildren();
		if (children.length == 2 && children[0] instanceof Group) {
			children[1].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		
		// Must run after the superclass has created the source viewer, because it needs the
		// viewer's text widget.
		setupEditorDropTarget();			// set drop target
	}
	
	/**
	 * Returns true if the current edited file is a help file.
	 * @return True if the current edited file is a help file.
	 */
	private boolean isShowingHelpFile() {
		IFile inputFile = (IFile) getAdapter(IResource.class);
		// Only names ending in ".help" count, the same suffix the link uses for generated help
		// files.
		return inputFile != null && inputFile.getName().endsWith(".help");
	}
	
	@Override
	protected void initializeDragAndDrop(ISourceViewer viewer) {
		// NOP: dropping is handled by the target installed in setupEditorDropTarget()
		return;
	}

	/**
	 * Setup drop target listeners for resources and files.
	 */
	private void setupEditorDropTarget() {
		StyledText textWidget = getSourceViewer().getTextWidget();
		// SWT allows one DropTarget per control, so a target already stored under DROP_TARGET_KEY
		// is reused instead of creating another.
		DropTarget dropTarget = (DropTarget)textWidget.getData(DND.DROP_TARGET_KEY);
		
		if (null == dropTarget) {
			// Create a new drop target
			dropTarget = new DropTarget(textWidget, DND.DROP_COPY);
		}
		// Replaces the target's transfer list with these two types; listeners already on a reused
		// target stay attached.
		dropTarget.setTransfer(new Transfer[] { ResourceTransfer.getInstance(), FileTransfer.getInstance() });
		dropTarget.addDropListener(new ResourceDropListener(textWidget));
		dropTarget.addDropListener(new FileDropListener(textWidget));
	}

	/**
	 * Appends to the given buffer the directive corresponding to the configured
	 * dragged resource.
	 * 
	 * @param result
	 *            buffer to append to
	 * @param draggedResourceLocation
	 *            Absolute path to the dragged resource
	 * @return true if the directive was successfully resolved
	 */
	private boolean appendDirective(StringBuilder result,
			IPath draggedResourceLocation) {

		// Returns false when the project has no local location, so that path is left out of the
		// insertion.
		IPath projectLocation = getProject().getLocation();
		if (projectLocation == null)
			return false;

		// Example: project /w/proj and dragged /w/proj/src/top.sv give src/top.sv; a location
		// outside the project is expressed relative to it.
		IPath draggedResRelPath = draggedResourceLocation
				.makeRelativeTo(projectLocation);
		if (draggedResRelPath == null)
			return false;
		
		// Avoid attaching platform dependent file references
		result.append(draggedResRelPath.toPortableString());

		if (draggedResourceLocation.toFile().isDirectory()) {
			result.append("/**/*");
		}

		return true;
	}

	/**
	 * Inserts the dragged element to the appropriate position in the source
	 * viewer.
	 * 
	 * @param text
	 *            to be inserted
	 */
	private void insertDraggedElementPath(String text) {
		try {
			int caretOffset = getCursor();
			IEditorInput editorInput = getEditorInput();
			IDocument doc = getDocumentProvider().getDocument(editorInput);
			if (doc == null)
				return;

			final String lineDelimiter = DVTDocumentCommon
					.getLineDelimiter(this);

			// Example: a line at offset 10 with length 3 and the caret at 12 inserts at offset 13;
			// a caret at 10 inserts before the line instead.
			IRegion lineInfo = doc.getLineInformationOfOffset(caretOffset);
			if (lineInfo == null)
				return;

			if (lineInfo.getOffset() == caretOffset) // Inserting before an
			// existing line
			{
				// The text plus a delimiter goes in front of the caret's line, pushing that line
				// down.
				doc.replace(caretOffset, 0, text + lineDelimiter);
			} else // Inserting past the end of a line
			{
				int lineEnd = lineInfo.getOffset() + lineInfo.getLength();

				// The delimiter comes first, so the text starts on a new line after the current
				// one.
				doc.replace(lineEnd, 0, lineDelimiter + text);
			}

		} catch (BadLocationException e) {
		}
	}

	@Override
	protected void createActions() {
		// The base actions are created first; the ones below are added alongside them.
		super.createActions();

		Action action;
		ResourceBundle bundle = BCEditorMessages.getResourceBundle();

		// Code completion
		action = new DVTContentAssistAction(bundle,
				"ContentAssistProposal.", this); //$NON-NLS-1$
		// Bound to the standard content-assist command and marked content-dependent, so its
		// enablement follows the document.
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action); //$NON-NLS-1$
		markAsContentDependentAction("ContentAssistProposal", true); //$NON-NLS-1$

		// Toggle comment
		action = new ToggleCommentAction(bundle, "ToggleComment.", this);
		action.setActionDefinitionId(TOGGLE_COMMENT);
		setAction("ToggleComment", action);
		// Ctrl+/ triggers toggle comment; the -1 key code means no particular key code is
		// required.
		setActionActivationCode("ToggleComment", '/', -1, SWT.CTRL);
		// State-dependent, so its enablement is refreshed when the editor state changes.
		markAsStateDependentAction("ToggleComment", true);
		configureToggleCommentAction();

		// Open file
		action = new BCOpenFileAction(bundle, "OpenFile.", this);
		action.setActionDefinitionId(OPEN_FILE);
		setAction("OpenFile", action);

		// Copy full path
		action = new CopyFileInfoAction(bundle, "CopyFullPath." ,
				this, CopyFileInfoKind.COPY_FULL_PATH);
		action.setActionDefinitionId(COPY_FULL_PATH);
		setAction("CopyFullPath", action);

		// Copy file name
		action = new CopyFileInfoAction(bundle, "CopyFileName.", this,
				CopyFileInfoKind.COPY_FILE_NAME);
		action.setActionDefinitionId(COPY_FILE_NAME);
		setAction("CopyFileName", action);

		// Show including file
		action = new ShowIncludingFileAction(bundle, "ShowIncludingFile.", this);
		action.setActionDefinitionId(SHOW_INCLUDING_FILE);
		setAction("ShowIncludingFile", action);
	}

	@Override
	protected void initializeKeyBindingScopes() {
		// Commands declared in this key binding context become active only while this editor has
		// focus.
		setKeyBindingScopes(new String[] { "ro.evvono.dvt.ui.buildconfig.editor" }); //$NON-NLS-1$
	}
	
	@Override
	public void doSetInput(IEditorInput input) throws CoreException {

		try {
			super.doSetInput(input);
			
			// If the document does not implement IDocumentExtension3, the cast throws and the
			// catch below only logs it.
			IDocumentExtension3 extension3 = (IDocumentExtension3) getDocument();
			// Make sure to setup the correct partitioner
			if (extension3.getDocumentPartitioner("__BC_partitioning") == null)
				fSourceViewerConfiguration.setupDocumentPartitioner(getDocument());
			
			setPrefStore(DVTPlugin.getDefault().getPreferenceStore());
		} catch (Exception e) {
			// Every exception is logged here, so nothing propagates even though the method
			// declares CoreException.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public void configureProjectionSupport(ProjectionSupport projectionSupport) {
		// Empty implementation
	}

	@Override
	public void configureSourceViewerConfiguration(ProjectionAnnotationModel annotationModel) {
		// Empty implementation
	}

	@Override
	public TextEditorAction testGetReferencesInWorkspaceAction() {
		return null;
	}

	@Override
	public TextEditorAction testGetReferencesInFileAction() {
		return null;
	}
	
	@Override
	public TextEditorAction testGetReferencesInProjectAction() {
		return null;
	}
	
	@Override
	public DVTSourceViewerConfiguration testGetSourceViewerConfiguration() {
		return null;
	}

	@Override
	public IRfNamedElementAndScope testGetNamedElementAndScopeAtPosition(int line,
			int column) {
		return null;
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {

		MenuManager submenu = new MenuManager("Edit"); //$NON-NLS-1$
		menu.add(submenu);

		addAction(submenu, ITextEditorActionConstants.CUT);
		addAction(submenu, ITextEditorActionConstants.COPY);
		addAction(submenu, ITextEditorActionConstants.PASTE);
		submenu.add(new Separator());
		addAction(submenu, ITextEditorActionConstants.UNDO);
		addAction(submenu, ITextEditorActionConstants.REDO);
		submenu.add(new Separator());		
		addAction(submenu, "CopyFileName"); //$NON-NLS-1$
		addAction(submenu, "CopyFullPath"); //$NON-NLS-1$
		
		// The Source submenu holds QuickAssist, a separator and then ToggleComment, which is added
		// after the submenu is already in the menu.
		submenu = new MenuManager("Source"); //$NON-NLS-1$
		addAction(submenu, "QuickAssist"); //$NON-NLS-1$
		submenu.add(new Separator());		
		menu.add(submenu);
		addAction(submenu, "ToggleComment"); //$NON-NLS-1$
		// ShowIncludingFile goes straight into the top-level menu rather than into a submenu.
		addAction(menu, "ShowIncludingFile"); //$NON-NLS-1$
		
		menu.add(new Separator());
		// "additions" is the named group that menu contributions target.
		menu.add(new Separator("additions"));
	}

	@Override
	public void dispose() {
		try {
			// Dispose the source viewer configuration
			BCSourceViewerConfiguration configuration = (BCSourceViewerConfiguration) getSourceViewerConfiguration();
			if (configuration != null) {
				configuration.dispose();
			}
			ProjectionViewer viewer = (((ProjectionViewer) getSourceViewer()));
			if (viewer != null) {
				// The viewer drops its configuration and projection summary before the editor
				// itself is disposed.
				viewer.unconfigure();
				viewer.setProjectionSummary(null);
			}
			
			TextEditorAction action = (TextEditorAction)getAction("ToggleComment");
			if (action != null) {
				// Detaches the toggle comment action so it no longer refers to this editor after
				// disposal.
				action.setEditor(null);
			}
			
			DVTPlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(fPreferenceListener);
			fPreferenceListener = null;
			
			// Remove label change listener
			DVTPlugin.getDefault().getWorkbench().getDecoratorManager().removeListener(this);
			
		} catch (Exception e) {
			// Failures are logged, and the finally block ensures super.dispose always runs.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			super.dispose();
		}
	}

	@Override
	protected IPreferenceStore getPluginSpecificPreferenceStore() {
		return DVTPlugin.getDefault().getPreferenceStore();
	}
	
	@Override
	public boolean shouldUpdateMarkersOnOpen() {
		// Opening this editor does not trigger a marker update.
		return false;
	}
	
	@Override
	public IBaseShowConstraintsAction testGetShowConstraintsAction() {
		return null;
	}

	@Override
	public IBaseShowEmittersAction testGetShowEmittersAction() {
		return null;
	}
	
	@Override
	public void showContentAssistProposalsForCreatedFile() {
		// Deferred to the display thread; the content assistant is installed on the current viewer
		// before completions are shown.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().asyncExec(() -> {
			// Get the content assistant
			IContentAssistant contAss = ((BCSourceViewerConfiguration)getSourceViewerConfiguration()).getContentAssistant(getSourceViewer());
			contAss.install(getSourceViewer());
			contAss.showPossibleCompletions();
		});
	}
	
	@Override
	public Image getTitleImage() {
		IFile  file = getEditorInput().getAdapter(IFile.class);
		Image image = super.getTitleImage();
		try {
			if (null != file) {
				// Walks up the ancestors, stopping at the project or at null; the first linked
				// folder selects the linked icon.
				IContainer parent = file.getParent();
				// Linked file check
				while (null != parent && !(parent instanceof IProject)) {
					if (parent.isLinked()) {
						image = DVTImages.imageCache.getImage(DVTImages.DESC_BC_MODULE_LINKED);
						break;
					}
					parent = parent.getParent();
				}
				// Project coloring:
				Image newImage = ProjectColorUtils.transformImage(DVTImages.DESC_BC_MODULE_BLACK_TRANSPARENT, file.getProject().getName());
				// A non-null project-colored image replaces both the default and the linked icon.
				image = (null == newImage ? image : newImage);
			} else {
				// File was removed
				image = DVTImages.imageCache.getImage(DVTImages.DESC_BC_MODULE_GRAY);
			}
			// Get image decorator:
			ILabelDecorator decorator = DVTPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator();
			// Display decorated image
			return null != decorator?decorator.decorateImage(image, this):image;
		} catch (Exception e) {
		}
		// After any exception the image computed so far is returned without decoration.
		return image;
	}
	
	@Override
	public boolean isHoverDisabled() {
		return false;
	}
	
	/**
	 * Instructs the editor to install all submenu actions of this editor
	 */
	@Override
	protected void installSubmenuActions() {
		// Do nothing
	}

	@Override
	public IBaseShowInstancesAction testGetShowInstancesAction() {
		return null;
	}
	
	@Override
	public void setFocus() {
		// Recompute highlighting on focus
		recomputeHighlightPositionsAndInvalidateEditor();
		
		// Highlighting is recomputed before focus is handed on to the superclass.
		super.setFocus();
	}
	
	@Override
	public void recomputeHighlightPositionsAndInvalidateEditor() {
		// A new BCSemanticHighlighter is built on the current document on each call.
		DVTHlUtils.startHighlight(null, this, new BCSemanticHighlighter(getDocument()), DVTPlugin.getDefault(), null);
	}
	
	@Override
	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> breadcrumbType) {
		// Only the file-system breadcrumb is supported; any other breadcrumb type gets null.
		if (breadcrumbType == FSBreadcrumbViewer.class) {
			return FSBreadcrumbUtils.getInstance();
		}
		
		return null;
	}
	
	@Override
	public QuickLazyOutlineView createQuickOutlineView() {
		// We don't have outline view for BC file
		return null;
	}

	@Override
	public IRfScopeElement getCursorScope() { return null; }

	@Override
	public DVTSourceViewerConfiguration makeSourceViewerConfiguration() {
		return null;
	}

	@Override
	public DVTLazyOutlinePage getOutlinePage() {
		return null;
	}

	@Override
	public void detectIndentation() { }
}
