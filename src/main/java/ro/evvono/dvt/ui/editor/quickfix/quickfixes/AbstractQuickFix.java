/*
 * Carries a quick fix through two entry points: apply(IDocument) when it is chosen as a completion
 * proposal, and run(IMarker) when it is chosen as a marker resolution. Both paths resolve the
 * trigger and target resource and editor, call preApplyQuickFix, let the subclass build its edits
 * in createQuickFixChanges, ask getAffectedFiles, pass those files to
 * DVTFileModificationValidator.validateEdit, and only then call applyQuickFix. The steps share the
 * inherited fields (marker, viewer, position, target editor and document), which each step fills
 * for the next one. A CoreException holding Status.CANCEL_STATUS ends either path quietly, while
 * other failures are logged, and apply also shows an error dialog.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;

@SuppressWarnings("restriction")
public abstract class AbstractQuickFix extends AbstractQuickFixCommon {
    protected AbstractQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
    }

    @Override
    public final void apply(IDocument document) {
        try {
            // The common initialisation runs first, so getAffectedFiles is only asked after the
            // subclass has created its changes, and applyQuickFix receives the editorChanged flag
            // worked out there.
            boolean editorChanged = initFieldsAndCreateQuickFixChanges(document);

            // Validate changes files
            IFile[] affectedFiles = getAffectedFiles();
            // A null file array counts as a failure: the bare Exception goes to the catch below,
            // which logs it and shows the error dialog.
            if (affectedFiles == null) {
                throw new Exception();
            }

            // This also shows proper UI after discarding changes from the
            // dialog
            DVTFileModificationValidator.validateEdit(null, affectedFiles);

            // Apply fix
            applyQuickFix(document, editorChanged);
        } catch (Exception e) {
            if (e instanceof CoreException) {
                // The status is compared by identity, and initTriggerAndTarget throws exactly
                // Status.CANCEL_STATUS when it finds no editor or resource, so those cases end
                // with no log entry and no dialog.
                if (((CoreException) e).getStatus() == Status.CANCEL_STATUS) {
                    // User pressed cancel
                    return;
                }
            }

            DVTLogger.INSTANCE.logError(e);
            // The dialog is parented to the shell of the active workbench window.
            MessageDialog.open(MessageDialog.ERROR, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    "QuickFix Error", "An error occurred while trying to apply the QuickFix proposal.",
                    SWT.NONE);
        }
    }

    /**
     * Returns the first declaration, in getDeclarations order, that is in the marker's resource
     * and whose range holds includeOffset with both ends included; for a declaration spanning
     * 100..150, offsets 100 and 150 match but 151 does not. Returns null when none matches.
     */
    protected IRfDefElement getDeclarationInFile(IRfNamedElement element, int includeOffset) {
        Collection<? extends IRfDefElement> declarations = element.getDeclarations();
        for (IRfDefElement declaration : declarations) {
            // Declarations whose file cannot be adapted to an IResource give null here and are
            // skipped by the check below.
            IResource declResource = (IResource) declaration.getDefFile().getAdapter(IResource.class);

            if (declResource != null && declResource.equals(marker.getResource())) {
                if (includeOffset >= declaration.getStartOffset() && includeOffset <= declaration.getEndOffset())
                    return declaration;
            }
        }

        return null;
    }

    /**
     * Same search as the overload above but with no offset test, so the first declaration found in
     * the marker's file wins.
     */
    protected IRfDefElement getDeclarationInFile(IRfNamedElement element) {
        Collection<? extends IRfDefElement> declarations = element.getDeclarations();
        for (IRfDefElement declaration : declarations) {
            IResource declResource = (IResource) declaration.getDefFile().getAdapter(IResource.class);
            if (declResource != null && declResource.equals(marker.getResource())) {
                return declaration;
            }
        }

        return null;
    }

    @Override
    public DVTEditor getTextEditor() {
        try {
            // When target and trigger differ, the target file is opened directly; otherwise the
            // editor is opened on the marker itself.
            if (!triggerResource.equals(targetResource)) {
                if (targetResource == null || !(targetResource instanceof IFile)) {
                    return null;
                }

                IEditorPart textEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage(), (IFile) targetResource);
                // Any editor that is not a DVTEditor, and any exception (which is logged), makes
                // this return null; callers treat null as a reason to stop.
                return textEditor instanceof DVTEditor ? (DVTEditor) textEditor : null;
            } else {
                IEditorPart textEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage(), marker);
                return textEditor instanceof DVTEditor ? (DVTEditor) textEditor : null;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * This is the marker-resolution path; it uses the marker parameter for its attributes and
     * annotation lookup, while getDeclarationInFile still uses the marker field.
     */
    public void run(IMarker marker) {
        try {
            // Init trigger and target information based on marker and stored
            // values
            initTriggerAndTarget(null);

            // Activate the target editor
            IEditorPart textEditor = getTextEditor();
            if (textEditor == null) {
                return;
            }
            IDocument document = ((DVTEditor) textEditor).getDocument();
            viewer = ((DVTEditor) textEditor).getTextViewer();
            // Both documents must be set before preApplyQuickFix runs, since that step receives
            // the same document.
            targetDocument = triggerDocument = document;

            preApplyQuickFix(document);

            // Reopen the target editor after the pre-apply step
            textEditor = getTextEditor();
            if (textEditor == null) {
                return;
            }

            targetEditor = (DVTEditor) textEditor;
            ITextViewer tmpViewer = ((DVTEditor) textEditor).getTextViewer();
            tabWidth = ((DVTEditor) textEditor).getTabWidth();
            // editorChanged is true only when both viewers exist and are different objects; a
            // first viewer that was null always gives false.
            boolean editorChanged = tmpViewer != viewer && viewer != null && tmpViewer != null;
            viewer = tmpViewer;

            // The name comes from the QUICKFIX_ELEMENT_NAME attribute; a missing CHAR_START is
            // passed on as offset -1 below, and an attribute of an unexpected type fails its cast
            // and is logged by the catch.
            String elementName = (String) marker.getAttribute("QUICKFIX_ELEMENT_NAME");
            Integer scopeOffset = (Integer) marker.getAttribute(IMarker.CHAR_START);

            // Find marker position
            Position updatedPosition = updatePositionUsingAnnotation(textEditor, marker, position);

            // The scope overload of setParameters is chosen when a scope is set; neither overload
            // clears the field the other one sets.
            if (enclosingScope != null) { // Parent scope defined
                setParameters(scopeOffset == null ? -1 : scopeOffset.intValue(), updatedPosition, enclosingScope,
                        elementName);
            } else {
                setParameters(scopeOffset == null ? -1 : scopeOffset.intValue(), updatedPosition, buildFile,
                        elementName);
            }
            // Retrieve target document
            document = ((DVTEditor) textEditor).getDocument();
            targetDocument = document;
            createQuickFixChanges(document, editorChanged);

            // Validate changes files
            IFile[] affectedFiles = getAffectedFiles();
            // Unlike apply, a null file array on this path is only logged, with no dialog shown.
            if (affectedFiles == null) {
                throw new Exception();
            }

            // This also shows proper UI after discarding changes from the
            // dialog
            DVTFileModificationValidator.validateEdit(null, affectedFiles);

            // Apply fix
            applyQuickFix(document, editorChanged);
        } catch (Exception e) {
            if (e instanceof CoreException) {
                if (((CoreException) e).getStatus() == Status.CANCEL_STATUS) {
                    // User pressed cancel
                    return;
                }
            }
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Scans every annotation for a MarkerAnnotation whose marker equals markerToFind and returns
     * that annotation's current position. defaultPosition is returned when there is no model, no
     * match, or any exception, such as an editor that is not an ITextEditor.
     */
    private Position updatePositionUsingAnnotation(IEditorPart textEditor, IMarker markerToFind,
            Position defaultPosition) {
        try {
            IAnnotationModel annotationModel = EditorQuickFixProcessor.getAnnotationModel(((ITextEditor) textEditor));
            if (annotationModel != null) {
                @SuppressWarnings("unchecked")
                Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
                while (iter.hasNext()) {
                    Annotation annotation = iter.next();
                    if (annotation instanceof MarkerAnnotation) {
                        IMarker marker = ((MarkerAnnotation) annotation).getMarker();

                        if (marker.equals(markerToFind)) {
                            return annotationModel.getPosition(annotation);
                        }
                    }
                }
                // Comparison has failed
                return defaultPosition;
            } else {
                return defaultPosition;
            }
        } catch (Exception e) {
            return defaultPosition;
        }
    }

    /**
     * Obtains the currently active text editor
     */
    @Override
    protected DVTEditor getTextEditor(IDocument document) {
        // The editor comes from the active page; when it is not a DVTEditor the result is null,
        // which initTriggerAndTarget turns into a silent cancel.
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        return activeEditor instanceof DVTEditor ? (DVTEditor) activeEditor : null;
    }

    /**
     * Opens and returns the editor corresponding to the given resource
     */
    @Override
    public DVTEditor getAndOpenEditor(IResource resource) throws PartInitException {
        // The resource is cast to IFile, so other resource kinds fail with ClassCastException, and
        // PartInitException from opening the editor goes to the caller.
        IEditorPart openEditor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                (IFile) resource);
        return openEditor instanceof DVTEditor ? (DVTEditor) openEditor : null;
    }

    /**
     * Returns the currently active DVT editor
     */
    @Override
    public DVTEditor getOpenEditor(IResource resource) {
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        return activeEditor instanceof DVTEditor ? (DVTEditor) activeEditor : null;
    }

    public String getDescription() {
        // In the common base this falls back to getDisplayString unless a subclass overrides it.
        return getAdditionalProposalInfo();
    }

    /**
     * Gets element name associated with the current quickFix
     * 
     * @return the element name that applies for this quickFix
     */
    public String getElementName() {
        return elementName;
    }

    public String getLabel() {
        return getDisplayString();
    }

    @Override
    public abstract void preApplyQuickFix(IDocument document) throws Exception;

    @Override
    public abstract void createQuickFixChanges(IDocument document, boolean editorChanged) throws Exception;

    @Override
    public abstract IFile getResource(IProject project, String parserPath);

    /**
     * Lets a fix name other markers it can resolve too; BaseAbstractQuickFix returns an empty
     * array.
     */
    public abstract IMarker[] findOtherMarkers(IMarker[] markers);

    @Override
    public abstract void applyQuickFix(IDocument document, boolean editorChanged) throws Exception;

    /**
     * Returns the files that should be modified by the applied quick fixes
     */
    @Override
    public abstract IFile[] getAffectedFiles() throws Exception;
}
