/*
 * Collects the directories a project's build configuration refers to, as sorted OS path strings
 * without duplicates. It adds the parent directory of each hyperlinked property file. For each
 * invocation it adds the compilation root, the include directories, the library directories and
 * library-file parents, and the Specman path entries from five sources. When the project has no
 * parsed invocations it returns an empty list without looking at anything else.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;

public enum AutoFiltersUtils {

    INSTANCE;

    public List<String> getBuildConfigDirs(IProject project) {
        List<Invocation> invocations = BuildConfigManager.getInvocations(project);
        // A null list means the build config has not been parsed yet, so a new, modifiable empty
        // list is returned.
        if (invocations == null) {
            return new ArrayList<>();
        }
        // The comparison uses the OS string with any trailing separator removed, so "rtl/" and
        // "rtl" are one entry, and the form added first is kept. Entries are ordered by plain
        // string comparison.
        Set<IPath> result = new TreeSet<IPath>((path1, path2) -> {
            String p1 = path1.removeTrailingSeparator().toOSString();
            String p2 = path2.removeTrailingSeparator().toOSString();
            return p1.compareTo(p2);
        });

        List<BuildConfigProperty> hyperlinkedProps = BuildConfigManager.getHyperlinkedProperties(project);
        // Each hyperlinked file contributes its parent directory, for example "src/top.sv" adds
        // "src".
        for (BuildConfigProperty hyperlinkedProp : hyperlinkedProps) {
            //all the files should be on the project
            result.add(Path.fromOSString(hyperlinkedProp.getValue()).removeLastSegments(1));
        }


        for (Invocation invocation : invocations) {

            //add the compilation root
            result.add(Path.fromOSString(invocation.getState().fCompilationRoot));

            List<String> incDirsList = BuildConfigManager.getIncdirs(project, invocation);
            for (String incDir : incDirsList) {
                result.add(Path.fromOSString(incDir));
            }

            List<BuildConfigProperty> libs = BuildConfigManager.getLibs(invocation);
            for (BuildConfigProperty lib : libs) {
                // LIBDIR adds the value as a directory; LIBFILE adds its parent, for example
                // "lib/x.sv" gives "lib". Other kinds are ignored.
                if (lib.getKind() == BuildConfigProperty.LIBDIR) {
                    result.add(Path.fromOSString(lib.getValue()));
                } else if (lib.getKind() == BuildConfigProperty.LIBFILE) {
                    result.add(Path.fromOSString(lib.getValue()).removeLastSegments(1));
                }
            }

            // Specman paths are gathered from five named sources for this invocation, and each
            // entry is added as a directory.
            List<String> specmanPaths = BuildConfigManager.getSpecmanPath(project, invocation,
                    IBuildConfigParserConstants.SpecmanPathSource.SPECMAN_PATH,
                    IBuildConfigParserConstants.SpecmanPathSource.DVT_SPECMAN_PATH,
                    IBuildConfigParserConstants.SpecmanPathSource.COMPILATION_ROOT,
                    IBuildConfigParserConstants.SpecmanPathSource.PERSPEC_PATH,
                    IBuildConfigParserConstants.SpecmanPathSource.SVR_PATH);

            for (String specmanPath :
                    specmanPaths) {
                result.add(Path.fromOSString(specmanPath));
            }
        }
        // Converting back to OS strings keeps the set's sorted order.
        List<String> elements = new ArrayList<>();
        result.forEach(path -> {
            elements.add(path.toOSString());
        });

        return elements;
    }
}
