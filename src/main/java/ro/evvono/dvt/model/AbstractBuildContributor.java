package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * This class is to be extended by all {@link IDVTBuildContributor}.
 */
public abstract class AbstractBuildContributor implements IDVTBuildContributor {
	/**
	 * The project
	 */
	private IProject fProject;

	/**
	 * Priority for building this project. The contributors will be called in
	 * order. '1' is first
	 */
	private int fPriority = Integer.MAX_VALUE;

	/**
	 * Reference to the parent builder. This reference is used when you need
	 * access to some information from DVTMixedLangBuilder
	 */
	private DVTMixedLangBuilder fBuilderParent;
	/**
	 * Project property key under the tests qualifier.
	 */
	public static final QualifiedName DISABLE_MD5 = new QualifiedName("ro.evvono.dvt.tests", "disableMD5");
	
	@Override
	public void setProject(IProject project) {
		fProject = project;
	}

	/**
	 * Get the project
	 * 
	 * @return The project
	 */
	@Override
	public IProject getProject() {
		return fProject;
	}

	/**
	 * Set the parent builder
	 * 
	 * @param parent
	 *            Parent builder
	 */
	@Override
	public void setParentBuilder(DVTMixedLangBuilder parent) {
		fBuilderParent = parent;
	}

	/**
	 * Get the parent builder
	 * 
	 * @return the value of the fBuilderParent
	 */
	public IncrementalProjectBuilder getParentBuilder() {
		return fBuilderParent;
	}

	/**
	 * Get the resource delta for the current build, as provided by the parent
	 * builder.
	 * 
	 * @return The resource delta
	 */
	@Override
	public IResourceDelta getDelta(IProject project) {
		// Requires setParentBuilder to have been called first; otherwise this throws a
		// NullPointerException.
		return fBuilderParent.getDelta(project);
	}

	/**
	 * Set priority for current builder. This is used to reorder call to
	 * {@link IDVTBuildContributor#setupBuild} taking in account the priority set
	 * for every builder. Values that are not numbers are ignored.
	 * 
	 * @param priority
	 *            A priority value
	 */
	@Override
	public void setPriority(String priority) {
		// Any parse failure, including null, keeps the previous priority, which starts at
		// Integer.MAX_VALUE so unset contributors sort last. For example "3" sets 3, "abc" leaves
		// the old value.
		try {
			fPriority = Integer.parseInt(priority);
		} catch (Exception e) {
		}
	}

	/**
	 * Get priority for this builder.
	 * 
	 * @return Priority for this builder.
	 */
	@Override
	public int getPriority() {
		return fPriority;
	}

	/**
	 * Hook for starting the linting process; does nothing by default.
	 * 
	 * @param options
	 *            the linting options.
	 */
	@Override
	public void startLinting(String options) {
	}

	/**
	 * Hook for the setup that must occur before the linting process; does
	 * nothing by default.
	 * 
	 * @param project
	 *            The {@link IProject} for which the builder is called.
	 * @param monitor
	 *            A progress monitor
	 * @param fullBuild
	 *            Specify if this is a full/incremental build.
	 */

	@Override
	public void setupLinting(IProject project, IProgressMonitor monitor, boolean fullBuild) {
	}

	/**
	 * Get the code fold notification provider
	 * 
	 * @return The code fold notification provider; <code>null</code> can be
	 *         returned because in some case {@link DVTFNotificationProvider} is
	 *         just not used.
	 */
	public DVTFNotificationProvider getFNotificationProvider() {
		// Subclasses that use notifications must override this.
		return null;
	}

	/**
	 * Checks whether or not the current project has something to compile or not.	
	 * @return true if the project has nothing to compile at the moment.
	 */
	@Override
	public boolean hasNothingToCompile() {
		// With no reflection project the answer is false, so a build is not skipped just because
		// the model is missing.
		IRfSingleLangProject rfProject = this.getIRfProject();
		if (rfProject == null) {
			return false;
		} else {
			return !rfProject.hasSomethingToCompile();
		}
	}
}
