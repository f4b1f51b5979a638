/*
 * Handles the HTML preview command: it picks a project, finds the element around the editor cursor
 * and schedules a preview SpecadorJob for it. The project comes from the last selection or, when
 * that one is unusable, from a selection dialog. The model and preferences file come from
 * SpecadorPreviewListener, so successive previews share one model.
 */
package ro.evvono.dvt.wizards.specador;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * Handler called when the Specador HTML Preview action from UI is used. It
 * runs the previously set documentation generation parameters for HTML preview. 
 */
public class SpecadorPreviewHandler extends AbstractHandler {

    @Override
    public boolean isEnabled() {
        // Enabled whenever at least one project is returned, without checking natures or the
        // current selection.
        IProject[] projects = DVTUtilsCommon.getProjects();
        if (projects.length == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {

            IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
            // A missing, inaccessible or non-DVT selection falls back to asking the user; with no
            // projects at all, or a cancelled dialog, the command does nothing.
            if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
                IProject[] projects = DVTUtilsCommon.getProjects();
                if (projects.length == 0) {
                    return null;
                }
                project = ProjectSelectionDialog.selectProject();
                if (project == null) {
                    return null;
                }
            }

            // When the c call for this project returns false, no preview is started.
            if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
                return null;
            }

            // Blocks until pending reparse jobs of these three families are done, before the
            // cursor scope is read.
            DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
            DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
            DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.E_FAMILY_REPARSE);

            IEditorPart editor = DVTPlugin.getActivePage().getActiveEditor();
            IRfScopeElement activeScope = null;
            if (editor instanceof DVTEditor) {
                // The cursor scope is tried first, then the breadcrumb element's enclosing scope;
                // for editors that are not DVTEditor the scope stays null.
                activeScope = ((DVTEditor) editor).getCursorScope();
                if (activeScope == null) {
                    IRfBreadcrumbElement scope = ((DVTEditor) editor).getCursorScopeForBreadcrumb(false);
                    if (scope != null) {
                        activeScope = scope.getEnclosingScope();
                    }
                }
            }

            IRfNamedElement element = SpecadorGenerator.getElementForPreview(activeScope);
            if (element == null) {
                SmartCopyUtils.updateStatusBarWithWarning("Specador HTML Preview is not available for the selected element!");
                return null;
            } else {
                // Passing null clears a warning left by an earlier unavailable preview.
                SmartCopyUtils.updateStatusBarWithWarning(null);
            }
            startPreview(project, element);

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return null;
    }

    /**
     * Starts the HTML preview for the specified element.
     *
     * @param project The project of the element.
     * @param element The element for which the preview is generated.
     */
    private void startPreview(IProject project, IRfNamedElement element) {
        // Refreshes the listener's preference file for this project before the model is read, so a
        // stored path or the project's default file is picked up.
        SpecadorPreviewListener.INSTANCE.loadExistingPreferenceFile(project);

        SpecadorModel model = SpecadorPreviewListener.INSTANCE.getModel();
        File preferenceFile = SpecadorPreviewListener.INSTANCE.getPreferenceFile();

        model.setProject(project);

        // Defaults are reset on both branches, so values from the file are layered on top of fresh
        // defaults.
        if (preferenceFile != null) {
            model.initDefaults();
            model.loadFromFile(preferenceFile, true);
        } else {
            model.initDefaults();
        }

        SpecadorJob genJob = new SpecadorJob(model, element);
        genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, project.getName());
        // The project as scheduling rule keeps this job from running alongside jobs that hold a
        // conflicting rule; setUser(false) makes it a background job.
        genJob.setRule(project);
        genJob.setUser(false);
        genJob.schedule();
    }
}
