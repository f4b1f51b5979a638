/*
 * Base for searches of the constraints of one named model element, with the matching itself left
 * to subclasses. The constructor records the element, its path, its exact runtime class and its
 * project, asks the subclass for the result object, and registers for build-done events. A
 * finished, uncanceled build of the same project marks the cached element stale, so the next
 * getField call resolves it again by path. run clears the result, sets up a plain or scaled
 * progress monitor, and calls computeMatches only when the element still resolves.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class BaseConstraintsSearchQuery extends BaseSearchQuery implements IBuildDoneListener {

    private RfElementPath fRfElementPath;
    private IRfNamedElement fCachedElement;
    private AbstractTextSearchResult fSearchResult;

    private IRfSingleLangProject fRfProject;
    private IProject fProject;
    private IProgressMonitor fMonitor;

    private Class<?> fFieldClass;

    /**
     * Set by buildDone and cleared by getField only after a successful re-resolve.
     */
    private boolean fProjectRebuilt;

    /**
     * Kept for subclasses; the constructor sets it to null.
     */
    protected ParserPath fCurrentParserPath;



    public BaseConstraintsSearchQuery(IRfNamedElement element) {
        fCachedElement = element;
        fRfElementPath = RfElementPath.path(element);
        fFieldClass = element.getClass();
        fRfProject = element.getRfProject();
        fProject = fRfProject.getProject();
        fSearchResult = makeSearchResult();
        DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
        fCurrentParserPath = null;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            clean();
            int monitorTicks = computeMonitorTicks();
            // In scaled mode the parent gets 100 units, all consumed by the scaled sub-monitor,
            // which forwards only about one call in every monitorTicks/100. Otherwise the parent's
            // task is monitorTicks units, all consumed by a plain sub-monitor.
            if (useScaledMonitor()) {
                fMonitor = new ScaledSubProgressMonitor(monitor, monitorTicks);
                monitor.beginTask("Searching constraints", 100);
                fMonitor.beginTask("Searching constraints", 100);
            } else {
                fMonitor = new SubProgressMonitor(monitor, monitorTicks);
                monitor.beginTask("Searching constraints", monitorTicks);
                fMonitor.beginTask("Searching constraints", monitorTicks);
            }
            IRfNamedElement field = getField();
            // The element can no longer be resolved after a rebuild, or it now has another class.
            // The search then finishes as OK with the result left empty.
            if (field == null) {
                fMonitor.done();
                return Status.OK_STATUS;
            }
            computeMatches();
            fMonitor.done();
            return Status.OK_STATUS;

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return Status.CANCEL_STATUS;
        }
    }

    private void clean() {
        fSearchResult.removeAll();
    }

    @Override
    public boolean canRerun() {
        return true;
    }

    @Override
    public boolean canRunInBackground() {
        return true;
    }

    @Override
    public AbstractTextSearchResult getSearchResult() {
        return fSearchResult;
    }

    public IProject getProject() {
        return fProject;
    }

    @SuppressWarnings("unchecked")
    protected <T extends IRfSingleLangProject> T getRfProject() {
        return (T) fRfProject;
    }

    @SuppressWarnings("unchecked")
    protected <T extends IRfNamedElement> T getField() {
        // Without a rebuild since the last lookup, the cached element is returned even if its
        // model has changed some other way.
        if (!fProjectRebuilt) {
            return (T) fCachedElement;
        }

        fCachedElement = fRfElementPath.toNamedElement(fProject);
        if (fCachedElement == null) {
            return null;
        }
        // The class must match exactly, so an element of a subclass or a superclass counts as not
        // found.
        if (fCachedElement.getClass() != fFieldClass) {
            return null;
        }

        // The flag is cleared only on success, so a failed lookup is tried again on the next call.
        fProjectRebuilt = false;
        return (T) fCachedElement;
    }

    @Override
    public String getLabel() {
        String fieldNameForLabel = getFieldNameForLabel();
        // The name falls back from the subclass name to the path's element name, then to "",
        // giving for example "[proj] Constraints of x".
        if (fieldNameForLabel == null && fRfElementPath != null) {
            fieldNameForLabel = fRfElementPath.getElementName();
        }
        if (fieldNameForLabel == null) {
            fieldNameForLabel = "";
        }
        return ("[".concat(fProject.getName())).concat("]").concat(" Constraints of ").concat(fieldNameForLabel);
    }

    public IProgressMonitor getMonitor() {
        return fMonitor;
    }

    public void setMonitor(IProgressMonitor monitor) {
        fMonitor = monitor;
    }

    protected abstract String getFieldNameForLabel();

    protected abstract void computeMatches();

    protected abstract int computeMonitorTicks();

    protected abstract AbstractTextSearchResult makeSearchResult();

    protected abstract boolean useScaledMonitor();

    private static class ScaledSubProgressMonitor extends SubProgressMonitor {
        private int fAccumulatedWork = 0;
        private int fTicksPerStep;
        private boolean fCanceled;

        public ScaledSubProgressMonitor(IProgressMonitor monitor, int work) {
            super(monitor, 100);
            // Integer division, for example 5000 ticks gives 50, so every 51st worked call is
            // forwarded. Below 100 ticks it gives 0, so every call is forwarded.
            fTicksPerStep = work / 100;
        }

        @Override
        public void worked(int work) {
            // The count goes up by one per call, whatever the work amount, and the forwarded call
            // passes on only its own work value.
            fAccumulatedWork++;
            if (fAccumulatedWork > fTicksPerStep) {
                super.worked(work);
                fAccumulatedWork = 0;
                // Cancellation is polled only when work is forwarded, so isCanceled reports the
                // state as of the last forwarded step, and false before the first one.
                fCanceled = super.isCanceled();
            }
        }

        @Override
        public boolean isCanceled() {
            return fCanceled;
        }
    }

    @Override
    public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
        // Canceled builds leave the cached element in use.
        if (BuildFinishReason.isCanceled(buildFinishReason)) {
            return;
        }

        // Only builds of this query's own project count; a null project name is ignored.
        if (projectName != null && projectName.equals(fProject.getName())) {
            fProjectRebuilt = true;
        }
    }
}
