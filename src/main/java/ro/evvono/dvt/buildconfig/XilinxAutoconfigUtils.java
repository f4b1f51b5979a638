package ro.evvono.dvt.buildconfig;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Auto-configuration from a Xilinx project found in the compilation root: an ISE project (.xise)
 * or a Vivado project (.xpr) is read into build directives.
 */
public class XilinxAutoconfigUtils {

	/**
	 * The suffix tells the type of a project file; the tool name is a display name such as
	 * "Vivado".
	 */
	public enum XilinxProjectType {
		ISE_PROJECT(".xise", "ISE"),
		VIVADO_PROJECT(".xpr", "Vivado");

		public final String projectFileSuffix;

		private final String xilinxTool;

		private XilinxProjectType(String projectFileSuffix, String xilinxTool) {
			this.projectFileSuffix = projectFileSuffix;
			this.xilinxTool = xilinxTool;
		}

		public String getXilinxTool() {
			return xilinxTool;
		}

		/**
		 * A parser for the given project file; with null parameters it only answers
		 * getProjectNatures.
		 */
		public XilinxProjectConfigParser getConfigParser(String projectName, File projectFile, String projectRoot,
				BuildConfigParser.AutoConfigParameters parameters, DVTBuildConsole logConsole,
				IProgressMonitor buildConfigMonitor) throws Exception {
			// Every type but VIVADO_PROJECT gets the ISE parser, so a new type needs its own case
			// here.
			switch (this) {
			case VIVADO_PROJECT:
				return new XilinxVivadoParser(projectFile, projectRoot, parameters, logConsole, buildConfigMonitor);
			default:
				return new XilinxISEParser(projectFile, projectRoot, parameters, logConsole, buildConfigMonitor);
			}
		}
	}

	/**
	 * The Xilinx project files found in a folder; the first one names the project.
	 */
	public static class XilinxProjectInfo {
		public String projectName;
		public File[] projectFiles;
		public XilinxProjectType projectType;
		public String[] dvtNatures;

		public XilinxProjectInfo(File[] projectFiles, XilinxProjectType projectType) {
			this.projectFiles = projectFiles;
			this.projectType = projectType;
			// The name is the base name of the first file, e.g. "top.xpr" gives "top"; an empty
			// array throws ArrayIndexOutOfBoundsException.
			this.projectName = FilenameUtils.getBaseName(projectFiles[0].getName());
		}

		public void setProjectNatures(String[] dvtNatureIds) {
			dvtNatures = dvtNatureIds;
		}
	}

	/**
	 * Reads the first project file of the info into build directives. Any failure gives an
	 * ERROR result, so auto-config goes on with the default scan.
	 */
	public static AutoConfigResult getXilinxAutoConfigResult(IProject project, String compilationRootPath,
			XilinxProjectInfo xilinxProjectInfo, BuildConfigParser.AutoConfigParameters parameters,
			DVTBuildConsole buildConsole, IProgressMonitor buildConfigMonitor) {
		try {
			// Only the first file is read; the other files of the info are not used here.
			File projectFile = xilinxProjectInfo.projectFiles[0];
			buildConsole.print(AutoConfig.AUTO_CONFIG_MSG_PREFIX + "Reading " + projectFile.getAbsolutePath());
			XilinxProjectConfigParser parser = xilinxProjectInfo.projectType.getConfigParser(
					xilinxProjectInfo.projectName, projectFile, compilationRootPath, parameters, buildConsole,
					buildConfigMonitor);
			// The simulation fileset directive applies only to Vivado projects; a value that is
			// empty or not a String leaves the parser's fileset unset.
			if (parser instanceof XilinxVivadoParser) {
				Object simFileSet = BuildConfigManager.getDVTConfig(project, parameters.invocation,
						IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_VIVADO_SIM_FILESET);
				if (simFileSet instanceof String && !((String) simFileSet).isEmpty()) {
					((XilinxVivadoParser) parser).setActiveSimulationFileSet((String) simFileSet);
				}
			}
			return parser.getAutoconfigResult();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Auto-config - Xilinx: ", e);
			// A null message is replaced by the class name, so the result always carries some
			// error text.
			return new AutoConfigResult(AutoConfigResult.Status.ERROR, AutoConfigResult.AlgorithmKind.XILINX)
					.addErrorMessage(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
		}
	}
}
