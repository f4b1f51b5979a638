/*
 * Concrete build config contributor that resolves paths against the project and opens editors.
 * gotoElement picks its target from the element a tree wrapper holds. The getBuildFile and
 * gotoTopFile hooks are what the base class gotoInclude uses to open the including file at its
 * include token.
 */
package ro.evvono.dvt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The Build Config compile order view contributions class.
 */
public class BCCompileOrderViewContributor extends BCCompileOrderViewContributorCommon {

    /**
     * Dispatches on the wrapped element. A language element entry does nothing, a file instance
     * opens its file at offset 0, and an invocation opens the file it was written in with the
     * invocation range selected from its offset. Any exception is logged instead of reaching the
     * view.
     */
    @Override
    public void gotoElement(IProject project, Object wrapper) {
        try {
            if (!(wrapper instanceof BCTreeElementWrapper)) {
                return;
            }
            BCTreeElementWrapper treeWrapper = (BCTreeElementWrapper) wrapper;
            Object object = treeWrapper.getRfElement();
            if (object instanceof LanguageElementFileInstance) {
                // TODO Goto embedded element implementation
                return;
            }
            if (object instanceof BCFileInstance) {
                BCFileInstance fileInstance = (BCFileInstance) object;
                IFile buildFile = DVTFileUtils.getInstance().getProjectFile(project, fileInstance.getFilePath());
                if (buildFile != null) {
                    DVTFileUtils.getInstance().openEditor(buildFile, 0, null);
                }
                return;
            }
            if (!(object instanceof BCDvtInit)) {
                return;
            }
            BCDvtInit dvtInit = (BCDvtInit) object;
            IFile buildFile = getBuildFile(project, dvtInit.getInvocationFilePath());
            if (buildFile != null) {
                gotoTopFile(buildFile, dvtInit.getOffset(), dvtInit.getInvocationLength());
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    protected IFile getBuildFile(IProject project, String includedTopFile) {
        return DVTFileUtils.getInstance().getProjectFile(project, includedTopFile);
    }

    @Override
    protected void gotoTopFile(IFile buildFile, int offset, int length) {
        // The Region selects length characters starting at offset, for example the include
        // argument token that gotoInclude finds.
        DVTFileUtils.getInstance().openEditor(buildFile, new Region(offset, length));
    }

    /**
     * Returns null, so no short file name is given for build config elements.
     */
    @Override
    public String getShortFileName(final IDVTElementWrapper element) {
        return null;
    }
}
