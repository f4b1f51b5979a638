/*
 * A singleton of file helpers for an Eclipse plug-in. It maps between parser paths (OS path
 * strings held in ParserPath) and workspace IFile resources, finds the documents of dirty open
 * editors, and opens editors at a line, offset or region. It also runs a check-out launch
 * configuration for read-only files before an edit, then restores group and other permission bits.
 * From resource deltas it keeps the mapping between auto-linked resources and newly added real
 * resources. The parser-path mapping is read from LazyPersistentPropertiesManager and written
 * through PropertiesManager; lookups fall back to the project location prefix and then to a full
 * project scan. Most methods log failures through DVTLogger instead of throwing, and UI work is
 * run on the display thread through syncExec.
 */
package ro.evvono.dvt.utils;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.internal.localstore.BlobStore;
import org.eclipse.core.internal.localstore.BucketTree;
import org.eclipse.core.internal.localstore.FileSystemResourceManager;
import org.eclipse.core.internal.localstore.HistoryBucket;
import org.eclipse.core.internal.localstore.HistoryStore2;
import org.eclipse.core.internal.localstore.IHistoryStore;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.utils.UniversalUniqueIdentifier;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.FileAcessEditorDecorator;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;

/**
 * DVTFileUtils
 * Miscellaneous Utilities for files
 * This is a singleton.
 */
public class DVTFileUtils extends DVTFileUtilsCommon {
	
	// variable name used in the check-out hook command
	private static final String SELECTED_RESOURCES_LOC = "selected_resources_loc";
	/**
	 * Name of the launch configuration that checkOutFiles looks for; the name is compared ignoring
	 * case, and the configuration's command holds the file-list placeholder.
	 */
	public static final String DVT_CHECKOUT_HOOK = "DVT_CHECKOUT_HOOK";
	/**
	 * Editor id used as a fallback and as a marker value: the File-based open methods replace it
	 * with the registry's default editor for the file name when one exists.
	 */
	public static final String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor";

	/**
	 * Holds the single instance once getInstance has created it; volatile so that a thread reading
	 * it sees a fully built object.
	 */
	private static volatile DVTFileUtils fInstance = null ;

	/** prevent instantiation */
	protected DVTFileUtils() { }

	/**
	 * Lock taken while the singleton is created in getInstance.
	 */
	private static final Object fSyncInstance = new Object();

	// cache of the last parser2resource lookup
	private IProject fLastProject;
	/**
	 * Together with fLastProject these fields form a one-entry cache for parser2resource: the key
	 * is the project plus the input path string, and fOutputParserPath is the result returned for
	 * that key.
	 */
	private String fInputParserPath;
	private String fOutputParserPath;

	/**
	 * Singleton accessor.
	 */
	public static DVTFileUtils getInstance() {
		// The instance is created on the first call under fSyncInstance; later calls find the
		// field set and return the stored object.
		if (fInstance == null) {
			synchronized(fSyncInstance) {
				fInstance = new DVTFileUtils();
			}
		}
		return fInstance;
	}

	/**
	 * Get all open unsaved file buffer and OS contents of parser path for each IFiles
	 * @return
	 * <br>   These are the file buffers that from one point from the view of OS will have different 
	 * <br>   content than the view of eclipse workspace
	 * <br>   If no document exists an empty map will be returned
	 */
	@Override
	public Map<ParserPath, IDocument> evalNonFileBufferParserPathDocuments() {
		// The keys of the dirty-editor map are turned into parser paths with resource2parser, and
		// the document of each editor is kept under that key. A file for which resource2parser
		// returns null is dropped; if two files map to the same ParserPath, the one put last into
		// the HashMap stays.
		Map<IFile, IDocument> currentDocs = evalNonFileBufferDocuments();
		// The empty result is the immutable Collections.emptyMap, so callers must not add to it.
		if (currentDocs == null || currentDocs.isEmpty()) {
			return Collections.emptyMap();
		}
		
		Map<ParserPath, IDocument> result = new HashMap<ParserPath, IDocument>();
		
		for (Map.Entry<IFile, IDocument> entry : currentDocs.entrySet()) {
			ParserPath parserPath = resource2parser(entry.getKey());
			if (parserPath == null) {
				continue;
			}
			result.put(parserPath, entry.getValue());
		}
		
		return result;
	}

	/**
	 * Get all open unsaved file buffer and OS contents for each IFiles
	 * @return
	 * <br>   These are the file buffers that from one point from the view of OS will have different 
	 * <br>   content than the view of eclipse workspace
	 * <br>   IDocuments from File buffers will be returned
	 */
	public Map<IFile, IDocument> evalNonFileBufferDocuments() {
		// Walks every workbench window, every page of each window and every editor reference of
		// each page. Only editors that are ITextEditor instances and currently dirty are passed
		// on, so a saved editor contributes no document here.
		Map<IFile, IDocument> result = new HashMap<IFile, IDocument>();
		IWorkbench workbench = DVTPlugin.getDefault().getWorkbench();
		IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
		for (int i = 0; i < workbenchWindows.length; i++) {
			final IWorkbenchPage[] workbenchPages = workbenchWindows[i].getPages();

			for (int x = 0; x < workbenchPages.length; x++) {
				IEditorReference[] eds = workbenchPages[x].getEditorReferences();

		        for (int z = 0; z < eds.length; z++) {
		            // getEditor(false) does not restore an editor that has not been created yet
		            // and returns null for it; the instanceof test below then skips that
		            // reference.
		            IEditorPart ep = eds[z].getEditor(false);
		         	if (ep instanceof ITextEditor && ep.isDirty()) {
			            evaluateTextEditor(result,ep);
		         	}
		        }
	        }
		}
		return result;
	}

	/**
	 * Get all open unsaved file buffer and OS contents for each IFiles
	 * @param protoFile
	 * @return
	 * <br>   These are the file buffers that from one point from the view of OS will have different 
	 * <br>   content than the view of eclipse workspace
	 * <br>   IDocuments from File buffers will be returned
	 */
	@Override
	public Map<IFile, IDocument> evalNonFileBufferDocuments(IFile protoFile) {
		// The file argument is not used; the result is the same map that the no-argument overload
		// builds.
		return evalNonFileBufferDocuments();
	}

	/**
	 * Adds one entry for an editor whose input is a workspace file. The first editor seen for a
	 * file wins, because a file already in the map is skipped. The shared text file buffer,
	 * located by getTextFileBufferInfo, is preferred; only when no buffer is connected does it ask
	 * the editor's document provider, and a null document adds nothing.
	 */
	private void evaluateTextEditor(Map<IFile, IDocument> result, IEditorPart ep) {
		IEditorInput input = ep.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			if (!result.containsKey(file)){
				ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo textFileBufferInfo = 
						DVTFileUtils.getInstance().getTextFileBufferInfo(file);
				IPath path = textFileBufferInfo.getPath();
				LocationKind locationKind = textFileBufferInfo.getLocationKind();
				
				ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				if (textFileBuffer != null) {
					result.put(file, textFileBuffer.getDocument());
				} else {
					IDocument document = ((ITextEditor) ep).getDocumentProvider().getDocument(input);
					if(document != null) {
						result.put(file, document);
					}
				}
			}
		}
	}

	/**
	 * Get the IDocument
	 * 
	 * @param file
	 *            the file from which the IDocument is returned
	 * 
	 * @return null if there is no IDocument
	 */
	@Override
	public IDocument getOpenDocument(IFile file) {
		// Dirty editors are checked first. Then an already connected text file buffer is used.
		// This method never connects a buffer itself, so for a file that no one has open it
		// returns null.
		IDocument document = evalNonFileBufferDocuments().get(file);
		if (document != null) {
			return document;
		}
		ITextFileBuffer textFileBuffer;
		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

		TextFileBufferInfo textFileBufferInfo = 
				DVTFileUtils.getInstance().getTextFileBufferInfo(file);
		IPath path = textFileBufferInfo.getPath();
		LocationKind locationKind = textFileBufferInfo.getLocationKind();
		textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
		if (textFileBuffer != null) {
			document = textFileBuffer.getDocument();
		}
		return document;
	}
	
	@Override
	public <T> T withDocument(IFile file, IWithDocument<T> withDocument) {
		// The workspace full path of the file, as an OS string, is what the String overload
		// receives.
		return withDocument(file.getFullPath().toOSString(), withDocument);
	}

	@Override
	protected LocationKind getLocationKind(IFile file) {
		// The location kind comes from getTextFileBufferInfo: IFILE when the file has a
		// project-relative path, NORMALIZE otherwise.
		TextFileBufferInfo textFileBufferInfo = 
				DVTFileUtils.getInstance().getTextFileBufferInfo(file);
		return textFileBufferInfo.getLocationKind();
	}

	/**
	 * @param file
	 * @return
	 */
	@Override
	protected IPath getIPath(IFile file) {
		// Returns the path paired with the location kind above; the two must be used together when
		// asking the buffer manager for a buffer.
		TextFileBufferInfo textFileBufferInfo = 
				DVTFileUtils.getInstance().getTextFileBufferInfo(file);
		return textFileBufferInfo.getPath();
	}
	
	/**
	 * @return the length of the specified line, -1 on error
	 */
	public int getLineLength(IFile file, int line) {
		// The line index is the zero-based index of IDocument. An open document is used when there
		// is one; otherwise a text file buffer is connected only for this call. Any exception,
		// including BadLocationException for a line past the end, is logged and gives -1.
		try{
			IDocument document = getOpenDocument(file);
			boolean mustDisconnect = false;
			ITextFileBuffer textFileBuffer;
			ITextFileBufferManager bufferManager = null;

			TextFileBufferInfo textFileBufferInfo = 
					DVTFileUtils.getInstance().getTextFileBufferInfo(file);
			IPath path = textFileBufferInfo.getPath();
			LocationKind locationKind = textFileBufferInfo.getLocationKind();
			if (document == null) {
				bufferManager = FileBuffers.getTextFileBufferManager();
				textFileBuffer = bufferManager.getTextFileBuffer(path,locationKind);
				if (textFileBuffer == null) {
					// The flag is set only when this method made the connection, so a buffer that
					// another client connected is left connected afterwards.
					mustDisconnect = true;
					bufferManager.connect(path, locationKind, null);
				}
				// The buffer is fetched again because the first lookup returned null when no
				// connection existed.
				textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				document = textFileBuffer.getDocument();
			}
			int length = document.getLineLength(line);
			// Disconnecting balances the connect above; both calls use the same path and location
			// kind, as the buffer manager needs.
			if ((bufferManager != null) && (mustDisconnect)){
				bufferManager.disconnect(path,locationKind, null);
			}
			return length;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}
	
	/**
	 * Method that get the editorID associate with a particular file
	 * 
	 * @param file
	 *            the specified file
	 * 
	 * @return editorID
	 */
	public String getEditorIDForFile(IFile file) {
		// The file name's extension is checked against the extensions of six content types in a
		// fixed order, and the editor id paired with the first match is returned. When two content
		// types list the same extension, the earlier check wins. Null means none matched.
		if (file == null) {
			return null;
		}
		
		String[] fileExtensions = getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.vlogdt.ui.editor.VlogEditor";
		}
		
		fileExtensions = getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.vhdldt.ui.editor.VhdlEditor";
		}
		
		fileExtensions = getExtensionsForContentType("ro.evvono.edt.ESource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.edt.ui.editor.EEditor";
		}
		
		fileExtensions = getExtensionsForContentType("ro.evvono.slndt.SLNSource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.slndt.ui.editor.SLNEditor";
		}
		
		fileExtensions = getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.msdldt.ui.editor.MSDLEditor";
		}
		
		fileExtensions = getExtensionsForContentType("ro.evvono.pssdt.PSSSource", false);
		if (validExtension(fileExtensions, file.getName())) {
			return "ro.evvono.pssdt.ui.editor.PSSEditor";
		}
		
		return null;
	}

	/**
	 * Opens file in an editor and positions the cursor at the specific
	 * identifier which is searched in the specified line.
	 * 
	 * @param file
	 *            the file that must be opened
	 * @param line
	 *            the line where the identifier is searched
	 * @param selectedIdentifier
	 *            the identifier that will be selected
	 * @param activate
	 *            if <code>true</code> (<code>false</code>) the editor will
	 *            (won't) be activated
	 * @param preferredEditorId
	 *            if not null the specified editorId will be used to open the
	 *            file if it is valid. Otherwise it will not be used
	 */
	@Override
	public void openEditor(final IFile file, final int line, final String selectedIdentifier, final boolean activate, final String preferredEditorId) {
		// Null, missing or inaccessible files are ignored without any message. The body runs
		// synchronously on the display thread, so the caller waits until the editor has been
		// opened.
		if (file != null && file.exists() && file.isAccessible()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(()-> {
					/* Get offset and length of the character in the file */
					int offset = 0;
					int length = 0;
					try {
						IDocument document = getOpenDocument(file);
						boolean mustDisconnect = false;
						ITextFileBuffer textFileBuffer;
						ITextFileBufferManager bufferManager = null;

						TextFileBufferInfo textFileBufferInfo = 
								DVTFileUtils.getInstance().getTextFileBufferInfo(file);
						IPath path = textFileBufferInfo.getPath();
						LocationKind locationKind = textFileBufferInfo.getLocationKind();
						
						if (document == null) {
							bufferManager = FileBuffers.getTextFileBufferManager();
							textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
							if (textFileBuffer == null) {
								mustDisconnect = true;
								bufferManager.connect(path,locationKind,null);
							}
							textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
							document = textFileBuffer.getDocument();
						}
						int[] identifierOffsetInLine;

						// The result is read as a pair: index 0 is the document offset of the
						// identifier and index 1 its length; any other shape leaves the defaults.
						identifierOffsetInLine = getIdentifierOffsetInLine(line,selectedIdentifier, document, -1);

						if (identifierOffsetInLine != null && identifierOffsetInLine.length == 2) {
							offset = identifierOffsetInLine[0];
							length = identifierOffsetInLine[1];
						}
						// The temporary buffer connection is released only when it was made in
						// this block; the document offsets have already been copied out.
						if ((bufferManager != null) && (mustDisconnect)){
							bufferManager.disconnect(path,locationKind, null);
						}

					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					
					/* Open Editor on that file */
					try {
						// An in-memory marker that is never added to the workspace. It exists only
						// so IDE.openEditor can read the editor id, line and character range from
						// its attribute map. The setters for many attributes at once ignore their
						// input, exists always returns true and delete does nothing.
						IMarker marker = new IMarker() {
							Map<String, Object> attributes = new HashMap<String, Object>();

							public Object getAdapter(Class adapter) {
								return null;
							}

							public void setAttributes(String[] attributeNames, Object[] values) throws CoreException { }

							@Override
							public void setAttributes(Map<String, ? extends Object> properties)  throws CoreException { }

							@Override
							public void setAttribute(String attributeName, boolean value)  throws CoreException {
								attributes.put(attributeName, value);
							}

							@Override
							public void setAttribute(String attributeName, Object value) throws CoreException {
								attributes.put(attributeName, value);
							}

							@Override
							public void setAttribute(String attributeName, int value) throws CoreException {
								attributes.put(attributeName, value);
							}

							@Override
							public boolean isSubtypeOf(String superType) throws CoreException {
								return false;
							}

							@Override
							public String getType() throws CoreException {
								return "org.eclipse.core.resources.textmarker";//$NON-NLS-1$
							}

							@Override
							public IResource getResource() {
								return file;
							}

							@Override
							public long getId() {
								return 0;
							}

							public long getCreationTime() throws CoreException { return 0; }

							public Object[] getAttributes(String[] attributeNames) throws CoreException { return null; }

							@Override
							public Map<String, Object> getAttributes() throws CoreException {
								return attributes;
							}

							@Override
							public boolean getAttribute(String attributeName, boolean defaultValue) {
								Object result = attributes.get(attributeName);
								// The stored value is cast by unboxing, so an attribute stored
								// with a different type makes this getter throw
								// ClassCastException.
								return result == null ? defaultValue : (Boolean) result;
							}

							@Override
							public String getAttribute(String attributeName, String defaultValue) {
								Object result = attributes.get(attributeName);
								return result == null ? defaultValue : (String) result;
							}

							@Override
							public int getAttribute(String attributeName, int defaultValue) {
								Object result = attributes.get(attributeName);
								return result == null ? defaultValue : (Integer) result;
							}

							@Override
							public Object getAttribute(String attributeName) throws CoreException {
								return attributes.get(attributeName);
							}

							@Override
							public boolean exists() {
								return true;
							}

							@Override
							public void delete() throws CoreException { }
						};

						/* 
						 * If a preferred editor is given, it is used when it is
						 * registered, otherwise the default text editor is used.
						 * Large files are always opened in the large file editor.
						 */
						String editorId = preferredEditorId;
						// The editor id attribute is set only when a preferred id is passed; with
						// null, IDE.openEditor chooses the editor for the marker's resource
						// itself. An unregistered preferred id is replaced by the default text
						// editor id, and the large-file check then has the final word.
						if(preferredEditorId != null) {
							IEditorDescriptor preferredEditorDescriptor = PlatformUI.getWorkbench()
									.getEditorRegistry().
									findEditor(editorId);
							if (preferredEditorDescriptor == null) {
								editorId = DEFAULT_TEXT_EDITOR_ID;
							}
							// The size check runs inside this branch, so it applies only when a
							// preferred editor id was given.
							if (isLargeFile(file.getLocationURI())) {
								editorId = "ro.evvono.dvt.ui.editor.LargeFileEditor";
							}
							marker.setAttribute(IDE.EDITOR_ID_ATTR, editorId);
						}
						// The line is stored exactly as the caller passed it, with no conversion.
						marker.setAttribute(IMarker.LINE_NUMBER, line);
						// The range is set only when an identifier was found with a positive
						// length. CHAR_END is offset plus length; for example offset 120 and
						// length 5 give CHAR_START 120 and CHAR_END 125.
						if (length > 0) {
							marker.setAttribute(IMarker.CHAR_START, offset);
							marker.setAttribute(IMarker.CHAR_END, offset + length);
						}
						IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker, activate);
						// The anonymous marker's delete does nothing, so this call has no effect
						// on the workspace.
						marker.delete();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
			});
		}
	}

	@Override
	public void openEditor(final IFile file, final int line, final String selectIdentifier) {
		// Activates the editor and gives no preferred editor id, so the editor is chosen by
		// IDE.openEditor.
		openEditor(file, line, selectIdentifier, true, null);
	}

	/**
	 * Opens file at the specified location and activates the corresponding
	 * editor part.
	 * 
	 * @param file
	 * @param region
	 */
	@Override
	public void openEditor(final IFile file, final IRegion region) {
		// Opens the file with the editor that IDE picks for it and selects the region. It returns
		// quietly when the editor is not a TextEditor or has no provider, input or document; a
		// null region only opens the file.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
					IEditorPart editor = IDE.openEditor(page, file, true);
					if (!(editor instanceof TextEditor)) {
						return;
					}
					
					TextEditor textEditor = (TextEditor) editor;
					IDocumentProvider documentProvider = textEditor.getDocumentProvider();
					if(documentProvider == null) {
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
					
					if (region != null) {
						textEditor.selectAndReveal(region.getOffset(), region.getLength());
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	/**
	 * Opens file at the specified location and activates the default editor.
	 * 
	 * @param file
	 * @param line
	 */
	@Override
	public void openEditor(final File file, final int line) {
		// Passes the default text editor id, which the three-argument overload hands on with no
		// identifier and with activation.
		openEditor(file, line, DEFAULT_TEXT_EDITOR_ID);
	}

	/**
	 * Open the editor corresponding to the selected segment
	 * 
	 * @param file
	 *            the specified file
	 * @param offset
	 *            character offset
	 * @param length
	 *            the length to be selected
	 */
	public void openEditorWithOffset(IFile file, int offset, int length) {
		// Nothing is opened for a null file, for a file whose extension matches none of the six
		// content types in getEditorIDForFile, or for a file with no local file system location.
		if(file == null) {
			return;
		}
		String editorId = getEditorIDForFile(file);
		if (editorId == null) {
			return;
		}
		IPath location = file.getLocation();
		if (location == null) {
			return;
		}
		openEditorWithOffset(location.toFile(), offset, length, true, editorId);
	}

	@Override
	public void openEditorWithOffset(File file, int offset, int length, boolean activate, String defaultEditorID) {
		// A negative offset or length is rejected before any UI work starts.
		if (offset < 0 || length < 0) {
			return;
		}
		ro.evvono.dvt.ui.Utils.safeRunSynchInUIThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
					String editorId = defaultEditorID;
					// The default text editor id is read as a request for the registry's default
					// editor for this file name; when the registry has none, the default text
					// editor id is kept.
					if (DEFAULT_TEXT_EDITOR_ID.equals(defaultEditorID)) {
						IEditorDescriptor editorDesc = workbench.getEditorRegistry().getDefaultEditor(file.getName());
						if (editorDesc != null) {
							editorId = editorDesc.getId();
						}
					}
					IEditorPart editor = IDE.openEditor(page, file.toURI(), editorId, activate);
					if (!(editor instanceof TextEditor)) {
						return;
					}
					TextEditor textEditor = (TextEditor) editor;
					textEditor.selectAndReveal(offset, length);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
			}
		});
	}

	@Override
	public void openEditor(final File file, final int line, final String identifier, final String defaultEditorID, final boolean activate) {
		// Opens an OS file with the chosen editor and selects either a whole line or one
		// identifier in it. The line number is treated as one-based for the whole-line selection,
		// while the identifier search receives it unchanged. Errors are logged and leave the
		// editor open without a selection.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
					String editorId = defaultEditorID;
					if (DEFAULT_TEXT_EDITOR_ID.equals(defaultEditorID)) {
						IEditorDescriptor editorDesc = workbench.getEditorRegistry().getDefaultEditor(file.getName());
						if (editorDesc != null) {
							editorId = editorDesc.getId();
						}
					}
					// Files above the size limit from isLargeFile use the large file editor
					// whatever id was requested.
					if (isLargeFile(file.toURI())) {
						editorId = "ro.evvono.dvt.ui.editor.LargeFileEditor";
					}
					IEditorPart editor = IDE.openEditor(page, file.toURI(), editorId, activate);
					if (!(editor instanceof TextEditor)) {
						return;
					}
					TextEditor textEditor = (TextEditor) editor;
					IDocumentProvider documentProvider = textEditor.getDocumentProvider();
					if(documentProvider == null) {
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
					try {
						IRegion lineInfo = document.getLineInformation(line > 0 ? line-1:line);
						int regionOffset = lineInfo.getOffset();
						int regionLength = lineInfo.getLength();
						if (identifier != null && !identifier.isEmpty()) {
							int[] identifierInfo = getIdentifierOffsetInLine(line, identifier, document, -1);
							// The identifier's own range replaces the whole-line range only when
							// the search returned a pair with a non-zero length.
							if (identifierInfo != null &&
									identifierInfo.length == 2 &&
									identifierInfo[1] != 0) {
								regionOffset = identifierInfo[0];
								regionLength = identifierInfo[1];								
							}
						}
						textEditor.selectAndReveal(regionOffset, regionLength);
					} catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	/**
	 * Opens file at the specified location and activates the specified editor.
	 * If the editor is not specified the default editor will be activated.
	 * 
	 * @param file
	 * @param line
	 * @param defaultEditorID
	 *            the id of the editor that should be activated
	 */
	public void openEditor(final File file, final int line, final String defaultEditorID) {
		// Delegates with no identifier, which selects the whole line, and activates the editor.
		openEditor(file, line, null, defaultEditorID, true);
	}

	/**
	 * Finds the resource location (if it exists) for the parser path received as argument
	 */
	@Override
	public synchronized String parser2resource(IProject project, ParserPath parserPath) {
		// Synchronized because the cache fields are read and written here. A hit needs the same
		// project and the same path string. Otherwise the persistent mapping is consulted: a
		// mapped file that exists and has a location gives its OS location, and in every other
		// case the input path comes back unchanged. Null is returned only for a null parser path
		// or after an exception.
		try {
			if (parserPath == null) {
				return null;
			}
			if (fLastProject != null && 
					fInputParserPath != null && 
					fLastProject.equals(project) && 
					fInputParserPath.equals(parserPath.path)) {
				
				return fOutputParserPath;
			}
			// The cache key is recorded before the lookup; every return path below stores its
			// result in fOutputParserPath.
			fLastProject = project;
			fInputParserPath = parserPath.path;
			
			LazyPersistentPropertiesManager.IPropertyValue resourceRelativePath = LazyPersistentPropertiesManager.INSTANCE.getProperty(project, new LazyPersistentPropertiesManager.ParserPathProperty(parserPath.path));
			// With no recorded mapping the parser path itself is taken as the resource location.
			if (resourceRelativePath == null) {
				fOutputParserPath = parserPath.path;
				return parserPath.path;
			} else {
				IFile file = project.getFile(resourceRelativePath.value());
				// A stale mapping whose file no longer exists, or has no local location, falls
				// back to the parser path.
				if (file != null && file.exists() && file.getLocation() != null) {
					String result = file.getLocation().toOSString();
					fOutputParserPath = result;
					return result;
				} else {
					fOutputParserPath = parserPath.path;
					return parserPath.path;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Finds parser path corresponding to an resource if exists
	 */
	@Override
	public ParserPath resource2parser(IResource file) {
		// The reverse lookup is keyed on the project-relative path as an OS string. When nothing
		// is mapped the resource's absolute location becomes the parser path. Null is returned for
		// null resources, for resources with no location and after an exception.
		try {
			if (file == null || file.getLocation() == null) {
				return null;
			}
			LazyPersistentPropertiesManager.IPropertyValue parserPath;
			String resourceRelativePath = file.getProjectRelativePath().toOSString();
			parserPath = LazyPersistentPropertiesManager.INSTANCE.getProperty(file.getProject(), new LazyPersistentPropertiesManager.ResourcePathProperty(resourceRelativePath));
			
			if (parserPath == null) {
				String result = file.getLocation().toOSString();
				return new ParserPath(result);
			} else {
				ParserPath parserPathObject = new ParserPath(parserPath.value());
				return parserPathObject;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	@Override
	public IFile findProjectFile(IProject project, String parserPath) {
		// Looks up without requiring an absolute path and without recording the result.
		return internalFindProjectFile(project, parserPath, false, false);
	}
	
	@Override
	public IFile findProjectFileUsingAbsolutePath(IProject project, String parserPath) {
		// Requires an absolute parser path, which internalFindProjectFile asserts, and does not
		// record the result.
		return internalFindProjectFile(project, parserPath, true, false);
	}

	public IFile findProjectFileAndRegister(IProject project, String parserPath, String callerMethodName) {
		// The result is recorded in the mapping only when the caller name is exactly
		// "createResource"; any other name gives a plain absolute lookup.
		return internalFindProjectFile(project, parserPath, true, "createResource".equals(callerMethodName));
	}

	public IFile findProjectFileAndRegister(IProject project, IPath parserPath, Map<String, List<IFile>> fileCandidates, Map<IPath, IPath> directorySymlinks) {
		// Only absolute paths are accepted; a relative one fails the assertion.
		Assert.isTrue(parserPath.isAbsolute());
		// The direct lookups run first: the recorded mapping, the project location prefix, then
		// the auto-linked folder.
		IFile candidate = internalFindProjectFile2(project, parserPath);
		if (candidate == null) {
			// try to resolve potential symlinks
			File parserPathFile = parserPath.toFile();
			// directorySymlinks maps a physical directory to its workspace location, as built by
			// cacheDirectories. The parent of the parser path is looked up as a physical
			// directory; on a hit the file name is appended to the linked location and the lookup
			// is retried. For example /real/src/a.sv with the entry /real/src -> /proj/link/src is
			// retried as /proj/link/src/a.sv.
			IPath symlinkPath = directorySymlinks.get(Path.fromOSString(parserPathFile.getParent()));
			if (symlinkPath != null) {
				String fileName = parserPathFile.getName();
				symlinkPath = symlinkPath.append(fileName);
				candidate = internalFindProjectFile2(project, symlinkPath);
			}

		}
		if (candidate == null) {
			// try out the precaching of file names and filtering by absolute
			// path

			File parserPathFile = parserPath.toFile();
			String fileName = parserPathFile.getName();

			// fileCandidates is keyed by bare file name, so only files of the same name are
			// compared, and canonical paths are compared so that links on either side resolve to
			// the same string.
			List<IFile> candidates = fileCandidates.get(fileName);
			if (candidates != null) {
				try {
					String physicalPath1 = parserPathFile.getCanonicalPath();
					for (IFile resource : candidates) {
						IPath resourcePath = resource.getLocation();
						if (resourcePath == null) {
							continue;
						}
						String physicalPath2 = resourcePath.toFile().getCanonicalPath();
						if (physicalPath1.equals(physicalPath2)) {
							candidate = resource;
							break;
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		if (candidate == null) {
			return null;

		}

		// Unlike the string-based lookups, any candidate found here is recorded in the mapping,
		// keyed by the absolute parser path.
		String resourcePath = candidate.getProjectRelativePath().toOSString();
		PropertiesManager.addParser2ResourceMapProperty(project, parserPath.toOSString(), resourcePath);
		return candidate;

	}

	/**
	 * Finds the corresponding IFile resource from a parser path, but only if the underlying file object physically exists and is accessible
	 * @param project: current project
	 * @param parserPath: the path to be converted
	 * @param absolute: whether or not the parser path must be absolute
	 * @param register: whether the found resource is registered for the parser path (requires an absolute path)
	 * @return: IFile resource or null if not found
	 */
	private IFile internalFindProjectFile(IProject project, String parserPath, boolean absolute, boolean register) {
		// Runs three stages in order: the recorded mapping, a file directly under the project
		// location, and then a scan of the whole project by file name. Null or blank paths and a
		// null project return null before any lookup.
		if (parserPath == null || project == null) {
			return null;
		}
		if (parserPath.trim().isEmpty()){
			return null;
		}
		
		IPath resourceNamePath = Path.fromOSString(parserPath);
		
		// The first check fails only when an absolute path is required and the path is relative;
		// the second fails when registration is asked for without requiring an absolute path.
		Assert.isTrue(!absolute | resourceNamePath.isAbsolute());
		Assert.isTrue(!(register & !absolute));

		// The recorded mapping is trusted only if its file still exists and has a local location;
		// otherwise the search goes on.
		LazyPersistentPropertiesManager.IPropertyValue resourceRelativePath = LazyPersistentPropertiesManager.INSTANCE.getProperty(project, new LazyPersistentPropertiesManager.ParserPathProperty(parserPath));
		if (resourceRelativePath != null) {
			IFile file = project.getFile(resourceRelativePath.value());
			if (file != null && file.exists() && file.getLocation() != null) {
				return file;
			}
		}

		IPath location = project.getLocation();
		if (location != null) {
			// A path under the project location is turned into a project-relative path. For
			// example, with the project at /home/u/p, the path /home/u/p/src/a.sv becomes
			// src/a.sv.
			if (location.isPrefixOf(resourceNamePath)) {
				IPath relative = resourceNamePath.makeRelativeTo(location);
				// A path equal to the project location leaves nothing to look up, so the search
				// ends here without scanning.
				if (relative.isEmpty()){
					return null;
				}
				IFile file = project.getFile(relative);
				if (file != null && file.exists() && file.getLocation() != null) {
					String resourcePath = file.getProjectRelativePath().toOSString();
					if (register) {
						PropertiesManager.addParser2ResourceMapProperty(project, parserPath, resourcePath);
					}
					return file;
				}
			}
		}
		
		// knownPath is a one-element holder so the anonymous visitor can compute the physical form
		// of the parser path lazily, once, on the first file whose name matches.
		final IPath[] knownPath = new IPath[1];
		final String knownName = resourceNamePath.lastSegment();
		final List<IFile> candidates = new ArrayList<IFile>();

		IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
			public boolean visit(IResourceProxy proxy) throws CoreException {
				// Only files whose name equals the last segment of the parser path are examined;
				// every other resource is skipped, and the scan goes on descending.
				if ((proxy.getType() == IResource.FILE) && proxy.getName().equals(knownName)) {
					IResource requestResource = proxy.requestResource();
					
					IPath rawProxyPath = requestResource.getLocation();
					if (rawProxyPath == null) {
						return false;
					}

					// Auto-linked files only match on the exact absolute path
					if (requestResource.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
						if (resourceNamePath.equals(rawProxyPath)) {
							candidates.clear();
							candidates.add((IFile) requestResource);
						}

						return false;
					}

					// Both sides go through Utils.physicalPath with the same flag so that they are
					// compared in the same form.
					IPath proxyPath = Path.fromOSString(Utils.physicalPath(rawProxyPath.toOSString(), true));
					if (knownPath[0] == null) {
						knownPath[0] = Path.fromOSString(Utils.physicalPath(parserPath, true));
					}

					// For an absolute parser path only physical equality counts, and a match
					// replaces the list, so a later exact match replaces an earlier one. Returning
					// false stops descent below this proxy only; the scan of the project carries
					// on.
					if (knownPath[0].isAbsolute()) {
						if (proxyPath.equals(knownPath[0])) {
							// the physical paths are equal, consider it to be a match
							candidates.clear();
							candidates.add((IFile) requestResource);
							return false;
						}
					} else {
						// For relative paths compare the trailing segments of the resource path
						if (proxyPath.removeFirstSegments(proxyPath.segmentCount() - knownPath[0].segmentCount()).equals(knownPath[0])) {
							candidates.add((IFile) requestResource);
						}

					}
				}
				return true;
			}
		};

		try {
			if (project.isAccessible()) {
				// The scan runs only on accessible projects; a CoreException is logged and the
				// candidates gathered so far are still used.
				project.accept(visitor, IResource.NONE);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		IFile[] sortedCandidates = candidates.toArray(new IFile[candidates.size()]);

		// The comparator returns 1 when only o1 is linked, so unlinked files come before linked
		// ones. When both are linked it returns 1 if o1 is under "DVT Auto-Linked" and -1
		// otherwise, placing auto-linked files after other linked ones.
		Arrays.sort(sortedCandidates, new Comparator<IFile>() {
			@Override
			public int compare(IFile o1, IFile o2) {
				if (o1.isLinked() && o2.isLinked()) {
					if (o1.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
						return 1;
					} else {
						return -1;
					}
				}
				if (o1.isLinked()) {
					return 1;
				} else {
					return -1;
				}
			}
		});

		// The first candidate after sorting is the answer and is recorded in the mapping only when
		// register is set.
		IFile iFile = null;
		// Pick very first candidate
		if (sortedCandidates.length != 0 &&
			((iFile = sortedCandidates[0]) != null)	) {
			
			String resourcePath = iFile.getProjectRelativePath().toOSString();

			if (register) {
				PropertiesManager.addParser2ResourceMapProperty(project, parserPath, resourcePath);
			}
			return iFile;
		} else {
			return null;
		}

	}

	/**
	 * Does no scan. After the recorded mapping and the project location prefix, it looks under the
	 * "DVT Auto-Linked" folder, appending the segments of the absolute path: /real/src/a.sv is
	 * looked up as the project file DVT Auto-Linked/real/src/a.sv.
	 */
	private IFile internalFindProjectFile2(IProject project, IPath parserPathPath) {
		if (parserPathPath == null || project == null) {
			return null;
		}

		LazyPersistentPropertiesManager.IPropertyValue resourceRelativePath = LazyPersistentPropertiesManager.INSTANCE.getProperty(project, new LazyPersistentPropertiesManager.ParserPathProperty(parserPathPath.toOSString()));
		if (resourceRelativePath != null) {
			IFile file = project.getFile(resourceRelativePath.value());
			if (file != null && file.exists() && file.getLocation() != null) {
				return file;
			}
		}

		IPath location = project.getLocation();
		if (location != null) {
			if (location.isPrefixOf(parserPathPath)) {
				IPath relative = parserPathPath.makeRelativeTo(location);
				if (relative.isEmpty()){
					return null;
				}
				IFile file = project.getFile(relative);
				if (file != null && file.exists() && (file.getLocation() != null)) {
					return file;
				}
			}
		}

		IPath autoLinkedPath = Path.fromOSString("DVT Auto-Linked").append(parserPathPath);
		IFile file = project.getFile(autoLinkedPath);
		if (file != null && file.exists() && file.getLocation() != null) {
			return file;
		} else {
			return null;
		}

	}

	/**
	 * Prepares the two maps that findProjectFileAndRegister uses for its fallbacks, so it is meant
	 * to run before that method. One scan collects, by name, the project files whose names are in
	 * compiledFileNames, skipping auto-linked files, and gathers the parent directories of those
	 * files. Then every directory whose canonical path differs from its location is recorded as
	 * physical path to location.
	 */
	public void cacheDirectories(IProject project, final Set<String> compiledFileNames, 
			final Map<String, List<IFile>> fileCandidates, final Map<IPath, IPath> directorySymlinks) {
		Assert.isNotNull(fileCandidates);
		Assert.isNotNull(directorySymlinks);
		
		Set<IResource> directoryCandidates = new HashSet<IResource>();
		
		IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
			public boolean visit(IResourceProxy proxy) throws CoreException {
				
				String resourceName = proxy.getName();

				if ((proxy.getType() == IResource.FILE) &&
					(compiledFileNames.contains(resourceName))) {
					
					IResource requestResource = proxy.requestResource();

					IPath requestResourceRelativePath = requestResource.getProjectRelativePath();

					//skip the auto-linked files
					if (requestResourceRelativePath.segment(0).equals("DVT Auto-Linked")) {
						// Auto-linked files are skipped; they are found through the direct "DVT
						// Auto-Linked" lookup instead.
						return false;
					}
					
					// Files sharing a name are kept together in one list, which
					// findProjectFileAndRegister later narrows by canonical path.
					List<IFile> candidates = fileCandidates.get(resourceName);
					if (candidates == null) {
						candidates = new ArrayList<IFile>();
						fileCandidates.put(resourceName, candidates);
					}
					candidates.add((IFile) requestResource);
					
					IContainer directoryPath = requestResource.getParent();
					// Virtual folders have no file system location of their own, so they cannot be
					// symlink candidates.
					if (directoryPath != null && !directoryPath.isVirtual()) {
						directoryCandidates.add(directoryPath);						
					}
				}
				return true;
			}
		};
		

		try {
			project.accept(visitor, IResource.NONE);
		} catch (final CoreException e) {
			// A scan failure is reported on the display thread without waiting; the maps keep
			// whatever the scan collected before it failed.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run()
				{
					DVTExceptionHandler.handle(e, "", "Resource find");
				}
			});
		}
		
		for (IResource candidate : directoryCandidates) {
			IPath symlink = candidate.getLocation();
			if (symlink == null) {
				continue;
			}
			try {
				// getCanonicalPath resolves symbolic links, so a directory reached through a link
				// has a canonical path that differs from its location. Directories whose check
				// throws are left out.
				IPath physical = Path.fromOSString(symlink.toFile().getCanonicalPath());
				if (!symlink.equals(physical)) {
					directorySymlinks.put(physical, symlink);
				}
			} catch (Exception e) {
				// nothing to do here
			}
		}

	}


	/**
	 * Tries a single-file lookup first (absolute or relative, by the shape of the path). It then
	 * searches every workspace location that maps to the path and returns all the hits, unlinked
	 * before linked. After that it tries findProjectFile once more, and finally returns an empty
	 * array.
	 */
	public IFile[] getWorkspaceFiles(IProject project, String filePath) {
		try
		{
			IFile candidate = null;
			
			if (Path.fromOSString(filePath).isAbsolute())
			{
				candidate = findProjectFileUsingAbsolutePath(project, filePath);
			}
			else
			{
				candidate = findProjectFile(project, filePath);
			}
			if (candidate != null)
			{
				return new IFile[] {candidate};
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		
		
		// Reached when the single lookup found nothing or threw, for example for a null path.
		IFile[] sortedCandidates = internalGetWorkspaceFilesFromAbsolutePath(project, filePath);
		
		if (sortedCandidates != null && sortedCandidates.length != 0) {
			
			// Same ordering as in internalFindProjectFile: unlinked files first, then linked ones,
			// with auto-linked files after other linked files.
			Arrays.sort(sortedCandidates, new Comparator<IFile>() {
				@Override
				public int compare(IFile o1, IFile o2) {
					if (o1.isLinked() && o2.isLinked()) {
						if (o1.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
							return 1;
						} else {
							return -1;
						}
					}
					if (o1.isLinked()) {
						return 1;
					} else {
						return -1;
					}
				}
			});
			
			return sortedCandidates;
	    }
		
		// Last attempt before giving up; an empty array, never null, means nothing was found.
		IFile projectFile = findProjectFile(project, filePath);
        if (projectFile != null) {
        	return new IFile[]{projectFile};
        }
        return new IFile[0];
	}
	
	/**
	 * A null project means any project; otherwise files are kept only when their project name
	 * matches. The direct file for the location is tried first. Then come all files the workspace
	 * maps to the location, and when there are none, a manual walk over project and link
	 * locations, first keeping only existing files and then any file handle.
	 */
	private IFile[] internalGetWorkspaceFilesFromAbsolutePath(IProject project, String absolutePath) {
		try {
			IPath location = Path.fromOSString(absolutePath);
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			ArrayList<IFile> result = new ArrayList<IFile>();
			IFile file = null;
			IFile[] files = null;
			file = workspace.getRoot().getFileForLocation(location);
			if (file != null && file.exists() && (project == null || file.getProject().getName().equals(project.getName()))) {
				result.add(file);
			} else {
				// findFilesForLocationURI also returns files reached through linked resources,
				// which is why several results are possible.
				files = workspace.getRoot().findFilesForLocationURI(URIUtil.toURI(location.makeAbsolute()));
				if (files == null || files.length == 0) {
					// we cannot find the file, lets look for it by iterating 
					// through all the projects
					ArrayList<IPath> paths = allPathsForLocation(URIUtil.toURI(location.makeAbsolute()), workspace);
					for (IPath path : paths) {
						IResource tmp = resourceFor(path, workspace);
						if (tmp != null 
								&& tmp instanceof IFile
								&& tmp.exists() 
								&& tmp.getProject() != null 
								&& (project == null || tmp.getProject().getName().equals(project.getName()))) {
							result.add((IFile)tmp);
						}
					}
					// The second pass drops the existence check, so it can return handles for
					// files that do not exist in the workspace.
					if (result.isEmpty()) {
						for (IPath path : paths) {
							IResource tmp = resourceFor(path, workspace);
							if (tmp != null 
								&& tmp instanceof IFile
								&& (project == null || tmp.getProject().getName().equals(project.getName()))) {
								// maybe we found a linked file 
								result.add((IFile)tmp);
							}
						}
					}
				} else {
					//they are exact
					for (IFile tmp : files) {
						if (tmp != null && tmp.exists() && tmp.getProject() != null && 
								(project == null || tmp.getProject().getName().equals(project.getName()))) {
							result.add(tmp);
						}
					}
				}
				
				// Reached when the workspace reported files but none passed the filter above; this
				// pass no longer requires a non-null project.
				if (files != null && result.isEmpty()) {
					//then we have as a middle solution accept the linked files
					for (IFile tmp : files) {
						if (tmp != null && tmp.exists() && (project == null || tmp.getProject().getName().equals(project.getName()))) {
							//maybe we found a linked file 
							result.add(tmp);
						}
					}
				}
			}
			return result.toArray(new IFile[result.size()]);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return new IFile[0];
		}
	}

	/**
	 * Returns the file resource for the given workspace path.
	 * @param path
	 * @param workspace
	 * @return
	 */
	@SuppressWarnings("restriction")
	protected IResource resourceFor(IPath path, IWorkspace workspace) {
		// Paths with fewer than two segments, the workspace root or a bare project, give null;
		// longer paths become a file handle, which may not exist.
		int numSegments = path.segmentCount();
		if (numSegments < 2) {
			return null;
		} else {
			IWorkspaceRoot root = workspace.getRoot();
			if (path.isRoot()) {
				return root;
			} else {
				return root.getFile(path);
			}
		}
	}

	/**
	 * Returns the set of paths that correspond to the given file system location
	 * within this workspace, including locations under linked resources.
	 * Returns an empty set if the location is not located anywhere in this workspace.
	 * 
	 * @param location The file system location to find resources underneath
	 * @return The set of paths to corresponding resources.
	 */
	@SuppressWarnings("restriction")
	protected ArrayList<IPath> allPathsForLocation(URI location, IWorkspace workspace) {
		// URI.relativize returns its argument unchanged when the base is not a prefix, so a
		// relative, non-equal result means the location lies under that project or link. For
		// example, project file:/w/p/ and location file:/w/p/src/a.sv give src/a.sv, reported as
		// /p/src/a.sv.
		boolean isFileLocation = "file".equals(location.getScheme());
		IWorkspaceRoot root = workspace.getRoot();
		ArrayList<IPath> results = new ArrayList<IPath>();
		//shortcut for the workspace root
		if (URIUtil.equals(location, root.getLocationURI())) {
			results.add(Path.ROOT);
			return results;
		}
		IPathVariableManager varMan = workspace.getPathVariableManager();
		// Hidden projects are included in the search.
		IProject[] projects = root.getProjects(IWorkspaceRoot.INCLUDE_HIDDEN);
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			URI testLocation = project.getLocationURI();
			if (testLocation == null)
				continue;
			//ensure both locations are the same file type
			if (isFileLocation && !"file".equals(testLocation.getScheme()))
				testLocation = getFileURI(testLocation);
			if (testLocation == null)
				continue;
			URI relative = testLocation.relativize(location);
			if (!relative.isAbsolute() && !relative.equals(testLocation)) {
				IPath suffix = Path.fromOSString(relative.getPath());
				results.add(project.getFullPath().append(suffix));
			}
			
			Project projectObject = (Project) project;
			//get the project description directly - if we used getDescription() it might create a 
			//new project description
			ProjectDescription description = projectObject.internalGetDescription();
			if (description == null)
				continue;
			HashMap links = description.getLinks();
			if (links == null)
				continue;
			for (Iterator it = links.values().iterator(); it.hasNext();) {
				LinkDescription link = (LinkDescription) it.next();
				//resolve the link location as it could be using a path variable
				testLocation = varMan.resolveURI(link.getLocationURI());
				//ensure both locations are the same file type
				if (isFileLocation && !"file".equals(testLocation.getScheme()))
					testLocation = getFileURI(testLocation);
				if (testLocation == null)
					continue;
				relative = testLocation.relativize(location);
				if (!relative.isAbsolute() && !relative.equals(testLocation)) {
					IPath suffix = Path.fromOSString(relative.getPath());
					results.add(project.getFullPath().append(link.getProjectRelativePath()).append(suffix));
				}
			}
		}
		return results;
	}
	
	/**
	 * Look for the local file system representation of the given URI.
	 * Returns <code>null</code> if there is a problem looking up the
	 * location.
	 */
	private URI getFileURI(URI locationURI) {
		// Returns the absolute local file URI for the store, or null when the store has no local
		// file or the lookup fails.
		try {
			IFileStore testLocationStore = EFS.getStore(locationURI);
			File storeAsFile = testLocationStore.toLocalFile(EFS.NONE, null);
			if (storeAsFile == null)
				return null;
			return URIUtil.toURI(storeAsFile.getAbsolutePath());
		} catch (CoreException e) {
			return null;
		}
	}

	@Override
	public String getLastDirectory() {
		// The user's home directory is the default until a directory has been set.
		if (fLastDirectory == null) {
			synchronized(fSyncLastDirectory) {
				fLastDirectory = System.getProperty("user.home");
			}
		}
		return fLastDirectory;
	}

	@Override
	public void setLastDirectory(String lastDirectory) {
		// Only existing paths change the value; for an existing file its parent directory is
		// stored. Null or missing paths leave the previous value.
		synchronized(fSyncLastDirectory) {
			if (lastDirectory != null) {
				File f = new File(lastDirectory);
				if (f.exists()) {
				 	if (f.isDirectory()) {
				 		fLastDirectory = lastDirectory;
				 	} else {
				 		fLastDirectory = f.getParent();
				 	}
				}
			}
		}
	}

	/**
	 * Returns the id of the file's content type. Null comes back for null input, non-file
	 * resources, missing files, a failed description lookup and files with no content description.
	 */
	public String getFileContentType(IResource resource) {
		if(resource == null) {
			return null;
		}
		if (resource.getType() == IResource.FILE) {
			IContentDescription description;
			IFile file = (IFile) resource;
			if (!file.exists()) {
				return null;
			}
			try {
				description = file.getContentDescription();
			} catch (org.eclipse.core.runtime.CoreException e) {
				return null;
			}
			if (description != null) {
				IContentType type = description.getContentType();
				return type.getId();
			}
		}
		return null;
	}

	@Override
	public String[] getExtensionsForContentType(String contTypeId, boolean prependStarDot) {
		try {
			IContentTypeManager manager = Platform.getContentTypeManager();
			if (manager == null) {
				return null;
			}
			IContentType ct = manager.getContentType(contTypeId);
			if (ct == null) {
				return null;
			}
			String[] ext = ct.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
			if (!prependStarDot) {
				return ext;
			} else if (ext == null){
				return null;
			}
			for (int i=0; i < ext.length; i++) {
				ext[i] = "*." + ext[i];
			}
			return ext;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * A resource counts as linked when it, or any ancestor below the project, is linked; the
	 * project itself is not checked.
	 */
	public boolean isLinked(IResource resource){
		if (resource.isLinked()) {
			return true;
		}
		IContainer[] containers = new IContainer[] {resource.getParent()};
		IContainer parent;
		while ((parent = containers[0]) != null && !(parent instanceof IProject)) {
			if (parent.isLinked()) {
				return true;
			}
			containers = new IContainer[] {parent.getParent()};
		}
		return false;
	}


	/**
	 * Lock for changes to fLastDirectory.
	 */
	private Object fSyncLastDirectory = new Object();


	/**
	 * Created on first use by makeContainerSelectionValidator and shared by later calls.
	 */
	private ProjectSelectionValidator	fcontainerSelValidator;

	
	/**
	 * Returns 0 after writing, 8 when the check-out was declined or failed or validateEdit did not
	 * return OK, and 4 when the file is still not writable. The workspace file is found by
	 * absolute path, and validateEdit runs between the check-out and the restoring of permissions.
	 */
	public int writeStringToFileWithCheckout(IProject project,File file, String string) {
		final IFile[] checkOutList = new IFile[] {DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, file.getAbsolutePath())};
		boolean userDeclined = DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(
				checkOutList, 
				new Callable<IStatus>() {
					public IStatus call() {
						return ResourcesPlugin.getWorkspace().validateEdit(checkOutList, FileModificationValidationContext.VALIDATE_PROMPT);
					}
				},
				false,
				null);

		// the check out was not completed
		if (userDeclined) {
			return 8; // error
		}
		if (!file.canWrite()) {
			return 4; // error
		}
		writeStringToFile(file, string, true);
		return 0; // ok
	}
	
	/**
	 * Copy recursively all files and directories from one place to another 
	 * 
	 * @param srcFile
	 * @param dstFile
	 * @return an arraylist containing all files that have not been copied
	 */
	public List<File> copyDirectory(File srcFile, File dstFile, final String[] filterPatterns, boolean makeAllWritable) {
		// Copies a file or a whole tree and returns the files that could not be copied. Filter
		// patterns are regular expressions that must match a whole entry name, files and
		// directories alike, at every level; for example ".*\.o" skips "a.o" but not "a.o.txt". A
		// null filter keeps everything.
		List<File> notCopiedList = new ArrayList<File>();
	
	    if (srcFile.isDirectory()) {
	       if (!dstFile.exists()) {
	           dstFile.mkdirs();
	       }
	       String files[] = srcFile.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					if (filterPatterns == null) {
						return true;
					}
					for (String filterPattern : filterPatterns) {
						if (name.matches(filterPattern)) {
							return false;
						}
					}
					return true;
				}
			});
	       for (String file : files) {
	           notCopiedList.addAll(copyDirectory(new File(srcFile, file), new File(dstFile, file),filterPatterns, makeAllWritable));
	       }
	       return notCopiedList;
	   }

		// Both streams close on exit; a file that fails to open, read or write is added to the
		// list instead of stopping the copy.
		try (InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dstFile))){
		   byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// The execute bit is copied. Write access is either granted outright or, without
			// makeAllWritable, a read-only source gives a read-only copy.
			if (srcFile.canExecute()) {
				dstFile.setExecutable(true);
			}
			if (makeAllWritable) {
				dstFile.setWritable(true);
			} else {
				if (!srcFile.canWrite()) {
					dstFile.setReadOnly();
				}
			}
			
		} catch (IOException ioe) {
			notCopiedList.add(srcFile);
		}
	    return notCopiedList;
	}
	
	/**
	 * @param file
	 * @return the file content, empty on error
	 */
	@Override
	public String readFileContent(IFile file) {
		// Returns the whole contents decoded with the platform default charset, or an empty string
		// after an error.
		String result = "";
        InputStream is;
        ByteArrayOutputStream bos = null;
        try {
        	is = file.getContents();
        	byte[] buf = new byte[1024];
        	bos = new ByteArrayOutputStream();
			for (int len = is.read(buf); len > 0; len = is.read(buf)) {
			    bos.write(buf, 0, len);
			}
			is.close();
			result = new String(bos.toByteArray());
        } catch (Exception ex) {
        	DVTLogger.INSTANCE.logError(ex);
        } 
		return result;
	}
	
	/**
	 * Returns the IDocument corresponding to this TextEditor.
	 * 
	 * @return the IDocument corresponding
	 */
	@Override
	public IDocument getDocument(ITextEditor textEditor) {
		// Null is returned when the editor, its input, its provider or the document is missing,
		// and after an exception.
		try {
			if (textEditor == null) {
				return null;
			}
			IEditorInput editorInput = textEditor.getEditorInput();
			if (editorInput == null) {
				return null;
			}
			IDocumentProvider provider = textEditor.getDocumentProvider();
			if (provider == null) {
				return null;
			}
			IDocument document = provider.getDocument(editorInput);
			return document;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	

	/**
	 * Shows a modal confirmation with the file list on the display thread and waits for it. The
	 * AtomicBoolean carries the answer out of the runnable; it is true only when OK is pressed.
	 */
	private boolean popFileList(final List<String> files) {
		final AtomicBoolean result = new AtomicBoolean();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						"Confirm Checkout", null,
						"Do you want to check out the following files ?", MessageDialog.CONFIRM, 
						new String[] { "OK", "Cancel" }, 
						// default button is OK which can be accessed using "Enter" or "Space"
						MessageDialog.OK) {
							@Override
							protected Control createCustomArea(Composite parent) {
								  
								parent.setLayout(new GridLayout());
								org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
								GridData layoutData = new GridData(GridData.FILL, GridData.FILL,
										true, true);
								layoutData.heightHint = 100;
								list.setLayoutData(layoutData);
								list.setItems(files.toArray(new String[files.size()]));
								list.setSelection(new String[] {});
							    return parent;
						  }
				};
				result.set(dialog.open() == MessageDialog.OK);
			}
		});
		return result.get();
	}

	/**
	 * A true result means "stop": the user declined or the launch did not report success. False is
	 * returned when there is nothing to check out, no configuration is named DVT_CHECKOUT_HOOK,
	 * its command has no placeholder, the check-out succeeded, or a CoreException occurred.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkOutFiles(List<IResource> filesToCheckOut, boolean doCheckoutAsJob, IProgressMonitor jobMonitor) {
		if (filesToCheckOut == null || filesToCheckOut.isEmpty()) {
			return false;
		}
		try {
			ILaunchConfigurationWorkingCopy checkOutLaunchConfig = null;
			List<String> checkOutList = new ArrayList<String>();
			// All launch configurations are checked; if several have the name, the last one found
			// is used.
			for (ILaunchConfiguration config : DebugPlugin.getDefault()
					.getLaunchManager().getLaunchConfigurations()) {
				// only one check-out configuration is expected
				if (config.getName().equalsIgnoreCase(DVT_CHECKOUT_HOOK)) {
					checkOutLaunchConfig = config.getWorkingCopy();
				}
			}
			if (checkOutLaunchConfig == null) {
				return false;
			}
			
			String checkOutCommandOriginal = checkOutLaunchConfig.getAttribute(
					"ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR", ""); //$NON-NLS-1$
			
			StringBuffer checkOutCommandUpdated = new StringBuffer();
			
			// Matches ${selected_resources_loc} or ${selected_resources_loc:SEP}; group 2 holds
			// SEP and ":" is the default. For example "co ${selected_resources_loc: }" with
			// /a/x.sv and /a/y.sv becomes "co /a/x.sv /a/y.sv".
			String checkOutRunConfigPattern = "\\$\\{"+SELECTED_RESOURCES_LOC+"(:([^}]*?))?\\}";
			String checkOutListSeparator = ":";
			Pattern p = Pattern.compile(checkOutRunConfigPattern);
			Matcher m = p.matcher(checkOutCommandOriginal);
			
			// find advances the matcher, so without the reset below the replacement loop would
			// miss the first placeholder.
			if (!m.find()) {
				// the check out call pattern is not respected do not ask
				// anything
				return false;
			}
			// reset the matcher
			m.reset();
			
			// disable the background launch
			checkOutLaunchConfig.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false);
			
			for (IResource i : filesToCheckOut) {
				checkOutList.add(i.getLocation().toOSString());
			}
			
			// Every placeholder is replaced; a separator given in one occurrence stays in effect
			// for later occurrences that give none.
			while (m.find()) {
				if (m.group(2) != null) {
					// the check out list separator is specified in the directive
					checkOutListSeparator = m.group(2);
				}
				String checkoutListString = 
						DVTStringUtil.join(checkOutList, checkOutListSeparator);
				// quoteReplacement keeps any $ or backslash in the paths literal instead of
				// reading them as group references.
				m.appendReplacement(checkOutCommandUpdated, Matcher.quoteReplacement(checkoutListString));
				
			}
			m.appendTail(checkOutCommandUpdated);

			// Only the working copy is changed, and the launch below uses that copy with the
			// expanded command.
			checkOutLaunchConfig.setAttribute(
					"ro.evvono.dvt.launch.GENERIC_COMMAND_ATTR",
					checkOutCommandUpdated.toString());
			
			// reset system property exit val so that even if the user clicks
			// on cancel we know for sure that it failed
			System.setProperty("ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate.ExitValue", "");
			
			// Confirmation is asked for unless the configuration sets this attribute to false.
			if (checkOutLaunchConfig.getAttribute(
					"ro.evvono.dvt.launch.REQUIRE_CHECKOUT_CONFIRMATION", true)) {
				if (!popFileList(checkOutList)) {
					// the user has declined to checkout
					return true;
				} else {
					// As a job the launch goes through DebugUITools; otherwise it runs directly
					// with the given monitor and with no build before launch.
					if(doCheckoutAsJob) {
						DebugUITools.launch(checkOutLaunchConfig , ILaunchManager.RUN_MODE);
						updateAllEditorsAccessDecorator();
					} else {
						checkOutLaunchConfig.launch(ILaunchManager.RUN_MODE , jobMonitor, false);
						updateAllEditorsAccessDecorator();
					}
				}
			} else {
				if (doCheckoutAsJob) {
					DebugUITools.launch(checkOutLaunchConfig , ILaunchManager.RUN_MODE);
					updateAllEditorsAccessDecorator();
				} else {
					checkOutLaunchConfig.launch(ILaunchManager.RUN_MODE , jobMonitor, false);
					updateAllEditorsAccessDecorator();
				}
			}
			// The property is read and then cleared, so a later check-out starts from an empty
			// value.
			String exitVal = System.getProperty("ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate.ExitValue");
			// reset for next use
			System.setProperty("ro.evvono.dvt.launch.DVTLaunchConfigurationDelegate.ExitValue", "");
			
			if (exitVal != null && exitVal.trim().equals("0")) {
				return false; // don't block if we manage to perform the checkout
			}
			return true;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Refreshes the read-only handling of every open editor, since the check-out may have changed
	 * file permissions.
	 */
	private void updateAllEditorsAccessDecorator() {
		for (IWorkbenchPartReference ref : ro.evvono.dvt.ui.Utils.getCurrentlyOpenEditorReferences()) {
			FileAcessEditorDecorator.getInstance().handleRO(ref);
		}
	}

	/**
	 * Checks out the read-only files through the check-out hook, runs the
	 * validation callable and then restores the previous permission bits.
	 * 
	 * @param files
	 * @param r
	 * @return -  true (if failure of some kind or user declined)
	 *         false (the call was fine)
	 *         
	 */
	public boolean fixFileModificationValidatorPermissions(IResource[] files,
			Callable<IStatus> r, boolean doCheckoutAsJob,  IProgressMonitor jobMonitor) {
		
		// Only non-null resources with attributes that are marked read-only are sent to the
		// check-out.
		List<IResource> readOnlyFilesSubset = new ArrayList<IResource>();
		
		for (IResource r2 : files) {
			if (r2!=null) {
				if (r2.getResourceAttributes() != null) {
					if (!r2.getResourceAttributes().isReadOnly()) {
						continue;
					}
				} else {
					continue;
				}
			} else {
				continue;
			}
			readOnlyFilesSubset.add(r2);
		}
		
		// first check out the read-only files
		boolean userDeclinedCheckingOutFiles = checkOutFiles(readOnlyFilesSubset, doCheckoutAsJob, jobMonitor);
		
		// remember the current file infos so that the permissions can be restored
		HashMap<IResource, IFileInfo> oldFileInfos = new HashMap<IResource, IFileInfo>();
		
		// The snapshot is taken after the check-out and before the callable, so the restore below
		// compares against the state the check-out left.
		for (IResource r2 : files) {
			IFileInfo oldFileInfo = getEFSFileInfo(r2);
			if (oldFileInfo != null) {
				oldFileInfos.put(r2, oldFileInfo);
			}
		}
		// The callable runs only when the check-out did not stop the operation; a null status, a
		// non-OK status or an exception counts as declined.
		if (!userDeclinedCheckingOutFiles) {
			IStatus status = null;
			try {
				status = r.call();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			if (status == null || !status.isOK()) {
				userDeclinedCheckingOutFiles = true;
			}
		}
		
		// restore and preserve user permissions
		for (IResource r3 : files) {
			// Files are skipped when no snapshot or current info exists, when their symlink state
			// changed, or when the owner read, write and execute bits are unchanged. Otherwise
			// group and other bits that were set before and are now clear are set again; no bit is
			// removed and owner bits stay as they are now. For example r--r--r-- turned into
			// rw------- ends as rw-r--r--.
			IFileInfo oldFileInfo = oldFileInfos.get(r3);
			if (oldFileInfo == null) {
				continue;
			}
			IFileInfo newFileInfo = getEFSFileInfo(r3);
			if (newFileInfo == null) {
				continue;
			}

			boolean oldOwnerRead = oldFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_READ);
			boolean oldOwnerWrite = oldFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_WRITE);
			boolean oldOwnerExecute = oldFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_EXECUTE);

			boolean newOwnerRead = newFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_READ);
			boolean newOwnerWrite = newFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_WRITE);
			boolean newOwnerExecute = newFileInfo.getAttribute(EFS.ATTRIBUTE_OWNER_EXECUTE);
			
			boolean oldOwnerSymlink = oldFileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK);
			boolean newOwnerSymlink = newFileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK);
			
			boolean isSymlinkSame = (oldOwnerSymlink == newOwnerSymlink);

			if (!isSymlinkSame) {
				// don't restore
				continue;
			}
			
			boolean isModeSame = (oldOwnerRead == newOwnerRead) &&
					(oldOwnerWrite == newOwnerWrite) &&
					(oldOwnerExecute == newOwnerExecute);

			if (isModeSame) {
				// nothing to do here
				continue;
			}
			
			// re-grant the group and other permissions that were set before
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_READ)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_READ)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_GROUP_READ, true);
				}
			}
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_WRITE)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_WRITE)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_GROUP_WRITE, true);
				}
			}
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_EXECUTE)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_GROUP_EXECUTE)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_GROUP_EXECUTE, true);
				}
			}
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_READ)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_READ)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_OTHER_READ, true);
				}
			}
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_WRITE)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_WRITE)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_OTHER_WRITE, true);
				}
			}
			if (!newFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_EXECUTE)) {
				if (oldFileInfo.getAttribute(EFS.ATTRIBUTE_OTHER_EXECUTE)) {
					newFileInfo.setAttribute(EFS.ATTRIBUTE_OTHER_EXECUTE, true);
				}
			}
			
			// keep this attribute as it was before
			newFileInfo.setAttribute(EFS.ATTRIBUTE_IMMUTABLE, oldFileInfo.getAttribute(EFS.ATTRIBUTE_IMMUTABLE));
			
			// after we set the attributes we put the file info and restore the mode
			putEFSFileInfo(r3, newFileInfo);
		}
		// True means the check-out or the validation did not go through.
		return userDeclinedCheckingOutFiles;
	}
	
	/**
	 * @param file
	 * @return the file info or null if the file does not exist
	 */
	public IFileInfo getEFSFileInfo(IResource file) {

		// Null is returned for a null resource, a store that cannot be obtained and a file that
		// does not exist.
		IFileStore store = null;
		
		if (file==null) {
			return null;
		}
		try {
			store = EFS.getStore(file.getLocationURI());
		} catch (CoreException e) {
		   return null;
		}
		
       IFileInfo fileInfo = store.fetchInfo();
        if (!fileInfo.exists()) {
        	return null;
        }
        return fileInfo;

	}
	
	/**
	 * @param file
	 * @param fileInfo
	 */
	public void putEFSFileInfo(IResource file, IFileInfo fileInfo) {
		// Only the attributes are written; errors getting the store or writing are ignored.
		IFileStore store = null;
		try {
			store = EFS.getStore(file.getLocationURI());
		} catch (CoreException e) {
			return;
		}
		try {
				// this will replace the old attributes with newFileInfo ones
				store.putInfo(fileInfo, EFS.SET_ATTRIBUTES, null);
		} catch (CoreException e) {
			// ignored
		}
	}
	
	/**
	 * Asks the user how to handle a resource that is out of sync with the file
	 * system and refreshes it accordingly.
	 * @param resource
	 * @param progressMonitor
	 * @return true if the resource was refreshed
	 * @throws CoreException
	 */
	@Override
	public boolean ensureFileInSyncWithUserAccept(IResource resource, IProgressMonitor progressMonitor) throws CoreException {
		
		// A resource already in sync returns true at once with no dialog.
		if (resource.isSynchronized(IResource.DEPTH_ZERO)) {
			return true;
		}
		
		// One-element arrays let the anonymous runnable and dialog pass results back out.
		final boolean[] result= new boolean[1];
		final CoreException[] exc= new CoreException[1];
		final int[] action= new int[1];
		final int[] dialogResult= new int[1];
		ro.evvono.dvt.ui.Utils.getActiveShell().getDisplay().syncExec(new Runnable() {
			
			public void run() {
				
				// In test mode no dialog is shown and a resource refresh is chosen; dialogResult
				// stays 0, which equals MessageDialog.OK, so the cancel check below passes.
				if (TestHelper.isTestMode()) {
					action[0]= 1; // refresh resource
					return;
				}
				dialogResult[0]= new MessageDialog(ro.evvono.dvt.ui.Utils.getActiveShell(), "Resource out of sync", MessageDialog.getDefaultImage(), 
					"Resource " + resource.getProjectRelativePath().toOSString() + " is out of sync with the filesystem. What do you want to do?", MessageDialog.QUESTION,
							new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0) {
					Button refreshProject;
					Button refreshResource;
					Button cntinue;
					@Override
					protected Control createCustomArea(Composite parent) {
						Composite container= new Composite(parent, SWT.NONE);
						container.setLayout(RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).create());
						refreshProject = new Button(container, SWT.RADIO);
						refreshProject.setText("Refresh resource project [" + resource.getProject().getName() + "] (time consuming)");
						refreshProject.setSelection(true);
						refreshResource = new Button(container, SWT.RADIO);
						refreshResource.setText("Refresh resource only (other resources in this project might be out of sync)");
						cntinue = new Button(container, SWT.RADIO);
						cntinue.setText("Continue without any action (this resource will be skipped)");
						return container;
					}

					@Override
					public boolean close() {
						// The radio selection is read in close, while the buttons still exist;
						// "refresh project" is selected at first, and no selection counts as
						// continue.
						if (refreshProject.getSelection())
							action[0]= 0; // refresh project
						else if (refreshResource.getSelection())
							action[0]= 1; // refresh resource
						else if (cntinue.getSelection())
							action[0]= 2; // continue
						else
							action[0]= 2; // continue
						return super.close();
					}
				}.open();
			}
		});
		
		// Any result other than OK, including closing the dialog, cancels the whole operation.
		if (dialogResult[0] != MessageDialog.OK) {
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		}
		
		try {
			// The refresh uses 99 ticks of the caller's monitor.
			SubProgressMonitor spm = new SubProgressMonitor(progressMonitor, 99);
			spm.setTaskName("Refreshing");
			
			// Action 2 leaves the resource out of sync and returns false; 1 refreshes the resource
			// and 0 refreshes its whole project, both returning true.
			if (action[0] == 2) {
				result[0] = false; // Continue
			} else if (action[0] == 1) {
				resource.refreshLocal(IResource.DEPTH_INFINITE, spm);
				result[0] = true; // Refresh resource
			} else if (action[0] == 0) {
				resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, spm);
				result[0] = true; // Refresh project
			}
		} catch (CoreException e) {
			// A refresh failure is rethrown after the try block, while a cancelled refresh returns
			// false without any report.
			exc[0]= e;
		} catch (OperationCanceledException e) {
			// canceled, no need to report
			return false;
		}
		if (exc[0] != null) {
			throw exc[0];
		} else {
			return result[0];
		}
		
	}

	/**
	 * Descends the delta until it reaches a project, handles that project's subtree, and then
	 * stops descending below it.
	 */
	public void manageLinkedResourceCreation(IResourceDelta delta, final String autoLinkedRoot) {
		if (delta == null) {
			return;
		}
		try {
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					if (resource instanceof IProject) {
						manageLinkedResourceCreationInternal(delta, (IProject) resource, autoLinkedRoot);
						return false;
					}
					return true;
				}
			});
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collects pairs of existing auto-linked file to newly added real file for the project, then
	 * updates the persistent mapping with all of them in one call. The auto-linked roots and the
	 * root path are loaded lazily, once per project visit.
	 */
	private void manageLinkedResourceCreationInternal(IResourceDelta delta, final IProject project, final String autoLinkedRoot) {
		try {
			final Map<IResource, IResource> resourcePathChanges = new HashMap<IResource, IResource>();
			delta.accept(new IResourceDeltaVisitor() {
				private Map<String, AutoLinkRoot> fRoots = null;
				private IPath fAutoLinkedRootPath = null;
				
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					// Removed subtrees are not visited, and unchanged-kind deltas are descended
					// only to reach added resources deeper down.
					if (delta.getKind() == IResourceDelta.REMOVED) {
						return false;
					}
					
					if (delta.getKind() != IResourceDelta.ADDED) {
						return true;
					}
					
					IResource newResource = delta.getResource();
					// Segment 1 of a full path is the first folder under the project; resources
					// inside the auto-linked root are not remapped.
					if ((newResource.getFullPath().segmentCount() > 1) &&
						(newResource.getFullPath().segment(1).equals(autoLinkedRoot)) ) {
						// skip the auto-linked root itself
						return false;
					}
					
					// Virtual resources and resources without a location are not compared, but
					// their children are still visited.
					if (newResource.isVirtual() || (newResource.getLocation() == null)) {
						return true;
					}
					
					IPath newResourceLocation = newResource.getLocation();
					String newResourceTranslatedPath = DVTAutoLinkManager.getInstance().inverseTranslateAutoLinkedFileFullPath(newResourceLocation.toOSString());
					// An added folder is descended only when an auto-linked counterpart exists,
					// either by its translated path or by its alias path from the matching root;
					// otherwise the subtree is pruned.
					if (newResource instanceof IFolder) {
						if (fAutoLinkedRootPath == null) {
							fAutoLinkedRootPath = Path.fromOSString(autoLinkedRoot);
						}
						
						IFolder autolinkedFolder = project.getFolder(fAutoLinkedRootPath.append(newResourceTranslatedPath));
						if (autolinkedFolder.exists()) {
							return true;
						}
						
						if (fRoots == null) {
							fRoots = BuildConfigManager.getAutoLinkedRoots(project);
						}
						AutoLinkRoot foundRoot = autoLinkRootForFile(newResourceLocation, fRoots);
						IPath tailAutoLinkPath = equalPathFromAutoLinkRoot(newResourceLocation, foundRoot);
						if (tailAutoLinkPath == null) {
							return false;
						}
						autolinkedFolder = project.getFolder(fAutoLinkedRootPath.append(tailAutoLinkPath));
						if (autolinkedFolder.exists()) {
							return true;
						}
						return false;
					} else if (newResource instanceof IFile) {
						if (fAutoLinkedRootPath == null) {
							fAutoLinkedRootPath = Path.fromOSString(autoLinkedRoot);
						}
						// The translated path is tried first; when it gives no usable auto-linked
						// file, the alias path from the matching root is tried.
						IFile autolinkedFile = project.getFile(fAutoLinkedRootPath.append(newResourceTranslatedPath));

						// remap the auto-linked file to the newly added resource
						if (autolinkedFile.exists() && !autolinkedFile.equals(newResource)) {
							resourcePathChanges.put(autolinkedFile, newResource);
						} else {
							if (fRoots == null) {
								fRoots = BuildConfigManager.getAutoLinkedRoots(project);
							}
							AutoLinkRoot foundRoot = autoLinkRootForFile(newResourceLocation, fRoots);
							IPath tailAutoLinkPath = equalPathFromAutoLinkRoot(newResourceLocation, foundRoot);
							if (tailAutoLinkPath == null) {
								return false;
							}
							autolinkedFile = project.getFile(fAutoLinkedRootPath.append(tailAutoLinkPath));
							if (autolinkedFile.exists() && !autolinkedFile.equals(newResource)) {
								resourcePathChanges.put(autolinkedFile, newResource);
								return false;
							}
						}
						return false;
					}
					return true;
				}
			});
			// The mapping is updated even when no changes were collected, with an empty map.
			LazyPersistentPropertiesManager.INSTANCE.updateProjectResourcePathMapping(project, resourcePathChanges);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Picks the root whose expanded path is a full prefix of the file path with the most segments.
	 * With roots /a and /a/b and the file /a/b/c.sv, the matches are 1 and 2, so /a/b wins; a root
	 * /a/x matches 1 of its 2 segments and is rejected. On a tie the first root seen stays.
	 */
	public AutoLinkRoot autoLinkRootForFile(IPath filePath, Map<String, AutoLinkRoot> currAutoLinkedRoots) {
		if (filePath == null || currAutoLinkedRoots == null) {
			return null;
		}
		AutoLinkRoot maxPath = null;
		int maxMatchingPath = 0;
		for (AutoLinkRoot root : currAutoLinkedRoots.values()) {
			IPath rootPath = root.getExpandedPath();
			if (rootPath == null) {
				continue;
			}
			int currentMatchingPath = rootPath.matchingFirstSegments(filePath);
			if (currentMatchingPath == 0) {
				continue;
			}
			if (currentMatchingPath >= rootPath.segmentCount() && currentMatchingPath > maxMatchingPath) {
				maxMatchingPath = currentMatchingPath;
				maxPath = root;
			}
		}
		return maxPath;
	}
	
	/**
	 * Replaces the root's segments with its alias: root /a/b with alias B turns /a/b/c/d.sv into
	 * B/c/d.sv. Only segment counts are checked, so the root must be one that autoLinkRootForFile
	 * chose for this path.
	 */
	public IPath equalPathFromAutoLinkRoot(IPath resourcePath, AutoLinkRoot foundRoot) {
		if (resourcePath == null || foundRoot == null) {
			return null;
		}
		IPath rootPath = foundRoot.getExpandedPath();
		if (resourcePath.segmentCount() < rootPath.segmentCount()) {
			return null;
		}
		resourcePath = resourcePath.removeFirstSegments(rootPath.segmentCount());
		return Path.fromOSString(foundRoot.getAlias()).append(resourcePath);
	}

	/**
	 * Maps each resource to a file system path. A virtual resource that is the "DVT Auto-Linked"
	 * folder itself, or that lies outside it, maps to null; one inside it is resolved through
	 * resolveAutoLinkPath; others use their location. Resources without a project or resolved path
	 * are left out of the map entirely.
	 */
	public Map<IResource, IPath> resolveResourcesPaths(List<IResource> resources) {
		Map<IResource, IPath> resolvedPaths = new HashMap<IResource, IPath>();
		if (resources == null) {
			return resolvedPaths;
		}
		for (IResource resource : resources) {
			if (resource == null) {
				continue;
			}
			IPath location = resource.getFullPath();
			IProject project = resource.getProject();
			
			if (location == null || project == null) {
				continue;
			}
			if (resource.isVirtual()) {
				if (location.lastSegment().equals("DVT Auto-Linked") ||
					!location.toOSString().contains("DVT Auto-Linked")	) {
					resolvedPaths.put(resource, null);
					continue;
				}
				location = getInstance().resolveAutoLinkPath(resource);
			} else {
				location = resource.getLocation();
			}
			if (location == null) {
				continue;
			}
			location = makeUNCPath(location);
			
			resolvedPaths.put(resource, location);
		}
		return resolvedPaths;

	}

	/**
	 * On Windows a path without a device letter is marked as a UNC path; other paths and other
	 * systems are returned unchanged.
	 */
	public IPath makeUNCPath(IPath path) {
		if (path == null) {
			return path;
		}
		if (DVTAutoLinkManager.getInstance().isWindows() &&
					(path.getDevice() == null)) {
			return path.makeUNC(true);
		} else {
			return path;
		}
	}

	/**
	 * The expanded root prefix of the path is replaced with its alias, and the result is looked up
	 * under the "DVT Auto-Linked" folder; without a matching root the whole path string is used.
	 */
	public boolean isAutoLinkedResource(IProject project, IPath path) {
		if (project == null || path == null) {
			return false;
		}
		IFolder directory = project.getFolder("DVT Auto-Linked");
		if ((directory == null) || !directory.exists()) {
			return false;
		}
		Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);
		AutoLinkRoot autoLinkRootForFile = getInstance().autoLinkRootForFile(path, autoLinkedRoots);
		
		String relativePath = path.toOSString();
		if (autoLinkRootForFile != null) {
			relativePath = DVTStringUtil.replace(relativePath, autoLinkRootForFile.getExpandedPath().toOSString(), autoLinkRootForFile.getAlias(), true);
		}
		IFile file = directory.getFile(relativePath);
		if (file == null) {
			return false;
		}
		return file.exists();
	}
	
	/**
	 * Method that returns the active IEditorPart
	 *
	 * @return the active IEditorPart or null
	 */
	@Override
	public IEditorPart getActiveEditor() {
		// Null is returned when the workbench, window or page is missing and after an exception.
		IEditorPart activeEditor = null;
		try {
			IWorkbench workbench = DVTPlugin.getDefault().getWorkbench();
			if (workbench == null) {
				return null;
			}
			IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
			if (activeWindow == null) {
				return null;
			}
			IWorkbenchPage activePage = activeWindow.getActivePage();
			if (activePage == null) {
				return null;
			}
			activeEditor = activePage.getActiveEditor();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return activeEditor;
	}

	public ISelectionValidator makeContainerSelectionValidator() {
		// One validator is created on first use and returned on every later call.
		if (fcontainerSelValidator == null) {
			fcontainerSelValidator = new ProjectSelectionValidator();
		}
		return fcontainerSelValidator;
	}
	
	/**
	 * Accepts only selections that belong to open DVT projects.
	 */
	private static class ProjectSelectionValidator implements ISelectionValidator {

	    @Override
	    public String isValid(Object selection) {
			// Per the ISelectionValidator contract, null means valid, so selections that are not a
			// Path are accepted; otherwise the message explains why the selection is rejected.
			if (!(selection instanceof Path)) {
				return null;
			}
			Path path = (Path) selection;
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (resource == null) {
				return "Could not find the selected resource.";
			}
			
			IProject project = resource.getProject();
			if (!project.isOpen()) {
				return "A closed project is not valid.";
			}
			
			// it is DVT project
			if (!Utils.hasDvtNature(project)) {
				return "A non DVT project folder and its folders are not valid.";
			}

			return null;
		}
	}


	/**
	 * Returns the text of the DVT editor opened on the given file.
	 * 
	 * @param targetFile
	 * @return
	 */
	public static String getTextFromEditor(IFile targetFile) {
		// Only editors on the active page that are already created and are DVTEditor instances are
		// checked. The returned text comes from the viewer's document, so it includes unsaved
		// edits.
		if (targetFile == null) {
			return null;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return null;
		}
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		if (activeWindow ==null) {
			return null;
		}
		IWorkbenchPage activePage = activeWindow.getActivePage();
		if (activePage ==null) {
			return null;
		}
		IEditorReference[] references = activePage.getEditorReferences();
		if (references == null) {
			return null;
		}
		for (IEditorReference reference : references) {
			IEditorPart editor = reference.getEditor(false);
			if (editor instanceof DVTEditor) {
				IFile file = (IFile) editor.getAdapter(IResource.class);
				if ((file != null) && file.equals(targetFile)) {
					return ((DVTEditor)editor).getTextViewer().getDocument().get();
				}
			}
		}
		return null;
	}
	
	@Override
	public String computeOneIndent(IPreferenceStore prefStore, DVTEditor textEditor) {
		if (textEditor == null) {
			return "";
		}
		IPreferenceStore combinedPrefStore = DVTPlugin.getDefault().getCombinedPreferenceStore();
		if (TextUtils.getEditorSpacesForTabs(combinedPrefStore)) {
			return DVTDocumentUtils.getTabOrSpace(textEditor, combinedPrefStore);
		} else {
			if (prefStore == null) {
				return "";
			}
			return DVTDocumentUtils.getTabOrSpace(textEditor,	prefStore);
		}
	}
	
	/**
	 * Adds the given string to the local history of the file.
	 * @param iFile
	 * @param string
	 */
	public static void createHistoryEntryFromString(IFile iFile, String string) {
		// Adds a local history entry holding the given text. Reflection reads the history store's
		// "blobStore" and "tree" fields; the text is written as a new blob and added to the file's
		// bucket with a time one millisecond before the file's last modification. Any Throwable is
		// logged and ends the method, leaving finished steps in place.
		try {
			if (iFile ==null) {
				return;
			}
			// The cast needs the workspace's own file class, which the internal local manager
			// requires.
			org.eclipse.core.internal.resources.File file = (org.eclipse.core.internal.resources.File) iFile;
			FileSystemResourceManager localManager = file.getLocalManager();
			if (localManager == null) {
				return;
			}
			
			IPath key = iFile.getFullPath();
			if (key == null) {
				return;
			}
			
			IFileStore fileStore = localManager.getStore(file);
			if (fileStore == null) {
				return;
			}
			
			IFileInfo fileInfo = fileStore.fetchInfo();
			if (fileInfo == null) {
				return;
			}
			
			IHistoryStore historyStore = localManager.getHistoryStore();
			Field blobStoreField = HistoryStore2.class.getDeclaredField("blobStore");
			blobStoreField.setAccessible(true);
			
			BlobStore blobStore = (BlobStore) blobStoreField.get(historyStore);
			
			UniversalUniqueIdentifier uuid = new UniversalUniqueIdentifier();
			blobStore.folderFor(uuid).mkdir(0, null);
			
			IFileStore destination = blobStore.fileFor(uuid);
			
			try (OutputStream os = destination.openOutputStream(0, new NullProgressMonitor())) {
				// The text is encoded with the platform default charset.
				os.write(string.getBytes());
			}

			Field treeField = HistoryStore2.class.getDeclaredField("tree");
			treeField.setAccessible(true);
			
			BucketTree tree = (BucketTree) treeField.get(historyStore);
			tree.loadBucketFor(key);

			long lastModified = fileInfo.getLastModified();
			
			HistoryBucket currentBucket = (HistoryBucket) tree.getCurrent();
			currentBucket.addBlob(key, uuid, lastModified - 1);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	/**
	 * TestHelper method to check in annotation model
	 * if the document was correctly folded
	 * @param model
	 * @return
	 */
	public Map<Position, Annotation> testGetAllFoldingAnnotations(ProjectionAnnotationModel model){
		// Collects projection annotations whose positions are DVT folding positions, keyed by
		// position, so tests can inspect how the document was folded.
		Map<Position,Annotation> annotations = new HashMap<Position, Annotation>();
		Iterator<?> e= model.getAnnotationIterator();
		while (e.hasNext()) {
			Object annotation= e.next();
			if (annotation instanceof ProjectionAnnotation) {
				Position position= model.getPosition((ProjectionAnnotation) annotation);
				if (position instanceof DVTSemanticFoldingPosition || position instanceof DVTFoldingPosition) { 
					annotations.put(position, (Annotation)annotation);
				}
			}
		}
		return annotations;
	}

	/**
	 * @param file
	 * @param lengthToRead
	 * @return
	 */
	public String getPrefix(IFile file, int lengthToRead) {
        // Reads at most lengthToRead bytes in a single read, so fewer may come back. For an empty
        // file read returns -1, the write then throws, and the method logs and returns null.
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
        	byte[] buf = new byte[lengthToRead];
            is = file.getContents();
            bos = new ByteArrayOutputStream();
            int len = is.read(buf);
            bos.write(buf,0,len);
            is.close();
            return new String(bos.toByteArray());
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        }             
		return null;
	}

	/**
	 * Extract from the viewer the corresponding IFile resource, returns null if no resource corresponding to the viewer could be found
	 * @param viewer
	 * @return
	 */
	public IFile getFileFromViewer(ITextViewer viewer) {
		// Only DVTProjectionViewer instances carry an editor; the file is the editor's IResource
		// adapter.
		if (!(viewer instanceof DVTProjectionViewer)){
			/* The viewer must be of this type */
			return null;
		}
		
		DVTEditor editor = ((DVTProjectionViewer) viewer).getEditor();
		if (editor == null) {
			return null;
		}
		Object adapter = editor.getAdapter(IResource.class);
		if (!(adapter instanceof IResource)) {
			return null;
		}
		return (IFile) adapter;
	}

	/**
	 * The preference is a size in megabytes, 25 by default, and a file must be strictly larger to
	 * count: with the default, 30 MB is large and exactly 25 MB is not. A size of 0 from an error
	 * never counts.
	 */
	public static boolean isLargeFile(URI fileURI) {
		IEclipsePreferences preferencesStore = DVTPlugin.getDefault().getPreferences();
		if (preferencesStore == null) {
			return false;
		}
		float maximumSizeFromPreferenceStore = preferencesStore.getFloat("editor.maxiumSizeOfFile", 25);
		float fileSize = computeFileSizeMB(fileURI);
		if (fileSize > maximumSizeFromPreferenceStore) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bytes are divided by 1024 twice: 52,428,800 bytes give 50.0. Null input, a missing store or
	 * info, and errors give 0.
	 */
	public static float computeFileSizeMB(URI uri) {
		try {
			if (uri == null) {
				return 0;
			}
			final IFileStore fileStore = EFS.getStore(uri);
			if (fileStore == null) {
				return 0;
			}
			
			IFileInfo fileInfo = fileStore.fetchInfo();
			if (fileInfo == null) {
				return 0;
			}
			
			float fileSize = fileInfo.getLength() / ((float) 1024) / ((float) 1024);
			return fileSize;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	@Override
	public String getFilePath(DVTEditor dvtEditor) {
		if (dvtEditor == null) {
			return null;
		}
		IResource resource = (IResource)dvtEditor.getAdapter(IResource.class);
		if (resource == null) {
			return null;
		}
		return resource.getLocation().toOSString();
	}

	/**
	 * Non-DVT editors are ignored; for a DVT editor the region becomes the source viewer's
	 * selection.
	 */
	public void doSelection(IRegion region, IEditorPart activeEditor) {
		if (activeEditor instanceof DVTEditor) {
			((DVTEditor)activeEditor).testGetSourceViewer().setSelectedRange(region.getOffset(), region.getLength());
		}
	}

	/**
	 * Tries every include directory of every invocation in order and returns the first workspace
	 * file found. The directory and path are joined as plain strings, so "/inc/" plus "a.svh"
	 * gives "/inc/a.svh" while "/inc" gives "/inca.svh". Each joined path must be absolute,
	 * because the lookup asserts it.
	 */
	public IFile findFileInProjectOrIncdirs(String filePath, IProject project) {
		if (filePath == null || project == null) {
			return null;
		}
		
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		for (Invocation invocation : invocations) {
			List<String> incdirs = BuildConfigManager.getIncdirs(project, invocation);
			for (String incdir : incdirs) {
				String fullPath = incdir + filePath;
				IResource resource = findProjectFileUsingAbsolutePath(project, fullPath);
				if (resource instanceof IFile) {
					return (IFile)resource;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the recorded resource for the parser path as a path starting with the project's full
	 * path, or null when no mapping exists.
	 */
	public IPath getProjectRelativePathWithProjectPath(String path, IProject project) {
		if (path == null || project == null) {
			return null;
		}
		LazyPersistentPropertiesManager.IPropertyValue resourceRelativePath = LazyPersistentPropertiesManager.INSTANCE
				.getProperty(project, new LazyPersistentPropertiesManager.ParserPathProperty(path));
		if (resourceRelativePath == null) {
			return null;
		}
		String resourcePath = resourceRelativePath.value();
		if (resourcePath == null) {
			return null;
		}
		return project.getFullPath().append(resourcePath);
	}

	/**
	 * Builds the path from the project's full path and the file's project-relative path.
	 */
	public IPath getProjectRelativePathWithProjectPath(IFile file) {
		if(file == null || file.getProject() == null) {
			return null;
		}
		IProject project = file.getProject();
		IPath projectRelativePath = file.getProjectRelativePath();
		if (projectRelativePath == null) {
			return null;
		}
		String resourcePath = projectRelativePath.toOSString();
		if (resourcePath == null) {
			return null;
		}
		return project.getFullPath().append(resourcePath);
	}

	/**
	 * The full path with NORMALIZE is the default; when the project-prefixed path can be built it
	 * is used with IFILE. The two values must be used together for buffer lookups.
	 */
	@Override
	public TextFileBufferInfo getTextFileBufferInfo(IFile file) {
		// default path and location kind 
		IPath path = file.getFullPath();
		LocationKind locationKind = LocationKind.NORMALIZE;

		IPath resourceRelativePathPrependedWithProjectPath = getProjectRelativePathWithProjectPath(file);
		if (resourceRelativePathPrependedWithProjectPath != null) {
			path = resourceRelativePathPrependedWithProjectPath;
			locationKind = LocationKind.IFILE;
		}
		
		return new TextFileBufferInfo(path, locationKind);
	}
	
	/**
	 * A parser path with a recorded resource uses that workspace path with IFILE; otherwise the
	 * parser path itself is used with NORMALIZE.
	 */
	@Override
	public TextFileBufferInfo getTextFileBufferInfo(ParserPath parserPath, IProject project) {
		// IDocument preferred way
		IPath path = Path.fromOSString(parserPath.path);
		LocationKind locationKind = LocationKind.NORMALIZE;
		
		IPath resourceRelativePath =
		DVTFileUtils.getInstance().getProjectRelativePathWithProjectPath(parserPath.path, project);
		if (resourceRelativePath != null) {
			locationKind = LocationKind.IFILE;
			path = resourceRelativePath;
		}
		return new TextFileBufferInfo(path, locationKind);
	}

	/**
	 * Opens the file extracted from the given zip, or the file itself if it is not a zip.
	 * @param file 
	 */
	public void openZipFile(File file) {
		// ZipFile throws ZipException for a file that is not a zip, and that case opens the file
		// itself; other errors are only logged.
		try (ZipFile zip = new ZipFile(file)) {
			File extractTemporaryFileFromZip = extractTemporaryFileFromZip(zip);
			IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(), 
					extractTemporaryFileFromZip.toURI(), 
					DEFAULT_TEXT_EDITOR_ID, true);
		} catch (ZipException ze) {
			// not a zip, open it as a normal file
			openFile(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	}

	/**
	 * @param file
	 */
	public void openFile(File file) {
		try {
			IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(), 
					file.toURI(), 
					DEFAULT_TEXT_EDITOR_ID, true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected File createTmpDir() {
		// Uses Guava to create a new temporary directory.
		return Files.createTempDir();
	}
	
	/**
	 * Only a FileEditorInput gives a file; other inputs, and a null editor, give null.
	 */
	public IFile getEditorFile(IEditorPart editor) {
		if (editor == null) {
			return null;
		}
		IEditorInput input = editor.getEditorInput();
		if (!(input instanceof FileEditorInput)) {
			return null;
		}
		FileEditorInput fileEditorInput = (FileEditorInput)input;
		return fileEditorInput.getFile();
	
	}
	
	/**
	 * The last selected project is used; only when there is none is the user asked, on the display
	 * thread, with the caller waiting.
	 */
	public IProject getSelectedProject() {
		// Must use array, to set the value from the lambda.
	    final IProject[] project = new IProject[1];
	    project[0] = DVTPlugin.getSelectionManager().getLastSelectedProject();
        if (project[0] == null) {
        	// ask the user in the UI thread
            PlatformUI.getWorkbench().getDisplay().syncExec(
            () -> project[0] = ProjectSelectionDialog.selectProject());
        }
        return project[0];
	}
	
	@Override
	public void performTextChangeAndSave(IDocument document, String displayString, DVTTextFileChange change, String taskId) {
		try {
			DVTTextChangePerformer instance = DVTTextChangePerformer.getInstance();
			instance.performTextChange(null, document, displayString, change);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

	/**
	 * True for a CHANGED project delta carrying the OPEN flag, that is, a project whose open state
	 * changed.
	 */
	public boolean isProjectChanged(IResourceDelta delta, IResource resource) {
		if (!(resource instanceof IProject)) {
			return false;
		}
		boolean isProject = (resource.getType() & IResource.PROJECT) != 0;
		if (!isProject) {
			return false;
		}

		int flags = delta.getFlags();
		int kind = delta.getKind();
		if ((flags & IResourceDelta.OPEN) != 0 && (kind == IResourceDelta.CHANGED)) {
			return true;
		}
		return false;
	}

	/**
	 * True for an ADDED project delta carrying the OPEN flag.
	 */
	public boolean isProjectAdded(IResourceDelta delta, IResource resource) {
		if (!(resource instanceof IProject)) {
			return false;
		}
		boolean isProject = (resource.getType() & IResource.PROJECT) != 0;
		if (!isProject) {
			return false;
		}

		int flags = delta.getFlags();
		int kind = delta.getKind();
		if ((flags & IResourceDelta.OPEN) != 0 && (kind == IResourceDelta.ADDED)) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a REMOVED project delta with no flags at all; a removal with any flag set does
	 * not count.
	 */
	public boolean isProjectRemoved(IResourceDelta delta, IResource resource) {
		if (!(resource instanceof IProject)) {
			return false;
		}
		boolean isProject = (resource.getType() & IResource.PROJECT) != 0;
		if (!isProject) {
			return false;
		}

		int flags = delta.getFlags();
		int kind = delta.getKind();
		if ((flags == 0) && (kind == IResourceDelta.REMOVED)) {
			return true;
		}
		return false;
	}
}
