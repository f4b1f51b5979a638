/*
 * Preset for compiling VHDL with ncvhdl: the constructor sets a shell-wrapped full command, leaves
 * the auto command empty, sets a clean command that removes ncvhdl.log and INCA_libs, and sets the
 * working directory and IUS filter kind.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS NCVHDL
 */
public class NCVlogBuilderConfigurationVhdl extends ExternalToolsConfiguration {
	public NCVlogBuilderConfigurationVhdl() {
		this.setName("NC-VHDL_Builder");
		String shell = ExternalToolsUtil.getShell();
		// The -f option passes the current build file as the argument list.
		this.setFullCommand(shell + " -c \"ncvhdl -f ${dvt_current_build_file}\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf ncvhdl.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "IUS" });
	}

	@Override
	public String getConfigurationType() {
		return "NC-VHDL Builder (pre-configured)";
	}

}
