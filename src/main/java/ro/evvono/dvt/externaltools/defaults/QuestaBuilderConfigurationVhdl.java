/*
 * Preset for Questa VHDL builds whose commands depend on the host OS: Windows gets cmd syntax
 * after /c, and other systems get POSIX syntax after -c. The full command deletes and recreates
 * the work library and then compiles into it. Clean only recreates the empty library, and auto
 * compiles into whatever library already exists.
 */
package ro.evvono.dvt.externaltools.defaults;

import java.io.File;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for Questa VHDL
 */
public class QuestaBuilderConfigurationVhdl extends ExternalToolsConfiguration {

	public QuestaBuilderConfigurationVhdl() {
		this.setName("Questa_VHDL_Builder");
		String shell = ExternalToolsUtil.getShell();
		// The os.name property reads like "Windows 10" on Windows JVMs, so the prefix test selects
		// the cmd branch.
		boolean isWindows = System.getProperty("os.name").startsWith("Windows");
		if (isWindows) {
			// In cmd, "2>nul &" hides the rmdir error when work is absent and carries on, while
			// "&&" runs vcom only if vlib succeeded.
			this
					.setFullCommand(shell
							+ " /c \"rmdir /s /q ${project_loc}\\work 2>nul & vlib ${project_loc}\\work && vcom -f ${dvt_current_build_file} -work ${project_loc}\\work\"");
			this
			.setCleanCommand(shell
					+ " /c \"rmdir /s /q ${project_loc}\\work 2>nul & vlib ${project_loc}\\work\"");
			this
			.setAutoCommand(shell
					+ " /c \"vcom -f ${dvt_current_build_file} -work ${project_loc}\\work\"");
		} else {
			/*	the same thing but in something readable linux
			 * rm -rf ${project_loc}/work
			 * vlib ${project_loc}/work
			 * vcom -f ${dvt_current_build_file} -work ${project_loc}/work
			*/
			this.setFullCommand(shell + " -c \"rm -rf ${project_loc}/work; vlib ${project_loc}/work; vcom -f ${dvt_current_build_file} -work ${project_loc}/work\"");
			// Steps separated by semicolons run regardless of the previous exit status, so vcom is
			// attempted even if vlib fails.
			this.setCleanCommand(shell + " -c \"rm -rf ${project_loc}/work; vlib ${project_loc}/work\"");
			this.setAutoCommand(shell + " -c \"vcom -f ${dvt_current_build_file} -work ${project_loc}/work\"");
		}

		// File.separator yields "${workspace_loc:\${project_name}}" on Windows and
		// "${workspace_loc:/${project_name}}" elsewhere; the non-Questa presets always use a
		// slash.
		this.setWorkingDir("${workspace_loc:" + File.separator + "${project_name}}");
		this.setFilterKinds(new String[] { "Questa" });
	}

	@Override
	public String getConfigurationType() {
		return "Questa VHDL Builder (pre-configured)";
	}

}
