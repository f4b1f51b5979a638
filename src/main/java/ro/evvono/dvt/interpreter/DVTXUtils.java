/*
 * Pulls simulation run arguments out of a project's active build configuration.
 * parseRunArgsFromActiveBuild resolves the config file path against the project location.
 * getRunArgsFromFile then parses that file through a temporary dummy project registered with the
 * build-config manager. The result drops test-name, verbosity and seed arguments and is joined
 * with spaces; the string constants are the plus-argument prefixes used on the simulator command
 * line.
 */
package ro.evvono.dvt.interpreter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.cli.DummyProject;

public class DVTXUtils {
    public static final String UVM_VERBOSITY = "+UVM_VERBOSITY=";
    public static final String OVM_VERBOSITY = "+OVM_VERBOSITY=";
    public static final String OVM_TESTNAME = "+OVM_TESTNAME=";
    public static final String UVM_TESTNAME = "+UVM_TESTNAME=";
    public static final String SEED = "+SEED=";
    public static final String ADDITIONAL_ARGS = "+ARGS=";
    public static final String GENERATE_VCD = "+dvt_sim_create_vcd";
    public static final String OPEN_WAVE_VIEWER = "+open_wave_viewer";
    public static final String RUN_MODE = "+dvt_sim_run_mode";

    /**
     * Prefixes are compared against the upper-cased argument, e.g. "+uvm_testname=my_test" becomes
     * "+UVM_TESTNAME=MY_TEST", starts with "+UVM_TESTNAME" and is dropped.
     */
    public enum IGNORED_ARGUMENTS {
        UVM_TESTNAME("+UVM_TESTNAME"), UVM_VERBOSITY("+UVM_VERBOSITY"), SEED("+SEED");

        String name;

        IGNORED_ARGUMENTS(String name) {
            this.name = name;
        }
    }

    public static Set<String> getRunArgsFromFile(String runArgsFileAbsolutePath) {
        // The dummy project is rooted at the JVM working directory taken from the user.dir
        // property.
        DummyProject dummyProject = DummyProject.create(Path.fromOSString(System.getProperty("user.dir")),
                ResourcesPlugin.getWorkspace());
        try {
            // register the file as build config
            BuildConfigManager.initBatch(dummyProject, runArgsFileAbsolutePath, EnumSet.of(LanguageKind.VLOG));
            // A null parser yields an empty set; otherwise the parser's collected user simulation
            // arguments are returned.
            BuildConfigParser parser = BuildConfigManager.parseSimArgs(dummyProject);
            if (parser == null)
                return Collections.emptySet();
            return parser.getfSimUserArgs();
        } finally {
            BuildConfigManager.clean(dummyProject, IncrementalProjectBuilder.INCREMENTAL_BUILD);
            BuildConfigManager.removeProject(dummyProject);
        }
    }

    public static String parseRunArgsFromActiveBuild(IProject project) {
        ActiveBuildConfig buildConfig = BuildConfigManagerCommon.getBuildConfig(project);
        // With no active build config the result is an empty string.
        if (buildConfig == null)
            return "";
        IPath cmdFileResource = project.getLocation();
        String fileContent = buildConfig.getPath();
        String runArgsFileAbsolutePath = "";
        // If the project has no location or the config has no path, runArgsFileAbsolutePath stays
        // empty and that empty string is what gets returned.
        if (cmdFileResource != null && fileContent != null) {
            runArgsFileAbsolutePath = cmdFileResource.append(fileContent).toOSString();
            Set<String> runArgsFromFile = getRunArgsFromFile(runArgsFileAbsolutePath);
            // Example: arguments "+SEED=5" and "+ARGS=x" leave only "+ARGS=x", because "+SEED=5"
            // starts with the ignored "+SEED" prefix.
            return runArgsFromFile.stream().filter(arg -> Arrays.stream(IGNORED_ARGUMENTS.values())
                    .noneMatch(c -> arg.toUpperCase().startsWith(c.name))).collect(Collectors.joining(" "));
        }
        return runArgsFileAbsolutePath;
    }
}
