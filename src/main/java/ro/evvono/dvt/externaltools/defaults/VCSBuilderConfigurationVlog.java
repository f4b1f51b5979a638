/*
 * Preset for VCS Verilog builds. The full command compiles everything listed in the build file,
 * while auto compiles only the current resource. Both send build output to fixed /tmp paths, which
 * clean removes again along with local simv and csrc files.
 */
package ro.evvono.dvt.externaltools.defaults;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;

/**
 * Configuration for Synopsys VCS Verilog
 */
public class VCSBuilderConfigurationVlog extends ExternalToolsConfiguration {
	public VCSBuilderConfigurationVlog() {
		this.setName("VCS_Verilog_Builder");
		String shell = ExternalToolsUtil.getShell();
		this.setFullCommand(shell + " -c \"vcs -sverilog +verilog1995ext+.v -f ${dvt_current_build_file} -Mdir=/tmp/csrc_dvt -o /tmp/simv_dvt -V\"");
		// Passes ${resource_loc} instead of -f with the build file, so only that single file is
		// compiled, with the same options and output paths as the full build.
		this.setAutoCommand(shell + " -c \"vcs -sverilog +verilog1995ext+.v ${resource_loc} -Mdir=/tmp/csrc_dvt -o /tmp/simv_dvt -V\"");
		// The globs cover simv and csrc output in the working directory, and /tmp/simv* also
		// matches /tmp/simv_dvt.
		this.setCleanCommand(shell + " -c \"rm -rf simv* csrc* /tmp/csrc_dvt /tmp/simv*\"");
		this.setWorkingDir("${workspace_loc:/${project_name}}");
		this.setFilterKinds(new String[] { "VCS" });
	}

	@Override
	public String getConfigurationType() {
		return "VCS Verilog Builder (pre-configured)";
	}

}
