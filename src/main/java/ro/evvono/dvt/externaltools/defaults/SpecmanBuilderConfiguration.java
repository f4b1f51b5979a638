/*
 * Preset for a Specman run: it exports a search path and loads the top files and tests in one
 * shell-wrapped command. The auto command is empty, and clean removes two generated files.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

public class SpecmanBuilderConfiguration extends ExternalToolsConfiguration {

	public SpecmanBuilderConfiguration() {
		this.setName("Specman_Builder");
		String shell = ExternalToolsUtil.getShell();
		// The Java text \\\" becomes \" in the command, so the inner shell sees the tops and tests
		// as a single quoted argument to specman -c; the export comes first so that specman
		// inherits SPECMAN_PATH.
		this.setFullCommand(shell + " -c \"export SPECMAN_PATH=${dvt_SPECMAN_PATH}; specman -c \\\"${dvt_load_specman_tops} ${dvt_load_specman_tests}\\\"\"");
		this.setAutoCommand("");
		// The paths are relative to the working directory set below.
		this.setCleanCommand(shell + " -c \"rm specman.elog top.esv\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "Specman" });
	}

	@Override
	public String getConfigurationType() {
		return "Specman Builder (pre-configured)";
	}

}
