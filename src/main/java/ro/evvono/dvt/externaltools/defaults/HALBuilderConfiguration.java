/*
 * Preset for an HAL lint run: the constructor fills the inherited command fields, with the full
 * command going through the shell from ExternalToolsUtil.getShell() with -c, an empty auto
 * command, and a clean command that removes the log and the INCA_libs folder.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for IUS HAL
 */
public class HALBuilderConfiguration extends ExternalToolsConfiguration {
	public HALBuilderConfiguration() {
		this.setName("HAL_Builder");
		String shell = ExternalToolsUtil.getShell();
		// sed turns each "+incdir+" into "-incdir " in a separate .hal copy, so "+incdir+rtl"
		// becomes "-incdir rtl"; hal then reads that copy, and the build file itself is left
		// unchanged.
		this.setFullCommand(shell + " -c \"sed -e 's/+incdir+/-incdir /g' ${dvt_current_build_file} > ${dvt_current_build_file}.hal; " + "hal -messages -f ${dvt_current_build_file}.hal\"");
		this.setAutoCommand("");
		this.setCleanCommand(shell + " -c \"rm -rf hal.log ${project_loc}/INCA_libs\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "IUS" });
	}

	@Override
	public String getConfigurationType() {
		return "HAL Builder (pre-configured)";
	}

}
