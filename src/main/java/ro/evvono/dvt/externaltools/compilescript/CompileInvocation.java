/*
 * Wraps one build-config invocation for the script template. The library name and index are copied
 * from the invocation at construction. The resolver fills in the tool compatibility, compilation
 * root, directive list and environment map through setters afterwards. replaceEnv still reads
 * variables through the wrapped invocation itself.
 */
package ro.evvono.dvt.externaltools.compilescript;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class CompileInvocation {

	/**
	 * Kept so that replaceEnv can look up user-defined variables for this invocation.
	 */
	private Invocation invocation;
	private String libName;
	private int index;
	private IBuildConfigParserConstants.ToolCompat toolCompat;
	private String compilationRoot;
	private List<String> directives;
	private Map<String, String> envMap;
	
	/**
	 * libName and index are captured once here, so getLibName and getIndex return the values the
	 * invocation had at construction.
	 */
	public CompileInvocation(Invocation invocation ) {
		this.invocation = invocation;
		this.libName = invocation.getLibName();
		this.index = invocation.getIndex();
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return toolCompat;
	}

	public void setToolCompat(IBuildConfigParserConstants.ToolCompat toolCompat) {
		this.toolCompat = toolCompat;
	}

	public String getCompilationRoot() {
		return compilationRoot;
	}

	public void setCompilationRoot(String compilationRoot) {
		this.compilationRoot = compilationRoot;
	}

	public List<String> getDirectives() {
		return directives;
	}

	public void setDirectives(List<String> directives) {
		this.directives = directives;
	}

	public void setEnvMap(Map<String, String> envMap) {
		this.envMap = envMap;
	}
	
	public Map<String, String> getEnvMap() {
		return this.envMap;
	}
	
	/**
	 * Each variable name is resolved through BuildConfigManager.getUserDefinedEnvVar for the
	 * wrapped invocation, not through envMap. The LEAVE_UNREPLACED policy is passed along for the
	 * replacement.
	 */
	public String replaceEnv(String input) {
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables( input,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				varName -> BuildConfigManager.getUserDefinedEnvVar(invocation, varName));
	}
	
	public String getLibName() {
		return libName;
	}
	
	public int getIndex() {
		return index;
	}
	
}
