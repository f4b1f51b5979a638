/*
 * An updater for DVTProblemCategories.DUMMY whose overridden operations do nothing and whose
 * marker count always reads 0. The registry hands it out for unknown category ids.
 * updateOutsideErrors is not overridden, so a call to it still queues a summary-marker update for
 * the dummy category.
 */
package ro.evvono.dvt.ui.problems;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.Severity;

public class DummyDVTProblemsUiUpdater extends DVTProblemsUiUpdater {

	@Override
	public DVTProblemCategory getCategory() {
		return DVTProblemCategories.DUMMY;
	}
	
	public DummyDVTProblemsUiUpdater() {
		// The base constructor still creates and schedules a persistent update job for this dummy
		// category.
		super(DVTProblemCategories.DUMMY);
	}

	@Override
	public void update(IProject project) {
		// do nothing
	}
	
	@Override
	public void clean(IProject project) {
		// do nothing
	}
	
	@Override
	public void update(IFile file, boolean useMarkerLimits) {
		// do nothing
	}
	
	@Override
	public int getNofMarkers(IProject project, Severity severity) {
		return 0;
	}
	
	@Override
	public void setNofMarkers(IProject project, Severity severity,
			int nofMarkers) {
		// do nothing	
	}
	
	@Override
	public void resetNofMarkers(IProject project) {
		// do nothing
	}
	
	@Override
	public synchronized void scheduleObjectionsClear(final IProject project) {
		// do nothing
	}
}
