package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Toggle target for the supported source editors; handles line breakpoints, watchpoints and
 * tracepoints, which are line breakpoints with a trace condition.
 */
public class ToggleLineBreakpointAdapter implements IToggleBreakpointsTargetExtension {

	/**
	 * Turns the breakpoint into a tracepoint by making the trace text for that line its enabled
	 * condition.
	 */
	public LineBreakpoint toggleTrace(LineBreakpoint bp, IResource resource, int breakpointLineNumber) {

		String traceText = RfMixedLangManager.getInstance().computeTraceTextAtLine(resource, breakpointLineNumber);
		bp.setConditionEnabled(true);
		bp.setCondition(traceText);

		return bp;
	}

	public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		// A field under the cursor comes back as a structured selection, which means a watchpoint;
		// anything else gets a line breakpoint.
		ISelection sel = computeSelection(part, selection);
		//toggle line breakpoints if selection does not contains references, otherwise watchpoints
		if (!(sel instanceof StructuredSelection)) {
			// The original text selection is passed on, not the translated one, because both
			// toggles need its start line.
			toggleLineBreakpoints(part, selection);
		} else {
			toggleWatchpoints(part, selection);
		}
	}

	/**
	 * Computes the selection associated to the field (from the code)
	 */
	private ISelection computeSelection(IWorkbenchPart part, ISelection selection) throws CoreException {

		DVTEditor textEditor = getEditor(part);
		IEditorInput editorInput = textEditor.getEditorInput();
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			// Without a document provider no document can be read, so the toggle is cancelled.
			throw new CoreException(Status.CANCEL_STATUS);
		} else {

			IDocument document = documentProvider.getDocument(editorInput);
			ISelection sel = WatchpointsUtils.INSTANCE.translateToFields(textEditor, selection, document);
			return sel;
		}
	}

	public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection) {
		if (getEditor(part) != null)
			return true;
		return false;
	}

	/**
	 * Check whether the editor is VLOG/e/other supported editor
	 * 
	 * @param part
	 *            the active part
	 * @return null if the editor is not a supported editor
	 */
	protected DVTEditor getEditor(IWorkbenchPart part) {

		// Only files whose extension belongs to one of the four source content types below count;
		// any other part or input yields null.
		if (!(part instanceof DVTEditor)) {
			return null;
		}
		DVTEditor editorPart = (DVTEditor) part;
		IResource resource = editorPart.getEditorInput().getAdapter(IResource.class);
		if (resource == null) {
			return null;
		}
		if (!(resource instanceof IFile)) {
			return null;
		}

		String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.edt.ESource", false);

		if (DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
			return editorPart;
		}

		fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", false);

		if (DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
			return editorPart;
		}

		fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", false);

		if (DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
			return editorPart;
		}

		fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", false);

		if (DVTFileUtils.getInstance().validExtension(fileExtensions, resource.getName())) {
			return editorPart;
		}

		return null;
	}

	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		//not supported
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {

		try {

			// The tracepoint flag is read and cleared first, so a return or exception below cannot
			// leave it set for the next toggle.
			boolean shouldSetTracepoint = TracepointsUtils.shouldSetTracepoint();
			TracepointsUtils.setUnsetTracepoints(false);

			DVTEditor textEditor = getEditor(part);
			if (textEditor != null) {
				IResource resource = textEditor.getEditorInput().getAdapter(IResource.class);
				ITextSelection ts = (ITextSelection) selection;
				int lineNumber = ts.getStartLine();

				//check if a watchpoint was set at the selected line
				IBreakpoint[] breakpoints = DebugUtils.getAllEBreakpoints();
				for (IBreakpoint bp : breakpoints) {
					if (bp instanceof Watchpoint) {
						if (resource.equals(bp.getMarker().getResource())) {
							// Watchpoint line numbers are 1-based while the selection start line
							// is 0-based, hence the +1.
							if (((ILineBreakpoint) bp).getLineNumber() == (lineNumber + 1)) {
								//yes, so delete it
								bp.delete();
								return;
							}
						}
					}
				}

				ISelection sel = selection;
				if (!(selection instanceof IStructuredSelection)) {
					sel = computeSelection(part, selection);
				}
				// Any earlier step that fails, such as a non-field selection, throws and is only
				// logged by the catch below.
				IRfFieldElement field = (IRfFieldElement) ((StructuredSelection) sel).getFirstElement();
				Watchpoint bp = new Watchpoint(resource, null, null, lineNumber + 1, field);
				if (shouldSetTracepoint) {
					// The trace-text lookup gets the same 1-based line the watchpoint stores.
					bp = (Watchpoint) toggleTrace(bp, resource, lineNumber + 1);
					TracepointsUtils.setUnsetTracepoints(false);
				}

				DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
				// Adding the breakpoint may mark it for deletion; it is then removed again
				// together with its marker.
				if (bp.shouldDelete()) {
					DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
				}

			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return true;
	}

	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return true;
	}

	public static void setBreakpoint(BaseBreakpoint breakpoint) throws CoreException {
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);
	}

	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {

		// Read and cleared up front so every early return below still leaves the tracepoint flag
		// off.
		boolean shouldSetTracepoint = TracepointsUtils.shouldSetTracepoint();
		TracepointsUtils.setUnsetTracepoints(false);

		final DVTEditor textEditor = getEditor(part);
		if (textEditor == null) {
			return;
		}
		final IResource resource = textEditor.getEditorInput().getAdapter(IResource.class);
		if (resource == null) {
			return;
		}
		if (!(selection instanceof ITextSelection)) {
			return;
		}
		ITextSelection textSelection = (ITextSelection) selection;
		int breakpointLineNumber = textSelection.getStartLine() + 1;//selected line (1-based)

		//check if a breakpoint was set at the selected line
		if (deleteBreakpoint(resource, breakpointLineNumber)) {
			return;
		}
		/*
		 * No breakpoint was set on the selected line
		 */

		//check if a breakpoint was set on the 'real' position
		int actualLine = computeActualLineNumber(textEditor, resource, breakpointLineNumber);
		// When the code model cannot map the line to a statement, nothing is added.
		if (actualLine == -1) {
			return;//can't determine the actual line
		}
		// A breakpoint may already sit on the statement line the click maps to, for example 12
		// mapping to 14; that one is removed instead.
		if (breakpointLineNumber != actualLine) {//real position is different than the selected position
			if (deleteBreakpoint(resource, actualLine)) {
				return;
			}
		}

		LineBreakpoint bp = new LineBreakpoint(resource, null, null, actualLine);
		if (shouldSetTracepoint) {
			// As for watchpoints, the trace text here is computed for the 1-based statement line.
			bp = toggleTrace(bp, resource, actualLine);
			TracepointsUtils.setUnsetTracepoints(false);
		}

		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
		if (bp.shouldDelete())
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
	}

	/**
	 * Computes the line number of the actual position (where a breakpoint should be set), for a selected line
	 * 
	 * @param selectionLineNumber
	 *            the selected line (1-based)
	 * @return the actual line, or -1 if it can't be determined
	 */
	private int computeActualLineNumber(DVTEditor textEditor, IResource resource, int selectionLineNumber) {
		RfMixedLangManager rfMixedLangManagerInstance = RfMixedLangManager.getInstance();

		IDocument document = textEditor.getDocument();
		// The helper takes a 0-based line, so the 1-based selection line is reduced by one.
		int offset = DVTFileUtils.getInstance().getLineCodeStartOffset((IFile) resource, document, selectionLineNumber - 1);
		if (offset == -1) {
			return -1;
		}

		IRfNamedElementAndScope namedElementAndScope = rfMixedLangManagerInstance.getRfElement((IFile) resource, document, offset);
		if (namedElementAndScope == null) {
			return -1;
		}
		IRfScopeElement scopeElement = namedElementAndScope.getScope();
		// Only elements inside a definition scope map to a statement line; anything else yields
		// -1.
		if (!(scopeElement instanceof IRfDefElement)) {
			return -1;
		}
		IRfDefElement scopeDef = (IRfDefElement) scopeElement;

		return rfMixedLangManagerInstance.getStatementLine((IFile) resource, textEditor, namedElementAndScope.getIRfNamedElement(), scopeDef, selectionLineNumber, offset);
	}

	/**
	 * Deletes the breakpoint from a resource
	 * 
	 * @param resource
	 *            the selected resource
	 * @param lineNumber
	 *            line number
	 * @return <b>true</b> if the breakpoint has been deleted; <b>false</b> otherwise
	 * @throws CoreException
	 */
	public static boolean deleteBreakpoint(IResource resource, int lineNumber) throws CoreException {
		// Removes only the first matching breakpoint on the resource and line; every breakpoint
		// here is treated as a line breakpoint.
		IBreakpoint[] breakpoints = DebugUtils.getAllEBreakpoints();
		for (IBreakpoint bp : breakpoints) {
			if (resource.equals(bp.getMarker().getResource())) {
				if (((ILineBreakpoint) bp).getLineNumber() == lineNumber) {
					bp.delete();
					return true;
				}
			}
		}
		return false;
	}
}
