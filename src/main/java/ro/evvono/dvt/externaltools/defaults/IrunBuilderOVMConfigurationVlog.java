package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS IRUN OVM Verilog
 */
public class IrunBuilderOVMConfigurationVlog extends ExternalToolsConfiguration {

	/**
	 * Preset for irun Verilog builds with OVM. The constructor sets a shell-wrapped full command,
	 * an empty auto command, the irun clean command, the working directory and two filter kinds.
	 */
	public IrunBuilderOVMConfigurationVlog() {
		this.setName("irun_ovm_Builder");
		String shell = ExternalToolsUtil.getShell();
		// This is the plain Verilog irun command with -ovm appended after the build file option.
		this.setFullCommand(shell + " -c \"irun +compile +sv -f ${dvt_current_build_file} -ovm\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf irun.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		// Lists OVM alongside IUS, whereas the plain Verilog preset lists only IUS.
		this.setFilterKinds(new String[] { "IUS", "OVM" });
	}

	@Override
	public String getConfigurationType() {
		return "irun OVM Builder (pre-configured)";
	}

}
