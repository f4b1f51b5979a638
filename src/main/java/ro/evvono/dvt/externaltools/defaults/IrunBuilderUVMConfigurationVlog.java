package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS IRUN UVM Verilog
 */
public class IrunBuilderUVMConfigurationVlog extends ExternalToolsConfiguration {

	/**
	 * Preset for irun Verilog builds with UVM. The constructor sets a shell-wrapped full command,
	 * an empty auto command, the irun clean command, the working directory and two filter kinds.
	 */
	public IrunBuilderUVMConfigurationVlog() {
		this.setName("irun_uvm_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This is the plain Verilog irun command with -uvm appended after the build file option.
		this.setFullCommand(shell + " -c \"irun +compile +sv -f ${dvt_current_build_file} -uvm\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf irun.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		// Lists UVM alongside IUS, whereas the plain Verilog preset lists only IUS.
		this.setFilterKinds(new String[] { "IUS", "UVM" });
	}

	@Override
	public String getConfigurationType() {
		return "irun UVM Builder (pre-configured)";
	}

}
