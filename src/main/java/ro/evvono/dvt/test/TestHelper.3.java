package ro.evvono.dvt.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsStyleListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

/**
 * Test helper with console access, launch configuration and perspective handling,
 * editor and offset helpers, and view and window control used by the test utilities.
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {
	public static enum WindowMode {
		MAXIMIZE_WINDOW,
		MINIMIZE_WINDOW,
		DEFAULT_WINDOW
	};
	
	public static TextConsole fTextConsole = null;
	
	/**
	 * A Runnable that stores the exceptions.
	 * 
	 * @param <E> the type of the exception
	 */
	public static abstract class RunnableWithException<E extends Throwable> implements Runnable {
		/**
		 * Holds the last Throwable thrown by unsafeRun; it is never reset, so a reused instance
		 * keeps reporting an earlier failure.
		 */
		private E exception;
		

		public abstract void unsafeRun() throws E;
		
		@Override
		public void run() {
			try {
				unsafeRun();
			} catch (Throwable exception) {
				@SuppressWarnings("unchecked")
				E ex = (E) exception;
				this.exception = ex;
			}
		}
		
		/**
		 * Call this after run() has finished, on the caller's thread, to rethrow any recorded
		 * failure there.
		 */
		public void checkException() throws E {
			if (exception != null) {
				throw exception;
			}
		}
		
		
		public E getException() {
			return exception;
		}
	}
	
	/**
	 * Returns the console hyperlink that corresponds to the position given as parameter
	 * 
	 * @param hyperlinkNumber
	 * 	the position of the console hyperlink
	 * @return
	 * 	the requested console hyperlink, or null if the position given has an invalid value
	 * @throws BadPositionCategoryException 
	 */
	public static IHyperlink getConsoleHyperlinkNo(int hyperlinkNumber) throws BadPositionCategoryException {
		// Requires fTextConsole to be set. Positions in the hyperlink category are indexed in the
		// order the document returns them, and an index outside 0..length-1 yields null rather
		// than an exception.
		Position[] positions = fTextConsole.getDocument().getPositions(ExternalToolsStyleListener.HYPER_LINK_CATEGORY);
		
		IHyperlink hyperlink = null;
		if (hyperlinkNumber >= 0 && hyperlinkNumber < positions.length) {
			hyperlink = fTextConsole.getHyperlink(positions[hyperlinkNumber].getOffset());
		}
		
		return hyperlink;
	}
	
	/**
	 * Returns the hyperlink on the given string
	 * 
	 * @param stringText
	 * 	the text to be scanned, if it is found a hyperlink, it is returned
	 * @return
	 * 	the hyperlink corresponding to the string text, or null if there isn't such hyperlink
	 */
	public static IHyperlink getHyperlinkForString(String stringText) {
		int offset = getOffsetOfStringInConsole(stringText);
		// search returns -1 when the text is absent, and that -1 is passed on to getHyperlink as
		// is.
		return fTextConsole.getHyperlink(offset);
	}
	
	@Override
	public IHyperlink getHyperlinkForString(String stringText, int decal) {
		int offset = getOffsetOfStringInConsole(stringText);
		// decal shifts the lookup from the start of the match, for a hyperlink that begins partway
		// into the searched text.
		return fTextConsole.getHyperlink(offset + decal);
	}
	
	public static int getOffsetOfStringInConsole(String stringText) {
		int offset;
		try {
			// Case-sensitive forward search from offset 0, not limited to whole words and not a
			// regular expression, so the first occurrence wins.
			offset = fTextConsole.getDocument().search(0, stringText, true, false, false);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
		return offset;
	}
	
	public static int getStartOffset(String stringText) {
		// Plain indexOf over the console text. It returns -1 when the text is absent, including
		// when there is no console, since the text is then empty.
		return getConsoleText().indexOf(stringText);
	}
	
	/**
	 * Gets the text from the console
	 */
	public static String getConsoleText() {
		return getConsoleText(null);
	}
	
	/**
	 * Gets the console text
	 */
	public static String getConsoleText(ConsoleID consoleID) {
		if (fTextConsole == null) {
			return "";
		}
		
		IDocument doc = fTextConsole.getDocument();
		if (doc == null) {
			return "";
		}
		
		return fTextConsole.getDocument().get();
	}
	
	/**
	 * Gets the compilation waivers console text ~ with workarounds ~ (only if the document is completely in synch)
	 */
	public static String getCompileWaiversConsoleText() {
		if (fTextConsole == null) {
			return "";
		}
		
		IDocument doc = fTextConsole.getDocument();
		if (doc == null) {
			return "";
		}
		
		// set a document listener that will clear the LOADED_COMPILE_WAIVERS objection when the document has been
		// updated
		doc.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentChanged(DocumentEvent event) {
				ObjectionManager.getInstance().clear(Objection.LOADED_COMPILE_WAIVERS);
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				
			}
		});
		
		// Blocks until a document change clears the objection, so the text read below comes after
		// at least one update.
		ObjectionManager.getInstance().waitFor(Objection.LOADED_COMPILE_WAIVERS);
		
		
		return fTextConsole.getDocument().get();
	}
	
	@Override
	public String getConsoleTextRetry() {
		List<String> textConsoles = new ArrayList<>();
		// Polls the console, pushing each snapshot to the front of the list. The text counts as
		// settled once the three newest snapshots are identical. The deadline is 2000 ms from now
		// and 200 is passed as the delay step.
		SYNCER.adaptiveDelay(System.currentTimeMillis() + 2000, 200, () -> {
			textConsoles.add(0, getConsoleText());
			
			if (textConsoles.size() >= 3 && textConsoles.stream().limit(3).distinct().count() == 1) {
				return true;
			}
			
			return false;
		});
		
		// Re-checks after the wait, because adaptiveDelay can also return when the deadline passes
		// without the text settling. In that case a marker string is returned instead of partial
		// text.
		if (textConsoles.size() >= 3 && textConsoles.stream().limit(3).distinct().count() == 1 ) {
			return textConsoles.get(0);
		}
		return "TIMED OUT WHILE WAITING FOR CONSOLE COMPLETE";
	}
	
	@Override
	public void clearConsole() {
		if (fTextConsole != null) {
			fTextConsole.clearConsole();
		}
	}
	
	/**
	 * @return the current line number in the active editor
	 */
	@Override
	public int getCurrentLine() {
		// Assumes the active editor is a DVTEditor; any other editor type fails the cast.
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return editor.testGetCurrentLine();
	}
	
	/**
	 * @return the current column number in the active editor
	 */
	public static int getCurrentColumn() {
		DVTEditor editor = (DVTEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return editor.testGetCurrentColumn();
	}
	
	/**
	 * @return the name of the active editor
	 */
	@Override
	public String getCurrentFile() {
		String name = null;
		IEditorPart editor = getActiveEditor();
		IFile currentIFile = getCurrentIFile(editor);
		// Files opened from outside the workspace have no IFile, so the editor input's display
		// name is used instead.
		if (currentIFile == null) {
			name = editor.getEditorInput().getName();
		} else {
			name = currentIFile.getName();
		}
		return name;
	}
	
	@Override
	public IProject getCurrentActiveProject() {
		IProject project = null;
		IEditorPart editor = getActiveEditor();
		if (editor != null) {
			IFile currentIFile = getCurrentIFile(editor);
			if (currentIFile != null) {
				project = currentIFile.getProject();
			}
		}
		// Falls back to the last project selected in DVT when no editor is active or its file is
		// outside the workspace.
		return  project != null ? project : DVTPlugin.getSelectionManager().getLastSelectedProject();
	}
	
	/**
	 * @return the currently opened file path relative to project root
	 */
	public static String getCurrentFileProjectRelative() {
		// Requires an active editor whose input adapts to a workspace IFile; otherwise this
		// dereferences null.
		IPath p = getCurrentIFile(getActiveEditor()).getProjectRelativePath();
		// Auto-linked paths are shortened by dropping every segment before the first one that
		// starts with "ro.evvono.". For example, DVT Auto-Linked/x/y/ro.evvono.a/f.sv becomes DVT
		// Auto-Linked/ro.evvono.a/f.sv.
		if ("DVT Auto-Linked".equals(p.segment(0))) {
			int nToRemove = 0;
			for (String segment: p.segments()) {
				if (segment.startsWith("ro.evvono.")) {
					break;
				} else {
					nToRemove++;
				}
			}
			// When no segment starts with "ro.evvono.", nToRemove equals the segment count and the
			// path is returned unchanged.
			if (nToRemove < p.segmentCount()) {
				return (Path.fromOSString("DVT Auto-Linked").append(p.removeFirstSegments(nToRemove))).toOSString();
			}
		}
		return p.toOSString();
	}
	
	/**
	 * Returns the file opened in the current editor
	 */
	public static IFile getCurrentIFile(IEditorPart editor) {
		return (IFile) editor.getEditorInput().getAdapter(IFile.class);
	}
	
	/**
	 * Runs a launch configuration from Eclipse.
	 */
	@Override
	public void runLaunchConfig(String name, int filtersNo, boolean joinJobs) throws Exception {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		// Only the first configuration with an exactly equal name is used. If none matches, the
		// method throws before any job is created.
		var configuration = (ILaunchConfiguration) List.of(launchManager.getLaunchConfigurations()).stream()
				.filter(l -> l.getName().equals(name)).findFirst().orElse(null);
		
		if (configuration == null) {
			throw new RuntimeException("Launch run config " + name + " was not found");
		}
		
		Job job = new Job("Launch run config " + configuration.getName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					configuration.launch("run", null);
					// Cleared only after launch returns without a CoreException. On failure the
					// job returns an ERROR status and this clear does not happen.
					ObjectionManager.getInstance().clear(Objection.CONSOLE_OUTPUT_COMPLETE);
				} catch (final CoreException e) {
					return new Status(IStatus.ERROR, "ro.evvono.dvt", "", e);
				}
				
				return Status.OK_STATUS;
			}
		};
		
		RunnableWithException<Exception> startJobRunnable = new RunnableWithException<Exception>() {
			@Override
			public void unsafeRun() throws Exception {
				job.schedule();
				if (joinJobs) {
					// Joins with the objection timeout, so a hung launch does not block forever.
					job.join(ObjectionManager.getTimeout(), null);
				}
			}
		};
		
		// In the non-synced mode the runnable executes on this thread and the objections decide
		// when output is done. Otherwise the jobs syncer waits for the scheduled jobs.
		if (!getEnvironmentStore().getBoolean(TestEnvironmentVarNames.jobsSyncRunLaunchConfig)) {
			startJobRunnable.run();
			
			// wait until the console output is complete
			List<Objection> objectionList = new ArrayList<>();
			// Waits for one CONSOLE_OUTPUT_COMPLETE per filter plus one more. For example,
			// filtersNo 2 gives three waits, and zero or a negative value gives one.
			while (filtersNo > 0) {
				objectionList.add(Objection.CONSOLE_OUTPUT_COMPLETE);
				filtersNo--;
			}
			objectionList.add(Objection.CONSOLE_OUTPUT_COMPLETE);
			ObjectionManager.getInstance().waitFor(objectionList.toArray(new Objection[objectionList.size()]));
		} else {
			TestSyncHelper.INSTANCE.runAndWaitForJobs(
					EclipseJobsSyncer.build("RUN_LAUNCH_CONFIG").toSyncer(), 
					startJobRunnable);
		}
		
		// Rethrows a failure from scheduling or joining the job, which run() swallowed in both
		// branches above.
		startJobRunnable.checkException();
	}
	
	/**
	 * Debugs a launch configuration from Eclipse.
	 */
	public static void debugLaunchConfig(String name) throws CoreException {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
		// Every configuration with a matching name is launched in debug mode. Nothing waits for
		// the jobs, and an unknown name does nothing.
		for (ILaunchConfiguration configuration : launchConfigurations) {
			if (configuration.getName().equals(name)) {
				new Job("Launch run config " + configuration.getName()) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							configuration.launch("debug", null);
						} catch (final CoreException e) {
							return new Status(IStatus.ERROR, "ro.evvono.dvt", "", e);
						}
						
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}
	
	/**
	 * Sets the perspective with the specified id
	 */
	public static void setPerspective(String id) {
		IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor desc = reg.findPerspectiveWithId(id);
		// An unknown perspective id is ignored silently.
		if (desc == null) {
			return;
		}
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().setPerspective(desc);
	}
	
	/**
	 * Close the welcome page and switch to workbench if so configured.
	 */
	@Override
	public void closeWelcomePage() {
		IIntroManager mgr = PlatformUI.getWorkbench().getIntroManager();
		IIntroPart intro = mgr.getIntro();
		// Does nothing when no intro part is open.
		if (intro == null) {
			return;
		}
		mgr.closeIntro(intro);
	}
	
	/**
	 * Forces the update of the DVT Design Hierarchy view for a given element
	 * 
	 * @param element
	 * 		the new element to be set in the Design Hierarchy view
	 */
	public static void makeDesignHierarchy(IRfNamedElement element) {
		DVTQuickViewersUtil.updateNewDesignHierarchyViewer(element);
		// Blocks until the design hierarchy objection is cleared, so callers see the updated view.
		ObjectionManager.getInstance().waitFor(Objection.DESIGN_HIERARCHY);
	}
	
	/**
	 * Computes a length in document, after having the offsets specified by line numbers and in-line offsets
	 * 
	 * @param editor
	 * 	the given editor
	 * @param startLineNumberNo
	 * 	the start line number
	 * @param startInLineOffsetNo
	 * 	the start in-line offset
	 * @param endLineNumberNo
	 * 	the end line number
	 * @param endInLineOffsetNo
	 * 	the end in-line offset
	 * @return
	 * 	the length computed 
	 */
	public int computeLengthInDocument(DVTEditor editor, int startLineNumberNo, int startInLineOffsetNo, int endLineNumberNo, int endInLineOffsetNo) {
		// Line numbers are zero-based document lines. The result is negative when the end position
		// lies before the start.
		ISourceViewer sourceViewer = editor.testGetSourceViewer();
		IDocument doc = sourceViewer.getDocument();
		
		try {
			int startLineOffset = doc.getLineOffset(startLineNumberNo);
			startLineOffset += startInLineOffsetNo;
			
			int endLineOffset = doc.getLineOffset(endLineNumberNo);
			endLineOffset += endInLineOffsetNo;
			
			return endLineOffset - startLineOffset;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> <b>ATTENTION! This method ignores
	 * the number of spaces represneting a tab from Preferences, and receives as parameters the values of the column
	 * WITHOUT converting tabs to spaces.</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param line
	 * 	the line from which our offset is computed
	 * @param column
	 * 	the column from which out offset is computed
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public int computeOffsetUncheckedColumn(DVTEditor editor, int line, int column) {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		try {
			// Adds the column as a raw character count without checking that it stays inside the
			// line.
			return document.getLineOffset(line) + column;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces representing a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	@Override
	public int computeOffset(DVTEditor editor, int lineNumberNo, int columnOffsetNo) {
		return computeOffset(editor, lineNumberNo, columnOffsetNo, true);
	}
	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces to represent a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @param regionCorrection
	 * 	whether tabs are expanded to the configured tab width
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public static int computeOffset(DVTEditor editor, int lineNumberNo, int columnOffsetNo, boolean regionCorrection) {
		ISourceViewer sourceViewer = editor.testGetSourceViewer();
		IDocument doc = sourceViewer.getDocument();
		try {
			// Negative line or column returns 0 before the document is touched. A line beyond the
			// document throws BadLocationException, which is wrapped in a RuntimeException.
			if (lineNumberNo < 0 || columnOffsetNo < 0) {
				return 0;
			}
			
			DVTSourceViewerConfiguration testGetSourceViewerConfiguration = editor.testGetSourceViewerConfiguration();
			// Falls back to a tab width of 4 when the editor has no DVT source viewer
			// configuration.
			int tabSize = testGetSourceViewerConfiguration != null ? 
					testGetSourceViewerConfiguration.getTabWidth((DVTProjectionViewer) editor.getTextViewer()) : 4;
			
			int lineOffset = doc.getLineOffset(lineNumberNo);
			
			String line = doc.get(lineOffset, doc.getLineLength(lineNumberNo));
			// calculate the offset, character by character
			int i = 0;
			int offsetToNoRegionLine = 0;
			// Walks the raw characters while tracking the display column. The line text includes
			// its delimiter (getLineLength counts it), so a column just past the last visible
			// character is still reachable.
			while (i < line.length() && offsetToNoRegionLine < columnOffsetNo) {
				int added = 1;
				if (regionCorrection && line.charAt(i) == '\t') {
					added = tabSize;
					// a tab advances the display column to the next multiple of tabSize
					int toAddForTabInDisplay = (offsetToNoRegionLine + tabSize) % tabSize;
					added -= toAddForTabInDisplay;
				}
				
				offsetToNoRegionLine += added;
				i++;
			}
			
			// The display column can overshoot the request when it falls inside a tab's expansion,
			// or fall short when the line is too short. Both cases return 0, as negative input
			// does.
			if (offsetToNoRegionLine != columnOffsetNo) {
				return 0;
			}
			
			// The result is a document offset: the line start plus the number of raw characters
			// consumed, not the display column.
			return lineOffset + i;
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Computes an offset in the given line and column of the document of the given editor.<br> 
	 * <b>ATTENTION! This method DOES NOT ignores the number of spaces to represent a tab from the 
	 * Eclipse Settings -> this means that if there is a tab in a line, it is like that tab to be converted 
	 * to a number of spaces indicated in the Eclipse settings and therefore if the column parameter 
	 * is greater than the length of the line without tabs, but smaller or equal with the length
	 * of the line with tabs, it is considered the offset the one corresponding to the end of the line</b>
	 * 
	 * @param editor
	 * 	the given editor
	 * @param doc
	 * 	the document of the given editor
	 * @param lineNumberNo
	 * 	the line from which our offset is computed
	 * @param columnOffsetNo
	 * 	the column from which out offset is computed
	 * @param regionCorrection
	 * 	whether tabs are expanded to the configured tab width
	 * @return
	 * 	the offset corresponding to the given line and column
	 */
	public static int computeOffset(AbstractTextEditor editor, IDocument doc, int lineNumberNo, int columnOffsetNo, boolean regionCorrection) {
		// Same algorithm as the DVT overload, but for any AbstractTextEditor.
		// getSourceViewerConfiguration and getSourceViewer are not public there, so they are
		// looked up with getDeclaredMethod on AbstractTextEditor and opened with setAccessible.
		try {
			Class<? extends AbstractTextEditor> editorClass = AbstractTextEditor.class;
			
			Method getSourceViwerConfigMethod = editorClass.getDeclaredMethod("getSourceViewerConfiguration"); //$NON-NLS-1$
			
			getSourceViwerConfigMethod.setAccessible(true);
			Object sourceViewerConfigObject = getSourceViwerConfigMethod.invoke(editor);
			// -1 signals that the viewer or its configuration could not be obtained, which is
			// distinct from the 0 returned for an unmatched column.
			if (!(sourceViewerConfigObject instanceof SourceViewerConfiguration)) {
				return -1;
			}
			
			Method getSourceViwerMethod = editorClass.getDeclaredMethod("getSourceViewer"); //$NON-NLS-1$
			
			getSourceViwerMethod.setAccessible(true);
			Object sourceViewerObject = getSourceViwerMethod.invoke(editor);
			if (!(sourceViewerObject instanceof ISourceViewer)) {
				return -1;
			}
			
			ISourceViewer sourceViewer = (ISourceViewer) sourceViewerObject; 
			
			if (lineNumberNo < 0 || columnOffsetNo < 0) {
				return 0;
			}
			
			SourceViewerConfiguration sourceViewerConfiguration = 
					sourceViewerConfigObject instanceof SourceViewerConfiguration ?
							(SourceViewerConfiguration) sourceViewerConfigObject : 
								null;
			int tabSize = sourceViewerConfiguration != null ?
					sourceViewerConfiguration.getTabWidth(sourceViewer) :
							4;
			int lineOffset = doc.getLineOffset(lineNumberNo);
			
			String line = doc.get(lineOffset, doc.getLineLength(lineNumberNo));
			// calculate the offset, character by character
			int i = 0;
			int offsetToNoRegionLine = 0;
			while (i < line.length() && offsetToNoRegionLine < columnOffsetNo) {
				int added = 1;
				if (regionCorrection && line.charAt(i) == '\t') {
					added = tabSize;
					// a tab advances the display column to the next multiple of tabSize
					int toAddForTabInDisplay = (offsetToNoRegionLine + tabSize) % tabSize;
					added -= toAddForTabInDisplay;
				}
				
				offsetToNoRegionLine += added;
				i++;
			}
			
			if (offsetToNoRegionLine != columnOffsetNo) {
				return 0;
			}
			
			return lineOffset + i;
		} catch (BadLocationException | NoSuchMethodException | SecurityException | IllegalAccessException 
				| IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static IEditorPart getActiveEditor() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
	
	/**
	 * Closes the given editor part
	 * 
	 * @param editorPart
	 * 	the editor part to be closed
	 * @return
	 * 	true if the editor part was successfully closed; false otherwise
	 */
	@Deprecated
	public static boolean closeEditorPart(IEditorPart editorPart) {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editorPart, false);
	}
	
	/**
	 * Opens the given file in the active page using the given editor. It waits until the given
	 * objections are cleared.
	 * 
	 * @param file
	 * 	the given file to be opened and loaded in the given editor
	 * @param editorTypeID
	 * 	the editor type in which to open the given file; if null then it is used the default editor
	 * 	to open
	 * @param objections
	 * 	the objections to wait for after opening
	 * @return
	 * 	the reference to the newly opened editor
	 * @throws CoreException
	 */
	@Deprecated
	public static IEditorPart openEclipseFile(IFile file, String editorTypeID, Objection... objections) throws CoreException {
		// Refreshes first so the workspace view of the file matches the disk before it is matched
		// or opened.
		file.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		
		// try to activate an existing editor
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference reference : activePage.getEditorReferences()) {
			// An editor already showing this file is reused and returned directly. In that case
			// the objections are not waited on.
			if (file.equals(reference.getEditorInput().getAdapter(IResource.class))) {
				activePage.activate(reference.getEditor(true));
				return reference.getEditor(true);
			}
		}
		
		IEditorPart editor = editorTypeID != null ? 
				IDE.openEditor(activePage, file, editorTypeID) : 
				IDE.openEditor(activePage, file);
		
		// wait for all the objections at once
		if ( objections != null && objections.length != 0 ) {
			ObjectionManager.getInstance().waitFor(objections);
		}
		
		return editor;
	}
	
	/**
	 * Opens the given file in the current page using the default editor. It waits until the given
	 * objections are cleared.
	 * 
	 * @param file
	 * 	the given file to be opened and loaded
	 * @param objections
	 * 	the objections to wait for after opening
	 * @return
	 * 	the reference to the newly opened editor
	 * @throws CoreException
	 */
	@Deprecated
	public static IEditorPart openEclipseFile(IFile file, Objection... objections) throws CoreException {
		return openEclipseFile(file, null, objections);
	}
	
	@Override
	public void openTestPerspective() {
		try {
			// Closes every open perspective first so the test perspective opens from its own
			// default layout.
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.tests.ui.perspectives.DVTPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Hides all currently visible views.
	 */
	public static void hideAllViews() {
		IWorkbenchPage page = Utils.getActivePage();
		for (IViewReference viewRef : page.getViewReferences()) {
			// getView(false) does not restore views that were never created, so those references
			// are skipped and stay in the page.
			IViewPart viewPart = viewRef.getView(false);
			if (viewPart != null) {
				page.hideView(viewPart);
			}
		}
	}
	
	/**
	 * Shows all the windows with the given view ids
	 * 
	 * @param viewIds
	 *          the collection of view ids
	 */
	@Override
	public void showViews(Collection<String> viewIds) {
		IWorkbenchPage page = Utils.getActivePage();
		for (String string : viewIds) {
			try {
				page.showView(string);
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Hides all the windows with the given view ids
	 * 
	 * @param viewIds
	 *          the collection of view ids
	 */
	@Override
	public void hideViews(Collection<String> viewIds) {
		IWorkbenchPage page = Utils.getActivePage();
		for (String string : viewIds) {
			// findView returns null for a view that is not open in the page.
			page.hideView(page.findView(string));
		}
		
	}
	
	/**
	 * Gets the currently visible window view ids
	 * 
	 * @return
	 *         the currently visible window view ids
	 */
	@Override
	public List<String> getVisibleViews() {
		List<String> result = new ArrayList<>();
		
		IWorkbenchPage page = Utils.getActivePage();
		for (IViewReference viewReference : page.getViewReferences()) {
			result.add(viewReference.getId());
		}
		return result;
	}
	
	public void openDVTPerspective() {
		try {
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.ui.perspectives.DVTPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void openDVTDebugPerspective() {
		try {
			closeAllPerspectives();
			PlatformUI
			.getWorkbench()
			.showPerspective("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective",
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Close all perspectives that are currently open on the active page of the active window. Not only the
	 * current perspective.
	 */
	public void closeAllPerspectives() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null) {
			
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				// Closes perspectives without saving dirty editors and without closing the page
				// itself.
				activePage.closeAllPerspectives(false, false);
			}
		}
	}
	
	/**
	 * Sets a new bounds for the shell of the active workbench
	 * 
	 * @param width
	 * 	the new width
	 * @param height
	 * 	the new height
	 * @return
	 * 	true, if could set the new bounds; false otherwise
	 */
	public static boolean setWindowSize(int width, int height) {
		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		if (shell == null) {
			return false;
		}
		
		Rectangle displayBounds = shell.getDisplay().getBounds();
		// Requests larger than the display throw an SWTError instead of being clipped.
		if (width > displayBounds.width || height > displayBounds.height) {
			throw new SWTError("Resize out of display bounds! Resize value: [ " + width + ", " + height + " ]" +
					" vs Screen size:  [ " + displayBounds.width + ", " + displayBounds.height + " ]");
		}
		
		// computeTrim grows the rectangle by the window decorations, so the client area, not the
		// outer frame, ends up width by height.
		Rectangle trim = shell.computeTrim(0, 0, width, height);
		shell.setBounds(trim);
		
		return true;
	}
	
	/**
	 * Changes the heigth of the main window and sets the width to 1280.
	 * 
	 */
	public static boolean setWindowSize(int heigth) {
		return setWindowSize(1280, heigth);
	}
	
	/**
	 * Restores the window to standard (not maximized or minimized state) and back to default size.
	 * 
	 * @return
	 * 	true, if could restore the default bounds; false otherwise
	 */
	@Override
	public boolean resetWindowSize() {
		// Leaves the maximized or minimized state before setting the size, and reports false if
		// either step fails.
		if (!setWindowMode(WindowMode.DEFAULT_WINDOW)) {
			return false;
		}
		
		if (!setWindowSize(1280, 768)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maximizes the window of the active workbench
	 * 
	 * @return
	 * 	true, if could maximize the window; false otherwise
	 */
	public static boolean maximizeWindow() {
		return setWindowMode(WindowMode.MAXIMIZE_WINDOW);
	}
	
	/**
	 * Minimizes the window of the active workbench
	 * 
	 * @return
	 * 	true, if could minimize the window; false otherwise
	 */
	public static boolean minimizeWindow() {
		return setWindowMode(WindowMode.MINIMIZE_WINDOW);
	}
	
}
