package ro.evvono.dvt.model;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IDVTBuildContributor {
	// Similar to IncrementalProjectBuilder.build
	public IProject[] build(int kind, Map args, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changes) throws CoreException;

	// Similar to IncrementalProjectBuilder.clean
	public void clean(IProgressMonitor monitor) throws CoreException;

	/**
	 * Tells the parent builder whether this contributor wants a notification after incremental
	 * builds.
	 */
	public boolean notifyAfterIncremental();

	// Project specific methods
	public void setProject(IProject project);
	public IProject getProject();

	// Sets the parent mixed-language builder
	public void setParentBuilder(DVTMixedLangBuilder mixedLangBuilder);

	// Method that returns the delta for the given project
	public IResourceDelta getDelta(IProject project);

	// If this particular builder is enabled or not
	public boolean isEnabled(IProject project);

	// Checks the natures linked to this project
	public boolean hasNature(String dvtBuildContributorNature);

	// The function that checks the delta to see if a build is necessary
	public int analyzeDelta(IResourceDelta resourceDelta, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changes) throws CoreException;
	
	// Sets the priority for autobuild
	public void setPriority(String priority);
	
	// gets the priority for autobuild (in order)
	public int getPriority();

	// Represents the flag that signals if there's something to compile or not
	public boolean hasNothingToCompile();

	public void startLinting(String lintedFile);

	public void setupLinting(IProject project, IProgressMonitor monitor, boolean buildCanceled);

	public String getDisplayName();

	public IRfSingleLangProject getIRfProject();

	
	/**
	 * Empty by default, so only contributors that need work after the whole mixed-language build
	 * override it.
	 */
	public default void postMixedLangBuild(IProject project, int fullBuild) {
	}
}
