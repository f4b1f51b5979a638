/*
 * Preset for compiling Verilog with irun. It has the same shape as the VHDL irun preset: a
 * shell-wrapped full command, no auto command, a clean command that deletes irun.log and
 * INCA_libs, and the IUS filter kind.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS IRUN Verilog
 */
public class IrunBuilderConfigurationVlog extends ExternalToolsConfiguration {

	public IrunBuilderConfigurationVlog() {
		this.setName("irun_Verilog_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This differs from the VHDL irun command only by the +compile +sv options placed before
		// -f.
		this.setFullCommand(shell + " -c \"irun +compile +sv -f ${dvt_current_build_file}\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf irun.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "IUS" });
	}

	@Override
	public String getConfigurationType() {
		return "irun Verilog Builder (pre-configured)";
	}

}
