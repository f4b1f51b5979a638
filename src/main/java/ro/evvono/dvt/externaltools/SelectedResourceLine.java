package ro.evvono.dvt.externaltools;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Defines the ${selected_resource_line} Dynamic Variable.
 * It allow resolving to the number of the current line in the current text editor.
 * If it does not work (ex: current editor panel is not a text editor) it throws a CoreException
 * with an informative message text.
 */
public class SelectedResourceLine implements IDynamicVariableResolver {

    /**
     * Prefix for error messages when using the variable.
     */
    private static final String ERROR_PREFIX = "Cannot resolve DVT Run Configuration variable ${selected_resource_line}: ";

    /**
     * Any failure is logged and rethrown as a CoreException whose message shows the reason after
     * the common prefix.
     */
    @Override
    public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
        try {
            return internalResolveValue();
        } catch (Exception e) {
            // Log the error then report it to the caller

            DVTLogger.INSTANCE.logError(e);
            throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt",
                    ERROR_PREFIX + e.getMessage()));
        }
    }

    /**
     * Resolve the current selected text editor line number.
     *
     * @return The number of the selected text editor line ( > 0).
     * @throws Exception If there is no active page or editor, if the text editor is
     * unsupported (not an ITextEditor instance) or if the line number cannot be obtained.
     */
    public String internalResolveValue() throws Exception {
        IWorkbenchPage page = DVTUiUtils.getActivePage();
        if (page == null) {
            throw new Exception("internal error (null active page).");
        }

        IEditorPart editor = page.getActiveEditor();
        if (editor == null) {
            throw new Exception("no open text editor.");
        }

        // Editors outside EditorPart are rejected even when they implement ITextEditor.
        if (!(editor instanceof EditorPart)) {
            throw  new Exception("unsupported text editor type.");
        }

        ITextEditor textEditor = null;
        if (editor instanceof ITextEditor) {
            textEditor = (ITextEditor) editor;
        } else if (editor instanceof MultiPageEditorPart) {
            // Null when the selected page is not a text editor, reported below as unsupported.
            textEditor = (ITextEditor) getSelectedPage(editor);
        }
        if (textEditor == null) {
            throw new Exception("unsupported text editor type.");
        }

        // Get the current line
        int line = getCursorLineNumber(textEditor);
        if (line == -1) {
            throw new Exception("internal error (invalid line number).");
        }

        // The line is reported 1-based, e.g. a cursor on the first line gives "1".
        return line + "";
    }

    /**
     * Get selected page of a multipart editor.
     * - if the caller thread is the SWT thread: run directly the code
     * - else: run the code in SWT context (display.syncExec)
     *
     * @param editor The multi page editor (it must be an instance of multi part editor class).
     * @return The page of editor as a ITextEditor object (null on failure).
     * @throws Exception
     */
    private Object getSelectedPage(IEditorPart editor) throws Exception {
        final AtomicReference<ITextEditor> textEditorRef = new AtomicReference<>();
        Runnable r = () -> {
            try {
                Object obj = ((MultiPageEditorPart) editor).getSelectedPage();
                if (obj instanceof ITextEditor) {
                    textEditorRef.set((ITextEditor) obj);
                }
            } catch (Exception ex) {
                DVTLogger.INSTANCE.logError(ex);
                textEditorRef.set(null);
            }
        };
        // Widget access must happen on the UI thread, so code off that thread is run with
        // syncExec.
        if (Display.getCurrent() != null) {
            r.run();
        } else {
            DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
        }

        return textEditorRef.get();
    }

    /**
     * Extract the current line number (relative to 1) of the current position
     * of the cursor in the input text editor.
     *
     * @param textEditor Input text editor (must be compatible with ITextEditor).
     * @return The current line number of the cursor in text editor or -1 on error.
     */
    private int getCursorLineNumber(final ITextEditor textEditor) {
        // Starts at MAX_VALUE; every path inside the runnable overwrites it.
        final AtomicInteger resultRef = new AtomicInteger(Integer.MAX_VALUE);
        Runnable r = () -> {
            try {
                IDocumentProvider documentProvider = textEditor.getDocumentProvider();
                if (documentProvider == null) {
                    resultRef.set(-1);
                    return;
                }
                IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
                if (document == null) {
                    resultRef.set(-1);
                    return;
                }
                IWorkbenchPartSite site = textEditor.getSite();
                if (site == null) {
                    resultRef.set(-1);
                    return;
                }
                ISelectionProvider selectionProvider = site.getSelectionProvider();
                if (selectionProvider == null) {
                    resultRef.set(-1);
                    return;
                }
                ISelection selection = selectionProvider.getSelection();
                if (!(selection instanceof ITextSelection)) {
                    resultRef.set(-1);
                    return;
                }

                // getLineOfOffset is 0-based, hence the +1.
                resultRef.set(document.getLineOfOffset(((ITextSelection) selection).getOffset()) + 1);
            } catch (Exception ex) {
                DVTLogger.INSTANCE.logError(ex);
                resultRef.set(-1);
            }
        };
        if (Display.getCurrent() != null) {
            r.run();
        } else {
            DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(r);
        }

        return resultRef.get();
    }
}
