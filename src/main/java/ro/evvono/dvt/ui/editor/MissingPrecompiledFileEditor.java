/*
 * Stands in for an editor when a precompiled file is missing, showing a short message, and
 * replaces itself with the normal editor once the file is back on disk. createPartControl lays out
 * a centered title and hint between filler labels that share the leftover height. setFocus
 * resolves the input to a workspace file and checks that the project's precompiled database knows
 * its path and that the path exists. It then closes this editor and reopens the same input with
 * the editor id chosen through the association override. Nothing is ever dirty, and both save
 * methods do nothing.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Editor shown for precompiled files that are missing.
 */
public class MissingPrecompiledFileEditor extends EditorPart {

    public static final String ID = "ro.evvono.dvt.ui.editor.MissingPrecompiledFileEditor"; //$NON-NLS-1$

    private Composite controlParent;

    @Override
    public void doSave(IProgressMonitor monitor) {

    }

    @Override
    public void doSaveAs() {

    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The site and input must be stored here because EditorPart exposes them through getSite
        // and getEditorInput. The tab takes the input's name.
        setSite(site);
        setInput(input);
        super.setPartName(input.getName());
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        controlParent = new Composite(parent, SWT.NONE);
        controlParent.setLayout(new GridLayout());
        DVTUiUtils.setPlatformEditorColors(controlParent);

        // The outer grid has four rows that all grab extra space. The content composite is the
        // second row, aligned to its top, so three filler labels around it share the height that
        // is left.
        Label lUnderLine2 = new Label(controlParent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(lUnderLine2);

        Composite cComposite = new Composite(controlParent, SWT.NONE);

        GridLayout cLayout = new GridLayout();
        cComposite.setLayout(cLayout);

        // Centered horizontally and pinned to the top of its row, so the title and hint sit as a
        // block in the upper part of the editor.
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).applyTo(cComposite);

        Label underLine1 = new Label(controlParent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(underLine1);

        /*
         * Just a spacer that will push the destination upper and split evenly the spaces left
         */
        Label spacer1 = new Label(controlParent, SWT.NONE);

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(spacer1);

        Label cTitle = new Label(cComposite, SWT.NONE);
        cTitle.setText("This precompiled file was moved or deleted."); //$NON-NLS-1$
        cTitle.setFont(DVTUiUtils.getDoubleFont());

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(cTitle);

        final Link cText = new Link(cComposite, SWT.NONE);
        cText.setText("If the file comes from an external library, use the +dvt_precompiled_db_src_map directive to map the missing file to a locally stored one."); //$NON-NLS-1$

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(cText);

        controlParent.setFocus();
    }

    /**
     * Open the normal editor if there is a precompiled file in place
     */
    @Override
    public void setFocus() {
        // Only PartInitException from opening the editor is caught and logged. The early returns
        // leave this editor open when no page, input or workspace file is available.
        try {

            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench == null)
                return;

            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage activePage = window.getActivePage();

            if (activePage == null)
                return;

            IEditorInput editorInput = getEditorInput();
            if (editorInput == null) {
                return;
            }

            IFile file = editorInput.getAdapter(IFile.class);

            if (file == null)
                return;

            // Both checks use the file's location URI path. The editor is swapped only when the
            // path is a known precompiled file and it exists on disk again.
            if (PrecompiledDBUtils.isPrecompiledFile(file.getProject(), file.getLocationURI().getPath())) {
                if (new File(file.getLocationURI().getPath()).exists()) {
                    // This editor is closed without saving, since it holds no content. The
                    // descriptor for the file name is then passed through
                    // DVTEditorAssociationOverride to choose the editor id for reopening.
                    activePage.closeEditor(this, false);
                    IEditorDescriptor desc = IDE.getEditorDescriptor(((FileEditorInput) getEditorInput()).getFile().getName());
                    activePage.openEditor(editorInput, DVTEditorAssociationOverride.getEditorDescriptor(((FileEditorInput) editorInput).getFile(), desc).getId());
                }
            }

        } catch (PartInitException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
