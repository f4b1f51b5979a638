/*
 * Preset for compiling Verilog with ncverilog. The constructor sets a shell-wrapped full command,
 * no auto command, and a clean command that removes ncverilog.log and INCA_libs, plus the working
 * directory and IUS filter kind.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS NCVerilog
 */
public class NCVlogBuilderConfigurationVlog extends ExternalToolsConfiguration {
	public NCVlogBuilderConfigurationVlog() {
		this.setName("NC-Verilog_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This uses the same +compile +sv options as the irun Verilog preset.
		this.setFullCommand(shell + " -c \"ncverilog +compile +sv -f ${dvt_current_build_file}\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf ncverilog.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "IUS" });
	}

	@Override
	public String getConfigurationType() {
		return "NC-Verilog Builder (pre-configured)";
	}

}
