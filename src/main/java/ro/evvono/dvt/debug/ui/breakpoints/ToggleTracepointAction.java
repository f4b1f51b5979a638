/*
 * Toggles a tracepoint on the editor ruler's last clicked line. doIt turns that line into a text
 * selection through TracepointsUtils and asks the debug UI's toggle-target manager for a target.
 * Only when the target adapts to ToggleLineBreakpointAdapter does it raise the shared tracepoint
 * flag before calling toggleBreakpoints. The adapter reads and clears that flag, giving a newly
 * created breakpoint trace text as its condition. update() repeats the lookup to set enablement,
 * and a manager listener reruns it whenever targets change, until dispose unregisters it.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetManagerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

import ro.evvono.dvt.startup.core.DVTLogger;

public class ToggleTracepointAction extends Action implements IUpdate {

	private IWorkbenchPart fPart;
	private IDocument fDocument;
	private IVerticalRulerInfo fRulerInfo;

	/**
	 * Re-evaluates enablement each time the manager's toggle targets change.
	 */
	private IToggleBreakpointsTargetManagerListener fListener = () -> {
		update();
	};

	public ToggleTracepointAction(IWorkbenchPart part, IDocument document, IVerticalRulerInfo rulerInfo) {
		super("Toggle Tracepoint");
		fPart = part;
		fDocument = document;
		fRulerInfo = rulerInfo;
		// Pairs with the removal in dispose(); until then the manager holds a reference to this
		// action.
		DebugUITools.getToggleBreakpointsTargetManager().addChangedListener(fListener);
	}

	/*
	 * @see IAction#run()
	 */
	@Override
	public void run() {
		doIt();
	}

	/*
	 * @see IAction#runWithEvent(Event)
	 */
	@Override
	public void runWithEvent(Event event) {
		doIt();
	}

	void doIt() {
		IDocument document = getDocument();
		if (document != null) {
			// The ruler reports -1 when it knows no such line, and then nothing is toggled.
			int line = fRulerInfo.getLineOfLastMouseButtonActivity();
			if (line > -1) {
				try {
					ITextSelection selection = TracepointsUtils.getTextSelection(document, line, fPart);

					// Get the target that wants to handle this selection
					IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(fPart, selection);
					if (target == null) {
						return;
					}

					// A target that already implements the extension is returned as is; otherwise
					// the adapter mechanism is asked, and null fails the instanceof check below.
					IToggleBreakpointsTargetExtension extensionTarget = (IToggleBreakpointsTargetExtension) DebugPlugin.getAdapter(target, IToggleBreakpointsTargetExtension.class);

					// Do the breakpoint toggle
					if (extensionTarget instanceof ToggleLineBreakpointAdapter) {
						ToggleLineBreakpointAdapter adapter = (ToggleLineBreakpointAdapter) extensionTarget;
						if (extensionTarget.canToggleBreakpoints(fPart, selection)) {
							// Set just before the toggle: toggleLineBreakpoints and
							// toggleWatchpoints read the flag once and clear it at once, so it is
							// reset even when the click deletes an existing breakpoint.
							TracepointsUtils.setUnsetTracepoints(true);
							adapter.toggleBreakpoints(fPart, selection);
						}
					}
				} catch (BadLocationException | CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}

	/**
	 * After this the listener no longer calls update().
	 */
	public void dispose() {
		fDocument = null;
		fPart = null;
		fRulerInfo = null;
		DebugUITools.getToggleBreakpointsTargetManager().removeChangedListener(fListener);
	}

	/**
	 * Returns the document this action is associated with based on the document set or the current editor.
	 * 
	 * @return the document to be used
	 */
	private IDocument getDocument() {
		// Lookup order: the document given at construction, then the text editor's provider
		// document, then the part's IDocument adapter. If all three yield null, update disables
		// the action and doIt does nothing.
		if (fDocument != null) {
			return fDocument;
		}

		if (fPart instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) fPart;
			IDocumentProvider provider = editor.getDocumentProvider();
			if (provider != null) {
				return provider.getDocument(editor.getEditorInput());
			}
		}

		// try the adapter mechanism, for instance when run in the debug view
		IDocument doc = fPart.getAdapter(IDocument.class);
		if (doc != null) {
			return doc;
		}

		return null;
	}

	public void update() {

		IDocument document = getDocument();
		if (document != null) {
			int line = fRulerInfo.getLineOfLastMouseButtonActivity();
			if (line > -1) {
				try {
					ITextSelection selection = TracepointsUtils.getTextSelection(document, line, fPart);

					// Get the target that wants to handle this selection
					IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(fPart, selection);
					if (target == null) {
						setEnabled(false);
						return;
					}

					IToggleBreakpointsTargetExtension ext = null;
					if (target instanceof IToggleBreakpointsTargetExtension) {
						ext = (IToggleBreakpointsTargetExtension) target;
					}

					// Enablement is wider than doIt: if the extension's canToggleBreakpoints
					// fails, the plain line, watchpoint or method checks still decide. For
					// ToggleLineBreakpointAdapter, the line and watchpoint checks return true.
					if (ext != null && ext.canToggleBreakpoints(fPart, selection)) {
						setEnabled(true);
						return;
					} else if (target.canToggleLineBreakpoints(fPart, selection) || target.canToggleWatchpoints(fPart, selection) || target.canToggleMethodBreakpoints(fPart, selection)) {
						setEnabled(true);
						return;
					}

				} catch (BadLocationException e) {
					// A selection that could not be built is logged and falls through to
					// disabling.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		// Reached when there is no document, no recorded line or no usable selection.
		setEnabled(false);
	}
}
