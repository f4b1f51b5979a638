package ro.evvono.dvt.cli;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.interpreter.DVTXUtils;
import ro.evvono.dvt.interpreter.RunProjectContributorsProxy;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Handles the "runProject" command by turning CLI options into simulator plusargs and starting a
 * simulation for one existing workspace project.
 */
public class RunProjectHandler extends AbstractCliHandlerDelegate {

    private static final String COMMAND_NAME = "runProject"; //$NON-NLS-1$
    private static final String PROJECT_OPTION = "project"; //$NON-NLS-1$
    private static final String ARGS_FILE_OPTION = "run_cmd"; //$NON-NLS-1$
    private static final String SEED_OPTION = "seed"; //$NON-NLS-1$
    private static final String UVM_TEST_OPTION = "uvm_test"; //$NON-NLS-1$
    private static final String OVM_TEST_OPTION = "ovm_test"; //$NON-NLS-1$
    private static final String UVM_VERBOSITY_OPTION = "uvm_verbosity"; //$NON-NLS-1$
    private static final String OVM_VERBOSITY_OPTION = "ovm_verbosity"; //$NON-NLS-1$
    private static final String USE_BUILT_IN_DPIC_OPTION = "use_built_in_dpic"; //$NON-NLS-1$
    private static final String DEBUG_MODE_OPTION = "debug"; //$NON-NLS-1$
    private static final String GENERATE_VCD_OPTION = "generate_vcd"; //$NON-NLS-1$
    private static final String OPEN_WAVE_VIEWER_OPTION = "open_wave_viewer"; //$NON-NLS-1$

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine cmdLine) throws DVTCliException, CoreException {
        // Get the project name and validate it
        String projectName = cmdLine.getOptionValue(PROJECT_OPTION);
        // An empty name is rejected too, because getProject would not point to a usable project
        // for it.
        if (projectName == null || projectName.isEmpty()) {
            throw new DVTCliException("A project name must be specified."); //$NON-NLS-1$
        }
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = workspaceRoot.getProject(projectName);
        if (project == null || !project.exists()) {
            throw new DVTCliException("Project '" + projectName + "' does not exist in the workspace."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Try to get the location of the project and validate it then add the specified arguments
        IPath projectLocation = project.getLocation();
        if (projectLocation == null) {
            throw new DVTCliException("Project location could not be determined."); //$NON-NLS-1$
        }
        List<String> runArgs = new ArrayList<>();
        String runArgsFilePath = cmdLine.getOptionValue(ARGS_FILE_OPTION);
        if (runArgsFilePath != null && !runArgsFilePath.isEmpty()) {
            // Arguments from the file come first, and the options below are appended after them in
            // a fixed order.
            runArgs.addAll(getRunArgsFromFile(runArgsFilePath, projectLocation));
        }
        String seed = cmdLine.getOptionValue(SEED_OPTION);
        if (seed != null) {
            // Each value is passed through unchanged as a plusarg, for example seed 42 becomes
            // "+SEED=42".
            runArgs.add("+SEED=" + seed); //$NON-NLS-1$
        }
        String uvmTestName = cmdLine.getOptionValue(UVM_TEST_OPTION);
        if (uvmTestName != null) {
            runArgs.add("+UVM_TESTNAME=" + uvmTestName); //$NON-NLS-1$
        }
        String ovmTestName = cmdLine.getOptionValue(OVM_TEST_OPTION);
        if (ovmTestName != null) {
            runArgs.add("+OVM_TESTNAME=" + ovmTestName); //$NON-NLS-1$
        }
        String uvmVerbosity = cmdLine.getOptionValue(UVM_VERBOSITY_OPTION);
        if (uvmVerbosity != null) {
            runArgs.add("+UVM_VERBOSITY=" + uvmVerbosity); //$NON-NLS-1$
        }
        String ovmVerbosity = cmdLine.getOptionValue(OVM_VERBOSITY_OPTION);
        if (ovmVerbosity != null) {
            runArgs.add("+OVM_VERBOSITY=" + ovmVerbosity); //$NON-NLS-1$
        }
        if (cmdLine.hasOption(USE_BUILT_IN_DPIC_OPTION)) {
            runArgs.add("+dvtx_native_jimpl_uvm"); //$NON-NLS-1$
        }
        // Run mode is the default; the debug flag switches to debug mode.
        boolean isRunMode = !cmdLine.hasOption(DEBUG_MODE_OPTION);
        if (cmdLine.hasOption(GENERATE_VCD_OPTION)) {
            runArgs.add("+dvt_sim_create_vcd"); //$NON-NLS-1$
        }
        if (cmdLine.hasOption(OPEN_WAVE_VIEWER_OPTION)) {
            runArgs.add("+open_wave_viewer"); //$NON-NLS-1$
        }
        // The INSTNACE spelling is the field's actual name.
        RunProjectContributorsProxy.INSTNACE.startXSim(project, runArgs.toArray(new String[0]), isRunMode);
    }

    /**
     * Gets the run args from the file in the specified location.
     *
     * @param filePath the path to the file
     * @param projectLocation the project location to be used as base if the file path is not absolute
     * @return a {@link List} containing the run arguments or an empty {@link List} if no arguments were provided in the file
     * @throws DVTCliException if the file does not exist
     */
    private List<String> getRunArgsFromFile(String filePath, IPath projectLocation) throws DVTCliException {
        File file = new File(filePath);
        // Relative paths are taken from the project location, not from cwd.
        if (!file.isAbsolute()) {
            // File path corresponds to a relative path to project
            file = new File(projectLocation.append(filePath).toOSString());
        }
        try {
            // Try getting the list of run args from this file
            String fileCanonicalPath = file.getCanonicalPath();
            if (!file.exists() || !file.isFile()) {
                throw new DVTCliException("Run args file does not exist: " + fileCanonicalPath); //$NON-NLS-1$
            }
            Set<String> runArgsFromFile = DVTXUtils.getRunArgsFromFile(fileCanonicalPath);
            // A missing or empty argument set adds nothing, not even the "+ARGS=" marker.
            if (runArgsFromFile == null || runArgsFromFile.isEmpty()) {
                return Collections.emptyList();
            }
            ArrayList<String> runArgsList = new ArrayList<>();
            // The "+ARGS=" marker goes first, and the file's arguments follow it as separate
            // entries.
            runArgsList.add("+ARGS="); //$NON-NLS-1$
            runArgsList.addAll(runArgsFromFile);
            return runArgsList;
        } catch (IOException e) {
            // The canonical path could not be resolved
            DVTLogger.INSTANCE.logError(e);
            throw new DVTCliException("Run args file does not exist. Check the logs for more information."); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isAvailable() {
        return DVTPlugin.getDefault().collect().ccc();
    }

    @Override
    public Options getOptions() {
        final Options options = new Options();
        // Simulation options
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(PROJECT_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(ARGS_FILE_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(SEED_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(UVM_TEST_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(OVM_TEST_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(UVM_VERBOSITY_OPTION));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create(OVM_VERBOSITY_OPTION));
        options.addOption(OptionBuilder.create(USE_BUILT_IN_DPIC_OPTION));
        options.addOption(OptionBuilder.create(DEBUG_MODE_OPTION));
        options.addOption(OptionBuilder.create(GENERATE_VCD_OPTION));
        options.addOption(OptionBuilder.create(OPEN_WAVE_VIEWER_OPTION));
        return options;
    }

}
