/*
 * Preset for Questa Verilog builds, with Windows and POSIX variants chosen by os.name. The full
 * command recreates the work library and runs vlog into it, and clean leaves an empty library
 * behind. Auto runs vlog into the existing library.
 */
package ro.evvono.dvt.externaltools.defaults;

import java.io.File;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for Questa Verilog
 */
public class QuestaBuilderConfigurationVlog extends ExternalToolsConfiguration {

	public QuestaBuilderConfigurationVlog() {
		// This is set before the OS check and never reassigned, so auto runs vlog with no shell
		// wrapper; the separator gives "\work" on Windows and "/work" elsewhere.
		this.setAutoCommand("vlog -mfcu -incr -f ${dvt_current_build_file} -work ${project_loc}"+File.separator+"work");
		this.setName("Questa_Verilog_Builder");
		String shell = ExternalToolsUtil.getShell();
		boolean isWindows = System.getProperty("os.name").startsWith("Windows");
		if (isWindows) {
			// This follows the same cmd pattern as the VHDL preset: a missing work folder is
			// ignored silently, and vlog runs only if vlib succeeds.
			this
					.setFullCommand(shell
							+ " /c \"rmdir /s /q  ${project_loc}\\work 2>nul & vlib ${project_loc}\\work && vlog -mfcu -incr -f ${dvt_current_build_file} -work ${project_loc}\\work\"");
			this
			.setCleanCommand(shell
					+ " /c \"rmdir /s /q  ${project_loc}\\work 2>nul & vlib ${project_loc}\\work\"");
		} else {
			
			//the same thing but in something readable linux
			this.setFullCommand(shell + " -c \"rm -rf ${project_loc}/work; vlib ${project_loc}/work; vlog -mfcu -incr -f ${dvt_current_build_file} -work ${project_loc}/work\"");
			// Recreating the library right after deleting it means clean leaves an empty work
			// library rather than none.
			this.setCleanCommand(shell + " -c \"rm -rf ${project_loc}/work; vlib ${project_loc}/work\"");
		}
		// This uses the same separator-dependent workspace path as the Questa VHDL preset.
		this.setWorkingDir("${workspace_loc:" + File.separator + "${project_name}}");
		this.setFilterKinds(new String[] { "Questa" });
	}

	@Override
	public String getConfigurationType() {
		return "Questa Verilog Builder (pre-configured)";
	}

}
