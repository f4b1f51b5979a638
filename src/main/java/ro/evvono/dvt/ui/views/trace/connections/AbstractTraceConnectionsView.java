/*
 * Base for trace-connections views that act on a selected tree node only when it is an
 * ElementPath. setTraceDataForBreadcrumb walks from the selected item to the workspace file of its
 * declaration and sets the INHIBIT_DPM_UPDATE_QN session property on that file. updatePathManager
 * passes the node's path to the DesignPathManager for the active DVT editor. A CoreException
 * raised while setting the session property is logged instead of thrown.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class AbstractTraceConnectionsView extends AbstractFilteredView {

    /**
     * Sets the trace connections view data for breadcrumb at the elaborated view part
     *
     * @param selectedNode
     */
    protected void setTraceDataForBreadcrumb(Object selectedNode, IRfNamedElement selectedItem) {
        try {
            if (selectedNode == null) {
                return;
            }
            inhibitNewElabBCUpdate(selectedNode, selectedItem);

        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private void inhibitNewElabBCUpdate(Object selectedNode, IRfNamedElement selectedItem)
            throws CoreException {
        // Each guard below ends the method quietly, leaving the file untouched, when any link is
        // missing: a non-ElementPath node, no item, no declaration, no definition file, or no
        // resource adapter.
        if (!(selectedNode instanceof ElementPath)) {
            return;
        }
        if (selectedItem == null) {
            return;
        }

        IRfDefElement declaration = selectedItem.getDeclaration();
        if (declaration == null) {
            return;
        }
        IRfFileDef defFile = declaration.getDefFile();
        if (defFile == null) {
            return;
        }
        IFile ifile = (IFile) defFile.getAdapter(IResource.class);
        if (ifile == null) {
            return;
        }
        // A new Object is stored on every call, so the value carries nothing beyond being non-null
        // under this key.
        ifile.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
    }

    /**
     * Sets the design path manager
     *
     * @param selectedNode : the last element path
     */
    protected void updatePathManager(Object selectedNode) {
        if (!(selectedNode instanceof ElementPath)) {
            return;
        }
        IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
        // The path manager is updated only when the active editor is a DVTEditor; with no active
        // editor or another editor type nothing happens.
        if (!(editor instanceof DVTEditor)) {
            return;
        }

        DesignPathManager.getInstance().updateFor((DVTEditor) editor, (ElementPath) selectedNode);
    }
}
