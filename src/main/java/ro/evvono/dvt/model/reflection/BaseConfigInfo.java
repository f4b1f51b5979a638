/*
 * Holds the incremental and RTL-check flags, the tool compatibility mode and the mixed-language
 * project needed to build a configuration, and offers project lookups through that mixed project.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Object containing the needed information to construct a Configuration object
 */
public class BaseConfigInfo {

	public boolean incremental;
	public boolean disableRTLChecks;

	public RfMixedLangProject rfMixedProject;

	public IBuildConfigParserConstants.ToolCompat toolCompat;
	
	public BaseConfigInfo(boolean incremental, RfMixedLangProject rfMixedProject, boolean disableRTLChecks, IBuildConfigParserConstants.ToolCompat toolCompat) {
		this.rfMixedProject = rfMixedProject;
		this.incremental = incremental;
		this.disableRTLChecks = disableRTLChecks;
		this.toolCompat = toolCompat;
	}
	
	/**
	 * Needs a non-null rfMixedProject, whereas getProject returns null when it is missing.
	 */
	public IRfSingleLangProject getRfProject(String natureId) {
		return rfMixedProject.getSingleLangProject(natureId);
	}
	public IProject getProject() {
		return rfMixedProject == null ? null : rfMixedProject.getProject();
	}
	
}
