package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.buildconfig.AlteraAutoconfigUtils.QuartusProjectInfo;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils.XilinxProjectInfo;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils.XilinxProjectType;

/**
 * Stores all the required auto guess compilation root information for a given
 * working directory. The info includes specific project info (quartus / ise /
 * vivado project files).
 */
public class AutoconfigCompilationRootInfo {
	/**
	 * Maximum walk depth: only the directory itself and its direct children.
	 */
	private static final int DEPTH_ONE = 1;

	/** The Quartus project info. */
	public QuartusProjectInfo quartusProjectInfo;

	/** The Vivado project info. */
	public XilinxProjectInfo vivadoProjectInfo;

	/** The ISE project info. */
	public XilinxProjectInfo iseProjectInfo;

	/** Indicates whether project is Quartus project */
	public boolean isQuartusProject;

	/** Indicates whether project is ISE project */
	public boolean isISEProject;

	/** Indicates whether project is Vivado project */
	public boolean isVivadoProject;

	/**
	 * Constructor: instantiates a new autoconfig compilation root info.
	 */
	private AutoconfigCompilationRootInfo() {
	}

	/**
	 * Sets the vivado project info.
	 *
	 * @param vivadoProjectInfo
	 *            the new vivado project info
	 */
	private void setVivadoProjectInfo(XilinxProjectInfo vivadoProjectInfo) {
		// The flag is derived from the argument, so it always agrees with whether the info field
		// is null.
		isVivadoProject = (vivadoProjectInfo != null);
		this.vivadoProjectInfo = vivadoProjectInfo;
	}

	/**
	 * Sets the ise project info.
	 *
	 * @param iseProjectInfo
	 *            the new ise project info
	 */
	private void setISEProjectInfo(XilinxProjectInfo iseProjectInfo) {
		isISEProject = (iseProjectInfo != null);
		this.iseProjectInfo = iseProjectInfo;
	}

	/**
	 * Sets the quartus project info.
	 *
	 * @param quartusProjectInfo
	 *            the new quartus project info
	 */
	private void setQuartusProjectInfo(QuartusProjectInfo quartusProjectInfo) {
		isQuartusProject = (quartusProjectInfo != null);
		this.quartusProjectInfo = quartusProjectInfo;
	}

	/**
	 * Compute info for directory.
	 *
	 * @param directory
	 *            the directory whose info is to compute
	 * @param scanningtimer
	 *            Help timer to limit this process in case it takes too long
	 * @return the autoconfig compilation root info
	 * @throws Exception
	 *             the exception
	 */
	public static AutoconfigCompilationRootInfo computeInfoForDirectory(File directory, TimeoutTimer scanningtimer) throws Exception {
		// Without read and execute rights the directory cannot be listed. Null tells the caller
		// there is no info at all, which differs from a result with every project flag false.
		if (directory == null || !directory.exists() || !directory.isDirectory() || !directory.canRead()
				|| !directory.canExecute()) {
			return null;
		}

		AutoconfigCompilationRootInfo result = new AutoconfigCompilationRootInfo();

		// TreeSet keeps the project files in path order, so the arrays handed to the info objects,
		// and the first Xilinx project file, are the same on every run. The revision files only
		// need membership, so a HashSet is enough.
		final Set<File> quartusProjectFiles = new TreeSet<File>();
		final Set<File> quartusRevisionFiles = new HashSet<File>();
		final Set<File> vivadoProjectFiles = new TreeSet<File>();
		final Set<File> iseProjectFiles = new TreeSet<File>();
		final Set<String> failedFiles = new LinkedHashSet<String>();

		// Depth 1 means only the direct entries of the directory are examined. Subdirectories at
		// that depth go to visitFile, not preVisitDirectory, so they are matched by name like
		// files. No FileVisitOption means symbolic links are not followed.
		Files.walkFileTree(directory.toPath(), EnumSet.noneOf(FileVisitOption.class), DEPTH_ONE, new FileVisitor<Path>() {

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				// At this depth only the root is pre-visited, so a timeout here skips the whole
				// listing and yields an info with no projects.
				if (scanningtimer != null && scanningtimer.isTimeout()) {
					return FileVisitResult.TERMINATE;
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				// TERMINATE stops the walk but keeps what was already collected, so the result is
				// built from a partial listing.
				if (scanningtimer != null && scanningtimer.isTimeout()) {
					return FileVisitResult.TERMINATE;
				}
				// Matching is by suffix of the whole path string. One entry can land in several
				// sets if the suffixes overlap.
				String fileName = file.toString();
				if (fileName.endsWith(".qpf")) {
					quartusProjectFiles.add(file.toFile());
				}
				if (fileName.endsWith(".qsf")) {
					quartusRevisionFiles.add(file.toFile());
				}
				if (fileName.endsWith(XilinxProjectType.ISE_PROJECT.projectFileSuffix)) {
					iseProjectFiles.add(file.toFile());
				}
				if (fileName.endsWith(XilinxProjectType.VIVADO_PROJECT.projectFileSuffix)) {
					vivadoProjectFiles.add(file.toFile());
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
				// An entry that cannot be read is recorded and skipped, so one bad entry does not
				// abort the scan.
				failedFiles.add(file.toAbsolutePath().toString());
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				return FileVisitResult.CONTINUE;
			}
		});

		// compute quartus project info
		result.setQuartusProjectInfo(getQuartusProjectInfo(quartusProjectFiles, quartusRevisionFiles));
		result.setISEProjectInfo(getXilinxProjectInfo(iseProjectFiles, XilinxProjectType.ISE_PROJECT));
		result.setVivadoProjectInfo(getXilinxProjectInfo(vivadoProjectFiles, XilinxProjectType.VIVADO_PROJECT));

		return result;
	}

	/**
	 * Gets the quartus project info, built from the Quartus project and
	 * revision files.
	 *
	 * @param quartusProjectFiles
	 *            the quartus project files
	 * @param quartusRevisionFiles
	 *            the quartus revision files
	 * @return the quartus project info
	 */
	private static QuartusProjectInfo getQuartusProjectInfo(Set<File> quartusProjectFiles, Set<File> quartusRevisionFiles) {
		// A Quartus project needs both a .qpf and at least one .qsf. Either one alone gives no
		// Quartus info.
		if (quartusProjectFiles.isEmpty() || quartusRevisionFiles.isEmpty()) {
			return null;
		}

		return new QuartusProjectInfo(quartusProjectFiles.toArray(new File[quartusProjectFiles.size()]), quartusRevisionFiles);
	}

	/**
	 * Gets the xilinx project info, preparing the Xilinx project info structure
	 * for the working directory.
	 *
	 * @param xilinxProjectFiles
	 *            the xilinx project files
	 * @param xilinxProjectType
	 *            the xilinx project type
	 * @return the xilinx project info
	 * @throws Exception
	 *             the exception
	 */
	private static XilinxProjectInfo getXilinxProjectInfo(Set<File> xilinxProjectFiles, XilinxProjectType xilinxProjectType) throws Exception {
		if (xilinxProjectFiles.isEmpty()) {
			return null;
		}

		XilinxProjectInfo projectInfo = new XilinxProjectInfo(xilinxProjectFiles.toArray(new File[xilinxProjectFiles.size()]), xilinxProjectType);

		// The natures come only from the first project file in path order. Any other project files
		// in the directory add nothing to them.
		File xilinxProjectFile = projectInfo.projectFiles[0];
		XilinxProjectConfigParser configParser = xilinxProjectType.getConfigParser(projectInfo.projectName, xilinxProjectFile,
				xilinxProjectFile.getParent(), null, null, null);
		projectInfo.setProjectNatures(configParser.getProjectNatures());

		return projectInfo;
	}

}
