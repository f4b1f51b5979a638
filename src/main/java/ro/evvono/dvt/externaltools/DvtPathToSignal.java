/*
 * Resolves a dynamic variable to the hierarchy path of the signal selected in the active editor. A
 * diagram editor showing a top path diagram takes the path from its selection, using the variable
 * argument as the path separator. A multi-page editor is first reduced to its selected page, and a
 * text editor gets the path from its CopyHierarchyPath action. Each expected failure is a private
 * exception whose message carries a common prefix and becomes a CoreException; any other exception
 * is logged and reported as a generic error.
 */
package ro.evvono.dvt.externaltools;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.actions.CopyHierarchyPathAction;

public class DvtPathToSignal extends DvtPathToSignalCommon implements IDynamicVariableResolver {	
	private final static String NULL_ACTIVE_PAGE_ERROR_MESSAGE = "Internal error - null active page.";	
	private final static String NO_OPEN_EDITOR_ERROR_MESSAGE = "No editor is opened.";	
	private final static String NO_SIGNAL_SELECTED_ERROR_MESSAGE = "No signal is selected.";
	private static final String UNSUPPORTED_EDITOR_ERROR_MESSAGE = "Unsupported editor type.";
	private static final String UNEXPECTED_EXCEPTION_MESSAGE = "Unexpected error.";
	private static final String ERROR_PREFIX =  "Cannot resolve DVT Run Configuration variable ${dvt_path_to_signal}: ";
	
	/**
	 * Expected failures keep their prefixed message, while anything else is logged and the user
	 * sees only the generic prefixed message.
	 */
	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		try {
			return internalResolveValue(argument);
		} catch (DvtPathToSignalException e) {
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", e.getMessage()));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", ERROR_PREFIX + UNEXPECTED_EXCEPTION_MESSAGE));
		}
	}
	
	/**
	 * The argument is used as a separator only on the diagram path; text editors ignore it.
	 */
	private String internalResolveValue(String pathSeparator) throws Exception {
		IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		if (activePage == null) {
			throw new DvtPathToSignalException(NULL_ACTIVE_PAGE_ERROR_MESSAGE);
		}
		Object activeEditor = activePage.getActiveEditor();
		if (activeEditor == null) { 
			throw new DvtPathToSignalException(NO_OPEN_EDITOR_ERROR_MESSAGE);
		} else if (activeEditor instanceof DDiagramEditor) {
			return internalResolveDiagramValue((DDiagramEditor)activeEditor, pathSeparator);
		} else if (activeEditor instanceof MultiPageEditorPart) {
			// Replaces the editor with its selected page when that page is a text editor, and with
			// null otherwise, which then falls through to the unsupported-editor error.
			activeEditor = getSelectedPage((MultiPageEditorPart)activeEditor);	
		} 
		
		if (activeEditor instanceof ITextEditor) {
			return internalResolveTextEditorValue((ITextEditor)activeEditor);
		}

		throw new DvtPathToSignalException(UNSUPPORTED_EDITOR_ERROR_MESSAGE);
	}

	/**
	 * Reads the selected page on the UI thread: it runs directly when already on a display thread,
	 * and otherwise runs synchronously through the workbench shell's display. The atomic reference
	 * carries the result out of the runnable, and is null for a non-text page or on error.
	 */
	private ITextEditor getSelectedPage(MultiPageEditorPart activeEditorPart) {
		AtomicReference<ITextEditor> result = new AtomicReference<ITextEditor>();
		Runnable r = () -> {
			try {
				Object page = activeEditorPart.getSelectedPage();
				if (page instanceof ITextEditor) {
					result.set((ITextEditor)page);
				}	
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				result.set(null);
			}
		};

		if (Display.getCurrent() != null) {
			r.run();
		} else {
			DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
		}
		
		return result.get();
	}
	
	private String internalResolveTextEditorValue(ITextEditor activeEditor) throws Exception {
		if (activeEditor == null) { 
			throw new DvtPathToSignalException(UNSUPPORTED_EDITOR_ERROR_MESSAGE);
		}
		String pathToSignalUnderCursor = getPathToSignalUnderCursor(activeEditor);
		if (pathToSignalUnderCursor == null || pathToSignalUnderCursor.isEmpty()) {
			throw new DvtPathToSignalException(NO_SIGNAL_SELECTED_ERROR_MESSAGE);
		}
		return pathToSignalUnderCursor;
	}
	
	/**
	 * Computes the action's result on the UI thread in the same way as getSelectedPage. An absent
	 * or differently typed action, a null result or an exception leaves the builder empty, which
	 * the caller reports as no signal selected.
	 */
	private String getPathToSignalUnderCursor(ITextEditor editor) {
		StringBuilder result = new StringBuilder();
		Runnable r = () -> {
		    try {
		        IAction action = editor.getAction("CopyHierarchyPath");
		        if (!(action instanceof CopyHierarchyPathAction)) {
		            return;
		        }
		        String pathToSignalUnderCursor = ((CopyHierarchyPathAction)action).computeResult();
		        if (pathToSignalUnderCursor == null) {
		            return;
		        }
		        result.append(pathToSignalUnderCursor);
		    } catch (Exception e) {
		        DVTLogger.INSTANCE.logError(e);
		    }
		};
		if (Display.getCurrent() != null) {
		    r.run();
		} else {
		    DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
		}
		return result.toString();
	}
	
	/**
	 * A selection of another type and a diagram that is not a top path diagram are both reported
	 * as an unsupported editor; the separator is passed to the inherited
	 * getPathToSignalFromDiagram.
	 */
	private String internalResolveDiagramValue(DDiagramEditor diagramEditor, String pathSeparator) throws Exception {
		ISelection diagramSelection = diagramEditor.getSelection();
		if (!(diagramSelection instanceof DDiagramEditorSelection)) {
			throw new DvtPathToSignalException(UNSUPPORTED_EDITOR_ERROR_MESSAGE);
		}
		DDiagramEditorSelection selection = (DDiagramEditorSelection) diagramSelection;
		if (!(selection.getDiagram() instanceof DTopPathDiagram)) {
			throw new DvtPathToSignalException(UNSUPPORTED_EDITOR_ERROR_MESSAGE);
		}
		String pathToSignalFromDiagram = getPathToSignalFromDiagram(selection, pathSeparator);
		if (pathToSignalFromDiagram == null || pathToSignalFromDiagram.isEmpty()) {
			throw new DvtPathToSignalException(NO_SIGNAL_SELECTED_ERROR_MESSAGE);
		}
		return pathToSignalFromDiagram;
	}
	
	private static class DvtPathToSignalException extends Exception {
		private static final long serialVersionUID = 1L;

		protected DvtPathToSignalException(String message) {
			// The prefix is added here, so each message can go straight into a CoreException
			// status.
			super(ERROR_PREFIX + message);		
		}
	}

}
