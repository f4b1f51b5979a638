/*
 * Preset for ncverilog Verilog builds with UVM. The constructor sets a shell-wrapped full command,
 * an empty auto command, the ncverilog clean command, the working directory and two filter kinds.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS NC UVM Verilog
 */
public class NCVlogBuilderUVMConfigurationVlog extends ExternalToolsConfiguration {
	public NCVlogBuilderUVMConfigurationVlog() {
		this.setName("NC-Verilog_UVM_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This is the plain ncverilog command with -uvm appended after the build file option.
		this.setFullCommand(shell + " -c \"ncverilog +compile +sv -f ${dvt_current_build_file} -uvm\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf ncverilog.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		// Lists UVM alongside IUS, whereas the plain ncverilog preset lists only IUS.
		this.setFilterKinds(new String[] { "IUS", "UVM" });
	}

	@Override
	public String getConfigurationType() {
		return "NC-Verilog UVM Builder (pre-configured)";
	}

}
