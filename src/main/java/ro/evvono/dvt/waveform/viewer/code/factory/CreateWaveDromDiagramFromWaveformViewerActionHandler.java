/*
 * Eclipse command handler that inserts WaveDrom JSON text into the active DVT editor at the
 * cursor. isEnabled checks, in order, a SmartCopyPrincipal flag, an active DVT editor with an
 * existing project, a non-empty element path cached for that project, a wave diagram editor with a
 * canvas, and a license on that canvas. execute repeats only the editor and project checks, builds
 * the JSON for the project through the export service, indents it to match the cursor line and
 * inserts it.
 */
package ro.evvono.dvt.waveform.viewer.code.factory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

public class CreateWaveDromDiagramFromWaveformViewerActionHandler extends AbstractHandler {

    @Override
    public boolean isEnabled() {
        // Checked first, so the page and editor lookups are skipped whenever it is false.
        if (!SmartCopyPrincipal.INSTANCE.isOrdered()) {
            return false;
        }
        final IWorkbenchPage activePage = DVTUiUtils.getActivePage();
        if (activePage == null)
            return false;
        final IEditorPart activeEditor = activePage.getActiveEditor();
        if (activeEditor instanceof DVTEditor) {
            DVTEditor dvtEditor = (DVTEditor) activeEditor;
            IProject project = dvtEditor.getProject();
            if (project == null || !project.exists()) {
                return false;
            }
            // Needs a path stored earlier by cacheInputElementPath for this same project; an empty
            // path counts as absent.
            ElementPath inputElementPath = WaveformViewerCodeFactoryInputCacheService
                    .getCachedInputElementPath(project);
            if (inputElementPath == null || inputElementPath.isEmpty()) {
                return false;
            }
            WaveDiagramEditor wEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project);
            if (wEditor == null) {
                return false;
            }
            Canvas editorCanvas = wEditor.getCanvas();
            if (editorCanvas == null) {
                return false;
            }
            if (!DVTVCDUtils.getInstance().hasLicense(editorCanvas)) {
                return false;
            }
            return true;
        }
        // Any other editor type, or no editor, disables the command.
        return false;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Takes the editor from the event rather than from DVTUiUtils; the cache, wave editor and
        // license checks happen only in isEnabled.
        final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
        if (!(activeEditor instanceof DVTEditor))
            return null;
        DVTEditor dvtEditor = (DVTEditor) activeEditor;

        IProject project = dvtEditor.getProject();
        if (project == null || !project.exists()) {
            return null;
        }

        String waveJson = WaveformViewerExportWaveDromService.computeWaveJsonCommentFromCodeFactory(project);
        // Null or empty JSON means there is nothing to insert, so the document is left unchanged.
        if (waveJson == null || waveJson.isEmpty()) {
            return null;
        }

        IDocument doc = dvtEditor.getDocument();
        if (doc == null) {
            return null;
        }
        int cursorPositionOffset = dvtEditor.getCursor();
        // The indent is read at the cursor offset, and when it is non-empty it is applied to the
        // JSON text before insertion.
        String indent = DVTDocumentUtils.getIndent(cursorPositionOffset, doc);
        if (!indent.isEmpty()) {
            waveJson = DVTDocumentUtils.appendIndentationToText(waveJson, indent, true);
        }

        DVTDocumentUtils.insertTextAtOffSet(waveJson, doc, cursorPositionOffset);
        return null;
    }

}
