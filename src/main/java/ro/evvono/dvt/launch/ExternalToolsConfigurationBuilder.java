/*
 * Collects launch configuration attributes into one ExternalToolsConfiguration through chained
 * calls, each of which reads one attribute and stores it on the same instance. build returns that
 * instance itself, so calls made after build still change it.
 * DVTLaunchConfigurationDelegate.launch calls withName, the four associate methods and build in
 * that order.
 */
package ro.evvono.dvt.launch;

import java.io.IOException;
import java.io.StringReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.pattern.PatternReaderWriter;
import ro.evvono.dvt.utils.DVTStringUtil;

public class ExternalToolsConfigurationBuilder {

    private final ExternalToolsConfiguration configuration = new ExternalToolsConfiguration();
    private final ILaunchConfiguration config;
    private final IProject project;
    private static final String EMPTY_STRING = "";

    public ExternalToolsConfigurationBuilder(ILaunchConfiguration config, IProject project) {
        this.config = config;
        this.project = project;
    }

    /**
     * Appends the suffix to the configuration name; for example, 'sim' with ' [DVT Generic]
     * Command Process' gives 'sim [DVT Generic] Command Process'.
     */
    public ExternalToolsConfigurationBuilder withName(String customName) {
        configuration.setName(config.getName() + customName);
        return this;
    }

    public ExternalToolsConfigurationBuilder associateWorkingDirectory() throws CoreException {
        String workingDirectoryName = config.getAttribute("ro.evvono.dvt.launch.WORKING_DIRECTORY", EMPTY_STRING);

        // An empty attribute falls back to the project location, which requires a non-null
        // project.
        if (EMPTY_STRING.equals(workingDirectoryName)) {
            workingDirectoryName = project.getLocation().toOSString();
        }

        configuration.setWorkingDir(workingDirectoryName);
        return this;
    }

    public ExternalToolsConfigurationBuilder associateFilterKinds() throws CoreException {
        String filterKinds = config.getAttribute("ro.evvono.dvt.launch.FILTERS_KIND", EMPTY_STRING);
        // The comma-separated attribute, such as 'a,b', is split on commas into the filter kinds.
        configuration.setFilterKinds(DVTStringUtil.split(",", filterKinds));
        return this;
    }

    public ExternalToolsConfigurationBuilder associateWSLink() throws CoreException {
        // Defaults to true when the attribute is not set.
        configuration.setWSLink(config.getAttribute("ro.evvono.dvt.launch.WORKING_SET_LINK_FILTER", true));
        return this;
    }

    public ExternalToolsConfigurationBuilder associatePatterns() throws CoreException, IOException {
        String patternsXML = config.getAttribute("ro.evvono.dvt.launch.LAUNCH_PATTERNS", EMPTY_STRING);

        // Patterns are parsed from the attribute's XML only when it is non-empty; otherwise the
        // configuration keeps its existing patterns.
        if (patternsXML.length() != 0) {
            final StringReader reader = new StringReader(patternsXML);
            final ExternalToolsPattern[] patterns = new PatternReaderWriter().read(reader);
            reader.close();

            configuration.setPatterns(patterns);
        }

        return this;
    }

    public ExternalToolsConfiguration build() {
        return configuration;
    }
}
