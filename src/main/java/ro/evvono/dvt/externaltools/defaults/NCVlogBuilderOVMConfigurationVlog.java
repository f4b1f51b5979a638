/*
 * Preset for ncverilog Verilog builds with OVM. The constructor sets a shell-wrapped full command,
 * an empty auto command, the ncverilog clean command, the working directory and two filter kinds.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS NC OVM Verilog
 */
public class NCVlogBuilderOVMConfigurationVlog extends ExternalToolsConfiguration {
	public NCVlogBuilderOVMConfigurationVlog() {
		this.setName("NC-Verilog_OVM_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This is the plain ncverilog command with -ovm appended after the build file option.
		this.setFullCommand(shell + " -c \"ncverilog +compile +sv -f ${dvt_current_build_file} -ovm\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf ncverilog.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		// Lists OVM alongside IUS, whereas the plain ncverilog preset lists only IUS.
		this.setFilterKinds(new String[] { "IUS", "OVM" });
	}

	@Override
	public String getConfigurationType() {
		return "NC-Verilog OVM Builder (pre-configured)";
	}

}
