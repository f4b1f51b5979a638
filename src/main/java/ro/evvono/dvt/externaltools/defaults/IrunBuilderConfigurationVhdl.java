/*
 * Preset for compiling VHDL with irun: the constructor sets the full and clean commands, each
 * wrapped in the shell from ExternalToolsUtil.getShell() with -c, leaves the auto command empty,
 * and sets the working directory and filter kinds.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS IRUN VHDL
 */
public class IrunBuilderConfigurationVhdl extends ExternalToolsConfiguration {

	public IrunBuilderConfigurationVhdl() {
		this.setName("irun_VHDL_Builder");
		String shell = ExternalToolsUtil.getShell();
		this.setFullCommand(shell + " -c \"irun -f ${dvt_current_build_file}\"");
		this.setAutoCommand("");
		// Deletes irun.log relative to the working directory, plus the INCA_libs folder under the
		// project.
		this.setCleanCommand(shell + " -c \"rm -rf irun.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "IUS" });
	}

	@Override
	public String getConfigurationType() {
		return "irun VHDL Builder (pre-configured)";
	}

}
