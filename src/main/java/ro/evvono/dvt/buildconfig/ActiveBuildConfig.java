/*
 * Build configuration with a name, whose file path is always ".dvt/<name>.build" relative to the
 * project. The copy constructor keeps the project, tool compatibility and recursives and swaps in
 * only the name.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import org.eclipse.core.resources.IProject;

public class ActiveBuildConfig extends BuildConfigFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fName;
	
	public ActiveBuildConfig(IProject project, IBuildConfigParserConstants.ToolCompat toolCompat, String name, String recurs) {
		// The path passed to the parent is null because setName computes fPath right away.
		super(project, toolCompat, null, recurs);
		setName(name);
	}
	
	public ActiveBuildConfig(ActiveBuildConfig otherConfig, String newName) {
		this(otherConfig.getProject(), otherConfig.getToolCompat(), newName, otherConfig.getRecursivesString());
	}
	
	protected void setName(String name) {
		fName = name;
		// For example, the name "default" gives ".dvt/default.build"; the cache is reset because
		// it belonged to the previous path.
		fPath = new StringBuilder(".dvt/")
				.append(fName)
				.append(".build")
				.toString();
		setCache(null);
	}
	
	public String getName() {
		return fName;
	}
}
