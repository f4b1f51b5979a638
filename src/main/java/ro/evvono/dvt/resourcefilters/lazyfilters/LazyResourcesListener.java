package ro.evvono.dvt.resourcefilters.lazyfilters;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.buildconfig.IBuildConfigChangeListener;

/**
 * An IBuildConfigChangeListener that updates the lazy filters when the
 * build configuration changes.
 */
public enum LazyResourcesListener implements IBuildConfigChangeListener {
	INSTANCE;
	
	@Override
	public void buildConfigListenerChanged(IProject project, String oldConfigName, String newConfigName) {
		// The update runs in a background, non-user job, so the listener returns at once.
		Job job = new LazyResourcesBuildConfigChangeJob(project, oldConfigName, newConfigName);
		job.setUser(false);
		job.schedule();
	}
}
