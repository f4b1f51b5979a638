/*
 * Overrides each IProgressMonitor call of SpecadorProgressMonitor to pass straight to the wrapped
 * Eclipse monitor. A preview run therefore skips the parent's sub-monitor split, step timing,
 * printed progress and end-of-run summary, while exit-code handling is still inherited.
 */
package ro.evvono.dvt.specador;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.IDVTProgressMonitor;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Forwards progress of a Specador preview run to the Eclipse monitor
 */
public class SpecadorPreviewProgressMonitor extends SpecadorProgressMonitor implements IProgressMonitor, IDVTProgressMonitor {
	/**
	 * Kept here as well because the parent's reference is private.
	 */
	private IProgressMonitor eclipseMonitor;

	public SpecadorPreviewProgressMonitor(SpecadorModel model, IProgressMonitor eclipseMonitor) {
		super(model, eclipseMonitor);
		this.eclipseMonitor = eclipseMonitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		eclipseMonitor.beginTask(name, totalWork);
	}

	@Override
	public void subTask(String name) {
		// Adds the same "..." suffix that the parent gives step labels.
		eclipseMonitor.subTask(name + "...");
	}

	@Override
	public void worked(int work) {
		eclipseMonitor.worked(work);
	}

	@Override
	public void done() {
		eclipseMonitor.done();
	}

	@Override
	public void setTaskName(String name) {
		eclipseMonitor.setTaskName(name);
	}

	@Override
	public void setCanceled(boolean value) {
		eclipseMonitor.setCanceled(value);
	}

	@Override
	public boolean isCanceled() {
		// Only the Eclipse monitor decides cancellation here, whereas the parent also treats a
		// memory-monitor error as cancellation.
		return eclipseMonitor.isCanceled();
	}

	@Override
	public void internalWorked(double work) {
		eclipseMonitor.internalWorked(work);
	}

}
