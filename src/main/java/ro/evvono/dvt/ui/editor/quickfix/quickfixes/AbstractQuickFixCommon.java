/*
 * Holds the state and set-up steps shared by quick fixes that serve both as workbench marker
 * resolutions and as completion proposals. setParameters stores the offset, position, element name
 * and either an enclosing scope or a build file. initTriggerAndTarget turns these into the trigger
 * and target editor, document, resource and project, and throws a CoreException with CANCEL_STATUS
 * when any of them is missing. initFieldsAndCreateQuickFixChanges runs that step, then
 * preApplyQuickFix, then reads the editor and document again through initElementsFromMarker, and
 * only then calls createQuickFixChanges. Subclasses supply editor lookup, the changes, the
 * affected files and the apply step.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.IQuickCompletion;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;

@SuppressWarnings("restriction")
public abstract class AbstractQuickFixCommon extends WorkbenchMarkerResolution implements ICompletionProposal,
        IQuickCompletion {
    protected IMarker marker;
    /**
     * Set to -1 by AbstractQuickFix.run when the marker has no CHAR_START.
     */
    protected int offset;
    /**
     * When set, this wins over buildFile in initTriggerAndTarget.
     */
    protected IRfDefElement enclosingScope;
    protected IFile buildFile;
    protected String elementName;
    protected Position position;
    protected ITextViewer viewer;
    /**
     * Read from the target editor each time that editor is fetched again.
     */
    protected int tabWidth;
    
    /**
     * initTriggerAndTarget sets both editors to the same object; only targetEditor is replaced
     * later by the editor that was opened again.
     */
    protected DVTEditor targetEditor;
    protected DVTEditor triggerEditor;
    
    protected IDocument targetDocument;
    protected IDocument triggerDocument;
    
    /**
     * initTriggerAndTarget always sets both resources to the same value;
     * AbstractQuickFix.getTextEditor opens the target file only when they differ.
     */
    protected IResource triggerResource;
    protected IResource targetResource;
    
    protected IProject project;

    /** Linked mode model containing the linked positions for proposal info* */
    protected LinkedModeModel linkedProposalModel;
    protected DVTLinkedPositionProvider linkedPositionProvider;

    /** Text changes produced by the quick fix * */
    protected DVTTextFileChange textFileChange;
    protected CompositeChange compositeTextChange;

    protected AbstractQuickFixCommon(IMarker marker, ITextViewer viewer) {
        this.marker = marker;
        this.viewer = viewer;
    }

    /**
     * Does not clear enclosingScope, so a scope that was set earlier still decides the resource in
     * initTriggerAndTarget.
     */
    public void setParameters(int offset, Position position, IFile buildFile, String elementName) {
        this.offset = offset;
        this.buildFile = buildFile;
        this.elementName = elementName;
        this.position = position;
    }

    public void setParameters(int offset, Position position, IRfDefElement enclosingScope, String elementName) {
        this.offset = offset;
        this.enclosingScope = enclosingScope;
        this.elementName = elementName;
        this.position = position;
    }
    
    protected boolean initFieldsAndCreateQuickFixChanges(IDocument document) throws Exception {
        // Starts as false and changes only through initElementsFromMarker; an override that
        // returns null keeps the incoming document and false.
        boolean editorChanged = false;

        // Init trigger and target information based on marker and stored values
        initTriggerAndTarget(document);
        // Runs after trigger and target are set but before the editor is read again, so an editor
        // it opens or changes is what createQuickFixChanges works on.
        preApplyQuickFix(document);

        InitQuickFixInfo initInfo = initElementsFromMarker(marker, document, editorChanged);
        if (initInfo != null) {
            editorChanged = initInfo.isEditorChanged();
            document = initInfo.getDocument();
        }

        createQuickFixChanges(document, editorChanged);

        return editorChanged;
    }

    /**
     * Carries the two results of initElementsFromMarker, the document to edit and whether the
     * viewer changed.
     */
    static class InitQuickFixInfo {
        private IDocument document;
        private boolean editorChanged;

        public InitQuickFixInfo(IDocument document, boolean editorChanged) {
            this.document = document;
            this.editorChanged = editorChanged;
        }

        public IDocument getDocument() {
            return document;
        }

        public boolean isEditorChanged() {
            return editorChanged;
        }
    }

    // *** Implementation of ICompletionProposal ***//

    public String getAdditionalProposalInfo() {
        return getDisplayString();
    }

    @Override
    public Point getSelection(IDocument document) {
        // A null selection tells the proposal framework not to move the selection after the
        // proposal is applied.
        return null;
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }
    
    /**
     * Returns the inputs unchanged when the marker is null or no target editor can be opened.
     * Otherwise it records the target editor, its tab width and viewer, and returns that editor's
     * document with a flag saying whether the viewer changed.
     */
    protected InitQuickFixInfo initElementsFromMarker(IMarker marker, IDocument initialDocument, boolean initialEditorChanged) {
        IDocument document = initialDocument;
        boolean editorChanged = initialEditorChanged;
        
        // Only the marker parameter is checked here; getTextEditor() works from the resource
        // fields.
        if (marker == null) {
            return new InitQuickFixInfo(document, editorChanged);
        }

        // Retrieve target editor
        IEditorPart textEditor = getTextEditor();
        if (textEditor == null) {
            return new InitQuickFixInfo(document, editorChanged);
        }

        targetEditor = (DVTEditor) textEditor;
        ITextViewer tmpViewer = ((DVTEditor) textEditor).getTextViewer();
        tabWidth = ((DVTEditor) textEditor).getTabWidth();
        // For example, a fix built with viewer A whose target opens in an editor with viewer B
        // gives true; a fix built with a null viewer gives false.
        editorChanged = tmpViewer != viewer && viewer != null && tmpViewer != null;
        viewer = tmpViewer;

        // Retrieve target document
        document = ((DVTEditor) textEditor).getDocument();
        targetDocument = document;
        
        return new InitQuickFixInfo(document, editorChanged);
    }
    
    public void initTriggerAndTarget(IDocument document) throws CoreException {
        // The editor used is the one getTextEditor(document) returns, the active DVT editor in
        // AbstractQuickFix.
        initTriggerAndTarget(document, getTextEditor(document));
    }
    
    protected void initTriggerAndTarget(IDocument document, DVTEditor editor) throws CoreException {
        // Both editors are assigned before the null check, and a missing editor ends the fix as a
        // cancel, which apply and run skip without reporting.
        targetEditor = triggerEditor = editor;
        if (triggerEditor == null) {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        
        // On the run path the document is null here and is filled in later from the opened editor.
        targetDocument = triggerDocument = document;
        
        // Retrieve resources related to this quick fix
        if (enclosingScope == null && buildFile != null) {
            triggerResource = targetResource = buildFile;
        } else if (enclosingScope != null) {
            // A scope that is itself a file definition is its own file; any other scope uses the
            // file it is defined in.
            IRfFileDef enclosingScopeFile = enclosingScope instanceof IRfFileDef ? (IRfFileDef) enclosingScope
                    : enclosingScope.getDefFile();
                    
            if (enclosingScopeFile == null) {
                throw new CoreException(Status.CANCEL_STATUS);
            }
            // The adapter can give null, which the check below turns into a cancel.
            triggerResource = targetResource = (IResource) enclosingScopeFile.getAdapter(IResource.class);
        }

        if (triggerResource == null) {
            throw new CoreException(Status.CANCEL_STATUS);
        }

        // The project always follows the trigger resource.
        project = triggerResource.getProject();
    }

    public abstract void preApplyQuickFix(IDocument document) throws Exception;

    public abstract void createQuickFixChanges(IDocument document, boolean editorChanged) throws Exception;

    public abstract IFile getResource(IProject project, String parserPath);

    /**
     * Opens and returns the target text editor
     */
    public abstract DVTEditor getTextEditor();

    /**
     * Obtains the currently active text editor
     */
    protected abstract DVTEditor getTextEditor(IDocument document);
    
    public abstract DVTEditor getOpenEditor(IResource resource);

    /**
     * Opens and returns the editor corresponding to the given resource
     */
    public abstract DVTEditor getAndOpenEditor(IResource resource) throws PartInitException;

    public abstract void applyQuickFix(IDocument document, boolean editorChanged) throws Exception;

    /**
     * Builds the template context for the document region the fix works on.
     */
    protected abstract TemplateContext createContext(IDocument document, IRegion region);

    /**
     * Returns the files that should be modified by the applied quick fixes
     */
    public abstract IFile[] getAffectedFiles() throws Exception;
}
